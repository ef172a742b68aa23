/*
 * Tests the two bridges to other mods. The wallet bridge debits and credits the cronicasrp profile
 * balance, and refuses with an error key anything the wallet cannot do. The notifications bridge
 * sends through the notifications mod when it is loaded and otherwise writes to chat.
 */
package pt.brivono.compat;

import static org.junit.jupiter.api.Assertions.*;
import static pt.brivono.TestGame.*;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pt.cronicasrp.ModAttachments;
import pt.cronicasrp.network.ProfileNetwork;

class BridgesTest {
    @Test
    void walletBridgeChangesOnlyTheBalanceAndRefusesWhatTheWalletCannotDo(@TempDir Path world) {
        MinecraftServer server = server(world);
        ServerPlayer player = join(player(server, 0, UUID.randomUUID(), null));
        assertTrue(ChroniclesBridge.loaded());
        // The mod is loaded but the player has no profile yet, so the wallet is not available.
        assertFalse(ChroniclesBridge.available(player));
        wallet(player, 500L);
        assertTrue(ChroniclesBridge.available(player));
        // A debit rewrites only the balance: the name stays, and the client copy in ProfileNetwork
        // sees 300 too. A debit of 301 is more than the 300 left.
        ChroniclesBridge.debit(player, 200L);
        assertEquals(300L, ChroniclesBridge.balance(player));
        assertEquals("Ana", player.getData(ModAttachments.PROFILE.get()).name());
        assertEquals(300L, ProfileNetwork.CLIENTS.get(player.getUUID()).balance());
        assertEquals("error.brivono.insufficient_funds", assertThrows(IllegalStateException.class, () -> ChroniclesBridge.debit(player, 301L)).getMessage());

        // At five cents below the cap, a credit of ten would pass it. After the player leaves,
        // even a credit of five is refused and the balance is unchanged.
        wallet(player, ChroniclesBridge.MAX_CENTS - 5L);
        assertEquals("error.brivono.wallet_full", assertThrows(IllegalStateException.class, () -> ChroniclesBridge.credit(player, 10L)).getMessage());
        server.getPlayerList().remove(player);
        assertEquals("error.brivono.chronicles_unavailable", assertThrows(IllegalStateException.class, () -> ChroniclesBridge.credit(player, 5L)).getMessage());
        assertEquals(ChroniclesBridge.MAX_CENTS - 5L, balance(player));
        // Unloading cronicasrp makes the wallet unavailable even though the profile is still
        // there.
        ModList.get().unload("cronicasrp");
        assertFalse(ChroniclesBridge.available(player));
    }

    @Test
    void notificationsGoThroughTheNotificationsModOrFallBackToChat(@TempDir Path world) {
        ServerPlayer player = join(player(server(world), 0, UUID.randomUUID(), null));
        // Without the notifications mod, send returns false and notify falls back to a bare chat
        // line. With the mod loaded, the lines carry their kind in brackets.
        assertFalse(NotificationsBridge.send(player, "reward", Component.literal("hello")));
        NotificationsBridge.notify(player, "reward", Component.literal("hello"));
        ModList.get().load("realmnotifications");
        assertTrue(NotificationsBridge.send(player, "reward", Component.literal("hi")));
        NotificationsBridge.notify(player, "info", Component.literal("again"));
        assertEquals(List.of("hello", "[reward] hi", "[info] again"), chat(player));
    }
}
