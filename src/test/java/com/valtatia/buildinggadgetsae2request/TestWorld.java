package com.valtatia.buildinggadgetsae2request;

import appeng.api.config.CpuSelectionMode;
import appeng.api.stacks.AEItemKey;
import appeng.blockentity.networking.WirelessAccessPointBlockEntity;
import appeng.me.Grid;

import com.direwolf20.buildinggadgets2.BuildingGadgets2;
import com.direwolf20.buildinggadgets2.common.worlddata.BG2Data;
import com.direwolf20.buildinggadgets2.util.DimBlockPos;
import com.direwolf20.buildinggadgets2.util.GadgetNBT;
import com.direwolf20.buildinggadgets2.util.datatypes.StatePos;
import com.valtatia.buildinggadgetsae2request.client.KeyBindings;
import com.valtatia.buildinggadgetsae2request.request.CraftRequest;
import com.valtatia.buildinggadgetsae2request.request.service.RequestService;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import standin.Host;

/**
 * A stand-in world as the tests need it: the host with the mods loaded, one player ("Steve", the client's
 * player), a wireless access point at {@link #AP} whose grid holds cobblestone, a planks-from-cobblestone
 * pattern (4 planks from 1 cobblestone) and two CPUs.
 */
public final class TestWorld {
    public static final BlockPos AP = new BlockPos(0, 64, 0);

    public final Host host;
    public final ServerPlayer player;
    public final Grid grid = new Grid();

    /** config: lines of the common config file, or null for none. */
    public TestWorld(Path dir, String config, String... extraMods) {
        try {
            if (config != null) {
                Files.createDirectories(dir.resolve("config"));
                Files.writeString(dir.resolve("config/buildinggadgetsae2request-common.toml"), config);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        host = Host.start(dir, extraMods);
        host.level.setBlockEntity(new WirelessAccessPointBlockEntity(AP, grid));
        grid.insert(new ItemStack(Blocks.COBBLESTONE.asItem(), 64));
        grid.addPattern(new ItemStack(Blocks.OAK_PLANKS.asItem(), 4), new ItemStack(Blocks.COBBLESTONE.asItem(), 1));
        grid.addCpu(CpuSelectionMode.ANY, "cpu1");
        grid.addCpu(CpuSelectionMode.ANY, "cpu2");
        player = host.join("Steve");
    }

    /** A gadget of the given kind bound to the access point, building the given block. */
    public static ItemStack gadget(Item kind, Block block) {
        ItemStack gadget = new ItemStack(kind);
        GadgetNBT.setGadgetBlockState(gadget, block.m_49966_());
        GadgetNBT.setBoundPos(gadget, new DimBlockPos(Level.OVERWORLD, AP));
        return gadget;
    }

    /** Puts the stack in the selected hotbar slot and returns it. */
    public ItemStack hold(ItemStack stack) {
        player.m_150109_().f_35974_.set(player.m_150109_().selected, stack);
        return stack;
    }

    public ItemStack holdBuildingGadget() {
        return hold(gadget(BuildingGadgets2.GADGET_BUILDING, Blocks.OAK_PLANKS));
    }

    /** Holds a copy-paste gadget in paste mode whose copy is the given blocks in a row along x. */
    public ItemStack holdPaster(Block... row) {
        ItemStack gadget = hold(gadget(BuildingGadgets2.GADGET_COPY_PASTE, Blocks.OAK_PLANKS));
        GadgetNBT.setMode(gadget, "buildinggadgets2:paste");
        ArrayList<StatePos> copy = new ArrayList<>();
        for (int i = 0; i < row.length; i++) copy.add(new StatePos(row[i].m_49966_(), new BlockPos(i, 0, 0)));
        BG2Data.get(host.level).setCopyPasteList(GadgetNBT.getUUID(gadget), copy);
        return gadget;
    }

    /** Both the server player and the client's player look at the face of the block. */
    public void lookAt(BlockPos pos, Direction face) {
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5), face, pos, false);
        player.lookingAt = hit;
        host.client.f_91074_.lookingAt = hit;
    }

    /** Uses the held item from the client, with the given key mapping held down (or none). */
    public void use(KeyMapping held) {
        if (held != null) held.setDown(true);
        host.client.useItem();
        if (held != null) held.setDown(false);
    }

    /** Uses the held gadget on the top of pos with the request key held; returns the newest request, if any. */
    public CraftRequest request(BlockPos pos) {
        lookAt(pos, Direction.UP);
        use(KeyBindings.REQUEST_ACTION);
        List<CraftRequest> all = requests();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** How many oak planks stand in a column on top of pos, up to the building gadget's 3. */
    public int planksOn(BlockPos pos) {
        int n = 0;
        while (n < 3 && host.level.getBlockState(pos.offset(0, n + 1, 0)).getBlock() == Blocks.OAK_PLANKS) n++;
        return n;
    }

    /** A 3x3 stone floor centred on pos, for the exchanger. */
    public void stoneFloor(BlockPos pos) {
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) host.level.setBlock(pos.offset(x, 0, z), Blocks.STONE.m_49966_());
    }

    public long stock(Block block) {
        return grid.count(AEItemKey.of(new ItemStack(block.asItem())));
    }

    public List<CraftRequest> requests() {
        return RequestService.getPlayerRequests(player).requests;
    }

    public List<String> chat() {
        return player.messages.stream().map(Component::getString).toList();
    }

    /** Ticks until the condition holds; fails after max ticks. */
    public void tickUntil(BooleanSupplier done, int max) {
        for (int i = 0; i < max; i++) {
            if (done.getAsBoolean()) return;
            host.tick();
        }
        if (!done.getAsBoolean()) throw new AssertionError("condition not reached in " + max + " ticks");
    }
}
