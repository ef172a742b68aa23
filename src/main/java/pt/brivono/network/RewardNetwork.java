/*
 * Registers two payloads under protocol version "1". An Action from a client is handed to
 * RewardService.action only when the sender is a ServerPlayer. A Snapshot from the server is
 * queued with enqueueWork and then passed to RewardScreen.receive. send and request turn a
 * JsonObject into its string form for either payload.
 */
package pt.brivono.network;

import com.google.gson.JsonObject;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import pt.brivono.client.RewardScreen;
import pt.brivono.service.RewardService;

public final class RewardNetwork {
    private RewardNetwork() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(RewardPackets.Action.TYPE, RewardPackets.Action.CODEC, (packet, context) -> {
            if (context.player() instanceof ServerPlayer player) RewardService.action(player, packet.operation(), packet.json());
        });
        registrar.playToClient(RewardPackets.Snapshot.TYPE, RewardPackets.Snapshot.CODEC,
                (packet, context) -> context.enqueueWork(() -> RewardScreen.receive(packet.json())));
    }

    public static void send(ServerPlayer player, JsonObject json) {
        PacketDistributor.sendToPlayer(player, new RewardPackets.Snapshot(json.toString()));
    }

    public static void request(String operation, JsonObject payload) {
        PacketDistributor.sendToServer(new RewardPackets.Action(operation, payload.toString()));
    }
}
