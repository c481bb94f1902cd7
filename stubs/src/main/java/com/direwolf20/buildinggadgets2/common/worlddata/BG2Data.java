// Stand-in for Building Gadgets 2's BG2Data: overworld saved data with copy lists and undo lists per gadget UUID.
package com.direwolf20.buildinggadgets2.common.worlddata;

import com.direwolf20.buildinggadgets2.util.datatypes.StatePos;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class BG2Data extends SavedData {
    private final Map<UUID, ArrayList<StatePos>> copyPasteLists = new HashMap<>();
    private final Map<UUID, ArrayList<UUID>> undoLists = new HashMap<>();

    public static BG2Data get(ServerLevel level) {
        return level.getServer().m_129783_().m_8895_().m_164861_(BG2Data::load, BG2Data::new, "buildinggadgets2");
    }

    /** The gadget's copy list (null when none). Every caller passes remove = false, so removing is not modelled. */
    public ArrayList<StatePos> getCopyPasteList(UUID gadget, boolean remove) {
        return copyPasteLists.get(gadget);
    }

    /** What a copy would store: states at positions relative to the paste point. */
    public void setCopyPasteList(UUID gadget, ArrayList<StatePos> list) {
        copyPasteLists.put(gadget, list);
        m_77762_();
    }

    public void addToUndoList(UUID gadget, UUID buildId) {
        undoLists.computeIfAbsent(gadget, k -> new ArrayList<>()).add(buildId);
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag copies = new ListTag();
        copyPasteLists.forEach((id, list) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("gadget", id);
            ListTag states = new ListTag();
            for (StatePos sp : list) states.add(sp.toNBT());
            entry.m_128365_("list", states);
            copies.add(entry);
        });
        tag.m_128365_("copies", copies);
        ListTag undos = new ListTag();
        undoLists.forEach((id, list) -> list.forEach(build -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("gadget", id);
            entry.m_128362_("build", build);
            undos.add(entry);
        }));
        tag.m_128365_("undo", undos);
        return tag;
    }

    public static BG2Data load(CompoundTag tag) {
        BG2Data data = new BG2Data();
        ListTag copies = tag.m_128437_("copies", 10);
        for (int i = 0; i < copies.size(); i++) {
            CompoundTag entry = copies.m_128728_(i);
            ListTag states = entry.m_128437_("list", 10);
            ArrayList<StatePos> list = new ArrayList<>();
            for (int j = 0; j < states.size(); j++) list.add(StatePos.fromNBT(states.m_128728_(j)));
            data.copyPasteLists.put(entry.m_128342_("gadget"), list);
        }
        ListTag undos = tag.m_128437_("undo", 10);
        for (int i = 0; i < undos.size(); i++) {
            CompoundTag entry = undos.m_128728_(i);
            data.undoLists.computeIfAbsent(entry.m_128342_("gadget"), k -> new ArrayList<>()).add(entry.m_128342_("build"));
        }
        return data;
    }
}
