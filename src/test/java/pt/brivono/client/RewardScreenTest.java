/*
 * Drives the rewards screen through the client singleton after an operator runs /rewards, clicking
 * at fixed coordinates, typing, and reading back the texts drawn in one render. The tests cover
 * who may open the screen and paging, scrolling and searching the list. They also cover saving and
 * resetting an override, setting defaults, and showing refusals. Results are checked both on
 * screen and in the RewardData ledger.
 */
package pt.brivono.client;

import static org.junit.jupiter.api.Assertions.*;
import static pt.brivono.TestGame.*;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.advancements.AdvancementType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pt.brivono.data.RewardData;
import pt.brivono.service.RewardService;

/** Drives the screen as a player does, at 480 pixels wide: rows at x 20 from y 84, 24 apart; the amount box, save and reset at x 249. */
class RewardScreenTest {
    /**
     * Null until a command opens a screen; TestGame.server closes it for each test.
     */
    private static Screen screen() { return Minecraft.getInstance().screen; }
    private static void click(int x, int y) { screen().mouseClicked(x, y, 0); }
    private static void type(String keys) { for (char key : keys.toCharArray()) screen().charTyped(key, 0); }
    /**
     * Each press of key code 259 removes one character; four presses clear a shown amount such as
     * 2.00.
     */
    private static void erase(int count) { for (int i = 0; i < count; i++) screen().keyPressed(259, 0, 0); }

    /**
     * Joining with bars lets one assert match neighbouring labels in the order they were drawn.
     */
    private static String shown() {
        GuiGraphics graphics = new GuiGraphics(screen().width, screen().height);
        screen().render(graphics, 0, 0, 0f);
        return String.join("|", graphics.texts);
    }

    /**
     * Level 2 is enough to open the screen, and a zero wallet lets rewards be paid.
     */
    private static ServerPlayer openAsOperator(MinecraftServer server) throws CommandSyntaxException {
        ServerPlayer operator = join(player(server, 2, UUID.randomUUID(), 0L));
        server.getCommands().getDispatcher().execute("rewards", operator.createCommandSourceStack());
        return operator;
    }

    @Test
    void rewardsCommandOpensTheScreenForOperatorsOnly(@TempDir Path world) throws Exception {
        MinecraftServer server = server(world);
        var dispatcher = server.getCommands().getDispatcher();
        ServerPlayer player = join(player(server, 0, UUID.randomUUID(), null));
        // Both a level 0 player and the server's own source are refused, and no screen opens.
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("rewards", player.createCommandSourceStack()));
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("rewards", server.createCommandSourceStack()));
        assertNull(screen());
        openAsOperator(server);
        assertInstanceOf(RewardScreen.class, screen());
        // All five registered advancements are counted, the display-less ones included.
        assertTrue(shown().contains("Page 1 of 1 (5 advancements)"));
    }

    @Test
    void listTabPagesSearchesScrollsSelectsSavesAndResets(@TempDir Path world) throws Exception {
        MinecraftServer server = server(world);
        // Twelve extras bring the list to 17 advancements, spread over three pages at a gui height
        // of 289.
        for (int i = 0; i < 12; i++) add(server, "minecraft:story/extra_" + i, "Extra " + i, AdvancementType.TASK);
        Minecraft.getInstance().guiHeight = 289;
        openAsOperator(server);
        assertTrue(shown().contains("Page 1 of 3 (17 advancements)|Changes apply to rewards earned from now on."));
        // This click below the rows moves to page 2.
        click(60, 270);
        assertTrue(shown().contains("Page 2 of 3"));
        // mouseScrolled reports whether the scroll was handled: after a scroll down and one back
        // up, a further scroll up is not handled.
        assertTrue(screen().mouseScrolled(30, 100, 0, -1));
        assertTrue(screen().mouseScrolled(30, 100, 0, 1));
        assertFalse(screen().mouseScrolled(30, 100, 0, 1));

        // Focuses the search box above the rows. The lowercase query still finds the title Stone
        // Age, and the filtered count reads 1.
        click(30, 62);
        type("stone age");
        screen().keyPressed(257, 0, 0);
        assertTrue(shown().contains("Stone Age  2.00 €|←|→"));
        assertTrue(shown().contains("Page 1 of 1 (1 advancements)"));
        // Selects the first row, whose band runs from y 84 to 108.
        click(30, 90);
        assertTrue(shown().contains("Stone Age|minecraft:story/mine_stone|Reward (€)|Automatic amount"));
        // Clears 2.00 from the amount box and types 7,5. The comma is read as a decimal point, so
        // save stores 750 cents.
        click(260, 150);
        erase(4);
        type("7,5");
        click(260, 175);
        assertEquals(750L, RewardData.get(server).ledger.overrides().get(TASK));
        assertTrue(shown().contains("Custom amount"));
        assertTrue(shown().contains("Stone Age  7.50 €"));
        // Reset removes the override rather than storing zero, since an override of zero would
        // disable the reward.
        click(260, 200);
        assertTrue(RewardData.get(server).ledger.overrides().isEmpty());
        assertTrue(shown().contains("Automatic amount"));
    }

    /**
     * The defaults tab lists the task, goal and challenge fields. Changing the task field from
     * 2.00 to 3 and saving makes the next task grant pay 300 cents.
     */
    @Test
    void defaultsTabSetsTheDefaultsThatPayTheNextReward(@TempDir Path world) throws Exception {
        MinecraftServer server = server(world);
        ServerPlayer operator = openAsOperator(server);
        click(250, 40);
        click(30, 90);
        erase(4);
        type("3");
        click(30, 205);
        assertTrue(shown().contains("Task reward (€)|Goal reward (€)|Challenge reward (€)"));
        assertTrue(shown().contains("3.00|5.00|10.00|Save defaults"));
        grant(operator, TASK);
        assertEquals(300L, balance(operator));
    }

    @Test
    void refusalsShowTheRequestErrorKeepTheViewAndChangeNothing(@TempDir Path world) throws Exception {
        MinecraftServer server = server(world);
        ServerPlayer operator = openAsOperator(server);
        // Selects the fifth row, Stone Age, and appends x to 2.00, so save sends an amount the
        // server refuses. The details stay shown beside the error.
        click(30, 190);
        click(260, 150);
        type("x");
        click(260, 175);
        String error = "The request was refused: check the amount and try again.";
        assertTrue(shown().contains("Stone Age|minecraft:story/mine_stone"));
        assertTrue(shown().contains(error));
        // An unknown id and cut-off JSON, sent straight to the service, give the same error on the
        // open screen.
        for (String json : List.of("{\"id\":\"minecraft:story/none\",\"value\":\"1\"}", "{\"id\":\"" + TASK + "\",\"value\":")) {
            RewardService.action(operator, "save", json);
            assertTrue(shown().contains(error), json);
        }
        assertTrue(RewardData.get(server).ledger.overrides().isEmpty());

        Screen before = screen();
        // A level 0 player's request gets a chat refusal and leaves both the operator's screen and
        // the overrides untouched.
        ServerPlayer player = join(player(server, 0, UUID.randomUUID(), null));
        RewardService.action(player, "save", "{\"id\":\"" + TASK + "\",\"value\":\"1\"}");
        assertEquals(List.of("You do not have permission to manage rewards."), chat(player));
        assertSame(before, screen());
        assertTrue(RewardData.get(server).ledger.overrides().isEmpty());
    }
}
