/*
 * Turns completed advancements into money credited to a wallet through ChroniclesBridge, while a
 * RewardLedger held by RewardData tracks what each player is owed. The event handlers earned,
 * progressed, login and tick lead into complete, login's baseline step or payout. Each of these
 * copies the ledger, changes the copy and stores it with data.replace, so the stored ledger is
 * untouched until that call. Admin requests arrive as an operation name plus JSON; configure
 * applies them and snapshot builds the paged view that RewardNetwork sends back. Methods that
 * touch player or ledger state first check that they run on the server thread.
 */
package pt.brivono.service;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import pt.brivono.compat.ChroniclesBridge;
import pt.brivono.compat.NotificationsBridge;
import pt.brivono.data.RewardData;
import pt.brivono.domain.RewardLedger;
import pt.brivono.network.RewardNetwork;

public final class RewardService {
    private RewardService() {}

    /**
     * Recipe-unlock ids under recipes/ and advancements without display info count as BACKGROUND.
     * Otherwise the display frame decides: GOAL and CHALLENGE map directly and any other frame
     * becomes TASK.
     */
    public static RewardLedger.Kind kind(AdvancementHolder holder) {
        if (holder.id().getPath().startsWith("recipes/") || holder.value().display().isEmpty()) {
            return RewardLedger.Kind.BACKGROUND;
        }
        return switch (holder.value().display().orElseThrow().getType()) {
            case GOAL -> RewardLedger.Kind.GOAL;
            case CHALLENGE -> RewardLedger.Kind.CHALLENGE;
            default -> RewardLedger.Kind.TASK;
        };
    }

    /**
     * Falls back to the id as literal text when there is no display, so messages and the snapshot
     * search always have a label to use.
     */
    public static Component title(AdvancementHolder holder) {
        return holder.value().display().map(DisplayInfo::getTitle).orElseGet(() -> Component.literal(holder.id().toString()));
    }

    public static void earned(AdvancementEvent.AdvancementEarnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) complete(player, event.getAdvancement());
    }

    /**
     * Acts only on grants to display-less advancements that are now done; advancements with a
     * display are handled only through earned.
     */
    public static void progressed(AdvancementEvent.AdvancementProgressEvent event) {
        if (event.getProgressType() == AdvancementEvent.AdvancementProgressEvent.ProgressType.GRANT
                && event.getAdvancement().value().display().isEmpty()
                && event.getAdvancementProgress().isDone()
                && event.getEntity() instanceof ServerPlayer player) complete(player, event.getAdvancement());
    }

    /**
     * Looks the advancement up again by id in the server registry and rechecks completion, so an
     * event for an unknown or unfinished advancement does nothing. When earn reports no change,
     * nothing is stored, paid or announced.
     */
    private static void complete(ServerPlayer player, AdvancementHolder advancement) {
        requireThread(player);
        AdvancementHolder actual = player.getServer().getAdvancements().get(advancement.id());
        if (actual == null || !player.getAdvancements().getOrStartProgress(actual).isDone()) return;
        RewardData data = RewardData.get(player.getServer());
        // Read before earning so paidMessage can tell whether an older backlog was already owed.
        long previousPending = data.ledger.account(player.getUUID()).pending();
        RewardLedger next = data.ledger.copy();
        if (next.earn(player.getUUID(), actual.id().toString(), kind(actual))) {
            // Read from the copy; an amount of zero suppresses the queued notice below.
            long amount = next.amount(actual.id().toString(), kind(actual));
            data.replace(next);
            // Payout may settle only part of what is owed. Example: nothing owed before, amount
            // 500, wallet room 300: 300 is paid with the earned message, 200 remains and the
            // queued notice reports it.
            long paid = payout(player);
            if (paid > 0L) NotificationsBridge.notify(player, "reward", paidMessage(paid, previousPending, title(actual)));
            // Re-read from data.ledger because payout has already replaced the stored ledger.
            long remaining = data.ledger.account(player.getUUID()).pending();
            if (amount > 0L && remaining > 0L) {
                NotificationsBridge.notify(player, "info", Component.translatable("message.brivono.queued",
                        RewardLedger.euros(remaining)));
            }
        }
    }

    /**
     * Uses the pending-paid message when a backlog existed before this reward,
     * otherwise names the advancement that was earned.
     */
    public static Component paidMessage(long paid, long previousPending, Component advancementTitle) {
        // Example: previousPending 200 and paid 700 gives the pending_paid message for 700,
        // without the title, because the payment covers more than this advancement.
        return previousPending > 0L
                ? Component.translatable("message.brivono.pending_paid", RewardLedger.euros(paid))
                : Component.translatable("message.brivono.earned", RewardLedger.euros(paid), advancementTitle);
    }

    /**
     * Collects the id of every advancement the player has completed and hands the list to
     * baseline. The ledger is stored only when baseline reports a change, and any backlog is then
     * paid.
     */
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        requireThread(player);
        List<String> completed = new ArrayList<>();
        for (AdvancementHolder holder : player.getServer().getAdvancements().getAllAdvancements()) {
            if (player.getAdvancements().getOrStartProgress(holder).isDone()) completed.add(holder.id().toString());
        }
        RewardData data = RewardData.get(player.getServer());
        RewardLedger next = data.ledger.copy();
        if (next.baseline(player.getUUID(), completed)) data.replace(next);
        long value = payout(player);
        if (value > 0L) NotificationsBridge.notify(player, "reward", Component.translatable("message.brivono.pending_paid", RewardLedger.euros(value)));
    }

    public static void tick(ServerTickEvent.Post event) {
        // Runs every 100 server ticks and pays only players who are still owed something, so a
        // backlog left by a full wallet or an unavailable bridge is retried.
        if (event.getServer().getTickCount() % 100 != 0) return;
        RewardData data = RewardData.get(event.getServer());
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            if (data.ledger.account(player.getUUID()).pending() > 0L) {
                long value = payout(player);
                if (value > 0L) NotificationsBridge.notify(player, "reward", Component.translatable("message.brivono.pending_paid", RewardLedger.euros(value)));
            }
        }
    }

    /**
     * Pays the smaller of what is owed and the wallet's remaining room. Example: room 150 and
     * pending 400 credits 150 and leaves 250 pending. The copy is marked paid before the wallet
     * credit, but it is stored only after credit returns, so a throwing credit leaves the stored
     * pending amount as it was.
     */
    public static long payout(ServerPlayer player) {
        requireThread(player);
        RewardData data = RewardData.get(player.getServer());
        long pending = data.ledger.account(player.getUUID()).pending();
        if (pending == 0L) return 0L;
        try {
            if (!ChroniclesBridge.available(player)) return 0L;
            // Never credit beyond the wallet's balance ceiling.
            long capacity = ChroniclesBridge.MAX_CENTS - ChroniclesBridge.balance(player);
            long value = Math.min(capacity, pending);
            if (value == 0L) return 0L;
            RewardLedger next = data.ledger.copy();
            next.paid(player.getUUID(), value);
            ChroniclesBridge.credit(player, value);
            data.replace(next);
            return value;
        } catch (RuntimeException | LinkageError ignored) {
            return 0L;
        }
    }

    /**
     * Registers /rewards for permission level 2. An empty input gives the default view: no search,
     * 8 rows, page 0. Non-player sources fail in getPlayerOrException.
     */
    public static void commands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("rewards").requires(source -> source.hasPermission(2))
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    RewardNetwork.send(player, snapshot(player, new JsonObject(), ""));
                    return 1;
                }));
    }

    public static void requireAdmin(ServerPlayer player) {
        requireThread(player);
        // The exception message is a translation key; action replaces any failure with
        // error.brivono.request.
        if (!player.hasPermissions(2)) throw new IllegalArgumentException("error.brivono.permission");
    }

    /**
     * save and reset need an id that parses as a ResourceLocation and names a known advancement.
     * Values are strings of at most 20 characters handed to RewardLedger.parse. defaults needs all
     * three kind values, and any other operation is rejected.
     */
    public static void configure(ServerPlayer player, String operation, JsonObject input) {
        requireAdmin(player);
        RewardData data = RewardData.get(player.getServer());
        RewardLedger next = data.ledger.copy();
        switch (operation) {
            case "save", "reset" -> {
                String id = string(input, "id", 512);
                if (player.getServer().getAdvancements().get(ResourceLocation.parse(id)) == null) {
                    throw new IllegalArgumentException("error.brivono.unknown");
                }
                if (operation.equals("reset")) next.reset(id);
                else next.configure(id, RewardLedger.parse(string(input, "value", 20)));
            }
            case "defaults" -> next.defaults(RewardLedger.parse(string(input, "task", 20)),
                    RewardLedger.parse(string(input, "goal", 20)), RewardLedger.parse(string(input, "challenge", 20)));
            default -> throw new IllegalArgumentException("error.brivono.request");
        }
        // Reached only when every parse and check has succeeded, so a request with one bad default
        // stores nothing.
        data.replace(next);
    }

    /** Executes a configuration action and sends one read-model update. */
    public static void action(ServerPlayer player, String operation, String json) {
        // Non-admins get a chat message and no snapshot.
        if (!player.hasPermissions(2)) {
            player.sendSystemMessage(Component.translatable("error.brivono.permission"));
            return;
        }
        JsonObject input = new JsonObject();
        String error = "";
        try {
            requireAdmin(player);
            // JSON that is not an object throws here and is caught. The list operation only
            // refreshes the view.
            input = JsonParser.parseString(json).getAsJsonObject();
            if (!operation.equals("list")) configure(player, operation, input);
        } catch (RuntimeException ignored) {
            // The snapshot below carries this translation key to the screen.
            error = "error.brivono.request";
        }
        // Snapshot itself throws on a bad search, size or page, which leads to the chat fallback.
        try {
            RewardNetwork.send(player, snapshot(player, input, error));
        } catch (RuntimeException ignored) {
            // Fall back to a chat message when the snapshot cannot be sent.
            player.sendSystemMessage(Component.translatable("error.brivono.request"));
        }
    }

    /**
     * Filters by case-insensitive substring match on the id or the displayed title, sorts by id,
     * then clamps the page to the last one that exists.
     */
    public static JsonObject snapshot(ServerPlayer player, JsonObject input, String error) {
        requireAdmin(player);
        String search = input.has("search") ? string(input, "search", 128) : "";
        int size = input.has("size") ? integer(input, "size", 1, 12) : 8;
        int page = input.has("page") ? integer(input, "page", 0, 100000) : 0;
        String needle = search.toLowerCase(Locale.ROOT);
        List<AdvancementHolder> holders = player.getServer().getAdvancements().getAllAdvancements().stream()
                .filter(holder -> holder.id().toString().toLowerCase(Locale.ROOT).contains(needle)
                        || title(holder).getString().toLowerCase(Locale.ROOT).contains(needle))
                .sorted(Comparator.comparing(holder -> holder.id().toString())).toList();
        RewardLedger ledger = RewardData.get(player.getServer()).ledger;
        JsonObject root = new JsonObject();
        // Example: 17 matches with size 8 gives a last page of 16/8 = 2, so a request for page 5
        // shows page 2. With no matches, (0 - 1)/8 is 0 in integer division, so page stays 0.
        page = Math.min(page, Math.max(0, (holders.size() - 1) / size));
        root.addProperty("search", search);
        root.addProperty("page", page);
        root.addProperty("size", size);
        root.addProperty("total", holders.size());
        root.addProperty("error", error);
        root.addProperty("chronicles", ChroniclesBridge.loaded());
        // Exposes the default amounts for the three payable kinds under task, goal and challenge;
        // BACKGROUND has no entry.
        for (RewardLedger.Kind kind : List.of(RewardLedger.Kind.TASK, RewardLedger.Kind.GOAL, RewardLedger.Kind.CHALLENGE)) {
            root.addProperty(kind.name().toLowerCase(Locale.ROOT), RewardLedger.euros(ledger.defaults().get(kind)));
        }
        JsonArray rows = new JsonArray();
        // Rows cover indexes page*size up to (page+1)*size, cut at the total.
        for (int i = page * size; i < Math.min(holders.size(), (page + 1) * size); i++) {
            AdvancementHolder holder = holders.get(i);
            JsonObject row = new JsonObject();
            row.addProperty("id", holder.id().toString());
            row.addProperty("kind", kind(holder).name());
            // Titles whose serialized form exceeds 4096 characters fall back to the advancement id.
            JsonElement label = ComponentSerialization.CODEC.encodeStart(JsonOps.INSTANCE, title(holder)).getOrThrow();
            row.add("title", label.toString().length() <= 4096 ? label : new JsonPrimitive(holder.id().toString()));
            row.addProperty("amount", RewardLedger.euros(ledger.amount(holder.id().toString(), kind(holder))));
            // Marks rows whose amount comes from a per-advancement value instead of the kind
            // default.
            row.addProperty("override", ledger.overrides().containsKey(holder.id().toString()));
            rows.add(row);
        }
        root.add("rows", rows);
        return root;
    }

    /**
     * Accepts only a JSON string of at most max characters; numbers, booleans, objects and missing
     * keys are rejected.
     */
    private static String string(JsonObject input, String key, int max) {
        JsonElement field = input.get(key);
        if (field == null || !field.isJsonPrimitive() || !field.getAsJsonPrimitive().isString()
                || field.getAsString().length() > max) {
            throw new IllegalArgumentException("error.brivono.request");
        }
        return field.getAsString();
    }

    private static int integer(JsonObject input, String key, int min, int max) {
        JsonElement field = input.get(key);
        if (field == null || !field.isJsonPrimitive() || !field.getAsJsonPrimitive().isNumber()) {
            throw new IllegalArgumentException("error.brivono.request");
        }
        // intValueExact throws ArithmeticException for fractions such as 2.5 or values outside int
        // range; it is a RuntimeException, so action reports it like any other bad request.
        int value = field.getAsBigDecimal().intValueExact();
        if (value < min || value > max) throw new IllegalArgumentException("error.brivono.request");
        return value;
    }

    private static void requireThread(ServerPlayer player) {
        // A player with no server is rejected as well, so later calls to getServer need no null
        // check.
        if (player.getServer() == null || !player.getServer().isSameThread()) {
            throw new IllegalStateException("Rewards require the server thread");
        }
    }
}
