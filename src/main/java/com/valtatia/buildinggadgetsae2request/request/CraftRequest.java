package com.valtatia.buildinggadgetsae2request.request;

import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.security.IActionSource;

import com.direwolf20.buildinggadgets2.util.DimBlockPos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * One craft request raised from a gadget. Everything except the {@code transient} fields persists to NBT.
 */
public final class CraftRequest {

    // ===== Identity / context =====
    public final UUID requestId;
    public final UUID ownerUuid;
    public final GadgetType gadgetType;
    public final UUID gadgetUuid;
    /** Bound inventory; null if none. */
    public DimBlockPos boundInventory;
    /** Dimension of the placement position. */
    public ResourceKey<Level> dimension;
    public BlockPos targetPos;
    /**
     * targetFace is saved as its ordinal, or -1 when null, and turned back into a Direction on
     * load.
     */
    public Direction targetFace;
    public boolean autoExecute;

    // ===== State =====
    public final List<RequestItem> items = new ArrayList<>();
    /**
     * New requests start awaiting confirmation, which counts as an active status.
     */
    public RequestStatus status = RequestStatus.PENDING_CONFIRMATION;
    public long createdGameTime;
    public String note;       // optional detail note
    /** Optional argument for {@link #note}. */
    public String noteArg;
    /** Persisted marker that execution was still pending. */
    public boolean executionPending = false;

    // ===== Ghost preview =====
    /** Placement preview blocks; empty when none. */
    public List<GhostBlockEntry> ghostPreview = Collections.emptyList();
    /** Bounds of the preview area, or null. */
    public BlockPos ghostPreviewMin = null;
    /**
     * Min and max are saved and loaded only as a pair; if either is null, neither is written.
     */
    public BlockPos ghostPreviewMax = null;

    // ===== Transient runtime state (not persisted) =====
    // save() writes none of the transient fields, so after load they hold their initial values:
    // null, 0, -1 or false.
    public transient IGrid grid;
    public transient ICraftingService craftingService;
    public transient IActionSource actionSource;
    public transient long nextCompletionCheckTick = 0L;
    /** Tick at which the request became terminal; -1 if not yet. */
    public transient long terminalSinceTick = -1;
    /** Tick at which the request completed; -1 until then. */
    public transient long completedAtTick = -1;
    /**
     * Not the same field as executionPending: this one is not saved and is false after load.
     */
    public transient boolean pendingExecution = false;
    /** Saved: secured items already went back to the network, so a reload must not return them again. */
    public boolean itemsReinserted = false;
    public transient boolean headStockChecked = false;
    /** Opaque key for suppressing duplicate requests. */
    public transient Object dedupeKey;
    /** Cached execution plan; opaque here. */
    public transient Object executionPlan;
    /** UUID of the pending build job, if any. */
    public transient UUID pendingBuildUUID = null;

    public CraftRequest(UUID requestId, UUID ownerUuid, GadgetType gadgetType, UUID gadgetUuid,
                        DimBlockPos boundInventory, ResourceKey<Level> dimension,
                        BlockPos targetPos, Direction targetFace, boolean autoExecute,
                        long createdGameTime) {
        this.requestId = requestId;
        this.ownerUuid = ownerUuid;
        this.gadgetType = gadgetType;
        this.gadgetUuid = gadgetUuid;
        this.boundInventory = boundInventory;
        this.dimension = dimension;
        this.targetPos = targetPos;
        this.targetFace = targetFace;
        this.autoExecute = autoExecute;
        this.createdGameTime = createdGameTime;
    }

    /** True when there are no items or all items are terminal. */
    public boolean isTerminalItemsOnly() {
        // An empty item list counts as terminal.
        for (RequestItem it : items) if (!it.isTerminal()) return false;
        return true;
    }

    /** True if any item is IN_PROGRESS. */
    public boolean hasAnyInProgress() {
        for (RequestItem it : items) if (it.status == ItemStatus.IN_PROGRESS) return true;
        return false;
    }

    /** True if every DONE item has its full amount secured. */
    public boolean allDoneItemsReserved() {
        // Only DONE items are checked. Other statuses pass whatever their securedAmount, and an
        // empty list passes.
        for (RequestItem it : items) {
            if (it.status == ItemStatus.DONE && it.securedAmount < it.amount) return false;
        }
        return true;
    }

    public int countDone() {
        int n = 0;
        for (RequestItem it : items) if (it.status == ItemStatus.DONE) n++;
        return n;
    }

    /** Active phase: PENDING_CONFIRMATION/CALCULATING/QUEUED/IN_PROGRESS/DELIVERING. */
    public boolean isActiveStatus() {
        // COMPLETED, CANCELLED and FAILED are the non-active statuses.
        return status == RequestStatus.PENDING_CONFIRMATION
                || status == RequestStatus.CALCULATING
                || status == RequestStatus.QUEUED
                || status == RequestStatus.IN_PROGRESS
                || status == RequestStatus.DELIVERING;
    }

    // ===== Persistence =====
    public CompoundTag save() {
        // Optional fields are left out when null, and load checks for each key before reading it.
        // targetFace is always written.
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("requestId", requestId);
        tag.m_128362_("owner", ownerUuid);
        tag.m_128359_("gadgetType", gadgetType.name());
        tag.m_128362_("gadgetUuid", gadgetUuid);
        if (boundInventory != null) tag.m_128365_("bound", boundInventory.toNBT());
        if (dimension != null) tag.m_128359_("dimension", dimension.m_135782_().toString());
        if (targetPos != null) tag.m_128365_("targetPos", NbtUtils.m_129224_(targetPos));
        tag.m_128405_("targetFace", targetFace == null ? -1 : targetFace.ordinal());
        tag.m_128379_("autoExecute", autoExecute);
        tag.m_128359_("status", status.name());
        tag.m_128356_("createdGameTime", createdGameTime);
        if (note != null) tag.m_128359_("note", note);
        if (noteArg != null) tag.m_128359_("noteArg", noteArg);
        tag.m_128379_("executionPending", executionPending);
        tag.m_128379_("itemsReinserted", itemsReinserted);

        // Items are written in list order and read back in that order.
        ListTag itemList = new ListTag();
        for (RequestItem it : items) itemList.add(it.save());
        tag.m_128365_("items", itemList);

        // An empty preview writes no key, and load then keeps the default empty list.
        if (!ghostPreview.isEmpty()) {
            ListTag gl = new ListTag();
            for (GhostBlockEntry g : ghostPreview) {
                CompoundTag gt = new CompoundTag();
                gt.m_128365_("pos", NbtUtils.m_129224_(g.worldPos));
                gt.m_128365_("state", NbtUtils.m_129202_(g.state));
                gl.add(gt);
            }
            tag.m_128365_("ghostPreview", gl);
        }
        if (ghostPreviewMin != null && ghostPreviewMax != null) {
            tag.m_128365_("ghostPreviewMin", NbtUtils.m_129224_(ghostPreviewMin));
            tag.m_128365_("ghostPreviewMax", NbtUtils.m_129224_(ghostPreviewMax));
        }
        return tag;
    }

    public static CraftRequest load(CompoundTag tag) {
        // Unknown enum names never fail the load: the gadget type falls back to COPY_PASTE and the
        // status to FAILED.
        UUID requestId = tag.m_128342_("requestId");
        UUID owner = tag.m_128342_("owner");
        GadgetType type;
        try {
            type = GadgetType.valueOf(tag.m_128461_("gadgetType"));
        } catch (IllegalArgumentException e) {
            type = GadgetType.COPY_PASTE;
        }
        UUID gadgetUuid = tag.m_128342_("gadgetUuid");
        DimBlockPos bound = tag.m_128441_("bound") ? new DimBlockPos(tag.m_128469_("bound")) : null;
        ResourceKey<Level> dim = tag.m_128441_("dimension")
                ? ResourceKey.m_135785_(Registries.f_256858_,
                new ResourceLocation(tag.m_128461_("dimension")))
                : null;
        BlockPos targetPos = tag.m_128441_("targetPos")
                ? NbtUtils.m_129239_(tag.m_128469_("targetPos")) : null;
        int faceOrd = tag.m_128451_("targetFace");
        Direction face = faceOrd >= 0 ? Direction.values()[faceOrd] : null;

        CraftRequest req = new CraftRequest(requestId, owner, type, gadgetUuid, bound, dim,
                targetPos, face, tag.m_128471_("autoExecute"), tag.m_128454_("createdGameTime"));
        try {
            req.status = RequestStatus.valueOf(tag.m_128461_("status"));
        } catch (IllegalArgumentException e) {
            req.status = RequestStatus.FAILED;
        }
        if (tag.m_128441_("note")) req.note = tag.m_128461_("note");
        if (tag.m_128441_("noteArg")) req.noteArg = tag.m_128461_("noteArg");
        req.executionPending = tag.m_128471_("executionPending");
        req.itemsReinserted = tag.m_128471_("itemsReinserted");
        // Terminal requests loaded from NBT get a completion tick so they are cleaned up
        if (req.status == RequestStatus.COMPLETED || req.status == RequestStatus.FAILED) {
            // CANCELLED is not in this check, so a loaded cancelled request keeps completedAtTick
            // at -1.
            req.completedAtTick = 0;
        }

        ListTag itemList = tag.m_128437_("items", 10);
        for (int i = 0; i < itemList.size(); i++) {
            req.items.add(RequestItem.load(itemList.m_128728_(i)));
        }

        // The ghost preview is optional in the NBT.
        if (tag.m_128441_("ghostPreview")) {
            ListTag gl = tag.m_128437_("ghostPreview", 10);
            List<GhostBlockEntry> rebuilt = new ArrayList<>(gl.size());
            for (int i = 0; i < gl.size(); i++) {
                CompoundTag gt = gl.m_128728_(i);
                BlockPos wpos = NbtUtils.m_129239_(gt.m_128469_("pos"));
                BlockState st = readBlockStateNoLookup(gt.m_128469_("state"));
                rebuilt.add(new GhostBlockEntry(wpos, st));
            }
            // The list is replaced rather than added to, because the default empty list cannot be
            // modified.
            req.ghostPreview = rebuilt;
        }
        if (tag.m_128441_("ghostPreviewMin") && tag.m_128441_("ghostPreviewMax")) {
            req.ghostPreviewMin = NbtUtils.m_129239_(tag.m_128469_("ghostPreviewMin"));
            req.ghostPreviewMax = NbtUtils.m_129239_(tag.m_128469_("ghostPreviewMax"));
        }
        return req;
    }

    /**
     * Reads a block state written by {@code NbtUtils} ({@code Name} + {@code Properties}) straight from
     * the block registry, without needing a HolderGetter.
     */
    private static BlockState readBlockStateNoLookup(CompoundTag tag) {
        // Starts from the block's default state. Saved property keys that the block does not
        // define are skipped, so the state still loads.
        ResourceLocation blockId = new ResourceLocation(tag.m_128461_("Name"));
        Block block = BuiltInRegistries.f_256975_.m_7745_(blockId);
        BlockState state = block.m_49966_();
        if (tag.m_128425_("Properties", 10)) {
            CompoundTag props = tag.m_128469_("Properties");
            StateDefinition<Block, BlockState> def = block.m_49965_();
            for (String key : props.m_128431_()) {
                Property<?> prop = def.m_61081_(key);
                if (prop != null) {
                    state = applyProperty(state, prop, props.m_128461_(key));
                }
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState applyProperty(BlockState state, Property<T> prop, String value) {
        // A value that does not parse leaves the property as it was. T ties the parsed value to
        // the property's own type.
        return prop.m_6215_(value).map(v -> state.m_61124_(prop, v)).orElse(state);
    }
}
