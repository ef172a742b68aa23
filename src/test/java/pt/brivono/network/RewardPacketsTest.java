/*
 * Round-trips the two payloads through their codecs and checks the length limits. The action name
 * may have up to 16 characters and its JSON up to 2048; a snapshot may have up to 65536. One
 * character more fails.
 */
package pt.brivono.network;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.junit.jupiter.api.Test;

class RewardPacketsTest {
    /**
     * Encoding and decoding share one buffer, so decode reads exactly what encode wrote.
     */
    private static <T> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T packet) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        codec.encode(buffer, packet);
        return codec.decode(buffer);
    }

    @Test
    void actionPassesUpToSixteenCharactersAndJsonOf2048() {
        var action = new RewardPackets.Action("o".repeat(16), "j".repeat(2048));
        assertEquals(action, roundTrip(RewardPackets.Action.CODEC, action));
        // One character over either limit throws during the round trip.
        assertThrows(RuntimeException.class, () -> roundTrip(RewardPackets.Action.CODEC, new RewardPackets.Action("o".repeat(17), "{}")));
        assertThrows(RuntimeException.class, () -> roundTrip(RewardPackets.Action.CODEC, new RewardPackets.Action("list", "j".repeat(2049))));
    }

    @Test
    void snapshotPassesUpTo65536Characters() {
        var snapshot = new RewardPackets.Snapshot("s".repeat(65_536));
        assertEquals(snapshot, roundTrip(RewardPackets.Snapshot.CODEC, snapshot));
        assertThrows(RuntimeException.class, () -> roundTrip(RewardPackets.Snapshot.CODEC, new RewardPackets.Snapshot("s".repeat(65_537))));
    }
}
