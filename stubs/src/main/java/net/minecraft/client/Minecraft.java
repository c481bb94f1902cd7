// Stand-in for Minecraft 1.20.1's Minecraft: the client singleton with its player, screen, font,
// key mappings and renderers. The host drives it: use an item, tick, render a frame, click, key.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class Minecraft {
    /** The GUI-scaled window size screens are laid out in: a 1920x1080 window at GUI scale 2. */
    public static final int GUI_WIDTH = 960;
    public static final int GUI_HEIGHT = 540;

    private static Minecraft instance;

    /** Key mappings registered through RegisterKeyMappingsEvent. */
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    /** player. */
    public LocalPlayer f_91074_;
    /** screen. */
    public Screen f_91080_;
    /** font. */
    public final Font f_91062_ = new Font();
    /** gameRenderer. */
    public final GameRenderer f_91063_ = new GameRenderer();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private double mouseX = -1;
    private double mouseY = -1;

    /** Creates the client and makes it the instance m_91087_ returns. */
    public Minecraft() {
        instance = this;
    }

    /** getInstance. */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** setScreen: the new screen is initialised (MC tells the old one it was removed; no screen here cares). */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    /** getBlockRenderer. */
    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    /** renderBuffers. */
    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    /**
     * The use key: posts InteractionKeyMappingTriggered; unless cancelled, the main-hand item is
     * used by the server's copy of this player in its server level (nothing happens when there is
     * no player, server or server player).
     */
    public void useItem() {
        if (f_91074_ == null) return;
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(true))) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer player = server == null ? null : server.m_6846_().m_11259_(f_91074_.m_20148_());
        if (player == null) return;
        player.getMainHandItem().m_41720_().use(player.m_284548_(), player, InteractionHand.MAIN_HAND);
    }

    /** One client tick: ClientTickEvent START then END. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /**
     * One frame: the world stage event (the block renderer's record is cleared first, so it holds
     * this frame's blocks), then the screen, drawn into a new window-sized image.
     */
    public BufferedImage renderFrame() {
        BufferedImage image = new BufferedImage(GUI_WIDTH, GUI_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics graphics = new GuiGraphics(image);
        graphics.m_280509_(0, 0, GUI_WIDTH, GUI_HEIGHT, 0xFF6F8FAF);
        blockRenderer.rendered.clear();
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                new PoseStack()));
        if (f_91080_ != null) f_91080_.m_88315_(graphics, (int) mouseX, (int) mouseY, 0f);
        return image;
    }

    /** A left click at GUI coordinates; returns whether the screen took it. */
    public boolean click(double x, double y) {
        mouseX = x;
        mouseY = y;
        return f_91080_ != null && f_91080_.m_6375_(x, y, 0);
    }

    /** A wheel turn (positive = up) at GUI coordinates; returns whether the screen took it. */
    public boolean scroll(double x, double y, double delta) {
        mouseX = x;
        mouseY = y;
        return f_91080_ != null && f_91080_.m_6050_(x, y, delta);
    }

    /** A key press (GLFW key code) sent to the screen; returns whether it was handled. */
    public boolean keyPress(int keyCode) {
        return f_91080_ != null && f_91080_.m_7933_(keyCode, 0, 0);
    }

    /** A typed character sent to the screen. */
    public boolean typeChar(char c) {
        return f_91080_ != null && f_91080_.charTyped(c, 0);
    }

    /** The Escape key: the screen closes itself (onClose) when it allows it. */
    public boolean pressEscape() {
        return keyPress(256);
    }
}
