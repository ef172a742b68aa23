/*
 * Defines the two payload records, one per direction, each with a namespaced type and a stream
 * codec. Each codec writes and reads its strings with fixed length limits: 16 for the operation
 * name, 2048 for the Action JSON and 65,536 for the Snapshot JSON.
 */
package pt.brivono.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public final class RewardPackets {
    private RewardPackets() {}

    public record Action(String operation, String json) implements CustomPacketPayload {
        public static final Type<Action> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("brivono", "action"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Action> CODEC = StreamCodec.of(
                (buf, packet) -> { buf.writeUtf(packet.operation, 16); buf.writeUtf(packet.json, 2048); },
                buf -> new Action(buf.readUtf(16), buf.readUtf(2048)));
        @Override public Type<Action> type() { return TYPE; }
    }

    public record Snapshot(String json) implements CustomPacketPayload {
        public static final Type<Snapshot> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("brivono", "snapshot"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Snapshot> CODEC = StreamCodec.of(
                (buf, packet) -> buf.writeUtf(packet.json, 65_536), buf -> new Snapshot(buf.readUtf(65_536)));
        @Override public Type<Snapshot> type() { return TYPE; }
    }
}
