// Stand-in for Fabric API's ClientPlayNetworking: client receivers by payload type; send() hands the encoded and
// decoded payload to the server receiver of the connection's player in the same process.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static boolean hasReceiver(CustomPacketPayload.Type<?> type) {
        return RECEIVERS.containsKey(type);
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        return connection != null && ServerPlayNetworking.hasReceiver(connection.getServerPlayer().level().getServer(), type);
    }

    public static void send(CustomPacketPayload payload) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) {
            throw new IllegalStateException("Cannot send " + payload.type().id() + " while not connected");
        }
        // Hands the payload straight to the server receiver in this process after an encode-decode
        // round trip, whereas Fabric sends a packet over the connection.
        ServerPlayNetworking.receive(connection.getServerPlayer(), PayloadTypeRegistry.serverboundPlay().encodeDecode(payload));
    }

    @SuppressWarnings("unchecked")
    public static void receive(CustomPacketPayload payload) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type());
        Minecraft client = Minecraft.getInstance();
        if (handler != null && client.getConnection() != null) {
            handler.receive(payload, new Context(client, client.player));
        }
    }

    /**
     * Holds only the client and the player; Fabric's context also gives a response sender.
     */
    public record Context(Minecraft client, LocalPlayer player) {
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }
}
