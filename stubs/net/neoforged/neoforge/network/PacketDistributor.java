// Stand-in for NeoForge's packet sending between the server and the one client, through each payload's codec.
package net.neoforged.neoforge.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    /** The player that the one client is connected as. */
    private static ServerPlayer client;

    private PacketDistributor() {}

    public static void connect(ServerPlayer player) { client = player; }

    public static void sendToServer(CustomPacketPayload payload) { deliver(payload, true); }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // Drops packets for any other player, where NeoForge sends to each player's connection.
        if (player == client) deliver(payload, false);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(T payload, boolean toServer) {
        var registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.REGISTERED.get(payload.type().id());
        if (registration == null || registration.toServer() != toServer) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        registration.codec().encode(buffer, payload);
        registration.handler().handle(registration.codec().decode(buffer), new Context(client));
    }

    private record Context(Player player) implements IPayloadContext {
        /**
         * Runs the task at once, while NeoForge defers it to the side's main thread.
         */
        @Override public void enqueueWork(Runnable task) { task.run(); }
    }
}
