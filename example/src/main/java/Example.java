/*
 * Runs one request from start to finish in a fresh game directory. It sets up an access point
 * whose grid holds cobblestone, a planks-from-cobblestone pattern and two CPUs, then gives the
 * player a building gadget bound to that point. It uses the gadget with the request key held,
 * waits for the request screen, saves a picture of it and clicks Confirm. It then ticks the host
 * until the request has finished and prints the chat, the blocks that changed and the grid's
 * counts. The grid counts printed before and after, and the block map copied before the request,
 * let the output show what the request took from the network and what it placed.
 */
import appeng.api.config.CpuSelectionMode;
import appeng.api.stacks.AEKey;
import appeng.blockentity.networking.WirelessAccessPointBlockEntity;
import appeng.me.Grid;
import com.direwolf20.buildinggadgets2.BuildingGadgets2;
import com.direwolf20.buildinggadgets2.util.DimBlockPos;
import com.direwolf20.buildinggadgets2.util.GadgetNBT;
import com.valtatia.buildinggadgetsae2request.client.AE2RequestScreen;
import com.valtatia.buildinggadgetsae2request.client.KeyBindings;
import com.valtatia.buildinggadgetsae2request.request.CraftRequest;
import com.valtatia.buildinggadgetsae2request.request.RequestStatus;
import com.valtatia.buildinggadgetsae2request.request.service.RequestService;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import standin.Host;

/** One request as a player makes it: gadget use with the request key held, Confirm on the screen, server ticks. */
public final class Example {
    public static void main(String[] args) throws Exception {
        // Deletes the old run's directory before reusing it. The walk is sorted in reverse, so a
        // directory's entries come before the directory itself; Files.delete fails on a directory
        // that is not empty.
        Path dir = Path.of("target/game");
        if (Files.exists(dir)) try (var files = Files.walk(dir)) {
            for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
        Host host = Host.start(dir);

        // An access point whose grid holds 64 cobblestone, a pattern (1 cobblestone -> 4 oak planks), two CPUs.
        BlockPos ap = new BlockPos(0, 64, 0);
        // The grid object is kept after it is handed to the block entity, so the insert, pattern
        // and CPU calls below, and counts(), all act on the grid the access point holds.
        Grid grid = new Grid();
        host.level.setBlockEntity(new WirelessAccessPointBlockEntity(ap, grid));
        grid.insert(new ItemStack(Blocks.COBBLESTONE.asItem(), 64));
        grid.addPattern(new ItemStack(Blocks.OAK_PLANKS.asItem(), 4), new ItemStack(Blocks.COBBLESTONE.asItem(), 1));
        grid.addCpu(CpuSelectionMode.ANY, "cpu1");
        grid.addCpu(CpuSelectionMode.ANY, "cpu2");
        BlockPos ground = new BlockPos(3, 64, 0);
        // The stone gives the gadget a block to target. It is set before the copy below, so it is
        // not listed later as a placed block.
        host.level.setBlock(ground, Blocks.STONE.m_49966_());
        // A copy of the block map, so later placements do not change it.
        Map<BlockPos, BlockState> before = new HashMap<>(host.level.blocks());

        // Steve stands near, holds a building gadget (oak planks) bound to the access point and looks at the stone's top.
        ServerPlayer player = host.join("Steve");
        player.setPos(new BlockPos(1, 65, 2));
        ItemStack gadget = new ItemStack(BuildingGadgets2.GADGET_BUILDING);
        GadgetNBT.setGadgetBlockState(gadget, Blocks.OAK_PLANKS.m_49966_());
        GadgetNBT.setBoundPos(gadget, new DimBlockPos(Level.OVERWORLD, ap));
        player.m_150109_().f_35974_.set(player.m_150109_().selected, gadget);
        // The hit lies in the centre of the top face of the stone at (3, 64, 0). Both the server's
        // player and the client's player get the same hit, so client and server agree on the
        // target.
        BlockHitResult hit = new BlockHitResult(new Vec3(3.5, 65, 0.5), Direction.UP, ground, false);
        player.lookingAt = hit;
        host.client.f_91074_.lookingAt = hit;
        System.out.println("network before: " + counts(grid));

        // The key is held down only around the use, so only this one use counts as a request.
        KeyBindings.REQUEST_ACTION.setDown(true);
        host.client.useItem();
        KeyBindings.REQUEST_ACTION.setDown(false);
        // The screen appears only after some ticks, so the loop polls for up to 20 ticks and stops
        // early once it is open.
        for (int i = 0; i < 20 && !(host.client.f_91080_ instanceof AE2RequestScreen); i++) host.tick();
        if (!(host.client.f_91080_ instanceof AE2RequestScreen)) throw new IllegalStateException("no request screen");

        Path png = Path.of("target/request-screen.png");
        Host.savePng(host.frame(), png);
        System.out.println("screen saved: " + png.toAbsolutePath());
        // The label is resolved through translation, so it compares equal to the text the button
        // shows.
        String confirm = Component.m_237115_("gui.buildinggadgetsae2request.request_screen.confirm").getString();
        Button button = host.client.f_91080_.children().stream()
                .filter(w -> w instanceof Button b && b.m_6035_().getString().equals(confirm))
                .map(w -> (Button) w).findFirst().orElseThrow();
        // Clicks 5 pixels inside the button's top-left corner.
        host.client.click(button.m_252754_() + 5, button.m_252907_() + 5);

        // This is the only request made, so it is the first in the player's list.
        CraftRequest request = RequestService.getPlayerRequests(player).requests.get(0);
        int ticks = 0;
        // Waits for pendingBuildUUID to be cleared as well as for COMPLETED. The counter is raised
        // before the checks, so the error reports how many ticks ran; more than 2000 ticks, FAILED
        // or CANCELLED ends the run.
        while (request.status != RequestStatus.COMPLETED || request.pendingBuildUUID != null) {
            if (++ticks > 2000 || request.status == RequestStatus.FAILED || request.status == RequestStatus.CANCELLED)
                throw new IllegalStateException("request " + request.status + " after " + ticks + " ticks");
            host.tick();
        }
        System.out.println("request " + request.status + " after " + ticks + " ticks");
        System.out.println("chat:");
        player.messages.forEach(m -> System.out.println("  " + m.getString()));
        System.out.println("placed blocks:");
        host.level.blocks().forEach((pos, state) -> {
            // A position absent from the earlier copy gives null, which never equals a state, so
            // newly set positions are printed too.
            if (!state.equals(before.get(pos))) System.out.println("  " + pos + " " + state);
        });
        System.out.println("network after: " + counts(grid));
    }

    /**
     * The TreeMap orders the entries by the key's string, so the before and after lines list items
     * in the same order.
     */
    private static Map<String, Long> counts(Grid grid) {
        Map<String, Long> counts = new TreeMap<>();
        for (Map.Entry<AEKey, Long> e : grid.contents().entrySet()) counts.put(e.getKey().toString(), e.getValue());
        return counts;
    }
}
