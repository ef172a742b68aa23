// Stand-in for the notifications mod's API: shows a message to the player under its category.
package pt.realmnotifications.api;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

public final class NotificationsApi {
    public static final int VERSION = 1;

    private NotificationsApi() {}

    /** Fails, as the absent mod's missing class would, unless the host loaded the notifications mod. */
    public static boolean send(ServerPlayer player, String category, Component message) {
        if (!ModList.get().isLoaded("realmnotifications")) throw new IllegalStateException("The notifications mod is not loaded");
        player.sendSystemMessage(Component.literal("[" + category + "] ").append(message));
        return true;
    }
}
