/*
 * Stores a RewardLedger as world saved data named "realm_rewards", kept in the overworld's data
 * storage. get returns the cached instance or reads the file through load; the factory's supplier
 * runs only when nothing was read, and it builds an empty ledger only if no file exists on disk.
 * load checks a version-1 compound strictly, rejecting missing keys, wrong tag types, oversized
 * lists and duplicates, then passes everything through the ledger's validating constructor. save
 * writes the same layout back. replace swaps the whole ledger and marks the data dirty.
 */
package pt.brivono.data;

import java.nio.file.Files;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.LevelResource;

import pt.brivono.domain.RewardLedger;

public final class RewardData extends SavedData {
    /**
     * Reassigned by load and replace; edits made directly to this ledger reach disk only after
     * setDirty is called.
     */
    public RewardLedger ledger = new RewardLedger();

    public static RewardData get(MinecraftServer server) {
        // computeIfAbsent returns the instance already held, otherwise reads the file with
        // RewardData::load, and calls the supplier only when no data was read.
        return server.overworld().getDataStorage().computeIfAbsent(new Factory<>(
                () -> {
                    // Fail closed: only a genuinely new installation may create this ledger.
                    if (Files.notExists(server.getWorldPath(LevelResource.ROOT).resolve("data/realm_rewards.dat"))) {
                        // Marked dirty so the empty ledger is written on the next save, after
                        // which the file exists and later starts go through load.
                        RewardData fresh = new RewardData(); fresh.setDirty(); return fresh;
                    }
                    // Reached when the file exists but produced no data, so an unreadable file
                    // stops the server instead of being replaced by an empty ledger.
                    throw new IllegalStateException("Cannot read realm_rewards.dat; restore a world backup, never clear reward history.");
                },
                RewardData::load), "realm_rewards");
    }

    public void replace(RewardLedger next) { this.ledger = Objects.requireNonNull(next); setDirty(); }

    public static RewardData load(CompoundTag root, HolderLookup.Provider lookup) {
        // require has already checked that the tag is an int, so the cast holds; any version other
        // than 1 is rejected.
        int version = ((NumericTag) require(root, "version", Tag.TAG_INT)).getAsInt();
        if (version != 1) throw new IllegalStateException("Unsupported reward data version");

        EnumMap<RewardLedger.Kind, Long> defaults = new EnumMap<>(RewardLedger.Kind.class);
        CompoundTag defaultTag = (CompoundTag) require(root, "defaults", Tag.TAG_COMPOUND);
        // Every Kind must be present as a long tag; keys under defaults that match no Kind are
        // ignored.
        for (RewardLedger.Kind kind : RewardLedger.Kind.values())
            defaults.put(kind, ((NumericTag) require(defaultTag, kind.name(), Tag.TAG_LONG)).getAsLong());

        Map<String, Long> overrides = new HashMap<>();
        // The list size is capped at MAX_ENTRIES before the loop, so an oversized list fails
        // without building any entries.
        ListTag rules = list(root, "overrides", Tag.TAG_COMPOUND, RewardLedger.MAX_ENTRIES);
        for (int i = 0; i < rules.size(); i++) {
            CompoundTag rule = rules.getCompound(i);
            String id = require(rule, "id", Tag.TAG_STRING).getAsString();
            long amount = ((NumericTag) require(rule, "amount", Tag.TAG_LONG)).getAsLong();
            // put returns the earlier amount for a repeated id, which turns a duplicate rule into
            // an error instead of a silent overwrite.
            if (overrides.put(id, amount) != null) throw new IllegalStateException("Duplicate reward rule");
        }

        Map<UUID, RewardLedger.Account> accounts = new HashMap<>();
        ListTag players = list(root, "players", Tag.TAG_COMPOUND, RewardLedger.MAX_PLAYERS);
        for (int i = 0; i < players.size(); i++) {
            CompoundTag player = players.getCompound(i);
            // Only a UUID written with putUUID passes hasUUID; getUUID further down reads it
            // again.
            if (!player.hasUUID("id")) throw new IllegalStateException("Invalid reward player UUID");
            long pending = ((NumericTag) require(player, "pending", Tag.TAG_LONG)).getAsLong();
            ListTag completedTag = list(player, "completed", Tag.TAG_STRING, RewardLedger.MAX_ENTRIES);
            Set<String> completed = new HashSet<>();
            for (int j = 0; j < completedTag.size(); j++)
                if (!completed.add(completedTag.getString(j)))
                    throw new IllegalStateException("Duplicate completed advancement");
            // A repeated player UUID is an error; the Account constructor also rejects a negative
            // or oversized pending balance and invalid ids.
            if (accounts.put(player.getUUID("id"), new RewardLedger.Account(completed, pending)) != null)
                throw new IllegalStateException("Duplicate reward player");
        }
        RewardData data = new RewardData();
        // The constructor checks amounts, ids, the zero BACKGROUND default and size limits,
        // throwing IllegalArgumentException on bad values.
        data.ledger = new RewardLedger(defaults, overrides, accounts);
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag root, HolderLookup.Provider lookup) {
        root.putInt("version", 1);
        CompoundTag defaults = new CompoundTag();
        ledger.defaults().forEach((kind, amount) -> defaults.putLong(kind.name(), amount));
        root.put("defaults", defaults);

        ListTag overrides = new ListTag();
        // Sorting by id keeps the written list in a stable order; players below are written in map
        // order.
        ledger.overrides().entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(entry -> {
            CompoundTag tag = new CompoundTag();
            tag.putString("id", entry.getKey());
            tag.putLong("amount", entry.getValue());
            overrides.add(tag);
        });
        root.put("overrides", overrides);

        ListTag players = new ListTag();
        ledger.accounts().forEach((id, account) -> {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("id", id);
            tag.putLong("pending", account.pending());
            ListTag completed = new ListTag();
            account.completed().stream().sorted().forEach(value -> completed.add(StringTag.valueOf(value)));
            tag.put("completed", completed);
            players.add(tag);
        });
        root.put("players", players);
        return root;
    }

    private static Tag require(CompoundTag tag, String key, int type) {
        if (!tag.contains(key, type)) throw new IllegalStateException("Missing or malformed reward data: " + key);
        return tag.get(key);
    }

    /**
     * An empty list passes whatever its element type, so "completed" with no entries is accepted;
     * a missing key or a non-list tag fails the instanceof test.
     */
    private static ListTag list(CompoundTag tag, String key, int type, int maximum) {
        if (!(tag.get(key) instanceof ListTag list) || list.size() > maximum
                || (!list.isEmpty() && list.getElementType() != type))
            throw new IllegalStateException("Invalid reward list: " + key);
        return list;
    }
}
