/*
 * Sets up the game around the mod for the tests. A static block builds the mod once and posts the
 * payload registration. server() then resets the shared singletons that tests change and starts a
 * server over a given folder with five advancements. Tests create a player with player(),
 * optionally with a wallet, then join() it and grant() advancements, reading chat and balance back
 * as plain values.
 */
package pt.brivono;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import pt.cronicasrp.ModAttachments;
import pt.cronicasrp.domain.CharacterProfile;

/** Does the game's part for the tests: the mod is constructed once, as the game does, and each test gets a new server. */
public final class TestGame {
    /**
     * One id for each display type, plus two ids registered with no display.
     */
    public static final String TASK = "minecraft:story/mine_stone";
    public static final String GOAL = "minecraft:end/kill_dragon";
    public static final String CHALLENGE = "minecraft:nether/all_potions";
    public static final String RECIPE = "minecraft:recipes/misc/bread";
    public static final String HIDDEN = "example:hidden/secret";

    static {
        // Only brivono is loaded here; cronicasrp is loaded again for each server because some
        // tests unload it.
        ModList.get().load("brivono");
        IEventBus modBus = BusBuilder.builder().build();
        new BrivoNoMod(modBus);
        modBus.post(new RegisterPayloadHandlersEvent());
    }

    private TestGame() {}

    /**
     * Undoes what earlier tests may have left in JVM-wide state. It reloads cronicasrp, unloads
     * the notifications mod, closes any screen and restores the gui height of 337, which one list
     * test lowers to 289.
     */
    public static MinecraftServer server(Path world) {
        ModList.get().load("cronicasrp");
        ModList.get().unload("realmnotifications");
        Minecraft.getInstance().setScreen(null);
        Minecraft.getInstance().guiHeight = 337;
        MinecraftServer server = new MinecraftServer(world);
        add(server, TASK, "Stone Age", AdvancementType.TASK);
        add(server, GOAL, "Free the End", AdvancementType.GOAL);
        add(server, CHALLENGE, "A Furious Cocktail", AdvancementType.CHALLENGE);
        add(server, RECIPE, null, null);
        add(server, HIDDEN, null, null);
        server.start();
        return server;
    }

    /**
     * Public so tests can add more advancements before opening the screen; each has the single
     * criterion done.
     */
    public static void add(MinecraftServer server, String id, String title, AdvancementType type) {
        Optional<DisplayInfo> display = Optional.ofNullable(title).map(text -> new DisplayInfo(Component.literal(text), type));
        server.getAdvancements().add(new AdvancementHolder(ResourceLocation.parse(id), new Advancement(display, Set.of("done"))));
    }

    /** A player not yet joined, with a created wallet holding that balance, or none when it is null. */
    public static ServerPlayer player(MinecraftServer server, int permission, UUID id, Long wallet) {
        ServerPlayer player = new ServerPlayer(server, id, permission);
        // With no wallet the player has no profile at all, which the wallet bridge reports as
        // unavailable.
        if (wallet != null) wallet(player, wallet);
        return player;
    }

    /** Joins the player, connected as the client. */
    public static ServerPlayer join(ServerPlayer player) {
        // Connecting before placing lets packets sent during the join reach the client screen.
        PacketDistributor.connect(player);
        player.getServer().getPlayerList().placeNewPlayer(player);
        return player;
    }

    /**
     * Replaces the whole profile, always with the name Ana, so a test can check that the name
     * survives a balance change.
     */
    public static void wallet(ServerPlayer player, long balance) { player.setData(ModAttachments.PROFILE.get(), new CharacterProfile(true, "Ana", balance)); }

    public static long balance(ServerPlayer player) { return player.getData(ModAttachments.PROFILE.get()).balance(); }

    public static AdvancementHolder advancement(MinecraftServer server, String id) { return server.getAdvancements().get(ResourceLocation.parse(id)); }

    /**
     * Awarding the only criterion completes the advancement.
     */
    public static void grant(ServerPlayer player, String id) { player.getAdvancements().award(advancement(player.getServer(), id), "done"); }

    /**
     * Flattens chat to strings so tests can compare whole lists.
     */
    public static List<String> chat(ServerPlayer player) { return player.chat.stream().map(Component::getString).toList(); }
}
