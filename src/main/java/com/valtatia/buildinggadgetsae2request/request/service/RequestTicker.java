/*
 * Drives each player's craft requests forward against an AE2 crafting network once per server
 * tick, in the END phase. For each player, the first request that is neither COMPLETED nor FAILED
 * is the head and is worked on; later active requests are set to QUEUED. The head's items move
 * from CALCULATING to a crafting plan, then QUEUED, then IN_PROGRESS on an idle CPU, then DONE
 * when the CPU stops, and their output is then extracted from network storage into securedAmount.
 * Once every item is terminal and reserved, the secured stock is inserted back, and the request
 * either completes or is handed to its gadget for placement, whose end is then polled. A static
 * tick counter, not game time, is the clock for every retry, poll and retention deadline.
 */
package com.valtatia.buildinggadgetsae2request.request.service;

import appeng.api.config.Actionable;
import appeng.api.implementations.blockentities.IWirelessAccessPoint;
import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.crafting.CraftingJobStatus;
import appeng.api.networking.crafting.CraftingSubmitErrorCode;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingSimulationRequester;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.GenericStack;
import appeng.api.storage.MEStorage;

import com.direwolf20.buildinggadgets2.common.events.ServerTickHandler;
import com.mojang.logging.LogUtils;
import com.valtatia.buildinggadgetsae2request.BuildingGadgetsAE2RequestMod;
import com.valtatia.buildinggadgetsae2request.compat.ae2.AE2CraftingCpuUtil;
import com.valtatia.buildinggadgetsae2request.compat.ae2.AE2GridUtil;
import com.valtatia.buildinggadgetsae2request.compat.ae2craftpriority.AE2CraftPriorityCompat;
import com.valtatia.buildinggadgetsae2request.config.BuildingGadgetsAE2RequestConfig;
import com.valtatia.buildinggadgetsae2request.request.CraftRequest;
import com.valtatia.buildinggadgetsae2request.request.GadgetType;
import com.valtatia.buildinggadgetsae2request.request.ItemStatus;
import com.valtatia.buildinggadgetsae2request.request.RequestItem;
import com.valtatia.buildinggadgetsae2request.request.RequestStatus;
import com.valtatia.buildinggadgetsae2request.request.store.PlayerRequestStore;
import com.valtatia.buildinggadgetsae2request.request.store.PlayerRequests;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

/**
 * Subscribed to the Forge event bus through the annotation, so the static handlers run without an
 * instance; the private constructor keeps the class from being instantiated.
 */
@Mod.EventBusSubscriber(modid = BuildingGadgetsAE2RequestMod.MODID)
public final class RequestTicker {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Upper bound on submits per item. After a failure, submitAttempts is incremented and a retry
     * happens only while it is below 5. So with retryable errors the item is tried five times and
     * is excluded when the fifth submit fails.
     */
    private static final int MAX_CPU_SUBMIT_ATTEMPTS = 5;
    /**
     * Delay after a failed retryable submit. A failure at tick 300 skips the item until
     * tickCounter reaches 320.
     */
    private static final int SUBMIT_RETRY_INTERVAL_TICKS = 20;
    /**
     * With 1, advanceCompletion checks the CPUs on every tick; a larger value would space those
     * checks out.
     */
    private static final int COMPLETION_POLL_INTERVAL_TICKS = 1;

    /**
     * Translation keys stored in request.note and shown in chat by executeRequest;
     * request.noteArg, when set, fills the key's argument.
     */
    public static final class NoteKey {
        public static final String GADGET_NOT_FOUND = "message.buildinggadgetsae2request.note.gadget_not_found";
        public static final String TARGET_TOO_FAR = "message.buildinggadgetsae2request.note.target_too_far";
        public static final String NO_TARGET_POSITION = "message.buildinggadgetsae2request.note.no_target_position";
        public static final String EXECUTE_PRODUCED_NOTHING = "message.buildinggadgetsae2request.note.execute_produced_nothing";
        public static final String INTERNAL_ERROR = "message.buildinggadgetsae2request.note.internal_error";
        public static final String RESERVATION_INCOMPLETE = "message.buildinggadgetsae2request.note.reservation_incomplete";

        private NoteKey() {
        }
    }

    /**
     * Counts END-phase server ticks from 0 and lives only in memory as a static field. Every
     * tick-based field on requests and items (retry ticks, poll tick, completedAtTick,
     * terminalSinceTick) is compared against this counter.
     */
    private static long tickCounter = 0;

    private RequestTicker() {
    }

    /**
     * Only the futures are cancelled, with interruption allowed; item statuses and the
     * calculationFuture fields are left as they are. advanceCalculations later sees a cancelled
     * future as a failed calculation.
     */
    public static void cancelCalculations(CraftRequest request) {
        for (RequestItem item : request.items) {
            if (item.status == ItemStatus.CALCULATING && item.calculationFuture != null) {
                item.calculationFuture.cancel(true);
            }
        }
    }

    /**
     * Handles reordering, per its log text. Items that are IN_PROGRESS, or DONE but not fully
     * secured, lose their CPU job and are replaced by a fresh item that only crafts the unsecured
     * part. Example: amount 64 with securedAmount 16 becomes a fresh item with craftAmount 48 and
     * securedAmount 16.
     */
    public static void cancelInProgressCraftJobs(CraftRequest request) {
        for (int i = 0; i < request.items.size(); i++) {
            RequestItem item = request.items.get(i);
            boolean isStuckInProgress = item.status == ItemStatus.IN_PROGRESS;
            // A DONE item below its amount is treated as stuck as well, because its output has not
            // yet been fully extracted.
            boolean isStuckDoneShortfall = item.status == ItemStatus.DONE && item.securedAmount < item.amount;
            if (!isStuckInProgress && !isStuckDoneShortfall) {
                continue;
            }
            // Only IN_PROGRESS items force a cancel on their CPU. For a DONE item with a
            // shortfall, the call only drops the CPU handle.
            tryCancelCpuJob(request, item, isStuckInProgress);
            long remaining = item.amount - item.securedAmount;
            // Replace the item with a fresh one that only has to craft the remaining amount.
            // securedAmount is carried over, so the already-secured part is kept and the
            // remainder is re-requested from scratch once this request becomes head again.
            RequestItem fresh = new RequestItem(item.displayStack, item.itemKey, item.amount, remaining);
            fresh.securedAmount = item.securedAmount;
            request.items.set(i, fresh);
            LOGGER.info("[BuildingGadgetsAE2Request] request {}: {} fully cancelled on reorder (was {}, secured={}/{}) -- keeping the already-secured amount as-is and re-requesting the remaining {} from scratch (including a fresh network stock check) once this request becomes head again", request.requestId, item.displayStack.m_41786_().getString(), item.status, item.securedAmount, item.amount, remaining);
        }
        // Run the network stock check again once this request becomes head again.
        request.headStockChecked = false;
        // Re-check completion on the next tick instead of waiting for the scheduled one.
        request.nextCompletionCheckTick = 0;
    }

    /**
     * Stops the job of every item that still holds a CPU handle, forcing the cancel only for
     * IN_PROGRESS items. Items keep their status and amounts; only the handles are cleared.
     */
    public static void cancelAllCraftJobs(CraftRequest request) {
        for (RequestItem item : request.items) {
            if (item.assignedCpu == null) {
                continue;
            }
            tryCancelCpuJob(request, item, item.status == ItemStatus.IN_PROGRESS);
        }
    }

    /**
     * Tries to stop the item's job, then clears its handle. Each cancel call has its own try
     * block, so one throwing call neither stops the live-CPU search nor skips the handle reset.
     * With forceCancel false, nothing is cancelled and the handle is simply dropped.
     */
    private static void tryCancelCpuJob(CraftRequest request, RequestItem item, boolean forceCancel) {
        if (item.assignedCpu == null) {
            return;
        }
        boolean cancelledAny = false;

        // Only an IN_PROGRESS item (forceCancel) still has its job on the remembered CPU; a DONE
        // item's job has ended and the CPU may be running another job now. The handle may also be
        // stale: when it is no longer among the live CPUs, the live CPU running this item's plan
        // is cancelled instead.
        try {
            if (forceCancel) {
                item.assignedCpu.cancelJob();
                cancelledAny = true;
            }
        } catch (Exception e) {
            LOGGER.warn("[BuildingGadgetsAE2Request] request {}: failed to cancel craft job (remembered handle) for {}", request.requestId, item.displayStack.m_41786_().getString(), e);
        }
        try {
            // The fallback search runs only for a forced cancel, only when a crafting service is
            // known, and only when the remembered CPU is no longer in the network's current CPU
            // set.
            if (forceCancel && request.craftingService != null && !request.craftingService.getCpus().contains(item.assignedCpu)) {
                for (ICraftingCPU liveCpu : request.craftingService.getCpus()) {
                    CraftingJobStatus liveStatus;
                    try {
                        liveStatus = liveCpu.getJobStatus();
                    } catch (Exception ignored) {
                        continue;
                    }
                    // CPUs that report no status, or nothing being crafted, cannot be running this
                    // item's job and are skipped.
                    if (liveStatus == null || liveStatus.crafting() == null) {
                        continue;
                    }
                    // A live CPU counts as this item's only while it crafts this item's planned
                    // output.
                    if (!liveStatus.crafting().equals(item.resolvedPlan.finalOutput())) {
                        continue;
                    }
                    try {
                        // Every live CPU that passes the output check is cancelled, not only the
                        // first match.
                        liveCpu.cancelJob();
                        cancelledAny = true;
                        LOGGER.info("[BuildingGadgetsAE2Request] request {}: cancelled craft job for {} via freshly re-resolved live CPU handle (distinct from remembered handle: {})", request.requestId, item.displayStack.m_41786_().getString(), liveCpu != item.assignedCpu);
                    } catch (Exception e) {
                        LOGGER.warn("[BuildingGadgetsAE2Request] request {}: failed to cancel craft job (freshly re-resolved live handle) for {}", request.requestId, item.displayStack.m_41786_().getString(), e);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.warn("[BuildingGadgetsAE2Request] request {}: failed while re-resolving live CPU handles for {}", request.requestId, item.displayStack.m_41786_().getString(), e);
        }
        LOGGER.info("[BuildingGadgetsAE2Request] request {}: cancel attempt finished for {} (cancelledAny={})", request.requestId, item.displayStack.m_41786_().getString(), cancelledAny);
        // The handle is cleared even when no cancel succeeded, so later passes never act on it
        // again.
        item.assignedCpu = null;
    }

    /**
     * Inserts every item's securedAmount back into network storage at most once per request; the
     * itemsReinserted flag turns later calls from finishRequest, executeRequest or the error path
     * into no-ops. Without a grid or action source it returns before setting the flag, so a later
     * call can still insert.
     */
    public static void reinsertReservedItems(CraftRequest request) {
        if (request.itemsReinserted) {
            return;
        }
        if (request.grid == null || request.actionSource == null) {
            return;
        }
        MEStorage storage = request.grid.getStorageService().getInventory();
        for (RequestItem item : request.items) {
            // Items with nothing secured are skipped. securedAmount itself is left unchanged by
            // the insert.
            if (item.securedAmount <= 0) {
                continue;
            }
            long toReinsert = item.securedAmount;
            // MODULATE performs the insert for real; the returned count is how much storage
            // accepted.
            long inserted = storage.insert(item.itemKey, toReinsert, Actionable.MODULATE, request.actionSource);
            if (inserted < toReinsert) {
                LOGGER.warn("[BuildingGadgetsAE2Request] reinsert for {} only accepted {}/{} back into network storage for request {}", item.displayStack.m_41786_().getString(), inserted, toReinsert, request.requestId);
            }
        }
        // The flag is set only after the loop, so an exception thrown midway leaves it false.
        request.itemsReinserted = true;
    }

    /**
     * A build counts as still placing while its UUID is a key in the gadget mod's server-side
     * build map.
     */
    private static boolean isBuildStillPlacing(UUID buildUUID) {
        return ServerTickHandler.buildMap.containsKey(buildUUID);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The START phase returns before the counter moves, so tickCounter advances exactly once
        // per server tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        tickCounter++;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        PlayerRequestStore store = PlayerRequestStore.get(server.m_129783_());
        if (store.isEmpty()) {
            // Nothing to tick.
            return;
        }
        // Each player is handled on its own, with its own change flag, finished list and head
        // request.
        for (Map.Entry<UUID, PlayerRequests> entry : store.allPlayerRequests()) {
            UUID ownerUuid = entry.getKey();
            PlayerRequests playerRequests = entry.getValue();

            if (playerRequests.requests.isEmpty()) {
                continue;
            }

            // player is null while the owner is offline. Ticking still goes on; only chat messages
            // and snapshot pushes need the player.
            ServerPlayer player = server.m_6846_().m_11259_(ownerUuid);
            boolean anyChanged = false;
            List<CraftRequest> finished = new ArrayList<>();

            // The head is computed once, before the loop. A request that completes during this
            // tick hands headship to the next request only on the following tick.
            UUID executingRequestId = findExecutingRequestId(playerRequests.requests);

            for (CraftRequest request : new ArrayList<>(playerRequests.requests)) {
                // Terminal requests, requests awaiting confirmation, and requests deferred while
                // the owner was offline (pendingExecution) are not ticked. onPlayerLogin runs the
                // deferred ones.
                if (request.status == RequestStatus.COMPLETED || request.status == RequestStatus.FAILED || request.status == RequestStatus.PENDING_CONFIRMATION || request.pendingExecution) {
                    continue;
                }
                // Once placement has started, the request is only waited on. It is neither
                // COMPLETED nor FAILED, so it keeps the head position and blocks later requests
                // until its build UUID leaves the build map.
                if (request.pendingBuildUUID != null) {
                    if (!isBuildStillPlacing(request.pendingBuildUUID)) {
                        LOGGER.info("[BuildingGadgetsAE2Request] request {}: placement (buildUUID={}) finished, request truly completed; next queued request may now proceed", request.requestId, request.pendingBuildUUID);
                        request.pendingBuildUUID = null;
                        // Stamping completedAtTick starts the purge retention from this tick.
                        // executionPending is cleared because placement did run.
                        request.status = RequestStatus.COMPLETED;
                        request.completedAtTick = tickCounter;
                        request.executionPending = false;
                        anyChanged = true;
                    }
                    continue;
                }

                boolean isExecuting = request.requestId.equals(executingRequestId);
                // Every active request that is not the head is forced to QUEUED. This also demotes
                // a request that was head earlier, for example after a reorder.
                if (!isExecuting) {
                    if (request.status != RequestStatus.QUEUED) {
                        request.status = RequestStatus.QUEUED;
                        anyChanged = true;
                    }
                    continue;
                }

                // Without a reachable grid the head simply waits for a later tick; nothing is
                // marked failed.
                if (!ensureGrid(request, server)) {
                    continue;
                }

                // The stock check runs once per headship, because the flag is set right after it.
                // cancelInProgressCraftJobs clears the flag so that the check runs again.
                if (!request.headStockChecked) {
                    if (performHeadStockCheck(request)) {
                        anyChanged = true;
                    }
                    request.headStockChecked = true;
                }

                try {
                    // Order matters within one tick. Plans resolved to QUEUED can be submitted by
                    // fillQueue at once, and items that advanceCompletion turns DONE are extracted
                    // by reserveCompletedItems in the same tick. The non-short-circuit |= keeps
                    // every step running even after an earlier step reports a change.
                    boolean changed = advanceCalculations(request);
                    changed |= fillQueue(request, playerRequests);
                    changed |= advanceCompletion(request);
                    changed |= reserveCompletedItems(request);
                    if (changed) anyChanged = true;
                } catch (Exception e) {
                    LOGGER.warn("[BuildingGadgetsAE2Request] request {} errored, marking FAILED", request.requestId, e);
                    reinsertReservedItems(request);
                    request.status = RequestStatus.FAILED;
                    request.note = NoteKey.INTERNAL_ERROR;
                    request.completedAtTick = tickCounter;
                    anyChanged = true;
                    continue;
                }

                RequestStatus derived = deriveAggregateStatus(request);
                if (derived != request.status) {
                    request.status = derived;
                    anyChanged = true;
                }

                // terminalSinceTick is written only while it is negative, so it keeps the first
                // tick on which the items were all terminal. The request is finished only once
                // allDoneItemsReserved also holds.
                if (request.isTerminalItemsOnly()) {
                    if (request.terminalSinceTick < 0) {
                        request.terminalSinceTick = tickCounter;
                    }
                    if (request.allDoneItemsReserved()) {
                        finished.add(request);
                    }
                }
            }

            // Requests are finished after the loop, so finishRequest's status changes do not
            // affect this tick's per-request processing.
            for (CraftRequest request : finished) {
                finishRequest(request, player, server);
                anyChanged = true;
            }

            // Purging runs on every tick. With IMMEDIATE_DELETE_COMPLETED_REQUESTS set, a request
            // completed this tick is removed right away, because its elapsed time is 0.
            if (purgeCompletedRequests(playerRequests)) {
                anyChanged = true;
            }

            if (anyChanged) {
                store.m_77762_();
            }

            // The owner gets a snapshot whenever something changed, and otherwise once every 20
            // ticks.
            if (player != null && (anyChanged || tickCounter % 20 == 0)) {
                RequestService.pushSnapshot(player, false);
            }
        }
    }

    /**
     * Returns whether anything was removed. Only COMPLETED or FAILED requests with a completion
     * tick qualify. Example with retention 200: a request completed at tick 1000 is removed at
     * tick 1201, the first tick where elapsed exceeds 200.
     */
    private static boolean purgeCompletedRequests(PlayerRequests playerRequests) {
        List<CraftRequest> toPurge = new ArrayList<>();
        boolean immediate = BuildingGadgetsAE2RequestConfig.IMMEDIATE_DELETE_COMPLETED_REQUESTS.get();
        long retention = BuildingGadgetsAE2RequestConfig.COMPLETED_RETENTION_TICKS.get();
        long awaitingTimeout = BuildingGadgetsAE2RequestConfig.AWAITING_MANUAL_EXECUTION_TIMEOUT_TICKS.get();
        for (CraftRequest request : playerRequests.requests) {
            if (request.status != RequestStatus.COMPLETED && request.status != RequestStatus.FAILED) {
                continue;
            }
            // A negative completedAtTick means no completion tick was recorded, and such a request
            // is never purged here.
            if (request.completedAtTick < 0) {
                continue;
            }
            long elapsed = tickCounter - request.completedAtTick;
            // Requests whose auto-execute could not run are kept past the normal
            // immediate/retention rules and only purged after the awaiting-execution
            // timeout (0 = never).
            if (request.executionPending) {
                if (awaitingTimeout > 0 && elapsed > awaitingTimeout) {
                    toPurge.add(request);
                }
                continue;
            }
            if (immediate ? elapsed >= 0 : elapsed > retention) {
                toPurge.add(request);
            }
        }
        if (toPurge.isEmpty()) {
            return false;
        }
        // Removal happens after the scan, so the list is not modified while it is being iterated.
        playerRequests.requests.removeAll(toPurge);
        return true;
    }

    /**
     * Returns the ID of the first request in list order that is neither COMPLETED nor FAILED, or
     * null when there is none. A PENDING_CONFIRMATION request counts too: the tick loop skips it,
     * yet it still holds every later request at QUEUED.
     */
    static UUID findExecutingRequestId(List<CraftRequest> requests) {
        for (CraftRequest request : requests) {
            if (request.status != RequestStatus.COMPLETED && request.status != RequestStatus.FAILED) {
                return request.requestId;
            }
        }
        return null;
    }

    /**
     * When the grid is missing, rebuilds the grid, crafting service and action source from the
     * bound inventory; returns false when no access point with a grid is found. The action source
     * is tied to the owner when the owner is online, and to the access point as a machine
     * otherwise.
     */
    private static boolean ensureGrid(CraftRequest request, MinecraftServer server) {
        if (request.grid != null) {
            return true;
        }
        IWirelessAccessPoint accessPoint = AE2GridUtil.resolveAccessPoint(request.boundInventory, server);
        if (accessPoint == null || accessPoint.getGrid() == null) {
            return false;
        }
        request.grid = accessPoint.getGrid();
        request.craftingService = request.grid.getCraftingService();
        ServerPlayer player = server.m_6846_().m_11259_(request.ownerUuid);
        request.actionSource = player != null
                ? IActionSource.ofPlayer(player, accessPoint)
                : IActionSource.ofMachine(accessPoint);
        LOGGER.info("[BuildingGadgetsAE2Request] request {} re-resolved AE2 grid after load/recovery", request.requestId);
        return true;
    }

    /**
     * Starts at most one calculation per item: only a CALCULATING item without a future. The
     * requested amount is craftAmount, not amount, so stock that is already secured is not crafted
     * again. The requester lambda supplies the request's action source to AE2.
     */
    private static void startItemCalculation(CraftRequest request, RequestItem item) {
        if (item.status != ItemStatus.CALCULATING || item.calculationFuture != null) {
            return;
        }
        ICraftingSimulationRequester requester = () -> request.actionSource;
        item.calculationFuture = request.craftingService.beginCraftingCalculation(
                requestLevel(request),
                requester,
                item.itemKey,
                item.craftAmount,
                CalculationStrategy.CRAFT_LESS
        );
    }

    /**
     * Resolves the ServerLevel for request.dimension on the current server; the calculation needs
     * it as its level argument.
     */
    private static ServerLevel requestLevel(CraftRequest request) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server.m_129880_(request.dimension);
    }

    /**
     * Returns whether any item was replaced. Example: amount 64, securedAmount 0, network holds
     * 40. Then 40 are extracted, newMissing is 24, and the item becomes a fresh one with
     * craftAmount 24 and securedAmount 40. Had the network held 64 or more, the item would become
     * DONE with craftAmount 0.
     */
    private static boolean performHeadStockCheck(CraftRequest request) {
        if (request.grid == null || request.actionSource == null) {
            return false;
        }
        MEStorage storage = request.grid.getStorageService().getInventory();
        boolean changed = false;
        for (int i = 0; i < request.items.size(); i++) {
            RequestItem item = request.items.get(i);

            // Only items whose calculation has not started yet are checked.
            boolean isFirstStockCheck = item.status == ItemStatus.CALCULATING && item.calculationFuture == null;
            if (!isFirstStockCheck) {
                continue;
            }

            // Before crafting, extract whatever the network already holds of this item and only
            // craft the shortfall. MODULATE removes the amount from the network right away, so
            // another request cannot count the same stock as its own.
            long remaining = item.amount - item.securedAmount;
            // An item that is already fully secured needs nothing from the stock.
            if (remaining <= 0) {
                continue;
            }
            long extracted = storage.extract(item.itemKey, remaining, Actionable.MODULATE, request.actionSource);
            if (extracted <= 0) {
                LOGGER.info("[BuildingGadgetsAE2Request] [ItemDebug] request {}: {} become-head stock check found nothing already available in network (remaining={}); will craft the full amount as before", request.requestId, item.displayStack.m_41786_().getString(), remaining);
                continue;
            }
            long newSecured = item.securedAmount + extracted;
            long newMissing = item.amount - newSecured;
            if (newMissing <= 0) {
                // The whole amount was already in the network -- no crafting needed.
                RequestItem doneItem = new RequestItem(item.displayStack, item.itemKey, item.amount, 0L);
                doneItem.status = ItemStatus.DONE;
                doneItem.securedAmount = newSecured;
                request.items.set(i, doneItem);
                LOGGER.info("[BuildingGadgetsAE2Request] [ItemDebug] request {}: {} become-head stock check fully covered by existing network stock ({} extracted) -> DONE directly, no craft needed", request.requestId, item.displayStack.m_41786_().getString(), extracted);
            } else {
                // Only part was available -- craft just the shortfall. reserveCompletedItems
                // later extracts the crafted output up to `amount`.
                RequestItem partialItem = new RequestItem(item.displayStack, item.itemKey, item.amount, newMissing);
                partialItem.securedAmount = newSecured;
                request.items.set(i, partialItem);
                LOGGER.info("[BuildingGadgetsAE2Request] [ItemDebug] request {}: {} become-head stock check partially covered by existing network stock ({} extracted, {} still needs crafting)", request.requestId, item.displayStack.m_41786_().getString(), extracted, newMissing);
            }
            changed = true;
        }
        return changed;
    }

    /**
     * Handles each CALCULATING item in two stages. It starts a calculation once the item's retry
     * tick is reached. When the future completes, it either accepts the plan as QUEUED or counts a
     * failed attempt. A plan is accepted only if it reports no missing items and its final output
     * is at least craftAmount.
     */
    private static boolean advanceCalculations(CraftRequest request) {
        boolean changed = false;
        for (RequestItem item : request.items) {
            if (item.status == ItemStatus.CALCULATING && item.calculationFuture == null) {
                // nextCalculationRetryTick is set only after a failed attempt; until that tick, no
                // new calculation is started.
                if (tickCounter < item.nextCalculationRetryTick) {
                    continue;
                }
                // A calculation started here is checked for completion in the same pass, which
                // normally finds the future not yet done.
                startItemCalculation(request, item);
                changed = true;
            }
            if (item.status != ItemStatus.CALCULATING) {
                continue;
            }
            Future<ICraftingPlan> future = item.calculationFuture;
            if (future == null || !future.isDone()) {
                continue;
            }
            ICraftingPlan plan;
            try {
                // get() throws for a failed or cancelled calculation. That excludes the item at
                // once, with no retry, just like a null plan.
                plan = future.get();
            } catch (Exception e) {
                LOGGER.warn("[BuildingGadgetsAE2Request] [ItemDebug] request {}: {} calculation future threw {} -> EXCLUDED_NO_PATTERN", request.requestId, item.displayStack.m_41786_().getString(), e.toString());
                item.status = ItemStatus.EXCLUDED_NO_PATTERN;
                changed = true;
                continue;
            }
            if (plan == null) {
                LOGGER.warn("[BuildingGadgetsAE2Request] [ItemDebug] request {}: {} calculation returned null plan -> EXCLUDED_NO_PATTERN", request.requestId, item.displayStack.m_41786_().getString());
                item.status = ItemStatus.EXCLUDED_NO_PATTERN;
                changed = true;
                continue;
            }
            // A null missing-items list counts as no missing items, the same as an empty one.
            boolean hasMissing = plan.missingItems() != null && !plan.missingItems().isEmpty();
            // A CRAFT_LESS plan without missing items may still produce less than requested;
            // such a plan is treated as a shortfall and retried like one with missing items.
            GenericStack finalOutput = hasMissing ? null : plan.finalOutput();
            // With missing items the output is not read, so plannedAmount is 0 and underDelivers
            // stays false. Example without missing items: craftAmount 24 with a planned output of
            // 16 under-delivers and is retried.
            long plannedAmount = finalOutput != null ? finalOutput.amount() : 0;
            boolean underDelivers = !hasMissing && plannedAmount < item.craftAmount;
            if (!hasMissing && !underDelivers) {
                LOGGER.info("[BuildingGadgetsAE2Request] [ItemDebug] request {}: {} calculation resolved successfully -> QUEUED (amount={}, craftAmount={}, plannedOutput={})", request.requestId, item.displayStack.m_41786_().getString(), item.amount, item.craftAmount, plannedAmount);
                item.resolvedPlan = plan;
                item.status = ItemStatus.QUEUED;
                changed = true;
                continue;
            }
            // Clearing the future lets the start branch begin a new calculation once
            // nextCalculationRetryTick is reached.
            item.calculationFuture = null;
            item.calculationAttempts++;
            int maxAttempts = BuildingGadgetsAE2RequestConfig.CALCULATION_RETRY_MAX_ATTEMPTS.get();
            // With maxAttempts 3, the third failed plan excludes the item. A value of 0 or less
            // never excludes it, so it keeps retrying.
            if (maxAttempts > 0 && item.calculationAttempts >= maxAttempts) {
                if (hasMissing) {
                    LOGGER.warn("[BuildingGadgetsAE2Request] [ItemDebug] request {}: {} still has {} missing sub-ingredient(s) after {} attempt(s) -> giving up, EXCLUDED_INSUFFICIENT (amount={}, craftAmount={}, securedAmount={})", request.requestId, item.displayStack.m_41786_().getString(), plan.missingItems().size(), item.calculationAttempts, item.amount, item.craftAmount, item.securedAmount);
                } else {
                    LOGGER.warn("[BuildingGadgetsAE2Request] [ItemDebug] request {}: {} CRAFT_LESS plan still only commits to producing {}/{} after {} attempt(s) -> giving up, EXCLUDED_INSUFFICIENT (amount={}, craftAmount={}, securedAmount={})", request.requestId, item.displayStack.m_41786_().getString(), plannedAmount, item.craftAmount, item.calculationAttempts, item.amount, item.craftAmount, item.securedAmount);
                }
                item.status = ItemStatus.EXCLUDED_INSUFFICIENT;
            } else {
                int retryIntervalTicks = BuildingGadgetsAE2RequestConfig.CALCULATION_RETRY_INTERVAL_TICKS.get();
                if (hasMissing) {
                    LOGGER.info("[BuildingGadgetsAE2Request] [ItemDebug] request {}: {} plan has {} missing sub-ingredient(s) (attempt {}/{}) -- likely a transient shortage, retrying in {} tick(s) instead of giving up immediately", request.requestId, item.displayStack.m_41786_().getString(), plan.missingItems().size(), item.calculationAttempts, maxAttempts, retryIntervalTicks);
                } else {
                    LOGGER.info("[BuildingGadgetsAE2Request] [ItemDebug] request {}: {} CRAFT_LESS plan would only produce {}/{} (no missingItems reported, but the plan's finalOutput falls short) (attempt {}/{}) -- likely a transient shortage, retrying in {} tick(s) instead of submitting a job that can never satisfy reserveCompletedItems", request.requestId, item.displayStack.m_41786_().getString(), plannedAmount, item.craftAmount, item.calculationAttempts, maxAttempts, retryIntervalTicks);
                }
                // Example: a failure at tick 500 with a 100-tick interval starts the next
                // calculation at tick 600.
                item.nextCalculationRetryTick = tickCounter + retryIntervalTicks;
            }
            changed = true;
        }
        return changed;
    }

    /**
     * Submits QUEUED items in list order to idle usable CPUs, one item per CPU, and returns
     * whether any item changed status. A retryable failure only pushes back the item's next
     * attempt, and that does not count as a change.
     */
    private static boolean fillQueue(CraftRequest request, PlayerRequests playerRequests) {
        List<ICraftingCPU> availableCpus = AE2CraftingCpuUtil.getIdleUsableCpus(request.craftingService);
        if (availableCpus.isEmpty()) {
            // Logs at most once every 20 ticks, and only while QUEUED items are waiting.
            if (tickCounter % 20 == 0) {
                // Periodically log why QUEUED items are not being submitted.
                boolean hasQueuedItem = false;
                for (RequestItem it : request.items) {
                    if (it.status == ItemStatus.QUEUED) {
                        hasQueuedItem = true;
                        break;
                    }
                }
                if (hasQueuedItem) {
                    int totalCpusInNetwork = request.craftingService.getCpus().size();
                    LOGGER.info("[BuildingGadgetsAE2Request] [ItemDebug] request {}: fillQueue blocked -- no idle usable CPU available (totalCpusInNetwork={}, idleUsableCpus=0) while QUEUED item(s) are waiting to submit", request.requestId, totalCpusInNetwork);
                }
            }
            return false;
        }

        // Cap on how many of this request's own items may be IN_PROGRESS at once; 0 means no cap.
        int cap = RequestService.getMaxCpusPerRequest(playerRequests);
        int remainingCpuSlotsForThisRequest = Integer.MAX_VALUE;
        if (cap > 0) {
            int inProgress = 0;
            for (RequestItem it : request.items) {
                if (it.status == ItemStatus.IN_PROGRESS) {
                    inProgress++;
                }
            }
            remainingCpuSlotsForThisRequest = Math.max(0, cap - inProgress);
            if (remainingCpuSlotsForThisRequest == 0) {
                return false;
            }
        }

        // When enabled, submits go through AE2CraftPriorityCompat with this player's craft priority.
        boolean boostPriority = BuildingGadgetsAE2RequestConfig.BOOST_PRIORITY_WITH_AE2CRAFTPRIORITY.get();
        int craftPriority = RequestService.getCraftPriority(playerRequests);

        boolean changed = false;
        int cpuIndex = 0;
        for (RequestItem item : request.items) {
            // The loop ends as soon as either the idle CPUs or this request's slots run out.
            if (cpuIndex >= availableCpus.size() || remainingCpuSlotsForThisRequest <= 0) {
                break;
            }
            // Items still waiting out a submit delay are skipped without using up a CPU.
            if (item.status != ItemStatus.QUEUED || tickCounter < item.nextSubmitAttemptTick) {
                continue;
            }
            // cpuIndex advances only on success, so after a failed submit the same CPU is offered
            // to the next queued item.
            ICraftingCPU targetCpu = availableCpus.get(cpuIndex);
            ICraftingSubmitResult result = boostPriority
                    ? AE2CraftPriorityCompat.submitWithPriority(craftPriority, () -> request.craftingService.submitJob(item.resolvedPlan, null, targetCpu, false, request.actionSource))
                    : request.craftingService.submitJob(item.resolvedPlan, null, targetCpu, false, request.actionSource);
            // A null result counts as a failure with no error code. That code is not retryable, so
            // the item is excluded on the first attempt.
            if (result != null && result.successful()) {
                int totalCpusInNetwork = request.craftingService.getCpus().size();
                LOGGER.info("[BuildingGadgetsAE2Request] [ItemDebug] request {}: {} submitJob succeeded on cpu #{} -> IN_PROGRESS (craftAmount={}, isRequesting-after-submit={}, idleUsableCpusAtSubmitTime={}, totalCpusInNetwork={})", request.requestId, item.displayStack.m_41786_().getString(), cpuIndex, item.craftAmount, request.craftingService.isRequesting(item.itemKey), availableCpus.size(), totalCpusInNetwork);
                item.assignedCpu = targetCpu;
                item.status = ItemStatus.IN_PROGRESS;
                cpuIndex++;
                remainingCpuSlotsForThisRequest--;
                changed = true;
                continue;
            }
            // Errors that may be temporary are retried after SUBMIT_RETRY_INTERVAL_TICKS, up to
            // MAX_CPU_SUBMIT_ATTEMPTS attempts; anything else excludes the item.
            item.submitAttempts++;
            CraftingSubmitErrorCode errorCode = result != null ? result.errorCode() : null;
            LOGGER.warn("[BuildingGadgetsAE2Request] [ItemDebug] request {}: {} submitJob failed (attempt {}/{}, errorCode={}, retryable={})", request.requestId, item.displayStack.m_41786_().getString(), item.submitAttempts, MAX_CPU_SUBMIT_ATTEMPTS, errorCode, isRetryableSubmitError(errorCode));
            if (isRetryableSubmitError(errorCode) && item.submitAttempts < MAX_CPU_SUBMIT_ATTEMPTS) {
                item.nextSubmitAttemptTick = tickCounter + SUBMIT_RETRY_INTERVAL_TICKS;
                continue;
            }
            LOGGER.warn("[BuildingGadgetsAE2Request] [ItemDebug] request {}: {} giving up after {} attempt(s) -> EXCLUDED_INSUFFICIENT", request.requestId, item.displayStack.m_41786_().getString(), item.submitAttempts);
            item.status = ItemStatus.EXCLUDED_INSUFFICIENT;
            changed = true;
        }
        return changed;
    }

    /**
     * Null, and every code not listed, count as permanent failures that exclude the item.
     */
    private static boolean isRetryableSubmitError(CraftingSubmitErrorCode errorCode) {
        if (errorCode == null) {
            return false;
        }
        return switch (errorCode) {
            case NO_CPU_FOUND,
                    NO_SUITABLE_CPU_FOUND,
                    CPU_BUSY,
                    CPU_OFFLINE,
                    CPU_TOO_SMALL,
                    INCOMPLETE_PLAN,
                    MISSING_INGREDIENT -> true;
            default -> false;
        };
    }

    /**
     * Returns true while the item's job should still count as running. An exception from isBusy is
     * logged, and isRequesting gives the answer instead.
     */
    private static boolean isCpuJobStillActive(CraftRequest request, RequestItem item) {
        // Prefer the assigned CPU's own isBusy(); if there is no handle or it throws, fall back to
        // the network-level isRequesting(itemKey).
        if (item.assignedCpu != null) {
            try {
                return item.assignedCpu.isBusy();
            } catch (Exception e) {
                LOGGER.warn("[BuildingGadgetsAE2Request] [ItemDebug] request {}: {} assignedCpu.isBusy() threw, falling back to isRequesting() for completion detection", request.requestId, item.displayStack.m_41786_().getString(), e);
            }
        }
        return request.craftingService.isRequesting(item.itemKey);
    }

    /**
     * Marks IN_PROGRESS items DONE once their job is no longer active. It does nothing when no
     * item is IN_PROGRESS or the poll tick has not been reached.
     */
    private static boolean advanceCompletion(CraftRequest request) {
        if (!request.hasAnyInProgress()) {
            return false;
        }
        if (tickCounter < request.nextCompletionCheckTick) {
            return false;
        }
        // Check completion at most every COMPLETION_POLL_INTERVAL_TICKS.
        request.nextCompletionCheckTick = tickCounter + COMPLETION_POLL_INTERVAL_TICKS;
        boolean changed = false;
        for (RequestItem item : request.items) {
            if (item.status == ItemStatus.IN_PROGRESS && !isCpuJobStillActive(request, item)) {
                LOGGER.info("[BuildingGadgetsAE2Request] [ItemDebug] request {}: {} crafting CPU job finished (isBusy=false) -> DONE (amount={}, craftAmount={}, securedAmount-before-extract={})", request.requestId, item.displayStack.m_41786_().getString(), item.amount, item.craftAmount, item.securedAmount);
                // DONE means only that the job stopped, whether by finishing or otherwise.
                // reserveCompletedItems must still extract the output before the item counts as
                // delivered.
                item.status = ItemStatus.DONE;
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Pulls the output of DONE items into securedAmount, up to amount, and repeats on each tick
     * until the item is full; returns whether any item changed. Example: amount 64, securedAmount
     * 40, and the network yields 20. securedAmount becomes 60, the shortfall counter rises by one,
     * and the next tick asks for the remaining 4.
     */
    private static boolean reserveCompletedItems(CraftRequest request) {
        List<RequestItem> pending = new ArrayList<>();
        for (RequestItem item : request.items) {
            if (item.status == ItemStatus.DONE && item.securedAmount < item.amount) {
                pending.add(item);
            }
        }
        if (pending.isEmpty()) {
            return false;
        }
        boolean changed = false;
        MEStorage storage = request.grid.getStorageService().getInventory();
        // Safety timeout (0 = disabled): after this many consecutive shortfall ticks the item is
        // given up as EXCLUDED_INSUFFICIENT so the request does not stay in DELIVERING forever.
        int shortfallTimeoutTicks = BuildingGadgetsAE2RequestConfig.RESERVATION_SHORTFALL_TIMEOUT_TICKS.get();
        for (RequestItem item : pending) {
            // remaining is at least 1 here, because only items below their amount were collected.
            long remaining = item.amount - item.securedAmount;
            // MODULATE takes the crafted output out of the network right away, so other requests
            // no longer see it as available.
            long extracted = storage.extract(item.itemKey, remaining, Actionable.MODULATE, request.actionSource);
            LOGGER.info("[BuildingGadgetsAE2Request] [ItemDebug] request {}: {} reserveCompletedItems extract requested={} actuallyExtracted={} (securedAmount {} -> {})", request.requestId, item.displayStack.m_41786_().getString(), remaining, extracted, item.securedAmount, item.securedAmount + extracted);
            if (extracted > 0) {
                item.securedAmount += extracted;
                changed = true;
                // The CPU handle is needed only until the item is fully secured.
                if (item.securedAmount >= item.amount) {
                    item.assignedCpu = null;
                }
            }
            if (extracted < remaining) {
                // The craft finished but the network did not yield the full amount yet; the
                // output may not be visible yet or something else took it first.
                int idleCpusNow = AE2CraftingCpuUtil.countIdleUsableCpus(request.craftingService);
                int totalCpusNow = request.craftingService.getCpus().size();
                LOGGER.warn("[BuildingGadgetsAE2Request] [ItemDebug] request {}: {} SHORTFALL on extract -- requested {} but network only yielded {} (possible race: another request/automation extracted the freshly-crafted item first, OR it is being consumed as a sub-ingredient by another in-progress crafting job) [idleUsableCpusNow={}, totalCpusInNetwork={}, consecutiveShortfallTicks={}]", request.requestId, item.displayStack.m_41786_().getString(), remaining, extracted, idleCpusNow, totalCpusNow, item.reservationShortfallTicks + 1);
                // Counts consecutive shortfall ticks; a full extract resets the counter to 0. With
                // a timeout of 100, the hundredth shortfall in a row excludes the item.
                item.reservationShortfallTicks++;
                if (shortfallTimeoutTicks > 0 && item.reservationShortfallTicks >= shortfallTimeoutTicks) {
                    LOGGER.warn("[BuildingGadgetsAE2Request] request {}: {} could not be fully reserved from the AE2 network after {} consecutive ticks (secured {}/{}); giving up on this item and marking it EXCLUDED_INSUFFICIENT so the request is not stuck in DELIVERING forever", request.requestId, item.displayStack.m_41786_().getString(), item.reservationShortfallTicks, item.securedAmount, item.amount);
                    // The item's job has already ended, so this only drops its CPU handle.
                    tryCancelCpuJob(request, item, false);
                    item.status = ItemStatus.EXCLUDED_INSUFFICIENT;
                    // The request-level note is set even when other items of the request were
                    // delivered in full.
                    request.note = NoteKey.RESERVATION_INCOMPLETE;
                    changed = true;
                }
            } else {
                item.reservationShortfallTicks = 0;
            }
        }
        return changed;
    }

    /**
     * Derives the request status from its items, by priority: IN_PROGRESS, then QUEUED, then
     * CALCULATING. When isTerminalItemsOnly holds but allDoneItemsReserved does not, the result is
     * DELIVERING; otherwise the current status is kept. Example: one item IN_PROGRESS and one
     * CALCULATING gives IN_PROGRESS.
     */
    private static RequestStatus deriveAggregateStatus(CraftRequest request) {
        boolean anyInProgress = false;
        boolean anyQueued = false;
        boolean anyCalculating = false;
        for (RequestItem item : request.items) {
            switch (item.status) {
                case IN_PROGRESS -> anyInProgress = true;
                case QUEUED -> anyQueued = true;
                case CALCULATING -> anyCalculating = true;
                default -> {
                }
            }
        }
        if (anyInProgress) return RequestStatus.IN_PROGRESS;
        if (anyQueued) return RequestStatus.QUEUED;
        if (anyCalculating) return RequestStatus.CALCULATING;
        if (request.isTerminalItemsOnly() && !request.allDoneItemsReserved()) {
            return RequestStatus.DELIVERING;
        }
        return request.status;
    }

    /**
     * Gives the secured stock back to the network, then completes the request, defers auto-execute
     * while the owner is offline, or runs executeRequest.
     */
    private static void finishRequest(CraftRequest request, ServerPlayer player, MinecraftServer server) {
        reinsertReservedItems(request);
        if (!request.autoExecute) {
            request.status = RequestStatus.COMPLETED;
            request.completedAtTick = tickCounter;
            request.executionPending = false;
            LOGGER.info("[BuildingGadgetsAE2Request] request {} completed (no auto-execute)", request.requestId);
            return;
        }
        // The player passed in was looked up at the start of this tick; when it is null, the owner
        // is looked up again before execution is deferred.
        ServerPlayer executor = player != null ? player : server.m_6846_().m_11259_(request.ownerUuid);
        if (executor == null) {
            // While pendingExecution is set, the tick loop skips the request until onPlayerLogin
            // executes it.
            request.pendingExecution = true;
            request.status = RequestStatus.DELIVERING;
            LOGGER.info("[BuildingGadgetsAE2Request] request {} finished materials while owner offline; deferring auto-execute until next login", request.requestId);
            return;
        }
        executeRequest(request, executor);
    }

    /**
     * Logs each item's amounts just before placement, and flags any item whose securedAmount is
     * below its amount.
     */
    private static void logItemDebugExecutionSnapshot(CraftRequest request) {
        for (RequestItem item : request.items) {
            String flag = item.securedAmount < item.amount ? " <== SHORTFALL(securedAmount < amount)" : "";
            LOGGER.info("[BuildingGadgetsAE2Request] [ItemDebug] request {}: EXECUTE-TIME snapshot: {} status={} amount={} craftAmount={} securedAmount={}{}", request.requestId, item.displayStack.m_41786_().getString(), item.status, item.amount, item.craftAmount, item.securedAmount, flag);
        }
    }

    /**
     * A null gadget type is shown with the copy-paste verb.
     */
    private static String verbKeyFor(GadgetType type) {
        if (type == null) return "message.buildinggadgetsae2request.verb.copy_paste";
        return switch (type) {
            case BUILDING -> "message.buildinggadgetsae2request.verb.building";
            case EXCHANGE -> "message.buildinggadgetsae2request.verb.exchange";
            case COPY_PASTE -> "message.buildinggadgetsae2request.verb.copy_paste";
        };
    }

    /**
     * Builds position text for chat. It starts with text taken from the dimension key, or ?
     * without a dimension. Then it adds the three coordinates of pos in brackets, or - when there
     * is no position.
     */
    private static String formatDimPos(ResourceKey<Level> dimension, BlockPos pos) {
        String dim = dimension != null ? dimension.m_135782_().m_135815_() : "?";
        if (pos == null) return dim + " -";
        return dim + " [" + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_() + "]";
    }

    /**
     * Reinserts the secured stock, then runs placement through the gadget source for the request's
     * gadget type. The checks run in order: gadget not found, target too far, then no target.
     * Success stores the build UUID and leaves the request DELIVERING for the tick loop to watch;
     * any failure completes the request at once.
     */
    public static void executeRequest(CraftRequest request, ServerPlayer executor) {
        reinsertReservedItems(request);
        ItemStack gadget = RequestService.findGadgetStack(executor, request.gadgetUuid);
        UUID buildUUID = null;
        if (gadget.m_41619_()) {
            request.note = NoteKey.GADGET_NOT_FOUND;
        } else if (request.targetPos != null && executor.m_284548_().m_46472_() == request.dimension
                && executor.m_20183_().m_123331_(request.targetPos) > (double) BuildingGadgetsAE2RequestConfig.AUTO_EXECUTE_MAX_DISTANCE.get()
                * BuildingGadgetsAE2RequestConfig.AUTO_EXECUTE_MAX_DISTANCE.get()) {
            // The distance test compares against the square of AUTO_EXECUTE_MAX_DISTANCE, and it
            // only applies when the executor is in the request's dimension.
            request.note = NoteKey.TARGET_TOO_FAR;
            request.noteArg = formatDimPos(request.dimension, request.targetPos);
        } else if (request.targetPos == null) {
            request.note = NoteKey.NO_TARGET_POSITION;
        } else {
            logItemDebugExecutionSnapshot(request);
            GadgetRequestSource source = RequestService.sourceFor(request.gadgetType);
            buildUUID = source.execute(executor, gadget, request.targetPos, request.targetFace, request.executionPlan);
            if (buildUUID == null) {
                request.note = NoteKey.EXECUTE_PRODUCED_NOTHING;
            }
        }
        boolean executed = buildUUID != null;
        request.pendingExecution = false;
        // executionPending marks a failed auto-execute that had a target, which keeps the request
        // past normal retention until the awaiting timeout. A request with no target completes
        // normally instead.
        request.executionPending = !executed && request.targetPos != null;
        if (executed) {
            // A successful run clears any note left over from earlier attempts.
            request.note = null;
            request.pendingBuildUUID = buildUUID;
            request.status = RequestStatus.DELIVERING;
        } else {
            request.status = RequestStatus.COMPLETED;
            request.completedAtTick = tickCounter;
        }
        // There are three chat outcomes: pasted, with the position and verb; failed, with the
        // reason from note and noteArg; or plain completion when there was no target.
        Component verb = Component.m_237115_(verbKeyFor(request.gadgetType));
        if (executed) {
            String posText = formatDimPos(request.dimension, request.targetPos);
            executor.m_213846_(Component.m_237110_("message.buildinggadgetsae2request.cycle_completed_and_pasted", posText, verb));
        } else if (request.executionPending) {
            // The reason is the translated note key, with noteArg filled in when it is set; within
            // this method, only TARGET_TOO_FAR sets noteArg.
            Component reasonArg = request.noteArg != null
                    ? Component.m_237110_(request.note, request.noteArg) : Component.m_237115_(request.note);
            executor.m_213846_(Component.m_237110_("message.buildinggadgetsae2request.auto_execute_failed", verb, reasonArg));
        } else {
            executor.m_213846_(Component.m_237115_("message.buildinggadgetsae2request.cycle_completed"));
        }
        LOGGER.info("[BuildingGadgetsAE2Request] request {} execute() returned, autoExecute executed={}, buildUUID={} (placement completion will be polled asynchronously if executed)",
                request.requestId, executed, buildUUID);
    }

    /**
     * On login the player first gets a snapshot. Then every request deferred while the player was
     * offline is executed for them.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        RequestService.pushSnapshotIgnoringWatchGate(player);
        PlayerRequests playerRequests = RequestService.getPlayerRequests(player);
        for (CraftRequest request : new ArrayList<>(playerRequests.requests)) {
            if (request.pendingExecution) {
                executeRequest(request, player);
            }
        }
    }

    // Drop the player's watcher registration when they log out.
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        RequestService.unregisterWatcher(event.getEntity().m_20148_());
    }
}
