/*
 * Delivers a message to a player through a notifications mod found by reflection, falling back to
 * a plain system chat message. Both methods do nothing off the server thread or with a null
 * message.
 */
package pt.brivono.compat;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class NotificationsBridge {
    private NotificationsBridge() {}

    /**
     * True only when the API class is found, its VERSION is 1 and its send returns TRUE; a missing
     * class, field or method, or an exception in the call, yields false.
     */
    public static boolean send(ServerPlayer player, String category, Component message) {
        if (player == null || player.getServer() == null || !player.getServer().isSameThread() || message == null) return false;
        try {
            Class<?> api = Class.forName("pt.realmnotifications.api.NotificationsApi");
            if (api.getField("VERSION").getInt(null) != 1) return false;
            return Boolean.TRUE.equals(api.getMethod("send", ServerPlayer.class, String.class, Component.class)
                    .invoke(null, player, category, message));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError unavailable) {
            return false;
        }
    }

    public static void notify(ServerPlayer player, String category, Component message) {
        if (player == null || player.getServer() == null || !player.getServer().isSameThread() || message == null) return;
        // Falls back to chat when the notifications route reports false; exceptions from the
        // fallback are discarded.
        if (!send(player, category, message)) {
            try {
                if (player != null && message != null) player.sendSystemMessage(message);
            } catch (RuntimeException | LinkageError ignored) {
            }
        }
    }
}
