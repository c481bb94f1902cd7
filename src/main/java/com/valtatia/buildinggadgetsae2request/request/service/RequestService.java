/*
 * Builds and manages server-side requests that make up for material shortages of a building gadget
 * by pulling stock from, and queuing crafts on, the AE2 grid the gadget is bound to. A gadget
 * stack is first classified into a GadgetType, and that type picks a GadgetRequestSource that
 * supplies the dedupe key, the required items, the execution plan and the ghost preview.
 * startRequest checks duplicates, the concurrency limit, the grid and the shortage, then appends a
 * CraftRequest to the player's persisted PlayerRequests list. GUI actions change that list and
 * hand craft-job work to RequestTicker. Each change marks the store for saving and pushes a ghost
 * preview, and the list snapshot goes only to players in the in-memory watcher set unless an open
 * is forced.
 */
package com.valtatia.buildinggadgetsae2request.request.service;

import appeng.api.config.Actionable;
import appeng.api.implementations.blockentities.IWirelessAccessPoint;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.MEStorage;

import com.direwolf20.buildinggadgets2.common.items.BaseGadget;
import com.direwolf20.buildinggadgets2.common.items.GadgetBuilding;
import com.direwolf20.buildinggadgets2.common.items.GadgetCopyPaste;
import com.direwolf20.buildinggadgets2.common.items.GadgetExchanger;
import com.direwolf20.buildinggadgets2.util.BuildingUtils;
import com.direwolf20.buildinggadgets2.util.DimBlockPos;
import com.direwolf20.buildinggadgets2.util.GadgetNBT;
import com.direwolf20.buildinggadgets2.util.ItemStackKey;
import com.direwolf20.buildinggadgets2.util.modes.BaseMode;
import com.mojang.logging.LogUtils;
import com.valtatia.buildinggadgetsae2request.compat.ae2.AE2GridUtil;
import com.valtatia.buildinggadgetsae2request.config.BuildingGadgetsAE2RequestConfig;
import com.valtatia.buildinggadgetsae2request.network.GhostPreviewPacket;
import com.valtatia.buildinggadgetsae2request.network.NetworkHandler;
import com.valtatia.buildinggadgetsae2request.network.RequestListSnapshotPacket;
import com.valtatia.buildinggadgetsae2request.request.CraftRequest;
import com.valtatia.buildinggadgetsae2request.request.GadgetType;
import com.valtatia.buildinggadgetsae2request.request.GhostBlockEntry;
import com.valtatia.buildinggadgetsae2request.request.ItemStatus;
import com.valtatia.buildinggadgetsae2request.request.RequestItem;
import com.valtatia.buildinggadgetsae2request.request.RequestStatus;
import com.valtatia.buildinggadgetsae2request.request.TriggerMode;
import com.valtatia.buildinggadgetsae2request.request.service.source.BuildingRequestSource;
import com.valtatia.buildinggadgetsae2request.request.service.source.CopyPasteRequestSource;
import com.valtatia.buildinggadgetsae2request.request.service.source.ExchangeRequestSource;
import com.valtatia.buildinggadgetsae2request.request.store.PlayerRequestStore;
import com.valtatia.buildinggadgetsae2request.request.store.PlayerRequests;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

/**
 * Facade of the request flow: everything that needs to start, list, inspect, cancel,
 * confirm, or retry a {@link CraftRequest} goes through.
 *
 * <p>This layer only makes sure a request can <em>start</em> (shortage / limit checks),
 * and then registers it; the {@code RequestTicker} handles the rest of its lifecycle.
 *
 * <p>Watcher semantics: a player is "watching" once registered via {@link #registerWatcher};
 * snapshots are only pushed to watching players unless an open is forced.
 */
public final class RequestService {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Holds one source per gadget type and is filled once by the static block below. Lookups for a
     * type that was never put here return null.
     */
    private static final Map<GadgetType, GadgetRequestSource> SOURCES = new EnumMap<>(GadgetType.class);
    static {
        SOURCES.put(GadgetType.BUILDING, new BuildingRequestSource());
        SOURCES.put(GadgetType.EXCHANGE, new ExchangeRequestSource());
        SOURCES.put(GadgetType.COPY_PASTE, new CopyPasteRequestSource());
    }
    /**
     * Holds player UUIDs and is kept in memory, apart from PlayerRequestStore, so it is not part
     * of the saved request data. An entry stays until unregisterWatcher removes it.
     */
    private static final Set<UUID> WATCHING_PLAYERS = new HashSet<>();

    /**
     * Outcome of startRequest. tryAutoIntercept treats only STARTED as handled and treats every
     * other value as "let the gadget act normally".
     */
    public enum StartResult { STARTED, ALREADY_ACTIVE, NO_SHORTAGE, LIMIT_REACHED, INVALID }

    private RequestService() {
    }

    /**
     * Returns null for a type with no entry in SOURCES. reopenGuiIfActiveForGadget checks for that
     * case; other callers use the map directly.
     */
    public static GadgetRequestSource sourceFor(GadgetType type) {
        return SOURCES.get(type);
    }

    /**
     * Determines the appropriate {@link GadgetType} for the given gadget stack, or {@code null}
     * if the stack is not a recognized gadget.
     */
    public static GadgetType classify(ItemStack gadget) {
        if (gadget == null || gadget.m_41619_()) return null;
        if (gadget.m_41720_() instanceof GadgetBuilding) return GadgetType.BUILDING;
        if (gadget.m_41720_() instanceof GadgetExchanger) return GadgetType.EXCHANGE;
        if (gadget.m_41720_() instanceof GadgetCopyPaste) {
            // COPY_PASTE ガジェットにはコピーモードと貼り付けモードがある。貼り付けモードのみ対象にする。
            BaseMode mode = GadgetNBT.getMode(gadget);
            // A null mode also falls through to return null. So a copy-paste gadget with no stored
            // mode is treated the same as one in copy mode: it is not a recognised gadget.
            if (mode != null && "paste".equals(mode.getId().m_135815_())) {
                return GadgetType.COPY_PASTE;
            }
            return null;
        }
        return null;
    }

    /**
     * Finds the server-side {@link ItemStack} whose gadget-state UUID equals {@code gadgetUuid}.
     *
     * <p>Searches the player's main inventory (hotbar + main inventory; armour is not
     * searched). Also checks the offhand slot.
     *
     * <p>Returns an empty stack if no match is found — callers must check whether the stack is empty.
     */
    public static ItemStack findGadgetStack(ServerPlayer player, UUID gadgetUuid) {
        // Null input returns the empty stack without searching.
        if (player == null || gadgetUuid == null) return ItemStack.f_41583_;
        // メインインベントリ (hotbar + main)
        for (ItemStack stack : player.m_150109_().f_35974_) {
            // The BaseGadget test runs first, so the gadget UUID is only read from gadget items.
            // The element itself is returned, so changes made by a caller land on the inventory
            // stack.
            if (stack.m_41720_() instanceof BaseGadget && gadgetUuid.equals(GadgetNBT.getUUID(stack))) {
                return stack;
            }
        }
        // オフハンドスロット
        ItemStack off = player.m_21206_();
        if (off.m_41720_() instanceof BaseGadget && gadgetUuid.equals(GadgetNBT.getUUID(off))) {
            return off;
        }
        return ItemStack.f_41583_;
    }

    // ─── プレイヤーリクエスト状態の読み取り ───

    public static PlayerRequests getPlayerRequests(ServerPlayer player) {
        // Every per-player read and write in this class goes through here. getOrCreate keys the
        // entry by the player's UUID, so the first call for a new player creates an empty entry in
        // the store.
        return PlayerRequestStore.get(player.m_20194_().m_129783_()).getOrCreate(player.m_20148_());
    }

    // ─── トリガーモード (AUTO / MANUAL) ───

    public static TriggerMode getTriggerMode(ServerPlayer player) {
        return getPlayerRequests(player).triggerMode;
    }

    public static void setTriggerMode(ServerPlayer player, TriggerMode mode) {
        // The field is changed on the live PlayerRequests object, and the store is then marked for
        // saving. The push is not forced, so the list snapshot only reaches an open GUI that is
        // watching.
        getPlayerRequests(player).triggerMode = mode;
        PlayerRequestStore.get(player.m_20194_().m_129783_()).m_77762_();
        LOGGER.info("[BuildingGadgetsAE2Request] {} set trigger mode to {}", player.m_36316_().getName(), mode);
        pushSnapshot(player, false);
    }

    // ─── GUI自動オープン設定 ───

    public static boolean getOpenScreenOnRequest(ServerPlayer player) {
        // A null override means the player never chose a value, so the current config value is
        // used. Once the player sets a value, later config changes no longer affect that player.
        Boolean override = getPlayerRequests(player).openScreenOnRequestOverride;
        return override != null ? override : BuildingGadgetsAE2RequestConfig.OPEN_SCREEN_ON_REQUEST.get();
    }

    public static void setOpenScreenOnRequest(ServerPlayer player, boolean openScreenOnRequest) {
        // The boolean is stored as a non-null override. From then on it shadows
        // OPEN_SCREEN_ON_REQUEST in getOpenScreenOnRequest; nothing here clears it back to null.
        getPlayerRequests(player).openScreenOnRequestOverride = openScreenOnRequest;
        PlayerRequestStore.get(player.m_20194_().m_129783_()).m_77762_();
        LOGGER.info("[BuildingGadgetsAE2Request] {} set openScreenOnRequest to {}", player.m_36316_().getName(), openScreenOnRequest);
        pushSnapshot(player, false);
    }

    // ─── ゴーストプレビュー表示設定 ───

    public static boolean getGhostPreviewAlwaysShown(ServerPlayer player) {
        // Uses the same override-or-config fallback as getOpenScreenOnRequest, with
        // GHOST_PREVIEW_ALWAYS_SHOWN as the default.
        Boolean override = getPlayerRequests(player).ghostPreviewAlwaysShownOverride;
        return override != null ? override : BuildingGadgetsAE2RequestConfig.GHOST_PREVIEW_ALWAYS_SHOWN.get();
    }

    public static void setGhostPreviewAlwaysShown(ServerPlayer player, boolean ghostPreviewAlwaysShown) {
        getPlayerRequests(player).ghostPreviewAlwaysShownOverride = ghostPreviewAlwaysShown;
        PlayerRequestStore.get(player.m_20194_().m_129783_()).m_77762_();
        LOGGER.info("[BuildingGadgetsAE2Request] {} set ghostPreviewAlwaysShown to {}", player.m_36316_().getName(), ghostPreviewAlwaysShown);
        pushSnapshot(player, false);
    }

    // ─── ゴーストプレビュー機能の有効/無効 ───

    public static boolean getGhostPreviewEnabled(ServerPlayer player) {
        // This value gates two things: startRequest captures previews only when it is true, and
        // pushGhostPreview sends nothing at all when it is false.
        Boolean override = getPlayerRequests(player).ghostPreviewEnabledOverride;
        return override != null ? override : BuildingGadgetsAE2RequestConfig.GHOST_PREVIEW_ENABLED.get();
    }

    public static void setGhostPreviewEnabled(ServerPlayer player, boolean ghostPreviewEnabled) {
        // Turning this on does not fill in previews for requests that already exist, because
        // previews are captured only inside startRequest. Turning it off stops pushGhostPreview
        // from sending any packet.
        getPlayerRequests(player).ghostPreviewEnabledOverride = ghostPreviewEnabled;
        PlayerRequestStore.get(player.m_20194_().m_129783_()).m_77762_();
        LOGGER.info("[BuildingGadgetsAE2Request] {} set ghostPreviewEnabled to {}", player.m_36316_().getName(), ghostPreviewEnabled);
        pushSnapshot(player, false);
    }

    // ─── Crafting Priority Override ───

    /**
     * Returns this player's effective AE2 crafting priority for craft jobs:
     * the per-player override if set, otherwise the server-wide
     * {@link BuildingGadgetsAE2RequestConfig#CRAFT_PRIORITY} default.
     */
    public static int getCraftPriority(PlayerRequests playerRequests) {
        // This overload takes the stored PlayerRequests directly, so the priority can be computed
        // without a ServerPlayer.
        Integer override = playerRequests.craftPriorityOverride;
        return override != null ? override : BuildingGadgetsAE2RequestConfig.CRAFT_PRIORITY.get();
    }

    public static int getCraftPriority(ServerPlayer player) {
        return getCraftPriority(getPlayerRequests(player));
    }

    public static void setCraftPriority(ServerPlayer player, int priority) {
        // Clamp to a sane range.
        int clamped = Math.max(-1000, Math.min(1000, priority));
        getPlayerRequests(player).craftPriorityOverride = clamped;
        PlayerRequestStore.get(player.m_20194_().m_129783_()).m_77762_();
        LOGGER.info("[BuildingGadgetsAE2Request] {} set craftPriority to {}", player.m_36316_().getName(), clamped);
        pushSnapshot(player, false);
    }

    // ─── Max CPUs Per Request Override ───

    /**
     * Returns this player's effective per-request CPU cap for craft jobs:
     * the per-player override if set, otherwise the server-wide
     * {@link BuildingGadgetsAE2RequestConfig#MAX_CPUS_PER_REQUEST} default.
     */
    public static int getMaxCpusPerRequest(PlayerRequests playerRequests) {
        // Uses the same override-or-config fallback as getCraftPriority, with MAX_CPUS_PER_REQUEST
        // as the default.
        Integer override = playerRequests.maxCpusPerRequestOverride;
        return override != null ? override : BuildingGadgetsAE2RequestConfig.MAX_CPUS_PER_REQUEST.get();
    }

    public static int getMaxCpusPerRequest(ServerPlayer player) {
        return getMaxCpusPerRequest(getPlayerRequests(player));
    }

    public static void setMaxCpusPerRequest(ServerPlayer player, int maxCpus) {
        // Clamp to a sane range.
        int clamped = Math.max(0, Math.min(256, maxCpus));
        getPlayerRequests(player).maxCpusPerRequestOverride = clamped;
        PlayerRequestStore.get(player.m_20194_().m_129783_()).m_77762_();
        LOGGER.info("[BuildingGadgetsAE2Request] {} set maxCpusPerRequest to {}", player.m_36316_().getName(), clamped);
        pushSnapshot(player, false);
    }

    // ─── リクエストの順番変更 ───

    /**
     * 指定リクエストをリスト内で1つ前/1つ後ろに入れ替える。
     *
     * UUIDでリクエストを探し、隣接する要素と入れ替える。
     * リスト端の要素をそれ以上動かそうとした場合は何もしない。
     * 実行中のリクエストが関わる入れ替えは confirmed の場合のみ行う。
     * 並び順が変わったら保存対象としてマークし、クライアントへスナップショットを送る。
     */
    public static void moveRequest(ServerPlayer player, UUID requestId, boolean moveUp, boolean confirmed) {
        // This works on the live list. The swap therefore changes the order that
        // RequestTicker.findExecutingRequestId and later ticks see.
        List<CraftRequest> requests = getPlayerRequests(player).requests;
        // 対象リクエストのインデックスを特定する
        int index = -1;
        for (int i = 0; i < requests.size(); i++) {
            if (requests.get(i).requestId.equals(requestId)) {
                index = i;
                break;
            }
        }
        // An unknown id returns without a snapshot push, so the client gets no refresh.
        if (index < 0) return; // リクエストが見つからない場合は何もしない
        // For example, index 0 with moveUp gives -1, and the last index with move-down gives size.
        // Both return before anything changes.
        int targetIndex = moveUp ? index - 1 : index + 1;
        if (targetIndex < 0 || targetIndex >= requests.size()) return; // リスト端を超える場合は何もしない

        // This is null when nothing is executing. requestId.equals(null) is false, so
        // involvesExecuting stays false in that case.
        UUID executingRequestId = RequestTicker.findExecutingRequestId(requests);
        CraftRequest moving = requests.get(index);
        CraftRequest swapPartner = requests.get(targetIndex);
        boolean involvesExecuting = moving.requestId.equals(executingRequestId)
                || swapPartner.requestId.equals(executingRequestId);

        if (involvesExecuting) {
            // An unconfirmed move that touches the executing request changes nothing and pushes
            // nothing. The client has to send the same move again with confirmed=true.
            if (!confirmed) return;
            // 実行中のリクエストはクラフトジョブを取り消して QUEUED に戻す
            CraftRequest executing = moving.requestId.equals(executingRequestId) ? moving : swapPartner;
            LOGGER.info("[BuildingGadgetsAE2Request] request {}: user confirmed reordering the in-progress request; cancelling its in-progress craft job(s)", executing.requestId);
            // Jobs are cancelled before the status goes back to QUEUED and before the swap, so the
            // displaced request no longer has in-progress jobs when its position changes.
            RequestTicker.cancelInProgressCraftJobs(executing);
            executing.status = RequestStatus.QUEUED;
        }

        // Inactive entries still in the list count as positions too. A request moves past them one
        // step per call.
        Collections.swap(requests, index, targetIndex);
        PlayerRequestStore.get(player.m_20194_().m_129783_()).m_77762_();
        pushSnapshot(player, false);
    }

    /**
     * Counts entries whose isActiveStatus is true. tryAutoIntercept and startRequest compare this
     * count against MAX_CONCURRENT_REQUESTS.
     */
    public static int countActive(ServerPlayer player) {
        int n = 0;
        for (CraftRequest r : getPlayerRequests(player).requests) {
            if (r.isActiveStatus()) n++;
        }
        return n;
    }

    /**
     * このガジェットと同じデデュープキーを持つアクティブなリクエストを探す。
     */
    private static CraftRequest findActiveRequestForGadgetAndTarget(ServerPlayer player, UUID gadgetUuid, Object matchKey) {
        // A gadget without a UUID never matches, so it is never treated as a duplicate.
        if (gadgetUuid == null) return null;
        for (CraftRequest r : getPlayerRequests(player).requests) {
            // Objects.equals lets two null keys match. A non-null key must implement equals so
            // that keys built in separate calls for the same target compare equal. The first
            // active match is returned.
            if (r.isActiveStatus() && gadgetUuid.equals(r.gadgetUuid) && Objects.equals(matchKey, r.dedupeKey)) {
                return r;
            }
        }
        return null;
    }

    public static boolean hasActiveRequestForGadgetAndTarget(ServerPlayer player, UUID gadgetUuid, Object matchKey) {
        return findActiveRequestForGadgetAndTarget(player, gadgetUuid, matchKey) != null;
    }

    /**
     * If an active request already exists for this gadget+target, re-sends the snapshot
     * and returns true; otherwise returns false.
     */
    public static boolean reopenGuiIfActiveForGadget(ServerPlayer player, ItemStack gadget, GadgetType type, BlockPos targetPos) {
        UUID gadgetUuid = GadgetNBT.getUUID(gadget);
        GadgetRequestSource source = sourceFor(type);
        // If there is no source, the raw target position is used as the key. The face is passed as
        // null here, while startRequest and tryAutoIntercept pass the real face.
        Object matchKey = source != null ? source.computeDedupeKey(player, gadget, targetPos, null) : targetPos;
        if (!hasActiveRequestForGadgetAndTarget(player, gadgetUuid, matchKey)) {
            return false;
        }
        // The push is not forced. The list snapshot reaches the client only if the player is
        // already registered as a watcher; the ghost preview is sent either way.
        pushSnapshot(player, false);
        return true;
    }

    /** Entry point for the placement interception hook. Called only from the server side. */
    public static boolean tryAutoIntercept(ServerPlayer player, ItemStack gadget, GadgetType type, BlockPos targetPos, Direction face) {
        // Returning false tells the hook the placement was not intercepted. That happens when
        // m_7500_ is true for the player or when the trigger mode is not AUTO.
        if (player.m_7500_()) return false;
        if (getTriggerMode(player) != TriggerMode.AUTO) return false;
        GadgetRequestSource source = SOURCES.get(type);
        // Only act when something is actually missing — otherwise the vanilla flow should run.
        UUID gadgetUuid = GadgetNBT.getUUID(gadget);

        // The key is built with the real face, the same way startRequest builds it, so a request
        // started here is found again as a duplicate on the next interception.
        Object matchKey = source.computeDedupeKey(player, gadget, targetPos, face);
        // 既にアクティブなリクエストがあればスナップショットを再送して処理済みとする
        if (hasActiveRequestForGadgetAndTarget(player, gadgetUuid, matchKey)) {
            pushSnapshot(player, false);
            return true;
        }
        // 制限に達している場合は false を返す
        if (countActive(player) >= BuildingGadgetsAE2RequestConfig.MAX_CONCURRENT_REQUESTS.get()) return false;
        Map<ItemStackKey, Integer> required = source.collectRequiredItems(player, gadget, targetPos, face);
        // This is a cheap SIMULATE pre-check. startRequest repeats the same shortage test and
        // calls collectRequiredItems again before it extracts anything.
        if (!hasShortage(player, gadget, required)) return false;
        // Passes autoExecute=true, openGui=true and notifyErrors=false. The hook stays silent on
        // failure, and the GUI only opens if the player's openScreenOnRequest setting allows it.
        StartResult result = startRequest(player, gadget, type, targetPos, face, true, true, false);
        return result == StartResult.STARTED;
    }

    /** Returns whether any required item is neither held by the player nor fully available in the network right now. */
    private static boolean hasShortage(ServerPlayer player, ItemStack gadget, Map<ItemStackKey, Integer> required) {
        // An empty map means nothing is needed, so there is no shortage.
        if (required.isEmpty()) return false;
        DimBlockPos bound = GadgetNBT.getBoundPos(gadget);
        IWirelessAccessPoint accessPoint = AE2GridUtil.resolveAccessPoint(bound, player.m_20194_());
        // With no reachable grid there is nothing to request from. This reports no shortage, and
        // tryAutoIntercept then lets the normal flow run.
        if (accessPoint == null || accessPoint.getGrid() == null) return false;
        MEStorage storage = accessPoint.getGrid().getStorageService().getInventory();
        IActionSource actionSource = IActionSource.ofPlayer(player, accessPoint);
        for (Map.Entry<ItemStackKey, Integer> e : required.entrySet()) {
            ItemStack stack = e.getKey().getStack();
            if (stack.m_41619_()) continue;
            // Worked example: 64 required and 20 held gives stillNeeded 44. If the SIMULATE
            // extract returns 30, then 44 - 30 = 14 > 0, so this returns true. If the player holds
            // 64 or more, the entry is skipped.
            int stillNeeded = e.getValue() - BuildingUtils.countItemStacks(player, stack);
            if (stillNeeded <= 0) continue;
            AEItemKey itemKey = AEItemKey.of(stack);
            // Stacks that cannot become an AEItemKey are skipped, so they never count as a
            // shortage.
            if (itemKey == null) continue;
            long availableInNetwork = storage.extract(itemKey, stillNeeded, Actionable.SIMULATE, actionSource);
            if (stillNeeded - availableInNetwork > 0) return true;
        }
        return false;
    }

    /** デバッグログ用に、required マップ(アイテム種別→必要数)を人間が読める形に整形する。 */
    private static String describeRequired(Map<ItemStackKey, Integer> required) {
        // Builds a line such as "Name x64, (empty) x3" for the log, or "(none)" when the map is
        // empty.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<ItemStackKey, Integer> e : required.entrySet()) {
            ItemStack stack = e.getKey().getStack();
            if (sb.length() > 0) sb.append(", ");
            sb.append(stack.m_41619_() ? "(empty)" : stack.m_41786_().getString()).append(" x").append(e.getValue());
        }
        return sb.length() == 0 ? "(none)" : sb.toString();
    }

    /**
     * デバッグログ用に、request.items に登録されなかったアイテム種別を列挙する。
     * プレイヤー所持分で足りるため除外されたもの等、正常に除外されたものも含まれる。
     */
    private static String describeDroppedItems(Map<ItemStackKey, Integer> required, List<RequestItem> items) {
        // Collects the keys that actually made it into request.items. Each required stack whose
        // key is missing from this set, or that has no key, is listed as untracked.
        Set<AEItemKey> tracked = new HashSet<>();
        for (RequestItem item : items) {
            if (item.itemKey != null) tracked.add(item.itemKey);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<ItemStackKey, Integer> e : required.entrySet()) {
            ItemStack stack = e.getKey().getStack();
            if (stack.m_41619_()) continue;
            AEItemKey key = AEItemKey.of(stack);
            if (key != null && tracked.contains(key)) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append(stack.m_41786_().getString());
        }
        return sb.length() == 0 ? "untracked-in-items: (none)"
                : "untracked-in-items(may include already-held-by-player, cross-check WARN logs above): " + sb;
    }

    /**
     * Runs the checks in a fixed order, cheapest first: m_7500_ player, missing gadget UUID,
     * duplicate, concurrency limit, grid, empty requirement, no shortage. Each check returns its
     * own StartResult before anything touches the network. Only after all checks pass does it
     * capture the plan and preview, extract stock (head request only), build the items and
     * register the request. notifyErrors controls only the chat messages, never the outcome.
     */
    public static StartResult startRequest(ServerPlayer player, ItemStack gadget, GadgetType type,
                                           BlockPos targetPos, Direction face, boolean autoExecute, boolean openGui, boolean notifyErrors) {
        // Rejected as INVALID, without a message even when notifyErrors is set.
        if (player.m_7500_()) return StartResult.INVALID;

        GadgetRequestSource source = SOURCES.get(type);

        UUID gadgetUuid = GadgetNBT.getUUID(gadget);
        // Without a gadget UUID the request could be neither deduplicated nor matched back to a
        // stack, so it is refused here.
        if (gadgetUuid == null) {
            if (notifyErrors) player.m_213846_(Component.m_237115_("message.buildinggadgetsae2request.invalid_gadget"));
            return StartResult.INVALID;
        }

        Object matchKey = source.computeDedupeKey(player, gadget, targetPos, face);

        // ① ガジェット＋ターゲットの同一リクエストが既にアクティブかチェックしてブロック
        if (hasActiveRequestForGadgetAndTarget(player, gadgetUuid, matchKey)) {
            // The existing request is kept. A snapshot is pushed so a watching GUI shows it, and
            // no message is sent even with notifyErrors.
            pushSnapshot(player, false);
            return StartResult.ALREADY_ACTIVE;
        }
        // ② アクティブリクエスト数がmaxConcurrentRequestsに達しているかチェック
        if (countActive(player) >= BuildingGadgetsAE2RequestConfig.MAX_CONCURRENT_REQUESTS.get()) {
            if (notifyErrors) player.m_213846_(Component.m_237115_("message.buildinggadgetsae2request.limit_reached"));
            return StartResult.LIMIT_REACHED;
        }

        DimBlockPos bound = GadgetNBT.getBoundPos(gadget);
        IWirelessAccessPoint accessPoint = AE2GridUtil.resolveAccessPoint(bound, player.m_20194_());
        IGrid grid = accessPoint != null ? accessPoint.getGrid() : null;
        // A missing access point and a grid-less access point both report no_grid.
        if (accessPoint == null || grid == null) {
            if (notifyErrors) player.m_213846_(Component.m_237115_("message.buildinggadgetsae2request.no_grid"));
            return StartResult.INVALID;
        }
        Map<ItemStackKey, Integer> required = source.collectRequiredItems(player, gadget, targetPos, face);
        if (required.isEmpty()) {
            if (notifyErrors) player.m_213846_(Component.m_237115_("message.buildinggadgetsae2request.nothing_to_request"));
            return StartResult.NO_SHORTAGE;
        }

        // ネットワーク在庫で足りない品目が1つでもあるかチェック（SIMULATE）
        MEStorage storage = grid.getStorageService().getInventory();
        ICraftingService craftingService = grid.getCraftingService();
        IActionSource actionSource = IActionSource.ofPlayer(player, accessPoint);
        // Same test as hasShortage, run on the grid resolved above. The loop stops at the first
        // item that inventory plus network cannot cover. Because it uses SIMULATE, nothing has
        // been removed from the network yet when it returns NO_SHORTAGE.
        boolean anyCraftNeeded = false;
        for (Map.Entry<ItemStackKey, Integer> e : required.entrySet()) {
            ItemStack stack = e.getKey().getStack();
            if (stack.m_41619_()) continue;
            int stillNeeded = e.getValue() - BuildingUtils.countItemStacks(player, stack);
            if (stillNeeded <= 0) continue;
            AEItemKey itemKey = AEItemKey.of(stack);
            if (itemKey == null) continue;
            long availableInNetwork = storage.extract(itemKey, stillNeeded, Actionable.SIMULATE, actionSource);
            if (stillNeeded - availableInNetwork > 0) {
                anyCraftNeeded = true;
                break;
            }
        }
        if (!anyCraftNeeded) {
            if (notifyErrors) player.m_213846_(Component.m_237115_("message.buildinggadgetsae2request.already_sufficient"));
            return StartResult.NO_SHORTAGE;
        }

        // UUIDを新規生成（ガジェットUUIDと分離）
        CraftRequest request = new CraftRequest(UUID.randomUUID(), player.m_20148_(), type,
                gadgetUuid, bound, player.m_284548_().m_46472_(), targetPos, face, autoExecute, player.m_284548_().m_46467_());
        // grid と craftingService を直接参照で保持する
        request.grid = grid;
        request.craftingService = craftingService;
        request.actionSource = actionSource;
        request.dedupeKey = matchKey;
        // 現時点のガジェットから実行プランとゴーストプレビューを取得する
        request.executionPlan = source.captureExecutionPlan(player, gadget, targetPos, face);
        // The player's own setting, falling back to the server-wide one.
        if (getGhostPreviewEnabled(player)) {
            List<GhostBlockEntry> ghostFull = source.captureGhostPreview(player, gadget, targetPos, face);
            // bounding box は max 切り捨て前のフルリストから計算する
            BlockPos ghostMin = null;
            BlockPos ghostMax = null;
            // Worked example: entries (1,5,2) and (4,3,7) give min (1,3,2) and max (4,5,7). An
            // empty list leaves both at null.
            for (GhostBlockEntry entry : ghostFull) {
                if (ghostMin == null) {
                    ghostMin = entry.worldPos;
                    ghostMax = entry.worldPos;
                } else {
                    ghostMin = new BlockPos(
                            Math.min(ghostMin.m_123341_(), entry.worldPos.m_123341_()),
                            Math.min(ghostMin.m_123342_(), entry.worldPos.m_123342_()),
                            Math.min(ghostMin.m_123343_(), entry.worldPos.m_123343_()));
                    ghostMax = new BlockPos(
                            Math.max(ghostMax.m_123341_(), entry.worldPos.m_123341_()),
                            Math.max(ghostMax.m_123342_(), entry.worldPos.m_123342_()),
                            Math.max(ghostMax.m_123343_(), entry.worldPos.m_123343_()));
                }
            }
            request.ghostPreviewMin = ghostMin;
            request.ghostPreviewMax = ghostMax;
            // max 切り捨てで「詳細ブロック」は絞る
            int ghostCap = BuildingGadgetsAE2RequestConfig.GHOST_PREVIEW_MAX_BLOCKS.get();
            List<GhostBlockEntry> ghost = ghostFull;
            // With 5000 entries and a cap of 2000, the first 2000 are copied into a new list, but
            // the bounds still cover all 5000. A cap of 0 keeps only the bounds, and
            // pushGhostPreview then sends a bounds-only view.
            if (ghost.size() > ghostCap) {
                ghost = new ArrayList<>(ghost.subList(0, ghostCap));
            }
            request.ghostPreview = ghost;
        }

        // [ItemDebug] Trace exactly what each required item resolves to and how securedAmount/craftAmount
        // are derived, so missing entries in the request GUI can be traced back to a specific cause.
        LOGGER.info("[BuildingGadgetsAE2Request] [ItemDebug] request {} (gadget={}, target={}): required={} distinct item type(s): {}",
                request.requestId, gadgetUuid, targetPos, required.size(), describeRequired(required));

        // 実行中のリクエストが無い(=このリクエストが先頭になる)場合のみ、ここで AE2 ネットワークから引き出す。
        // それ以外はネットワークに触れずに登録し、先頭到達時に RequestTicker#performHeadStockCheck が在庫チェックを行う。
        boolean isImmediateHead = RequestTicker.findExecutingRequestId(getPlayerRequests(player).requests) == null;
        request.headStockChecked = isImmediateHead;
        if (!isImmediateHead) {
            LOGGER.info("[BuildingGadgetsAE2Request] [ItemDebug] request {}: another request is already queued ahead of this one; deferring ALL AE2 network access (no availability check, no reservation) until this request becomes the head of the queue -- an equivalent stock check will run automatically once it does (see RequestTicker#performHeadStockCheck)", request.requestId);
        }
        for (Map.Entry<ItemStackKey, Integer> e : required.entrySet()) {
            ItemStack stack = e.getKey().getStack();
            if (stack.m_41619_()) continue;
            String itemName = stack.m_41786_().getString();
            int requiredCount = e.getValue();
            // Inventory is counted again for each item rather than reused from the shortage loop
            // above.
            int heldByPlayer = BuildingUtils.countItemStacks(player, stack);
            int stillNeeded = requiredCount - heldByPlayer;
            if (stillNeeded <= 0) {
                LOGGER.info("[BuildingGadgetsAE2Request] [ItemDebug] request {}: {} x{} already fully held by player ({} held), skipping", request.requestId, itemName, requiredCount, heldByPlayer);
                continue;
            }
            AEItemKey itemKey = AEItemKey.of(stack);
            if (itemKey == null) {
                LOGGER.warn("[BuildingGadgetsAE2Request] [ItemDebug] request {}: {} could not be converted to AEItemKey, skipping (item permanently uncounted)", request.requestId, itemName);
                continue;
            }
            // The icon is a copy set to count 1, so the requirement's stack is not changed and the
            // GUI does not show its amount.
            ItemStack display = stack.m_41777_();
            display.m_41764_(1);

            // 先頭でないリクエスト: AE2ネットワークに触れず amount/craftAmount をそのまま登録する(securedAmount=0)
            if (!isImmediateHead) {
                // Example: stillNeeded 44 gives amount 44 and craftAmount 44 with nothing secured.
                // The real split between stock and crafting is decided later by the head stock
                // check.
                RequestItem item = new RequestItem(display, itemKey, stillNeeded, stillNeeded);
                request.items.add(item);
                LOGGER.info("[BuildingGadgetsAE2Request] [ItemDebug] request {}: {} added as trackable RequestItem (deferred, not head yet: amount={}, craftAmount={}, securedAmount=0, no network access performed)", request.requestId, itemName, stillNeeded, stillNeeded);
                continue;
            }

            // 実際に AE2 在庫を extract(MODULATE)。不足分(missing)がクラフト対象になる。
            long securedNow = storage.extract(itemKey, stillNeeded, Actionable.MODULATE, actionSource);
            long missing = stillNeeded - securedNow;
            LOGGER.info("[BuildingGadgetsAE2Request] [ItemDebug] request {}: {} required={} held={} stillNeeded={} extractedFromNetwork(MODULATE)={} missing(needsCraft)={}", request.requestId, itemName, requiredCount, heldByPlayer, stillNeeded, securedNow, missing);

            // 全量確保できた(missing<=0)ならクラフト不要。実際に引き出せた分がある場合のみ DONE として登録する。
            if (missing <= 0) {
                if (securedNow > 0) {
                    RequestItem item = new RequestItem(display, itemKey, securedNow, 0);
                    item.status = ItemStatus.DONE;
                    item.securedAmount = securedNow;
                    request.items.add(item);
                    LOGGER.info("[BuildingGadgetsAE2Request] [ItemDebug] request {}: {} fully secured from network ({}), added as DONE", request.requestId, itemName, securedNow);
                }
                continue;
            }

            // missing が残留 = 在庫不足なので実際に制作依頼するアイテム。
            // この時点で AE2 に既にこのアイテムが要求中かどうかもログに残す。
            if (craftingService.isRequesting(itemKey)) {
                LOGGER.info("[BuildingGadgetsAE2Request] [ItemDebug] request {} (gadget={}, target={}): {} x{} (stillNeeded={}, missing={}) is already being crafted elsewhere (craftingService.isRequesting=true) -- tracking normally anyway (will submit its own independent craft job).", request.requestId, gadgetUuid, targetPos, itemName, requiredCount, stillNeeded, missing);
            }
            RequestItem item = new RequestItem(display, itemKey, stillNeeded, missing);
            item.securedAmount = securedNow;
            request.items.add(item);
            LOGGER.info("[BuildingGadgetsAE2Request] [ItemDebug] request {}: {} added as trackable RequestItem (amount={}, craftAmount={}, securedAmount={})", request.requestId, itemName, stillNeeded, missing, securedNow);
        }
        LOGGER.info("[BuildingGadgetsAE2Request] [ItemDebug] request {}: required {} distinct item type(s), request.items ended up with {} entr{}. {}",
                request.requestId, required.size(), request.items.size(), request.items.size() == 1 ? "y" : "ies", describeDroppedItems(required, request.items));

        // 追跡対象の品目が無い場合は何もせずreturn NO_SHORTAGE
        if (request.items.isEmpty()) {
            if (notifyErrors) player.m_213846_(Component.m_237115_("message.buildinggadgetsae2request.already_sufficient"));
            return StartResult.NO_SHORTAGE;
        }

        // Confirmation is needed only when the caller asks for a GUI and the player's setting
        // allows it. Otherwise the request goes straight to CALCULATING for the ticker.
        boolean shouldOpenGui = openGui && getOpenScreenOnRequest(player);
        request.status = shouldOpenGui ? RequestStatus.PENDING_CONFIRMATION : RequestStatus.CALCULATING;
        // Appended at the end, so a new request queues behind every existing one.
        getPlayerRequests(player).requests.add(request);
        PlayerRequestStore.get(player.m_20194_().m_129783_()).m_77762_();
        LOGGER.info("[BuildingGadgetsAE2Request] request {} started for {} (gadgetType={}, {} item(s), status={})",
                request.requestId, player.m_36316_().getName(), type, request.items.size(), request.status);

        // PENDING_CONFIRMATION時のみwatcherに登録してGUIを開く。
        if (shouldOpenGui) {
            // The watcher is registered before the forced push, so later non-forced pushes keep
            // reaching this player's open GUI.
            registerWatcher(player);
            pushSnapshot(player, true);
        } else {
            pushSnapshot(player, false);
        }
        return StartResult.STARTED;
    }

    // ─── リクエストGUIからの操作 ───

    /**
     * Confirms or cancels a pending request. If cancelled, the request is
     * removed and its secured items are returned when so configured.
     */
    public static void confirmRequest(ServerPlayer player, UUID requestId, boolean confirmed) {
        CraftRequest request = findOwnedRequest(player, requestId);
        // Only PENDING_CONFIRMATION requests react. A repeated or stale confirm for a request that
        // has already moved on is ignored.
        if (request == null || request.status != RequestStatus.PENDING_CONFIRMATION) return;
        if (!confirmed) {
            // Declining removes the request and, depending on config, returns what startRequest
            // extracted for it.
            removeAndReinsert(player, request, RequestStatus.CANCELLED);
            LOGGER.info("[BuildingGadgetsAE2Request] request {} cancelled by player before confirmation", requestId);
            pushSnapshot(player, false);
            return;
        }
        // Moving to CALCULATING is what hands the request over to RequestTicker.
        request.status = RequestStatus.CALCULATING;
        PlayerRequestStore.get(player.m_20194_().m_129783_()).m_77762_();
        LOGGER.info("[BuildingGadgetsAE2Request] request {} confirmed by player, {} item(s) will be queued", requestId, request.items.size());
        pushSnapshot(player, false);
    }

    /**
     * Cancels an active request from the GUI.
     * Cancels calculations and AE2 craft jobs, then removes the request.
     */
    public static void cancelRequest(ServerPlayer player, UUID requestId) {
        CraftRequest request = findOwnedRequest(player, requestId);
        // Requests whose isActiveStatus is false are left for dismissRequest to handle.
        if (request == null || !request.isActiveStatus()) return;
        // Calculations are cancelled first, then craft jobs, and only then are reserved items
        // returned and the request removed. This way no job is still running when the request
        // leaves the list.
        RequestTicker.cancelCalculations(request);
        RequestTicker.cancelAllCraftJobs(request);
        removeAndReinsert(player, request, RequestStatus.CANCELLED);
        LOGGER.info("[BuildingGadgetsAE2Request] request {} cancelled by player via GUI", requestId);
        pushSnapshot(player, false);
    }

    /**
     * Manually retries execution of a COMPLETED request whose executionPending is true.
     */
    public static void retryExecution(ServerPlayer player, UUID requestId) {
        CraftRequest request = findOwnedRequest(player, requestId);
        // Only a COMPLETED request still marked executionPending can be retried. The store is
        // marked after the call so any change executeRequest makes to the request is saved.
        if (request == null || request.status != RequestStatus.COMPLETED || !request.executionPending) return;
        LOGGER.info("[BuildingGadgetsAE2Request] request {} manual execute retry requested by {}", requestId, player.m_36316_().getName());
        RequestTicker.executeRequest(request, player);
        PlayerRequestStore.get(player.m_20194_().m_129783_()).m_77762_();
        pushSnapshot(player, false);
    }

    /**
     * 完了/失敗リクエストを一覧から削除する。
     */
    public static void dismissRequest(ServerPlayer player, UUID requestId) {
        CraftRequest request = findOwnedRequest(player, requestId);
        if (request == null) return;
        // Only finished requests can be dismissed. No items are reinserted here, unlike the cancel
        // paths.
        if (request.status != RequestStatus.COMPLETED && request.status != RequestStatus.FAILED) return;
        getPlayerRequests(player).requests.remove(request);
        PlayerRequestStore.get(player.m_20194_().m_129783_()).m_77762_();
        LOGGER.info("[BuildingGadgetsAE2Request] request {} dismissed by {} (materials already returned to the network)", requestId, player.m_36316_().getName());
        pushSnapshot(player, false);
    }

    private static void removeAndReinsert(ServerPlayer player, CraftRequest request, RequestStatus finalStatus) {
        // Reinsertion runs while the request still holds its reserved and secured amounts. With
        // the config off, this method returns nothing to the network.
        if (BuildingGadgetsAE2RequestConfig.RETURN_SECURED_ITEMS_ON_CANCEL.get()) {
            RequestTicker.reinsertReservedItems(request);
        }
        // The final status is written to the request object before it leaves the list, so anything
        // still holding that reference sees CANCELLED.
        request.status = finalStatus;
        getPlayerRequests(player).requests.remove(request);
        PlayerRequestStore.get(player.m_20194_().m_129783_()).m_77762_();
    }

    public static CraftRequest findOwnedRequest(ServerPlayer player, UUID requestId) {
        // Only this player's list is searched, so an id from another player's list gives null and
        // every caller returns early.
        for (CraftRequest r : getPlayerRequests(player).requests) {
            if (r.requestId.equals(requestId)) return r;
        }
        return null;
    }

    // ─── GUI監視（watcher管理） ───

    public static void registerWatcher(ServerPlayer player) {
        // Set semantics: registering twice is harmless, and one unregisterWatcher call removes the
        // player.
        WATCHING_PLAYERS.add(player.m_20148_());
    }

    public static void unregisterWatcher(UUID playerUuid) {
        WATCHING_PLAYERS.remove(playerUuid);
    }

    public static boolean isWatching(UUID playerUuid) {
        return WATCHING_PLAYERS.contains(playerUuid);
    }

    /**
     * Sends {@link GhostPreviewPacket} containing ghostPreview for all active requests.
     * Called regardless of watching state.
     */
    public static void pushGhostPreview(ServerPlayer player) {
        // When disabled, no packet is sent, not even an empty one.
        if (!getGhostPreviewEnabled(player)) return;
        PlayerRequests playerRequests = getPlayerRequests(player);
        List<GhostPreviewPacket.RequestGhostView> views = new ArrayList<>();
        for (CraftRequest r : playerRequests.requests) {
            // Only active requests contribute. If none qualify, an empty view list is still sent.
            if (!r.isActiveStatus()) continue;
            // entries と bounding box どちらも無い場合のみスキップ
            boolean hasEntries = r.ghostPreview != null && !r.ghostPreview.isEmpty();
            boolean hasBounds = r.ghostPreviewMin != null && r.ghostPreviewMax != null;
            // A request capped to zero entries is still sent when it has bounds, because the
            // bounds survive the cap in startRequest.
            if (!hasEntries && !hasBounds) continue;
            views.add(new GhostPreviewPacket.RequestGhostView(
                    r.requestId,
                    r.status.name(),
                    // entries が無い場合は bounding box のみ送る
                    hasEntries ? r.ghostPreview : Collections.emptyList(),
                    r.ghostPreviewMin,
                    r.ghostPreviewMax));
        }
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new GhostPreviewPacket(views));
    }

    /** Pushes a snapshot to one player if open-requested or watching. */
    public static void pushSnapshot(ServerPlayer player, boolean forceOpen) {
        // ghostPreview は watching に関わらず常に送る。
        pushGhostPreview(player);
        // forceOpen は GUI自体を即座に開きたい場合のみ true。
        if (!forceOpen && !isWatching(player.m_20148_())) return;
        // Built fresh from the player's current requests on every push, with forceOpen passed
        // through so the client can open the screen.
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                RequestListSnapshotPacket.build(player, forceOpen));
    }

    /**
     * watching 状態に関わらず ghostPreview とスナップショットを送る。
     */
    public static void pushSnapshotIgnoringWatchGate(ServerPlayer player) {
        // Sends the same two packets as pushSnapshot with forceOpen=false, but skips the watcher
        // check.
        pushGhostPreview(player);
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                RequestListSnapshotPacket.build(player, false));
    }
}
