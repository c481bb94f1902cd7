// Stand-in for Minecraft 1.20.1's PlayerList: the players logged in to a server; login/logout post Forge events.
// Player data (inventory, selected slot, position) is kept as MC does in <world>/playerdata/<uuid>.dat: saved on
// logout, loaded before the login event.
package net.minecraft.server.players;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Path playerDataDir;

    public PlayerList(Path playerDataDir) {
        this.playerDataDir = playerDataDir;
    }

    // getPlayer: null when offline
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    public void placeNewPlayer(ServerPlayer player) {
        load(player);
        players.add(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void remove(ServerPlayer player) {
        if (players.remove(player)) {
            save(player);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        }
    }

    private Path file(ServerPlayer player) {
        return playerDataDir.resolve(player.m_20148_() + ".dat");
    }

    // Slots 0-35 are the main inventory, 150 the offhand.
    private void save(ServerPlayer player) {
        Inventory inv = player.m_150109_();
        ListTag items = new ListTag();
        for (int i = 0; i <= inv.f_35974_.size(); i++) {
            ItemStack stack = i < inv.f_35974_.size() ? inv.f_35974_.get(i) : inv.offhand.get(0);
            if (stack.m_41619_()) continue;
            CompoundTag slot = stack.m_41739_(new CompoundTag());
            // Slot goes in as an int and armor is skipped, while Minecraft writes a byte Slot and
            // also saves armor slots 100-103.
            slot.m_128405_("Slot", i < inv.f_35974_.size() ? i : 150);
            items.add(slot);
        }
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Inventory", items);
        tag.m_128405_("SelectedItemSlot", inv.selected);
        // Minecraft stores Pos as a list of three doubles, not this block-position tag.
        tag.m_128365_("Pos", NbtUtils.m_129224_(player.m_20183_()));
        try {
            NbtIo.write(tag, file(player));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void load(ServerPlayer player) {
        CompoundTag tag;
        try {
            tag = NbtIo.read(file(player));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (tag == null) return;
        Inventory inv = player.m_150109_();
        ListTag items = tag.m_128437_("Inventory", 10);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag slot = items.m_128728_(i);
            int index = slot.m_128451_("Slot");
            if (index == 150) inv.offhand.set(0, ItemStack.m_41712_(slot));
            else inv.f_35974_.set(index, ItemStack.m_41712_(slot));
        }
        inv.selected = tag.m_128451_("SelectedItemSlot");
        player.setPos(NbtUtils.m_129239_(tag.m_128469_("Pos")));
    }
}
