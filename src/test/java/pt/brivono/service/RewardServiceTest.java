/*
 * Tests how earned advancements turn into money through the game's events. It covers what each
 * kind pays, paying only once, when display-less advancements count, and what happens at join. It
 * also covers how rewards wait in the ledger when the wallet mod is missing, the profile is absent
 * or the wallet is full, to be paid on later ticks.
 */
package pt.brivono.service;

import static org.junit.jupiter.api.Assertions.*;
import static pt.brivono.TestGame.*;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent.AdvancementProgressEvent.ProgressType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pt.brivono.compat.ChroniclesBridge;
import pt.brivono.data.RewardData;
import pt.brivono.domain.RewardLedger;

class RewardServiceTest {
    @Test
    void anEarnedAdvancementPaysItsRewardOnce(@TempDir Path world) {
        MinecraftServer server = server(world);
        ServerPlayer player = join(player(server, 0, UUID.randomUUID(), 0L));
        grant(player, TASK);
        assertEquals(200L, balance(player));
        assertEquals(List.of("You earned 2.00 € for Stone Age."), chat(player));
        // Posting the earn event a second time pays nothing and adds no chat line.
        NeoForge.EVENT_BUS.post(new AdvancementEvent.AdvancementEarnEvent(player, advancement(server, TASK)));
        assertEquals(200L, balance(player));
        assertEquals(1, player.chat.size());
        grant(player, GOAL);
        grant(player, CHALLENGE);
        // Default rewards add up: 200 for the task, 500 for the goal and 1000 for the challenge
        // make 1700 cents.
        assertEquals(1700L, balance(player));
    }

    @Test
    void displayLessCountsOnAFinishingGrantAndBackgroundPaysOnlyByOverride(@TempDir Path world) {
        MinecraftServer server = server(world);
        ServerPlayer operator = join(player(server, 2, UUID.randomUUID(), 0L));
        AdvancementHolder hidden = advancement(server, HIDDEN);
        AdvancementProgress progress = operator.getAdvancements().getOrStartProgress(hidden);
        // Neither a grant event before the advancement is done nor a revoke event after it is done
        // records anything. Only a grant that leaves it done does.
        NeoForge.EVENT_BUS.post(new AdvancementEvent.AdvancementProgressEvent(operator, hidden, progress, ProgressType.GRANT));
        progress.grantProgress("done");
        NeoForge.EVENT_BUS.post(new AdvancementEvent.AdvancementProgressEvent(operator, hidden, progress, ProgressType.REVOKE));
        assertFalse(RewardData.get(server).ledger.account(operator.getUUID()).completed().contains(HIDDEN));
        NeoForge.EVENT_BUS.post(new AdvancementEvent.AdvancementProgressEvent(operator, hidden, progress, ProgressType.GRANT));
        assertTrue(RewardData.get(server).ledger.account(operator.getUUID()).completed().contains(HIDDEN));
        // The recipe has no display, so it is a background advancement and pays nothing.
        assertEquals(RewardLedger.Kind.BACKGROUND, RewardService.kind(advancement(server, RECIPE)));
        assertEquals(0L, balance(operator));

        // A 1.5 override, 150 cents, makes it pay. The chat names it by id because it has no
        // title.
        RewardService.action(operator, "save", "{\"id\":\"" + RECIPE + "\",\"value\":\"1.5\"}");
        grant(operator, RECIPE);
        assertEquals(150L, balance(operator));
        assertEquals(List.of("You earned 1.50 € for minecraft:recipes/misc/bread."), chat(operator));
    }

    @Test
    void joinRecordsDoneAdvancementsWithoutPayAndPaysWhatIsPending(@TempDir Path world) {
        MinecraftServer server = server(world);
        // With cronicasrp unloaded, the task reward stays pending at 200.
        ModList.get().unload("cronicasrp");
        UUID id = UUID.randomUUID();
        ServerPlayer first = join(player(server, 0, id, 0L));
        grant(first, TASK);
        server.getPlayerList().remove(first);

        ModList.get().load("cronicasrp");
        ServerPlayer again = player(server, 0, id, 0L);
        // The goal is done before the player joins. Join records it as completed without paying,
        // and pays the pending 200 from the first session.
        again.getAdvancements().getOrStartProgress(advancement(server, GOAL)).grantProgress("done");
        join(again);
        assertEquals(200L, balance(again));
        assertEquals(List.of("Pending rewards paid: 2.00 €."), chat(again));
        RewardLedger.Account account = RewardData.get(server).ledger.account(id);
        assertTrue(account.completed().contains(GOAL));
        assertEquals(0L, account.pending());
    }

    @Test
    void rewardsWaitForTheWalletAndArePaidEveryHundredTicks(@TempDir Path world) {
        MinecraftServer server = server(world);
        // Two players queue the same way: one because the wallet mod is not loaded, the other
        // because no profile was created.
        ModList.get().unload("cronicasrp");
        ServerPlayer absent = join(player(server, 0, UUID.randomUUID(), 0L));
        grant(absent, TASK);
        ModList.get().load("cronicasrp");
        ServerPlayer notCreated = join(player(server, 0, UUID.randomUUID(), null));
        grant(notCreated, TASK);
        assertEquals(List.of("2.00 € queued until your wallet can take it."), chat(absent));
        assertEquals(chat(absent), chat(notCreated));

        // Ticks 1 to 99 pay nothing. The hundredth pays the player who now has a wallet, while the
        // one still without a profile keeps 200 pending.
        for (int tick = 1; tick < 100; tick++) server.tickServer();
        assertEquals(0L, balance(absent));
        server.tickServer();
        assertEquals(200L, balance(absent));
        assertEquals("Pending rewards paid: 2.00 €.", chat(absent).get(1));
        assertEquals(200L, RewardData.get(server).ledger.account(notCreated.getUUID()).pending());

        // The wallet is 100 cents below the cap, so of the 200 earned, 100 is paid and 100 stays
        // pending, with one chat line for each.
        ServerPlayer nearlyFull = join(player(server, 0, UUID.randomUUID(), ChroniclesBridge.MAX_CENTS - 100L));
        grant(nearlyFull, TASK);
        assertEquals(ChroniclesBridge.MAX_CENTS, balance(nearlyFull));
        assertEquals(List.of("You earned 1.00 € for Stone Age.", "1.00 € queued until your wallet can take it."), chat(nearlyFull));
        assertEquals(100L, RewardData.get(server).ledger.account(nearlyFull.getUUID()).pending());
    }
}
