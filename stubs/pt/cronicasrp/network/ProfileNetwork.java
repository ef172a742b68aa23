// Stand-in for the wallet mod's network: hands a player's current profile to that player's client.
package pt.cronicasrp.network;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import pt.cronicasrp.ModAttachments;
import pt.cronicasrp.domain.CharacterProfile;

public final class ProfileNetwork {
    /** The profile each player's client last received. */
    public static final Map<UUID, CharacterProfile> CLIENTS = new HashMap<>();

    private ProfileNetwork() {}

    public static void send(ServerPlayer player, int kind, String payload) {
        if (!player.getServer().getPlayerList().getPlayers().contains(player)) throw new IllegalStateException("Player is not connected");
        CLIENTS.put(player.getUUID(), player.getData(ModAttachments.PROFILE.get()));
    }
}
