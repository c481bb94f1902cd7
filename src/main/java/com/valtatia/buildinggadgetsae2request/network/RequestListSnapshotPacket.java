/*
 * Carries a player's whole request list and their per-player request settings from server to
 * client. build gathers the stored requests and settings into RequestView and ItemView records,
 * encode writes them field by field, decode reads them back, and handle passes the decoded fields
 * to the client-side request list handler on the main thread. Encode and decode must stay in
 * lockstep: a field added, removed or reordered in one must be matched in the other, or every
 * later field is misread.
 */
package com.valtatia.buildinggadgetsae2request.network;

import com.valtatia.buildinggadgetsae2request.client.RequestListClientHandler;
import com.valtatia.buildinggadgetsae2request.compat.ae2craftpriority.AE2CraftPriorityCompat;
import com.valtatia.buildinggadgetsae2request.config.BuildingGadgetsAE2RequestConfig;
import com.valtatia.buildinggadgetsae2request.request.CraftRequest;
import com.valtatia.buildinggadgetsae2request.request.GadgetType;
import com.valtatia.buildinggadgetsae2request.request.RequestItem;
import com.valtatia.buildinggadgetsae2request.request.TriggerMode;
import com.valtatia.buildinggadgetsae2request.request.service.RequestService;
import com.valtatia.buildinggadgetsae2request.request.store.PlayerRequests;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class RequestListSnapshotPacket {

  /**
   * Number of the player's requests whose isActiveStatus was true at build time, shown against
   * maxCount.
   */
  private final int usedCount;
  /**
   * Concurrent-request limit read from config at build time, the same for every player.
   */
  private final int maxCount;
  private final TriggerMode triggerMode;
  private final boolean openScreenOnRequest;
  private final boolean ghostPreviewAlwaysShown;
  private final boolean ghostPreviewEnabled;
  private final boolean craftPriorityEnabled;
  /**
   * craftPriorityEnabled can only be true when this is true, because build ANDs the config flag
   * with it.
   */
  private final boolean craftPriorityInstalled;
  private final int craftPriority;
  private final int maxCpusPerRequest;
  /**
   * Passed through unchanged from the caller of build to the client handler; build itself does not
   * act on it.
   */
  private final boolean forceOpen;
  /**
   * Holds every stored request, not only active ones, in the store's iteration order.
   */
  private final List<RequestView> requests;

  /**
   * One item line of a request as the client shows it; status is the server item status enum's
   * name, so the client gets a string rather than the enum.
   */
  public static final class ItemView {
    public final ItemStack displayStack;
    /**
     * Total amount the request needs for this item; securedAmount is how much of it has been
     * secured so far.
     */
    public final long requiredAmount;
    public final long securedAmount;
    public final String status;

    public ItemView(
      ItemStack displayStack,
      long requiredAmount,
      long securedAmount,
      String status) {
      this.displayStack = displayStack;
      this.requiredAmount = requiredAmount;
      this.securedAmount = securedAmount;
      this.status = status;
    }
  }

  /**
   * Flattened copy of one stored request. status is the enum name, dimension is the dimension
   * location as text or "?" when the request has none, and targetPos, note and noteArg may be null
   * and come back as null after decode.
   */
  public static final class RequestView {
    public final UUID requestId;
    public final UUID gadgetUuid;
    public final GadgetType gadgetType;
    public final ItemStack gadgetIcon;
    public final String dimension;
    public final BlockPos targetPos;
    public final String status;
    /**
     * doneItemCount comes from countDone and totalItemCount is the item list size, so a request
     * with 3 of 5 items done carries 3 and 5.
     */
    public final int doneItemCount;
    public final int totalItemCount;
    public final boolean autoExecute;
    public final String note;
    public final String noteArg;
    public final boolean executionPending;
    public final long createdGameTime;
    public final List<ItemView> items;

    public RequestView(
      UUID requestId,
      UUID gadgetUuid,
      GadgetType gadgetType,
      ItemStack gadgetIcon,
      String dimension,
      BlockPos targetPos,
      String status,
      int doneItemCount,
      int totalItemCount,
      boolean autoExecute,
      String note,
      String noteArg,
      boolean executionPending,
      long createdGameTime,
      List<ItemView> items) {
      this.requestId = requestId;
      this.gadgetUuid = gadgetUuid;
      this.gadgetType = gadgetType;
      this.gadgetIcon = gadgetIcon;
      this.dimension = dimension;
      this.targetPos = targetPos;
      this.status = status;
      this.doneItemCount = doneItemCount;
      this.totalItemCount = totalItemCount;
      this.autoExecute = autoExecute;
      this.note = note;
      this.noteArg = noteArg;
      this.executionPending = executionPending;
      this.createdGameTime = createdGameTime;
      this.items = items;
    }

    /**
     * Only the three terminal status names count as inactive; any other string, including one the
     * client does not know, is treated as active. The names are compared as plain strings, so they
     * must match the server's status enum names.
     */
    public boolean isActive() {
      switch (status) {
        case "COMPLETED":
        case "CANCELLED":
        case "FAILED":
          return false;
        default:
          return true;
      }
    }
  }

  public RequestListSnapshotPacket(
    int usedCount,
    int maxCount,
    TriggerMode triggerMode,
    boolean openScreenOnRequest,
    boolean ghostPreviewAlwaysShown,
    boolean ghostPreviewEnabled,
    boolean craftPriorityEnabled,
    boolean craftPriorityInstalled,
    int craftPriority,
    int maxCpusPerRequest,
    boolean forceOpen,
    List<RequestView> requests) {
    this.usedCount = usedCount;
    this.maxCount = maxCount;
    this.triggerMode = triggerMode;
    this.openScreenOnRequest = openScreenOnRequest;
    this.ghostPreviewAlwaysShown = ghostPreviewAlwaysShown;
    this.ghostPreviewEnabled = ghostPreviewEnabled;
    this.craftPriorityEnabled = craftPriorityEnabled;
    this.craftPriorityInstalled = craftPriorityInstalled;
    this.craftPriority = craftPriority;
    this.maxCpusPerRequest = maxCpusPerRequest;
    this.forceOpen = forceOpen;
    this.requests = requests;
  }

  /**
   * Runs on the server. For each stored request it looks up the gadget icon, converts every item,
   * and counts active requests: if two requests report isActiveStatus and one does not, used is 2
   * while views holds all three.
   */
  public static RequestListSnapshotPacket build(ServerPlayer player, boolean forceOpen) {
    PlayerRequests playerRequests = RequestService.getPlayerRequests(player);

    List<RequestView> views = new ArrayList<>();
    int used = 0;
    for (CraftRequest request : playerRequests.requests) {
      if (request.isActiveStatus()) {
        used++;
      }
      // The gadget stack is looked up through the player for each request so the client can draw
      // the gadget's item next to the request.
      ItemStack icon = RequestService.findGadgetStack(player, request.gadgetUuid);

      List<ItemView> itemViews = new ArrayList<>();
      for (RequestItem item : request.items) {
        itemViews.add(
          new ItemView(
            item.displayStack,
            item.amount,
            item.securedAmount,
            item.status.name()));
      }

      // Falls back to "?" so the dimension string, which encode always writes, is never null.
      String dimensionName = request.dimension != null ? request.dimension.m_135782_().toString() : "?";
      views.add(
        new RequestView(
          request.requestId,
          request.gadgetUuid,
          request.gadgetType,
          icon,
          dimensionName,
          request.targetPos,
          request.status.name(),
          request.countDone(),
          request.items.size(),
          request.autoExecute,
          request.note,
          request.noteArg,
          request.executionPending,
          request.createdGameTime,
          itemViews));
    }

    // Settings come from two places: max and the priority flags from config and the compat check,
    // the rest from RequestService for this player or their request store.
    int max = BuildingGadgetsAE2RequestConfig.MAX_CONCURRENT_REQUESTS.get();
    boolean craftPriorityInstalled = AE2CraftPriorityCompat.isAvailable();
    // Enabled only when config asks for it and the compat is available, so a client never sees
    // enabled without installed.
    boolean craftPriorityEnabled = BuildingGadgetsAE2RequestConfig.BOOST_PRIORITY_WITH_AE2CRAFTPRIORITY.get()
      && craftPriorityInstalled;
    int craftPriority = RequestService.getCraftPriority(playerRequests);
    int maxCpusPerRequest = RequestService.getMaxCpusPerRequest(playerRequests);
    boolean ghostPreviewEnabled = RequestService.getGhostPreviewEnabled(player);

    return new RequestListSnapshotPacket(
      used,
      max,
      playerRequests.triggerMode,
      RequestService.getOpenScreenOnRequest(player),
      RequestService.getGhostPreviewAlwaysShown(player),
      ghostPreviewEnabled,
      craftPriorityEnabled,
      craftPriorityInstalled,
      craftPriority,
      maxCpusPerRequest,
      forceOpen,
      views);
  }

  /**
   * Writes the header settings, then the request count, then each request's fields followed by its
   * counted item list. Each count is written before its loop so decode knows how many entries to
   * read.
   */
  public static void encode(RequestListSnapshotPacket msg, FriendlyByteBuf buf) {
    buf.m_130130_(msg.usedCount);
    buf.m_130130_(msg.maxCount);
    buf.m_130068_(msg.triggerMode);
    buf.writeBoolean(msg.openScreenOnRequest);
    buf.writeBoolean(msg.ghostPreviewAlwaysShown);
    buf.writeBoolean(msg.ghostPreviewEnabled);
    buf.writeBoolean(msg.craftPriorityEnabled);
    buf.writeBoolean(msg.craftPriorityInstalled);
    buf.m_130130_(msg.craftPriority);
    buf.m_130130_(msg.maxCpusPerRequest);
    buf.writeBoolean(msg.forceOpen);
    buf.m_130130_(msg.requests.size());
    for (RequestView view : msg.requests) {
      buf.m_130077_(view.requestId);
      buf.m_130077_(view.gadgetUuid);
      buf.m_130068_(view.gadgetType);
      buf.m_130055_(view.gadgetIcon);
      buf.m_130070_(view.dimension);
      // A position is always written so the layout stays fixed; when targetPos is null a fallback
      // position goes out and the boolean after it tells decode to drop it.
      buf.m_130064_(view.targetPos != null ? view.targetPos : BlockPos.f_121853_);
      buf.writeBoolean(view.targetPos != null);
      buf.m_130070_(view.status);
      buf.m_130130_(view.doneItemCount);
      buf.m_130130_(view.totalItemCount);
      buf.writeBoolean(view.autoExecute);
      // Optional strings are sent as a presence flag followed by the string only when present;
      // decode mirrors this with hasNote and hasNoteArg.
      buf.writeBoolean(view.note != null);
      if (view.note != null) {
        buf.m_130070_(view.note);
      }
      buf.writeBoolean(view.noteArg != null);
      if (view.noteArg != null) {
        buf.m_130070_(view.noteArg);
      }
      buf.writeBoolean(view.executionPending);
      buf.writeLong(view.createdGameTime);
      buf.m_130130_(view.items.size());
      for (ItemView item : view.items) {
        buf.m_130055_(item.displayStack);
        buf.m_130103_(item.requiredAmount);
        buf.m_130103_(item.securedAmount);
        buf.m_130070_(item.status);
      }
    }
  }

  /**
   * Header values are held in locals until the request loop finishes, because the constructor
   * needs all of them at once; both list levels are rebuilt as new ArrayLists.
   */
  public static RequestListSnapshotPacket decode(FriendlyByteBuf buf) {
    int used = buf.m_130242_();
    int max = buf.m_130242_();
    TriggerMode mode = buf.m_130066_(TriggerMode.class);
    boolean openScreenOnRequest = buf.readBoolean();
    boolean ghostPreviewAlwaysShown = buf.readBoolean();
    boolean ghostPreviewEnabled = buf.readBoolean();
    boolean craftPriorityEnabled = buf.readBoolean();
    boolean craftPriorityInstalled = buf.readBoolean();
    int craftPriority = buf.m_130242_();
    int maxCpusPerRequest = buf.m_130242_();
    boolean forceOpen = buf.readBoolean();
    int count = buf.m_130242_();
    List<RequestView> views = new ArrayList<>();
    for (int i = 0; i < count; i++) {
      UUID requestId = buf.m_130259_();
      UUID gadgetUuid = buf.m_130259_();
      GadgetType type = buf.m_130066_(GadgetType.class);
      ItemStack icon = buf.m_130267_();
      String dimension = buf.m_130277_();
      // The position is read before its presence flag because encode writes it first; rawPos is
      // kept only when hasPos is true.
      BlockPos rawPos = buf.m_130135_();
      boolean hasPos = buf.readBoolean();
      String status = buf.m_130277_();
      int done = buf.m_130242_();
      int total = buf.m_130242_();
      boolean autoExecute = buf.readBoolean();
      boolean hasNote = buf.readBoolean();
      String note = hasNote ? buf.m_130277_() : null;
      boolean hasNoteArg = buf.readBoolean();
      String noteArg = hasNoteArg ? buf.m_130277_() : null;
      boolean executionPending = buf.readBoolean();
      long createdGameTime = buf.readLong();
      int itemCount = buf.m_130242_();
      List<ItemView> items = new ArrayList<>();
      for (int j = 0; j < itemCount; j++) {
        ItemStack stack = buf.m_130267_();
        long required = buf.m_130258_();
        long secured = buf.m_130258_();
        String itemStatus = buf.m_130277_();
        items.add(new ItemView(stack, required, secured, itemStatus));
      }
      views.add(
        new RequestView(
          requestId,
          gadgetUuid,
          type,
          icon,
          dimension,
          hasPos ? rawPos : null,
          status,
          done,
          total,
          autoExecute,
          note,
          noteArg,
          executionPending,
          createdGameTime,
          items));
    }
    return new RequestListSnapshotPacket(used, max, mode, openScreenOnRequest, ghostPreviewAlwaysShown,
      ghostPreviewEnabled, craftPriorityEnabled, craftPriorityInstalled, craftPriority, maxCpusPerRequest, forceOpen,
      views);
  }

  /**
   * enqueueWork moves the call onto the main thread, and DistExecutor runs the client handler only
   * on the client side, so a dedicated server never loads RequestListClientHandler. The packet is
   * marked handled at once, before the queued work runs.
   */
  public static void handle(RequestListSnapshotPacket msg, Supplier<NetworkEvent.Context> ctx) {
    NetworkEvent.Context context = ctx.get();
    context.enqueueWork(() ->
      DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
        RequestListClientHandler.handle(
          msg.usedCount,
          msg.maxCount,
          msg.triggerMode,
          msg.openScreenOnRequest,
          msg.ghostPreviewAlwaysShown,
          msg.ghostPreviewEnabled,
          msg.craftPriorityEnabled,
          msg.craftPriorityInstalled,
          msg.craftPriority,
          msg.maxCpusPerRequest,
          msg.forceOpen,
          msg.requests)));
    context.setPacketHandled(true);
  }
}
