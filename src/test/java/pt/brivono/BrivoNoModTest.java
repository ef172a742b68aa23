/*
 * Checks what building the mod must set up. The action payload goes to the server and the snapshot
 * payload does not; both are at version 1 with their own codecs. The game listeners let an
 * operator run /rewards and record an earned advancement in the ledger.
 */
package pt.brivono;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pt.brivono.data.RewardData;
import pt.brivono.network.RewardPackets;

class BrivoNoModTest {
    @Test
    void loadRegistersPayloadsAndGameListeners(@TempDir Path world) throws Exception {
        // Calling TestGame first runs its static block, which builds the mod and posts the payload
        // event that fills REGISTERED.
        MinecraftServer server = TestGame.server(world);
        var action = PayloadRegistrar.REGISTERED.get(RewardPackets.Action.TYPE.id());
        var snapshot = PayloadRegistrar.REGISTERED.get(RewardPackets.Snapshot.TYPE.id());
        assertEquals("1", action.version());
        assertTrue(action.toServer());
        assertSame(RewardPackets.Action.CODEC, action.codec());
        assertEquals("1", snapshot.version());
        assertFalse(snapshot.toServer());
        assertSame(RewardPackets.Snapshot.CODEC, snapshot.codec());

        // This player has no wallet, yet the grant is still recorded as completed.
        ServerPlayer operator = TestGame.join(TestGame.player(server, 2, UUID.randomUUID(), null));
        assertEquals(1, server.getCommands().getDispatcher().execute("rewards", operator.createCommandSourceStack()));
        TestGame.grant(operator, TestGame.TASK);
        assertTrue(RewardData.get(server).ledger.account(operator.getUUID()).completed().contains(TestGame.TASK));
    }
}
