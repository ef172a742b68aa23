/*
 * Checks that the reward ledger survives a save and a new server on the same folder. It also
 * checks that a save file that cannot be read fails the load on every call instead of starting
 * empty.
 */
package pt.brivono.data;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pt.brivono.TestGame;
import pt.brivono.domain.RewardLedger;
import pt.brivono.service.RewardService;

class RewardDataTest {
    @Test
    void ledgerIsReadBackAfterARestart(@TempDir Path world) {
        MinecraftServer server = TestGame.server(world);
        // Without cronicasrp the task's 2.00 stays pending and the recipe pays nothing. The later
        // override and defaults do not change what was already earned.
        ModList.get().unload("cronicasrp");
        ServerPlayer operator = TestGame.join(TestGame.player(server, 2, UUID.randomUUID(), 0L));
        TestGame.grant(operator, TestGame.TASK);
        TestGame.grant(operator, TestGame.RECIPE);
        // 7,25 is stored as 725 cents.
        RewardService.action(operator, "save", "{\"id\":\"" + TestGame.GOAL + "\",\"value\":\"7,25\"}");
        RewardService.action(operator, "defaults", "{\"task\":\"3\",\"goal\":\"6\",\"challenge\":\"12\"}");
        RewardLedger before = RewardData.get(server).ledger;
        server.saveAll();
        assertTrue(Files.exists(world.resolve("data/realm_rewards.dat")));

        // Building a second server over the same folder reads the saved file back.
        RewardLedger after = RewardData.get(TestGame.server(world)).ledger;
        assertEquals(before.defaults(), after.defaults());
        assertEquals(725L, after.overrides().get(TestGame.GOAL));
        assertEquals(before.accounts(), after.accounts());
        assertEquals(200L, after.account(operator.getUUID()).pending());
    }

    @Test
    void anExistingFileThatCannotBeReadStopsTheLoad(@TempDir Path world) throws Exception {
        Files.createDirectories(world.resolve("data"));
        Files.write(world.resolve("data/realm_rewards.dat"), new byte[] {3, 0, 7, 'v'});
        MinecraftServer server = TestGame.server(world);
        assertThrows(IllegalStateException.class, () -> RewardData.get(server));
        assertThrows(IllegalStateException.class, () -> RewardData.get(server), "it fails again rather than start an empty ledger");
    }
}
