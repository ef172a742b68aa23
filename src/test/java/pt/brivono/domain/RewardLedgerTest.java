/*
 * Unit tests of the ledger alone. They cover parsing and formatting euro amounts in cents, the
 * one-million-euro cap on rewards and balances, and the namespace:path form of ids. They also
 * cover paying each advancement once, partial payments of pending money, and refusing earnings
 * that would overflow.
 */
package pt.brivono.domain;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class RewardLedgerTest {
    private static final UUID PLAYER = UUID.randomUUID();

    @Test
    void parsesAndFormatsEuros() {
        // Either a comma or a dot marks the decimals, and surrounding spaces are ignored: 12,5
        // becomes 1250 cents.
        assertEquals(1250L, RewardLedger.parse("12,5"));
        assertEquals(1250L, RewardLedger.parse(" 12.50 "));
        assertEquals("12.50", RewardLedger.euros(1250L));
        assertEquals("0.05", RewardLedger.euros(5L));
        // Refused: empty input, three decimals, a sign, an exponent, a space inside, and 12345678,
        // which is over the million.
        for (String malformed : new String[] {"", "12.345", "-1", "1e3", "12 ,5", "12345678"})
            assertThrows(IllegalArgumentException.class, () -> RewardLedger.parse(malformed), malformed);
    }

    @Test
    void rewardsStayWithinOneMillionEurosAndBackgroundPaysNothing() {
        // The cap is one million euros, 100,000,000 cents; one cent more is refused.
        assertEquals(100_000_000L, RewardLedger.parse("1000000"));
        assertThrows(IllegalArgumentException.class, () -> RewardLedger.parse("1000000.01"));
        RewardLedger ledger = new RewardLedger();
        assertThrows(IllegalArgumentException.class, () -> ledger.configure("minecraft:story/mine_stone", RewardLedger.MAX_REWARD + 1));
        // A BACKGROUND default above zero is rejected, so background advancements pay only through
        // an override.
        assertThrows(IllegalArgumentException.class, () -> new RewardLedger(Map.of(RewardLedger.Kind.TASK, 200L, RewardLedger.Kind.GOAL, 500L,
                RewardLedger.Kind.CHALLENGE, 1000L, RewardLedger.Kind.BACKGROUND, 1L), Map.of(), Map.of()));
        // defaults takes only task, goal and challenge; background stays at zero.
        ledger.defaults(300L, 600L, 900L);
        assertEquals(0L, ledger.amount("minecraft:recipes/misc/bread", RewardLedger.Kind.BACKGROUND));
        assertEquals(300L, ledger.amount("minecraft:story/mine_stone", RewardLedger.Kind.TASK));
        // An override applies to any kind, and an override of zero turns a reward off.
        ledger.configure("minecraft:recipes/misc/bread", 0L);
        ledger.configure("minecraft:story/mine_stone", 0L);
        assertEquals(0L, ledger.amount("minecraft:story/mine_stone", RewardLedger.Kind.TASK), "an override of zero disables a reward");
    }

    @Test
    void idsHaveTheFormNamespacePath() {
        RewardLedger ledger = new RewardLedger();
        for (String malformed : new String[] {"mine_stone", "Minecraft:story", "minecraft:", "a:b c"})
            assertThrows(IllegalArgumentException.class, () -> ledger.earn(PLAYER, malformed, RewardLedger.Kind.TASK), malformed);
        // A rejected id creates no account.
        assertTrue(ledger.accounts().isEmpty());
    }

    @Test
    void earnsOncePaysInPartAndPendingNeverOverflows() {
        RewardLedger ledger = new RewardLedger();
        // The second earn of the same id returns false even with another kind, so nothing is paid
        // twice.
        assertTrue(ledger.earn(PLAYER, "minecraft:story/mine_stone", RewardLedger.Kind.TASK));
        assertFalse(ledger.earn(PLAYER, "minecraft:story/mine_stone", RewardLedger.Kind.GOAL));
        // Paying 150 of the 200 pending leaves 50; paying more than is pending throws.
        ledger.paid(PLAYER, 150L);
        assertEquals(50L, ledger.account(PLAYER).pending());
        assertThrows(IllegalArgumentException.class, () -> ledger.paid(PLAYER, 51L));

        // Pending is 100 below the cap, so earning the 200 task reward would pass it. earn throws
        // before the id is marked completed.
        RewardLedger full = new RewardLedger(new RewardLedger().defaults(), Map.of(),
                Map.of(PLAYER, new RewardLedger.Account(Set.of(), RewardLedger.MAX_BALANCE - 100L)));
        assertThrows(IllegalStateException.class, () -> full.earn(PLAYER, "minecraft:story/mine_stone", RewardLedger.Kind.TASK));
        assertEquals(Set.of(), full.account(PLAYER).completed());
        // The account itself rejects pending money above the cap.
        assertThrows(IllegalArgumentException.class, () -> new RewardLedger.Account(Set.of(), RewardLedger.MAX_BALANCE + 1));
    }
}
