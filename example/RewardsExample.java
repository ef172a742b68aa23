// The start: does the game's part with the stand-in game of stubs/, then drives the /rewards screen as a player.
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import pt.brivono.BrivoNoMod;
import pt.brivono.compat.ChroniclesBridge;
import pt.brivono.data.RewardData;
import pt.brivono.domain.RewardLedger;
import pt.cronicasrp.ModAttachments;
import pt.cronicasrp.domain.CharacterProfile;

public final class RewardsExample {
    /**
     * A fixed id, unlike the random ones the tests use, so the ledger read back after the restart
     * can be queried for the same account.
     */
    private static final UUID PLAYER = UUID.fromString("00000000-0000-0000-0000-000000000001");

    /**
     * Takes an optional world folder as its first argument. The folder is wiped and rebuilt on
     * every run, so the screenshots and the saved ledger always come from a fresh start.
     */
    public static void main(String[] args) throws Exception {
        Path world = Path.of(args.length > 0 ? args[0] : "target/example-world");
        // Deleting in reverse path order removes each file before the folder that holds it, since
        // Files.delete fails on a directory that is not empty.
        if (Files.exists(world)) try (Stream<Path> files = Files.walk(world)) {
            for (Path file : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(file);
        }
        Files.createDirectories(world);
        // Both mods are marked loaded before the mod is built. The payload event is posted only
        // after the constructor has subscribed to the bus, or the registrations would not run.
        ModList.get().load("brivono");
        ModList.get().load("cronicasrp");
        IEventBus modBus = BusBuilder.builder().build();
        new BrivoNoMod(modBus);
        modBus.post(new RegisterPayloadHandlersEvent());

        MinecraftServer server = server(world);
        ServerPlayer player = new ServerPlayer(server, PLAYER, 4);
        // The profile is attached before joining, so the wallet exists with a zero balance and
        // rewards are paid at once instead of queued.
        player.setData(ModAttachments.PROFILE.get(), new CharacterProfile(true, "Ana", 0L));
        // Connecting before placing the player, as TestGame.join does, lets packets sent during
        // the join reach the client side.
        PacketDistributor.connect(player);
        server.getPlayerList().placeNewPlayer(player);
        // Each advancement has the single criterion done, so awarding it completes it. The
        // challenge is left unearned, and the last two have no display, so they pay nothing
        // without an override.
        for (String id : new String[] {"minecraft:story/mine_stone", "minecraft:end/kill_dragon", "minecraft:recipes/misc/bread", "example:hidden/secret"})
            player.getAdvancements().award(server.getAdvancements().get(ResourceLocation.parse(id)), "done");
        // Runs one hundred ticks, the interval after which RewardServiceTest sees queued rewards
        // paid.
        for (int tick = 0; tick < 100; tick++) server.tickServer();

        // Permission level 4 passes the operator requirement of /rewards, which opens the reward
        // screen on the client singleton used below.
        server.getCommands().getDispatcher().execute("rewards", player.createCommandSourceStack());
        show(world.resolve("rewards-list.png"));
        Minecraft client = Minecraft.getInstance();
        // Rows start at y 84 and are 24 apart, so y 190 falls in the fifth row; with the same five
        // advancements, RewardScreenTest finds Stone Age there.
        client.screen.mouseClicked(30, 84 + 4 * 24 + 10, 0);
        // Focuses the amount box, erases the four characters of the shown 2.00 and types 3,5,
        // which the comma-decimal parser reads as 350 cents. The click at y 180 then saves it as
        // an override.
        client.screen.mouseClicked(260, 150, 0);
        for (int i = 0; i < 4; i++) client.screen.keyPressed(259, 0, 0);
        for (char typed : "3,5".toCharArray()) client.screen.charTyped(typed, 0);
        client.screen.mouseClicked(260, 180, 0);
        show(world.resolve("rewards-saved.png"));
        // Switches to the defaults tab before the third capture.
        client.screen.mouseClicked(300, 40, 0);
        show(world.resolve("rewards-defaults.png"));

        System.out.println("Chat:");
        player.chat.forEach(line -> System.out.println("  " + line.getString()));
        // Stone Age at the 2.00 default and Free the End at 5.00 make 7.00 € in all. The override
        // saved afterwards does not change rewards already paid.
        System.out.println("Wallet balance: " + RewardLedger.euros(ChroniclesBridge.balance(player)) + " €");
        // Writes the ledger to data/realm_rewards.dat in the world folder.
        server.saveAll();

        // A second server built on the same folder acts as a restart: RewardData reads the saved
        // file rather than the first server's memory.
        RewardLedger kept = RewardData.get(server(world)).ledger;
        System.out.println("After a restart: overrides " + kept.overrides() + ", completed by the player "
                + kept.account(PLAYER).completed().size() + ", pending " + RewardLedger.euros(kept.account(PLAYER).pending()) + " €");
    }

    /**
     * Registers the same five advancements as TestGame before start. It is called twice so that
     * the restarted server has them too.
     */
    private static MinecraftServer server(Path world) {
        MinecraftServer server = new MinecraftServer(world);
        add(server, "minecraft:story/mine_stone", "Stone Age", AdvancementType.TASK);
        add(server, "minecraft:end/kill_dragon", "Free the End", AdvancementType.GOAL);
        add(server, "minecraft:nether/all_potions", "A Furious Cocktail", AdvancementType.CHALLENGE);
        add(server, "minecraft:recipes/misc/bread", null, null);
        add(server, "example:hidden/secret", null, null);
        server.start();
        return server;
    }

    private static void add(MinecraftServer server, String id, String title, AdvancementType type) {
        // A null title leaves the display empty, and the type is then unused.
        Optional<DisplayInfo> display = Optional.ofNullable(title).map(text -> new DisplayInfo(Component.literal(text), type));
        server.getAdvancements().add(new AdvancementHolder(ResourceLocation.parse(id), new Advancement(display, Set.of("done"))));
    }

    /**
     * Needs the screen opened by /rewards. Prints the texts in the order they were drawn, joined
     * by bars, and writes the PNG.
     */
    private static void show(Path png) throws IOException {
        Minecraft client = Minecraft.getInstance();
        GuiGraphics graphics = new GuiGraphics(client.guiWidth, client.guiHeight);
        client.screen.render(graphics, 0, 0, 0f);
        System.out.println("Screen (" + png + "):\n  " + String.join(" | ", graphics.texts));
        graphics.writePng(png);
    }
}
