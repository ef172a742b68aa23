// Stand-in for Minecraft's server-side player: UUID, permission level, chat, attachments and advancements.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentType;

public class ServerPlayer extends Player {
    /** The messages this player's chat has received. */
    public final List<Component> chat = new ArrayList<>();
    private final MinecraftServer server;
    private final UUID uuid;
    private final int permissionLevel;
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    public ServerPlayer(MinecraftServer server, UUID uuid, int permissionLevel) {
        this.server = server;
        this.uuid = uuid;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() { return server; }
    public UUID getUUID() { return uuid; }
    /**
     * The level is fixed when the player is made, while Minecraft reads it from the server's op
     * list on each call.
     */
    public boolean hasPermissions(int level) { return permissionLevel >= level; }
    /**
     * Adds the message to chat here, where Minecraft sends it to the client.
     */
    public void sendSystemMessage(Component message) { chat.add(message); }
    public PlayerAdvancements getAdvancements() { return advancements; }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, permissionLevel); }

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) { return (T) attachments.computeIfAbsent(type, key -> type.defaultValue().get()); }
    public <T> void setData(AttachmentType<T> type, T value) { attachments.put(type, value); }
}
