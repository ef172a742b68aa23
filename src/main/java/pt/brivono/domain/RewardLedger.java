/*
 * Keeps reward amounts in cents and each player's pending balance and completed advancement ids.
 * An amount comes from a per-advancement override if one exists, otherwise from the default for
 * the advancement's Kind. Accounts are immutable records; earn, baseline and paid build a new
 * Account and store it through put, which enforces the player limit. earn credits an id at most
 * once per player, baseline records ids without credit, and paid removes paid-out cents. The
 * static helpers validate ids and amounts and convert between euro text and cents.
 */
package pt.brivono.domain;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/** Authoritative rules for progression rewards; Minecraft needs only UUID and advancement id. */
public final class RewardLedger {
    public enum Kind { TASK, GOAL, CHALLENGE, BACKGROUND }
    /**
     * earn compares against this bound before adding, so a pending balance can never pass it or
     * overflow a long.
     */
    public static final long MAX_BALANCE = 900_000_000_000_000_000L;
    /**
     * 100_000_000 cents is 1,000,000 euros, the bound quoted in reward's message.
     */
    public static final long MAX_REWARD = 100_000_000L;
    public static final int MAX_PLAYERS = 100_000;
    public static final int MAX_ENTRIES = 50_000;
    /**
     * A lowercase namespace, a colon, then a path that may also contain slashes.
     */
    private static final Pattern ID = Pattern.compile("[a-z0-9_.-]+:[a-z0-9/._-]+");
    private final EnumMap<Kind, Long> defaults = new EnumMap<>(Kind.class);
    private final Map<String, Long> overrides;
    private final Map<UUID, Account> accounts;

    /** {@code pending} must lie between 0 and {@link #MAX_BALANCE}; every completed id is validated. */
    public record Account(Set<String> completed, long pending) {
        public Account {
            // Set.copyOf leaves the record unaffected by later changes to the caller's set and
            // rejects null elements.
            completed = Set.copyOf(completed);
            if (completed.size() > MAX_ENTRIES || pending < 0 || pending > MAX_BALANCE)
                throw new IllegalArgumentException("Invalid reward account");
            completed.forEach(RewardLedger::id);
        }
    }

    public RewardLedger() {
        // BACKGROUND must be 0 here, because the validating constructor rejects any other value.
        this(Map.of(Kind.TASK, 200L, Kind.GOAL, 500L, Kind.CHALLENGE, 1000L, Kind.BACKGROUND, 0L), Map.of(), Map.of());
    }

    /** Validating constructor; every default, rule and account is checked and copied. */
    public RewardLedger(Map<Kind, Long> defaults, Map<String, Long> overrides, Map<UUID, Account> accounts) {
        // The size check together with the requireNonNull per Kind makes every Kind present with a
        // non-null value.
        if (defaults.size() != Kind.values().length) throw new IllegalArgumentException("Missing reward defaults");
        for (Kind kind : Kind.values()) this.defaults.put(kind, reward(Objects.requireNonNull(defaults.get(kind))));
        if (this.defaults.get(Kind.BACKGROUND) != 0 || overrides.size() > MAX_ENTRIES || accounts.size() > MAX_PLAYERS)
            throw new IllegalArgumentException("Reward registry limit");
        this.overrides = new HashMap<>();
        // Overrides are revalidated on copy; accounts are not, since each Account already
        // validated itself when it was built.
        overrides.forEach((id, amount) -> this.overrides.put(id(id), reward(amount)));
        this.accounts = new HashMap<>();
        accounts.forEach((id, account) -> this.accounts.put(Objects.requireNonNull(id), Objects.requireNonNull(account)));
    }

    /**
     * Builds fresh maps through the validating constructor; the Account records are shared, which
     * is harmless because they are immutable.
     */
    public RewardLedger copy() { return new RewardLedger(defaults, overrides, accounts); }
    public Map<Kind, Long> defaults() { return Map.copyOf(defaults); }
    public Map<String, Long> overrides() { return Map.copyOf(overrides); }
    public Map<UUID, Account> accounts() { return Map.copyOf(accounts); }
    public Account account(UUID player) {
        // An unknown player gets a new empty account that is not stored until put is called.
        return accounts.getOrDefault(Objects.requireNonNull(player), new Account(Set.of(), 0));
    }

    public long amount(String id, Kind fallback) {
        // The id is validated before lookup; for example, with no override and Kind.GOAL the
        // result is the GOAL default, 500 in a new ledger.
        return overrides.getOrDefault(id(id), defaults.get(Objects.requireNonNull(fallback)));
    }

    /** A zero value disables the reward for that advancement. */
    public void configure(String id, long cents) {
        // At the rule limit an existing id can still be changed, but a new id is refused.
        id(id); reward(cents);
        if (!overrides.containsKey(id) && overrides.size() >= MAX_ENTRIES) throw new IllegalStateException("Reward rule limit");
        overrides.put(id, cents);
    }
    public void reset(String id) { overrides.remove(id(id)); }
    /**
     * BACKGROUND is left out, so it keeps the zero the constructor requires.
     */
    public void defaults(long task, long goal, long challenge) {
        reward(task); reward(goal); reward(challenge);
        defaults.put(Kind.TASK, task); defaults.put(Kind.GOAL, goal); defaults.put(Kind.CHALLENGE, challenge);
    }

    /** Marks existing progress as completed without crediting any reward. */
    public boolean baseline(UUID player, Collection<String> alreadyCompleted) {
        Account account = account(player);
        Set<String> completed = new HashSet<>(account.completed());
        alreadyCompleted.forEach(id -> completed.add(id(id)));
        // Nothing is stored when every id was already recorded, and the false result reports that
        // no change was made.
        if (completed.equals(account.completed())) return false;
        put(player, new Account(completed, account.pending()));
        return true;
    }

    /** Returns {@code false} for advancements that were already completed. */
    public boolean earn(UUID player, String rawId, Kind kind) {
        String id = id(rawId); Account account = account(player);
        if (account.completed().contains(id)) return false;
        long amount = amount(id, kind);
        // Written as a subtraction so the check itself cannot overflow; with pending at
        // MAX_BALANCE - 100, an amount of 200 throws. A zero amount still marks the id completed.
        if (amount > MAX_BALANCE - account.pending()) throw new IllegalStateException("Pending rewards are full");
        Set<String> completed = new HashSet<>(account.completed());
        completed.add(id);
        put(player, new Account(completed, account.pending() + amount));
        return true;
    }

    public void paid(UUID player, long cents) {
        Account account = account(player);
        // The payout must be positive and no larger than pending; for example, pending 500 with
        // cents 600 throws.
        if (cents <= 0 || cents > account.pending()) throw new IllegalArgumentException("Invalid pending payout");
        put(player, new Account(account.completed(), account.pending() - cents));
    }

    private void put(UUID player, Account account) {
        // The limit applies only to players not yet in the map; updating an existing player always
        // passes.
        if (!accounts.containsKey(player) && accounts.size() >= MAX_PLAYERS) throw new IllegalStateException("Reward player limit");
        accounts.put(Objects.requireNonNull(player), account);
    }

    public static String id(String value) {
        if (value == null || value.length() > 512 || !ID.matcher(value).matches())
            throw new IllegalArgumentException("Invalid advancement identifier");
        return value;
    }

    public static long reward(long cents) {
        if (cents < 0 || cents > MAX_REWARD) throw new IllegalArgumentException("Reward must be between 0 and 1000000 euros");
        return cents;
    }

    /**
     * Up to seven whole digits and two decimals, comma or dot; "12,5" becomes 12.50 and then 1250
     * cents. "1000000.01" matches the pattern but reward rejects it.
     */
    public static long parse(String euros) {
        if (euros == null || !euros.strip().matches("[0-9]{1,7}([.,][0-9]{1,2})?"))
            throw new IllegalArgumentException("Invalid euro amount");
        return reward(new BigDecimal(euros.strip().replace(',', '.')).movePointRight(2).longValueExact());
    }
    /**
     * Renders cents with two decimals, so 1250 gives "12.50".
     */
    public static String euros(long cents) { return BigDecimal.valueOf(cents, 2).toPlainString(); }
}
