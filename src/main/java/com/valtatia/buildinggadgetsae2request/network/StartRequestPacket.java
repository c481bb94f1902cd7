/*
 * Asks the server to start a gadget material request for a target block and face. The packet
 * carries the position and the face as an ordinal, with -1 meaning no face. On the server thread,
 * handle finds the sender's gadget, classifies it, and has the matching GadgetRequestSource
 * collect the items the action needs. It then starts a request through RequestService, and when
 * that reports NO_SHORTAGE or INVALID it runs the gadget action directly instead.
 */
package com.valtatia.buildinggadgetsae2request.network;

import com.direwolf20.buildinggadgets2.common.items.BaseGadget;
import com.direwolf20.buildinggadgets2.util.ItemStackKey;
import com.mojang.logging.LogUtils;
import com.valtatia.buildinggadgetsae2request.request.GadgetType;
import com.valtatia.buildinggadgetsae2request.request.service.GadgetRequestSource;
import com.valtatia.buildinggadgetsae2request.request.service.RequestService;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

import org.slf4j.Logger;

public class StartRequestPacket {

    private static final Logger LOGGER = LogUtils.getLogger();

    private final BlockPos targetPos;
    /**
     * Holds the Direction ordinal, or -1 when the face is null, so that a missing face survives
     * encoding; for example, NORTH is stored as 2 and null as -1.
     */
    private final int faceOrdinal;

    public StartRequestPacket(BlockPos targetPos, Direction face) {
        this.targetPos = targetPos;
        this.faceOrdinal = face == null ? -1 : face.ordinal();
    }

    public static void encode(StartRequestPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.targetPos);
        buf.writeInt(msg.faceOrdinal);
    }

    public static StartRequestPacket decode(FriendlyByteBuf buf) {
        BlockPos pos = buf.m_130135_();
        int face = buf.readInt();
        // A negative ordinal turns back into a null face, mirroring the constructor.
        return new StartRequestPacket(pos, face >= 0 ? Direction.values()[face] : null);
    }

    public static void handle(StartRequestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            // Uses the gadget the sender currently holds, not one named in the packet.
            ItemStack gadget = BaseGadget.getGadget(player);
            if (gadget.m_41619_()) {
                return;
            }
            // Null means the held gadget is not a type RequestService handles, so the packet is
            // ignored.
            GadgetType type = RequestService.classify(gadget);
            if (type == null) {
                return;
            }
            // Rebuilds the Direction from the stored int, since the field keeps only the ordinal.
            Direction face = msg.faceOrdinal >= 0 ? Direction.values()[msg.faceOrdinal] : null;
            LOGGER.info("[BuildingGadgetsAE2Request] StartRequestPacket received from {} type={} targetPos={}",
                    player.m_36316_().getName(), type, msg.targetPos);

            GadgetRequestSource source = RequestService.sourceFor(type);
            // An empty result ends handling, so neither a request is started nor the gadget action
            // run.
            Map<ItemStackKey, Integer> required = source.collectRequiredItems(player, gadget, msg.targetPos, face);
            if (required.isEmpty()) {
                return;
            }
            RequestService.StartResult result = RequestService.startRequest(player, gadget, type, msg.targetPos, face, true, true, true);
            // For these two results the gadget action runs right away with a null last argument.
            // Any other result runs nothing here.
            if (result == RequestService.StartResult.NO_SHORTAGE
                    || result == RequestService.StartResult.INVALID) {
                source.execute(player, gadget, msg.targetPos, face, null);
            }
        });
        context.setPacketHandled(true);
    }
}
