/*
 * Shows the client-side request queue in three panels and sends every change to a request or
 * setting to the server. The left third is a scrollable queue with up/down arrows, the upper right
 * lists the selected request's items and its action buttons, and the lower right holds toggles and
 * number inputs for the settings. All displayed data is read from RequestListClientCache, and
 * button presses do not edit that cache. onSnapshotUpdated must be called when a new snapshot
 * arrives: it revalidates the selection, repositions and relabels the settings widgets, and
 * rebuilds the detail buttons. m_7856_ computes the panel rectangles before any widget is placed,
 * because every widget position is derived from them.
 */
package com.valtatia.buildinggadgetsae2request.client;

import com.valtatia.buildinggadgetsae2request.network.CancelRequestPacket;
import com.valtatia.buildinggadgetsae2request.network.ConfirmRequestPacket;
import com.valtatia.buildinggadgetsae2request.network.DismissRequestPacket;
import com.valtatia.buildinggadgetsae2request.network.ExecutePendingRequestPacket;
import com.valtatia.buildinggadgetsae2request.network.MoveRequestPacket;
import com.valtatia.buildinggadgetsae2request.network.NetworkHandler;
import com.valtatia.buildinggadgetsae2request.network.RequestListSnapshotPacket;
import com.valtatia.buildinggadgetsae2request.network.SetCraftPriorityPacket;
import com.valtatia.buildinggadgetsae2request.network.SetGhostPreviewAlwaysShownPacket;
import com.valtatia.buildinggadgetsae2request.network.SetGhostPreviewEnabledPacket;
import com.valtatia.buildinggadgetsae2request.network.SetMaxCpusPerRequestPacket;
import com.valtatia.buildinggadgetsae2request.network.SetOpenScreenOnRequestPacket;
import com.valtatia.buildinggadgetsae2request.network.SetTriggerModePacket;
import com.valtatia.buildinggadgetsae2request.request.GadgetType;
import com.valtatia.buildinggadgetsae2request.request.TriggerMode;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class AE2RequestScreen extends Screen {

    /**
     * Gap in pixels around every panel. computeLayout adds 16 more at the top so the title drawn
     * at y = MARGIN sits above the panels.
     */
    private static final int MARGIN = 8;
    /**
     * Height of one queue row. The arrow column splits it into two 14-pixel halves: up in the top
     * half, down in the bottom half. m_6375_ uses the same split when it hit-tests clicks.
     */
    private static final int QUEUE_ROW_HEIGHT = 28;
    private static final int DETAIL_ITEM_ROW_HEIGHT = 18;
    /**
     * Width of the arrow column at the right edge of each queue row, inset 2 pixels from
     * queueRight. Both renderQueueMoveButtons and m_6375_ use the x range queueRight-16 to
     * queueRight-2.
     */
    private static final int QUEUE_MOVE_BUTTON_WIDTH = 14;

    // Flat-style button palette (ARGB).
    private static final int BUTTON_BG_IDLE = 0x50202020;
    /**
     * The hover and disabled backgrounds are used only by flatButton. The idle colour is also
     * drawn behind the queue arrows.
     */
    private static final int BUTTON_BG_HOVER = 0x70405878;
    private static final int BUTTON_BG_DISABLED = 0x30202020;
    private static final int BUTTON_BORDER = 0x30FFFFFF;
    private static final int BUTTON_TEXT = 0xE0E0E0;
    private static final int BUTTON_TEXT_DISABLED = 0x808080;

    /**
     * The selection is kept by request id, not list index, so it follows a request when a snapshot
     * reorders the queue. onSnapshotUpdated falls back to the first request, or null on an empty
     * list, when the id is gone.
     */
    private UUID selectedRequestId;
    /**
     * Index of the first queue row drawn. The wheel can push it past either end; renderQueue
     * clamps it to 0..size-visibleRows on every frame before it is used.
     */
    private int queueScrollOffset = 0;
    /**
     * Same as queueScrollOffset, but for the item rows of the selected request. m_6375_ resets it
     * to 0 when another row is selected.
     */
    private int detailScrollOffset = 0;

    // Layout regions, in screen coordinates.
    private int queueLeft, queueTop, queueRight, queueBottom;
    /**
     * Each region is a left/top/right/bottom rectangle filled by computeLayout. The ops rectangle
     * starts 14 pixels below the detail panel's bottom plus MARGIN, leaving room for the
     * trigger-mode label.
     */
    private int detailLeft, detailTop, detailRight, detailBottom;
    private int opsLeft, opsTop, opsRight, opsBottom;

    // Operations area widgets. The priority row is hidden entirely when Craft Priority
    // isn't installed; cpuLabelY/cpuRowY/ghostPreviewRowY move up to fill the gap.
    private Button triggerButton;
    private Button openScreenButton;
    private Button ghostPreviewButton;
    private Button priorityMinusButton;
    private Button priorityPlusButton;
    private EditBox priorityInput;
    private Button cpuMinusButton;
    private Button cpuPlusButton;
    private EditBox cpuLimitInput;
    /**
     * Set from RequestListClientCache.isCraftPriorityInstalled() in recomputeOpsLayout. The Y
     * fields below depend on it, and renderOps draws the priority label only while it is true.
     */
    private boolean priorityRowVisible;
    private int priorityLabelY;
    private int priorityRowY;
    private int cpuLabelY;
    private int cpuRowY;
    private int ghostPreviewRowY;

    // Detail pane widgets, rebuilt whenever the selection or its status changes.
    private final List<AbstractWidget> detailWidgets = new ArrayList<>();

    public AE2RequestScreen() {
        super(Component.m_237115_("gui.buildinggadgetsae2request.request_screen.title"));
    }

    /**
     * Layout must come before widget creation because both helpers place widgets from the region
     * fields. A non-null selection is left alone, so an instance shown again keeps its chosen
     * request. Only a null selection falls back to the first cached request.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        computeLayout();

        List<RequestListSnapshotPacket.RequestView> requests = RequestListClientCache.getRequests();
        if (selectedRequestId == null && !requests.isEmpty()) {
            selectedRequestId = requests.get(0).requestId;
        }

        initOpsWidgets();
        rebuildDetailWidgets();
    }

    /**
     * Example for a 480x270 screen: queue spans x 8..160 and y 24..262; detail spans x 168..472
     * and y 24..182; ops starts at y 204 and runs to 262.
     */
    private void computeLayout() {
        queueLeft = MARGIN;
        queueTop = MARGIN + 16;
        queueRight = f_96543_ / 3;
        queueBottom = f_96544_ - MARGIN;

        detailLeft = queueRight + MARGIN;
        detailTop = MARGIN + 16;
        detailRight = f_96543_ - MARGIN;
        // The detail panel takes two thirds of the height below the title, truncated. Example:
        // (270-24-8)*2/3 = 158.67, so detailBottom = 24+158 = 182.
        detailBottom = detailTop + (int) ((f_96544_ - detailTop - MARGIN) * (2.0 / 3.0));

        opsLeft = detailLeft;
        // Leave room above the ops widgets for the trigger mode label.
        opsTop = detailBottom + MARGIN + 14;
        opsRight = f_96543_ - MARGIN;
        opsBottom = f_96544_ - MARGIN;
    }

    /**
     * Every widget here is first placed at opsTop; recomputeOpsLayout then moves rows 2 to 4 down.
     * Each number row spans 160 pixels, the same width as the toggles: minus button at opsLeft,
     * input at +24 (112 wide), plus button at +140.
     */
    private void initOpsWidgets() {
        triggerButton = flatButton(triggerModeLabel(), opsLeft, opsTop, 160, 20, button -> {
            // Any mode other than KEYBIND switches to KEYBIND. The cache is not changed here, so
            // the label changes only when refreshOpsWidgets reads the updated cache after the next
            // snapshot.
            TriggerMode next = RequestListClientCache.getTriggerMode() == TriggerMode.KEYBIND
                    ? TriggerMode.AUTO : TriggerMode.KEYBIND;
            NetworkHandler.CHANNEL.sendToServer(new SetTriggerModePacket(next));
        });
        m_142416_(triggerButton);

        openScreenButton = flatButton(openScreenOnRequestLabel(), opsLeft, opsTop + 24, 160, 20, button -> {
            boolean next = !RequestListClientCache.isOpenScreenOnRequest();
            NetworkHandler.CHANNEL.sendToServer(new SetOpenScreenOnRequestPacket(next));
        });
        m_142416_(openScreenButton);

        // Created at opsTop, on top of the trigger button, until recomputeOpsLayout moves it to
        // ghostPreviewRowY at the end of this method.
        ghostPreviewButton = flatButton(ghostPreviewLabel(), opsLeft, opsTop, 160, 20, button -> cycleGhostPreviewState());
        m_142416_(ghostPreviewButton);

        // The lambda reads priorityInput, which is assigned a few lines below. It only runs on a
        // press, so the field is set by then.
        priorityMinusButton = flatButton(Component.m_237113_("-10"), opsLeft, opsTop, 20, 20, button -> {
            // Steps from the cached value, not from the box text. Example: cached -995 minus 10 is
            // -1005, which clamps to -1000 and is both sent and written into the box.
            int next = clampPriority(RequestListClientCache.getCraftPriority() - 10);
            NetworkHandler.CHANNEL.sendToServer(new SetCraftPriorityPacket(next));
            priorityInput.m_94144_(Integer.toString(next));
        });
        m_142416_(priorityMinusButton);

        priorityPlusButton = flatButton(Component.m_237113_("+10"), opsLeft + 140, opsTop, 20, 20, button -> {
            // Example: cached 995 plus 10 is 1005, clamped to 1000. Writing the box here shows the
            // new value before the server's snapshot arrives.
            int next = clampPriority(RequestListClientCache.getCraftPriority() + 10);
            NetworkHandler.CHANNEL.sendToServer(new SetCraftPriorityPacket(next));
            priorityInput.m_94144_(Integer.toString(next));
        });
        m_142416_(priorityPlusButton);

        priorityInput = createNumberInput(opsLeft + 24, opsTop, 112, 20, value ->
                NetworkHandler.CHANNEL.sendToServer(new SetCraftPriorityPacket(clampPriority(value))));
        priorityInput.m_94144_(Integer.toString(RequestListClientCache.getCraftPriority()));
        m_142416_(priorityInput);

        cpuMinusButton = flatButton(Component.m_237113_("-1"), opsLeft, opsTop, 20, 20, button -> {
            // At 0 the minus button computes -1, which clampCpuLimit turns back into 0, so the
            // limit never goes negative from this control.
            int next = clampCpuLimit(RequestListClientCache.getMaxCpusPerRequest() - 1);
            NetworkHandler.CHANNEL.sendToServer(new SetMaxCpusPerRequestPacket(next));
            cpuLimitInput.m_94144_(Integer.toString(next));
        });
        m_142416_(cpuMinusButton);

        cpuPlusButton = flatButton(Component.m_237113_("+1"), opsLeft + 140, opsTop, 20, 20, button -> {
            int next = clampCpuLimit(RequestListClientCache.getMaxCpusPerRequest() + 1);
            NetworkHandler.CHANNEL.sendToServer(new SetMaxCpusPerRequestPacket(next));
            cpuLimitInput.m_94144_(Integer.toString(next));
        });
        m_142416_(cpuPlusButton);

        cpuLimitInput = createNumberInput(opsLeft + 24, opsTop, 112, 20, value ->
                NetworkHandler.CHANNEL.sendToServer(new SetMaxCpusPerRequestPacket(clampCpuLimit(value))));
        cpuLimitInput.m_94144_(Integer.toString(RequestListClientCache.getMaxCpusPerRequest()));
        m_142416_(cpuLimitInput);

        // Must run last: until it runs, every widget above still sits at opsTop, overlapping the
        // others.
        recomputeOpsLayout();
    }

    /** Recomputes row Y positions after {@link #initOpsWidgets} or a snapshot refresh. */
    private void recomputeOpsLayout() {
        // Vertical layout: trigger at +0, open-screen toggle at +24, then label/row pairs 10
        // pixels apart. With the priority row, the CPU pair moves down 38 pixels and the ghost
        // toggle sits at +122. Without it, the CPU pair takes the priority offsets (+50/+60) and
        // the ghost toggle sits at +84.
        priorityRowVisible = RequestListClientCache.isCraftPriorityInstalled();
        priorityLabelY = opsTop + 50;
        priorityRowY = opsTop + 60;
        if (priorityRowVisible) {
            cpuLabelY = opsTop + 88;
            cpuRowY = opsTop + 98;
            ghostPreviewRowY = opsTop + 122;
        } else {
            cpuLabelY = opsTop + 50;
            cpuRowY = opsTop + 60;
            ghostPreviewRowY = opsTop + 84;
        }

        priorityMinusButton.m_253211_(priorityRowY);
        priorityPlusButton.m_253211_(priorityRowY);
        priorityInput.m_253211_(priorityRowY);
        // Both flags on each of the three priority widgets are set from priorityRowVisible
        // together, so the row is shown and hidden as one unit.
        priorityMinusButton.f_93624_ = priorityRowVisible;
        priorityMinusButton.f_93623_ = priorityRowVisible;
        priorityPlusButton.f_93624_ = priorityRowVisible;
        priorityPlusButton.f_93623_ = priorityRowVisible;
        priorityInput.f_93624_ = priorityRowVisible;
        priorityInput.f_93623_ = priorityRowVisible;

        cpuMinusButton.m_253211_(cpuRowY);
        cpuPlusButton.m_253211_(cpuRowY);
        cpuLimitInput.m_253211_(cpuRowY);
        ghostPreviewButton.m_253211_(ghostPreviewRowY);
    }

    /** Refreshes the config widgets' labels and values after the synced state changes. */
    private void refreshOpsWidgets() {
        // Runs first because the installed flag can change with a snapshot. It dereferences the
        // ops widgets without null checks, so initOpsWidgets must already have run.
        recomputeOpsLayout();
        if (triggerButton != null) {
            triggerButton.m_93666_(triggerModeLabel());
        }
        if (openScreenButton != null) {
            openScreenButton.m_93666_(openScreenOnRequestLabel());
        }
        if (ghostPreviewButton != null) {
            ghostPreviewButton.m_93666_(ghostPreviewLabel());
        }
        // Never overwrite text the player is actively editing.
        if (priorityInput != null && !priorityInput.m_93696_()) {
            priorityInput.m_94144_(Integer.toString(RequestListClientCache.getCraftPriority()));
        }
        if (cpuLimitInput != null && !cpuLimitInput.m_93696_()) {
            cpuLimitInput.m_94144_(Integer.toString(RequestListClientCache.getMaxCpusPerRequest()));
        }
    }

    /**
     * Returns a text box that submits its parsed integer to onSubmit on Enter, keypad Enter, or
     * when it loses focus. Range clamping is left to the onSubmit lambdas the callers pass in.
     */
    private EditBox createNumberInput(int x, int y, int width, int height, IntConsumer onSubmit) {
        EditBox box = new EditBox(f_96547_, x, y, width, height, Component.m_237119_()) {
            @Override
            public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
                // While the box has focus, Enter and keypad Enter commit the typed value and consume
                // the key, so it doesn't reach the default handling.
                if (m_93696_() && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)) {
                    commitNumberInput(this, onSubmit);
                    return true;
                }
                return super.m_7933_(keyCode, scanCode, modifiers);
            }

            @Override
            public void m_93692_(boolean focused) {
                // The old focus is read before super changes it, so only a focused-to-unfocused
                // change commits. Setting unfocused on an already unfocused box sends nothing.
                boolean wasFocused = m_93696_();
                super.m_93692_(focused);
                if (wasFocused && !focused) {
                    commitNumberInput(this, onSubmit);
                }
            }
        };
        box.m_94199_(6);
        // The filter accepts an empty string, a lone minus sign, or an optional minus followed by
        // at most six digits. Any accepted number therefore fits in an int.
        box.m_94153_(s -> s.isEmpty() || s.equals("-") || s.matches("-?\\d{0,6}"));
        box.m_94202_(0xFFFFFF);
        return box;
    }

    /**
     * Example: text " -15 " is trimmed to "-15" and passed as -15; the priority lambda keeps -15,
     * while the CPU lambda clamps it to 0. Text that is empty or just "-" is a half-typed number,
     * so nothing is sent.
     */
    private static void commitNumberInput(EditBox box, IntConsumer onSubmit) {
        String text = box.m_94155_().trim();
        if (text.isEmpty() || "-".equals(text)) {
            return;
        }
        try {
            onSubmit.accept(Integer.parseInt(text));
        } catch (NumberFormatException ignored) {
        }
    }

    /**
     * Keeps the selection valid and refreshes the widgets after a new snapshot arrives.
     */
    public void onSnapshotUpdated() {
        // The linear search checks whether the selected id is still in the new snapshot. A null
        // selectedRequestId never matches, so an empty selection also falls back to the first
        // request.
        List<RequestListSnapshotPacket.RequestView> requests = RequestListClientCache.getRequests();
        boolean stillExists = false;
        for (RequestListSnapshotPacket.RequestView view : requests) {
            if (view.requestId.equals(selectedRequestId)) {
                stillExists = true;
                break;
            }
        }
        if (!stillExists) {
            selectedRequestId = requests.isEmpty() ? null : requests.get(0).requestId;
        }
        // Settings widgets are refreshed before the detail buttons are rebuilt. The rebuild reads
        // the selection just fixed above.
        refreshOpsWidgets();
        rebuildDetailWidgets();
    }

    /**
     * Linear search by id. Returns null when nothing is selected or the id is no longer cached,
     * and every caller treats null as "nothing selected".
     */
    private RequestListSnapshotPacket.RequestView getSelected() {
        if (selectedRequestId == null) {
            return null;
        }
        for (RequestListSnapshotPacket.RequestView view : RequestListClientCache.getRequests()) {
            if (view.requestId.equals(selectedRequestId)) {
                return view;
            }
        }
        return null;
    }

    /**
     * Old buttons are removed first, so buttons for a previous selection or status never linger.
     * Each button captures its request id, so a press acts on the request shown when the button
     * was built.
     */
    private void rebuildDetailWidgets() {
        for (AbstractWidget widget : detailWidgets) {
            m_169411_(widget);
        }
        detailWidgets.clear();

        RequestListSnapshotPacket.RequestView selected = getSelected();
        if (selected == null) {
            return;
        }
        // The buttons sit 24 pixels above detailBottom, inside the 28-pixel strip that
        // renderDetail keeps clear below the item list.
        int buttonY = detailBottom - 24;
        // This status is checked before isActive(), so a pending request gets Confirm/Cancel
        // (ConfirmRequestPacket true/false) even if isActive() would also hold.
        if ("PENDING_CONFIRMATION".equals(selected.status)) {
            UUID id = selected.requestId;
            addDetailWidget(flatButton(Component.m_237115_("gui.buildinggadgetsae2request.request_screen.confirm"),
                    detailLeft, buttonY, 100, 20, b -> NetworkHandler.CHANNEL.sendToServer(new ConfirmRequestPacket(id, true))));
            addDetailWidget(flatButton(Component.m_237115_("gui.buildinggadgetsae2request.request_screen.cancel"),
                    detailLeft + 104, buttonY, 100, 20, b -> NetworkHandler.CHANNEL.sendToServer(new ConfirmRequestPacket(id, false))));
        } else if (selected.isActive()) {
            UUID id = selected.requestId;
            addDetailWidget(flatButton(Component.m_237115_("gui.buildinggadgetsae2request.request_screen.cancel"),
                    detailLeft, buttonY, 100, 20, b -> NetworkHandler.CHANNEL.sendToServer(new CancelRequestPacket(id))));
        } else if ("COMPLETED".equals(selected.status) && selected.executionPending) {
            UUID id = selected.requestId;
            addDetailWidget(flatButton(Component.m_237115_("gui.buildinggadgetsae2request.request_screen.execute"),
                    detailLeft, buttonY, 100, 20, b -> NetworkHandler.CHANNEL.sendToServer(new ExecutePendingRequestPacket(id))));
            addDetailWidget(flatButton(Component.m_237115_("gui.buildinggadgetsae2request.request_screen.dismiss"),
                    detailLeft + 104, buttonY, 100, 20, b -> NetworkHandler.CHANNEL.sendToServer(new DismissRequestPacket(id))));
        }
    }

    /**
     * Tracks each button in detailWidgets so that the next rebuildDetailWidgets call can remove
     * it.
     */
    private void addDetailWidget(Button button) {
        m_142416_(button);
        detailWidgets.add(button);
    }

    private Component triggerModeLabel() {
        String key = RequestListClientCache.getTriggerMode() == TriggerMode.KEYBIND
                ? "gui.buildinggadgetsae2request.request_screen.trigger_keybind"
                : "gui.buildinggadgetsae2request.request_screen.trigger_auto";
        return Component.m_237115_(key);
    }

    private Component openScreenOnRequestLabel() {
        String key = RequestListClientCache.isOpenScreenOnRequest()
                ? "gui.buildinggadgetsae2request.request_screen.open_screen_on"
                : "gui.buildinggadgetsae2request.request_screen.open_screen_off";
        return Component.m_237115_(key);
    }

    /**
     * Cycles Off -> Limited -> Always shown -> Off, sent as two single-flag packets.
     */
    private void cycleGhostPreviewState() {
        // Transitions: disabled (whatever alwaysShown is) becomes enabled and limited; enabled and
        // limited becomes always shown; enabled and always shown becomes disabled.
        boolean enabled = RequestListClientCache.isGhostPreviewEnabled();
        boolean alwaysShown = RequestListClientCache.isGhostPreviewAlwaysShown();
        boolean nextEnabled;
        boolean nextAlwaysShown;
        if (!enabled) {
            nextEnabled = true;
            nextAlwaysShown = false;
        } else if (!alwaysShown) {
            nextEnabled = true;
            nextAlwaysShown = true;
        } else {
            nextEnabled = false;
            nextAlwaysShown = false;
        }
        // The two flags go out as separate packets in this order. The button label follows only
        // after both reach the cache and refreshOpsWidgets runs.
        NetworkHandler.CHANNEL.sendToServer(new SetGhostPreviewEnabledPacket(nextEnabled));
        NetworkHandler.CHANNEL.sendToServer(new SetGhostPreviewAlwaysShownPacket(nextAlwaysShown));
    }

    private Component ghostPreviewLabel() {
        String key;
        // Mirrors the cycle: when disabled, the label reads "off" whatever the alwaysShown flag
        // holds.
        if (!RequestListClientCache.isGhostPreviewEnabled()) {
            key = "gui.buildinggadgetsae2request.request_screen.ghost_preview_off";
        } else if (RequestListClientCache.isGhostPreviewAlwaysShown()) {
            key = "gui.buildinggadgetsae2request.request_screen.ghost_preview_always";
        } else {
            key = "gui.buildinggadgetsae2request.request_screen.ghost_preview_limited";
        }
        return Component.m_237115_(key);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        ClientKeyHandler.sendClose();
        super.m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Backgrounds and text are drawn first. super comes last, so the registered widgets paint
        // on top of the panel fills.
        m_280273_(graphics);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, MARGIN, 0xFFFFFF);

        renderQueue(graphics);
        renderDetail(graphics);
        renderOps(graphics);

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void renderQueue(GuiGraphics graphics) {
        // Translucent black panel fill. The header shows used and max counts from the cache.
        graphics.m_280509_(queueLeft, queueTop, queueRight, queueBottom, 0x40000000);

        List<RequestListSnapshotPacket.RequestView> requests = RequestListClientCache.getRequests();
        graphics.m_280614_(f_96547_,
                Component.m_237110_("gui.buildinggadgetsae2request.request_screen.queue_header",
                        RequestListClientCache.getUsedCount(), RequestListClientCache.getMaxCount()),
                queueLeft + 4, queueTop + 4, 0xFFFFFF, false);

        int listTop = queueTop + 16;
        if (requests.isEmpty()) {
            graphics.m_280614_(f_96547_,
                    Component.m_237115_("gui.buildinggadgetsae2request.request_screen.no_requests"),
                    queueLeft + 4, listTop, 0xAAAAAA, false);
            return;
        }

        // Example: queueBottom 262 and listTop 40 give 222/28 = 7 whole rows. A panel too short
        // for one row still draws one.
        int visibleRows = Math.max(1, (queueBottom - listTop) / QUEUE_ROW_HEIGHT);
        int maxOffset = Math.max(0, requests.size() - visibleRows);
        // Clamping here also bounds the offset for m_6375_, which reads it between frames.
        // Example: 10 requests and 7 rows cap it at 3.
        queueScrollOffset = Math.max(0, Math.min(queueScrollOffset, maxOffset));

        int end = Math.min(requests.size(), queueScrollOffset + visibleRows);
        int y = listTop;
        for (int i = queueScrollOffset; i < end; i++) {
            RequestListSnapshotPacket.RequestView view = requests.get(i);
            boolean isSelected = view.requestId.equals(selectedRequestId);
            if (isSelected) {
                graphics.m_280509_(queueLeft + 2, y, queueRight - 2, y + QUEUE_ROW_HEIGHT - 2, 0x604488FF);
            }
            graphics.m_280480_(view.gadgetIcon, queueLeft + 4, y + 4);
            graphics.m_280056_(f_96547_, formatPos(view.dimension, view.targetPos), queueLeft + 24, y + 2, 0xFFFFFF, false);

            // Each row shows the gadget icon, the shortened position on the first line, and a
            // second line with progress percent and status. A warning sign is added when
            // executionPending is set.
            int progress = quantityProgress(view.items);
            String statusLine = progress + "% " + statusText(view.status)
                    + (view.executionPending ? " ⚠" : "");
            graphics.m_280056_(f_96547_, statusLine, queueLeft + 24, y + 13, statusColor(view.status), false);

            // Arrows are greyed only at the list ends. Rows next to the executing request still
            // look movable; that case is handled on click.
            boolean canMoveUp = canMoveRequest(requests, i, true);
            boolean canMoveDown = canMoveRequest(requests, i, false);
            renderQueueMoveButtons(graphics, y, canMoveUp, canMoveDown);

            y += QUEUE_ROW_HEIGHT;
        }
    }

    /**
     * Returns the first request whose status is not COMPLETED, CANCELLED or FAILED, or -1 if none.
     * Example: [COMPLETED, QUEUED, QUEUED] gives 1.
     */
    private static int findExecutingIndex(List<RequestListSnapshotPacket.RequestView> requests) {
        for (int i = 0; i < requests.size(); i++) {
            String status = requests.get(i).status;
            if (!"COMPLETED".equals(status) && !"CANCELLED".equals(status) && !"FAILED".equals(status)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Checks only list bounds: index 0 cannot move up and the last index cannot move down.
     */
    private static boolean canMoveRequest(List<RequestListSnapshotPacket.RequestView> requests, int index, boolean moveUp) {
        int targetIndex = moveUp ? index - 1 : index + 1;
        return targetIndex >= 0 && targetIndex < requests.size();
    }

    /**
     * True when the source or destination slot is the executing index. Example: with the executing
     * request at 1, moving index 2 up targets 1 and returns true.
     */
    private static boolean involvesExecutingRequest(List<RequestListSnapshotPacket.RequestView> requests, int index, boolean moveUp) {
        int targetIndex = moveUp ? index - 1 : index + 1;
        if (targetIndex < 0 || targetIndex >= requests.size()) {
            return false;
        }
        int executingIndex = findExecutingIndex(requests);
        return index == executingIndex || targetIndex == executingIndex;
    }

    private void openReorderExecutingConfirm(UUID requestId, boolean moveUp) {
        // The third MoveRequestPacket argument is true only on this confirmed path; direct moves
        // send false. Either way the same screen instance is shown again, so its fields such as
        // selectedRequestId carry over.
        BooleanConsumer callback = confirmed -> {
            if (confirmed) {
                NetworkHandler.CHANNEL.sendToServer(new MoveRequestPacket(requestId, moveUp, true));
            }
            Minecraft.m_91087_().m_91152_(AE2RequestScreen.this);
        };
        Minecraft.m_91087_().m_91152_(new ConfirmScreen(callback,
                Component.m_237115_("gui.buildinggadgetsae2request.request_screen.reorder_executing_confirm_title"),
                Component.m_237115_("gui.buildinggadgetsae2request.request_screen.reorder_executing_confirm_message")));
    }

    private void renderQueueMoveButtons(GuiGraphics graphics, int rowY, boolean canMoveUp, boolean canMoveDown) {
        int x0 = queueRight - QUEUE_MOVE_BUTTON_WIDTH - 2;
        int x1 = queueRight - 2;
        // The up half covers rowY..rowY+13 and the down half rowY+14..rowY+27; the extra pixel
        // separates the two. Backgrounds are always drawn, and only the arrow colour shows whether
        // a move is possible.
        int upY = rowY;
        int downY = rowY + QUEUE_ROW_HEIGHT / 2;
        int half = QUEUE_ROW_HEIGHT / 2;

        graphics.m_280509_(x0, upY, x1, upY + half - 1, BUTTON_BG_IDLE);
        graphics.m_280509_(x0, downY, x1, downY + half - 1, BUTTON_BG_IDLE);
        graphics.m_280137_(f_96547_, "▲", x0 + 7, upY + 2, canMoveUp ? BUTTON_TEXT : BUTTON_TEXT_DISABLED);
        graphics.m_280137_(f_96547_, "▼", x0 + 7, downY + 2, canMoveDown ? BUTTON_TEXT : BUTTON_TEXT_DISABLED);
    }

    private void renderDetail(GuiGraphics graphics) {
        graphics.m_280509_(detailLeft, detailTop, detailRight, detailBottom, 0x40000000);

        // The header shows gadget type and position, then status with done/total item counts.
        RequestListSnapshotPacket.RequestView selected = getSelected();
        if (selected == null) {
            graphics.m_280614_(f_96547_,
                    Component.m_237115_("gui.buildinggadgetsae2request.request_screen.no_selection"),
                    detailLeft + 4, detailTop + 4, 0xAAAAAA, false);
            return;
        }

        String header = gadgetTypeText(selected.gadgetType) + "  "
                + formatPos(selected.dimension, selected.targetPos);
        graphics.m_280056_(f_96547_, header, detailLeft + 4, detailTop + 4, 0xFFFFFF, false);
        graphics.m_280056_(f_96547_, statusText(selected.status) + "  ("
                        + selected.doneItemCount + "/" + selected.totalItemCount + ")",
                detailLeft + 4, detailTop + 14, statusColor(selected.status), false);
        // note is a translation key, formatted with noteArg as its one argument when that is
        // present.
        if (selected.note != null) {
            Component noteComponent = selected.noteArg != null
                    ? Component.m_237110_(selected.note, selected.noteArg)
                    : Component.m_237115_(selected.note);
            graphics.m_280614_(f_96547_, noteComponent, detailLeft + 4, detailTop + 24, 0xFF8888, false);
        }

        // Detail widget buttons live near the bottom edge; reserve space for them.
        int listTop = detailTop + 36;
        // Items fill the area from 36 pixels below the top to 28 above the bottom, leaving room
        // for the header lines and the action buttons. Scrolling is clamped the same way as in the
        // queue.
        int listBottom = detailBottom - 28;
        List<RequestListSnapshotPacket.ItemView> items = selected.items;
        int visibleRows = Math.max(1, (listBottom - listTop) / DETAIL_ITEM_ROW_HEIGHT);
        int maxOffset = Math.max(0, items.size() - visibleRows);
        detailScrollOffset = Math.max(0, Math.min(detailScrollOffset, maxOffset));

        int end = Math.min(items.size(), detailScrollOffset + visibleRows);
        int y = listTop;
        for (int i = detailScrollOffset; i < end; i++) {
            RequestListSnapshotPacket.ItemView item = items.get(i);
            graphics.m_280480_(item.displayStack, detailLeft + 4, y);
            graphics.m_280614_(f_96547_, item.displayStack.m_41786_(), detailLeft + 22, y + 4, 0xFFFFFF, false);

            String effectiveItemStatus = effectiveItemStatus(item);
            // The amount text is measured and drawn right-aligned 4 pixels from the panel edge, so
            // its colour and status follow effectiveItemStatus.
            String amountText = item.securedAmount + "/" + item.requiredAmount + " " + statusText(effectiveItemStatus);
            int width = f_96547_.m_92895_(amountText);
            graphics.m_280056_(f_96547_, amountText, detailRight - 4 - width, y + 4,
                    statusColor(effectiveItemStatus), false);
            y += DETAIL_ITEM_ROW_HEIGHT;
        }
    }

    /**
     * Draws only the labels; the widgets themselves are painted by super in m_88315_. The fill
     * starts 14 pixels above opsTop to cover the trigger-mode label.
     */
    private void renderOps(GuiGraphics graphics) {
        // Panel background extends above the first widget row to cover its label.
        graphics.m_280509_(opsLeft, opsTop - 14, opsRight, opsBottom, 0x40000000);
        graphics.m_280614_(f_96547_,
                Component.m_237115_("gui.buildinggadgetsae2request.request_screen.trigger_mode_label"),
                opsLeft, opsTop - 12, 0xAAAAAA, false);

        if (priorityRowVisible) {
            graphics.m_280614_(f_96547_,
                    Component.m_237115_("gui.buildinggadgetsae2request.request_screen.priority_label"),
                    opsLeft, priorityLabelY, 0xAAAAAA, false);
            if (!RequestListClientCache.isCraftPriorityEnabled()) {
                // The disabled suffix goes at opsLeft+168, just right of the 160-wide priority
                // row, vertically centred on its 20-pixel height.
                graphics.m_280614_(f_96547_,
                        Component.m_237115_("gui.buildinggadgetsae2request.request_screen.priority_disabled_suffix"),
                        opsLeft + 168, priorityRowY + 6, 0xFF8888, false);
            }
        }
        // The CPU label uses cpuLabelY, so it moves up with the row when priority is hidden.
        graphics.m_280614_(f_96547_, cpuLimitLabelText(), opsLeft, cpuLabelY, 0xAAAAAA, false);
    }

    private static Component cpuLimitLabelText() {
        // Any value of 0 or below shows the unlimited label. clampCpuLimit's floor of 0 is
        // reachable from the input and the minus button.
        if (RequestListClientCache.getMaxCpusPerRequest() <= 0) {
            return Component.m_237115_("gui.buildinggadgetsae2request.request_screen.cpu_limit_label_unlimited");
        }
        return Component.m_237115_("gui.buildinggadgetsae2request.request_screen.cpu_limit_label");
    }

    private static int clampPriority(int value) {
        // Priorities are kept within -1000..1000 before being sent.
        return Math.max(-1000, Math.min(1000, value));
    }

    private static int clampCpuLimit(int value) {
        // CPU limits are kept within 0..256; 0 is displayed as unlimited.
        return Math.max(0, Math.min(256, value));
    }

    /**
     * Example: "minecraft:overworld" with pos (10, 64, -5) gives "overworld [10, 64, -5]". A null
     * pos gives "overworld -" and a null dimension "?".
     */
    private static String formatPos(String dimension, BlockPos pos) {
        String dim = shortDimension(dimension);
        if (pos == null) {
            return dim + " -";
        }
        return dim + " [" + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_() + "]";
    }

    private static String shortDimension(String dimension) {
        if (dimension == null) {
            return "?";
        }
        // Only the text before the first colon is dropped; an id without a colon is returned
        // unchanged.
        int colon = dimension.indexOf(':');
        return colon >= 0 ? dimension.substring(colon + 1) : dimension;
    }

    private static String gadgetTypeText(GadgetType type) {
        if (type == null) {
            return "?";
        }
        return switch (type) {
            case BUILDING -> "Building";
            case EXCHANGE -> "Exchange";
            case COPY_PASTE -> "Paste";
        };
    }

    /**
     * An item reported as {@code DONE} whose secured amount is still below the
     * required amount is shown as delivering.
     */
    private static String effectiveItemStatus(RequestListSnapshotPacket.ItemView item) {
        // Example: status DONE with 3 secured of 5 required is shown as DELIVERING. Once secured
        // reaches 5 it shows DONE.
        if ("DONE".equals(item.status) && item.securedAmount < item.requiredAmount) {
            return "DELIVERING";
        }
        return item.status;
    }

    /** Quantity-only completion % for {@code items}, capped at 100. */
    private static int quantityProgress(List<RequestListSnapshotPacket.ItemView> items) {
        // An empty list, or one whose required amounts sum to 0 or less, counts as 100 percent.
        // The sums are longs so large amounts cannot overflow.
        if (items.isEmpty()) {
            return 100;
        }
        long totalRequired = 0;
        long totalSecured = 0;
        for (RequestListSnapshotPacket.ItemView item : items) {
            totalRequired += item.requiredAmount;
            // Each item's secured amount is capped at its requirement, so surplus of one item
            // cannot hide a shortfall in another. Example: (10 required, 15 secured) and (30, 5)
            // give 15/40 = 37 percent after truncation.
            totalSecured += Math.min(item.securedAmount, item.requiredAmount);
        }
        if (totalRequired <= 0) {
            return 100;
        }
        return (int) Math.min(100.0, 100.0 * totalSecured / totalRequired);
    }

    private static String statusText(String status) {
        // Known statuses map to translation keys and are resolved to text now. Any other status
        // string is shown as it stands.
        String key = switch (status) {
            case "PENDING_CONFIRMATION" -> "gui.buildinggadgetsae2request.request_screen.status.pending_confirmation";
            case "CALCULATING" -> "gui.buildinggadgetsae2request.request_screen.status.calculating";
            case "QUEUED" -> "gui.buildinggadgetsae2request.request_screen.status.queued";
            case "IN_PROGRESS" -> "gui.buildinggadgetsae2request.request_screen.status.in_progress";
            case "DELIVERING" -> "gui.buildinggadgetsae2request.request_screen.status.delivering";
            case "DONE", "COMPLETED" -> "gui.buildinggadgetsae2request.request_screen.status.done";
            case "CANCELLED" -> "gui.buildinggadgetsae2request.request_screen.status.cancelled";
            case "FAILED" -> "gui.buildinggadgetsae2request.request_screen.status.failed";
            case "EXCLUDED_NO_PATTERN" -> "gui.buildinggadgetsae2request.request_screen.status.excluded_no_pattern";
            case "EXCLUDED_INSUFFICIENT" -> "gui.buildinggadgetsae2request.request_screen.status.excluded_insufficient";
            default -> null;
        };
        return key != null ? Component.m_237115_(key).getString() : status;
    }

    private static int statusColor(String status) {
        // DONE and COMPLETED share green. CANCELLED and any unknown status fall to the grey
        // default.
        return switch (status) {
            case "DONE", "COMPLETED" -> 0x55FF55;
            case "IN_PROGRESS" -> 0xCC66FF;
            case "QUEUED" -> 0x66CCFF;
            case "CALCULATING", "DELIVERING" -> 0xFFFF55;
            case "PENDING_CONFIRMATION" -> 0xFFAA00;
            case "FAILED", "EXCLUDED_NO_PATTERN", "EXCLUDED_INSUFFICIENT" -> 0xFF5555;
            default -> 0xAAAAAA;
        };
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only left clicks (GLFW button 0) inside the queue list are handled here. Other clicks,
        // and clicks below the last row, go to super.
        int listTop = queueTop + 16;
        if (button == 0 && mouseX >= queueLeft && mouseX < queueRight && mouseY >= listTop && mouseY < queueBottom) {
            List<RequestListSnapshotPacket.RequestView> requests = RequestListClientCache.getRequests();
            // Example: listTop 40, offset 2 and mouseY 100 give 2 + 60/28 = 4, the fifth request.
            int index = queueScrollOffset + (int) ((mouseY - listTop) / QUEUE_ROW_HEIGHT);
            if (index >= 0 && index < requests.size()) {
                int moveX0 = queueRight - QUEUE_MOVE_BUTTON_WIDTH - 2;
                if (mouseX >= moveX0 && mouseX < queueRight - 2) {
                    int rowY = listTop + (index - queueScrollOffset) * QUEUE_ROW_HEIGHT;
                    // Uses the same half-row split as the drawn arrows: the top 14 pixels mean up.
                    boolean moveUp = mouseY < rowY + QUEUE_ROW_HEIGHT / 2.0;
                    UUID id = requests.get(index).requestId;
                    // A click in the arrow column is consumed even when no move is possible, so it
                    // never also changes the selection.
                    if (canMoveRequest(requests, index, moveUp)) {
                        if (involvesExecutingRequest(requests, index, moveUp)) {
                            openReorderExecutingConfirm(id, moveUp);
                        } else {
                            NetworkHandler.CHANNEL.sendToServer(new MoveRequestPacket(id, moveUp, false));
                        }
                    }
                    return true;
                }
                selectedRequestId = requests.get(index).requestId;
                // Detail scrolling restarts at the top because the new request's item list
                // differs.
                detailScrollOffset = 0;
                rebuildDetailWidgets();
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // The queue test starts at queueTop, so scrolling over the header also scrolls the list.
        if (mouseX >= queueLeft && mouseX < queueRight && mouseY >= queueTop && mouseY < queueBottom) {
            // Moves one row per event whatever the delta's size. A positive delta lowers the
            // offset, and the next render clamps it.
            queueScrollOffset -= (int) Math.signum(delta);
            return true;
        }
        if (mouseX >= detailLeft && mouseX < detailRight && mouseY >= detailTop && mouseY < detailBottom) {
            detailScrollOffset -= (int) Math.signum(delta);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /** A flat button drawn without vanilla's beveled border. */
    private static Button flatButton(Component label, int x, int y, int width, int height, Button.OnPress onPress) {
        // The onPress and narration arguments are passed through; only drawing is changed.
        return new Button(x, y, width, height, label, onPress, supplier -> supplier.get()) {
            @Override
            public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
                int bg;
                int textColor;
                // A disabled button gets dim colours whether or not it is hovered. Hover applies
                // only to enabled buttons.
                if (!this.m_142518_()) {
                    bg = BUTTON_BG_DISABLED;
                    textColor = BUTTON_TEXT_DISABLED;
                } else if (this.m_198029_()) {
                    bg = BUTTON_BG_HOVER;
                    textColor = 0xFFFFFF;
                } else {
                    bg = BUTTON_BG_IDLE;
                    textColor = BUTTON_TEXT;
                }
                int x0 = this.m_252754_();
                int y0 = this.m_252907_();
                int x1 = x0 + this.m_5711_();
                int y1 = y0 + this.m_93694_();
                graphics.m_280509_(x0, y0, x1, y1, bg);
                // The border is four 1-pixel strips inside the button rectangle, so the button's
                // outer size is unchanged.
                graphics.m_280509_(x0, y0, x1, y0 + 1, BUTTON_BORDER);
                graphics.m_280509_(x0, y1 - 1, x1, y1, BUTTON_BORDER);
                graphics.m_280509_(x0, y0, x0 + 1, y1, BUTTON_BORDER);
                graphics.m_280509_(x1 - 1, y0, x1, y1, BUTTON_BORDER);
                Font f = Minecraft.m_91087_().f_91062_;
                // Text is centred horizontally and placed for an 8-pixel line. Example: a 20-pixel
                // button draws it at y0+6.
                graphics.m_280653_(f, this.m_6035_(), x0 + this.m_5711_() / 2,
                        y0 + (this.m_93694_() - 8) / 2, textColor);
            }
        };
    }
}
