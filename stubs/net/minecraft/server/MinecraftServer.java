// Stand-in for Minecraft's server on a world folder: its thread, advancements, players, ticks, commands and saved data.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * tickServer posts only ServerTickEvent.Post, never Pre as NeoForge's server does, and ticks no
 * level. saveAll writes only the overworld's saved data. Commands are registered only when start
 * is called.
 */
public class MinecraftServer {
    private final Thread thread = Thread.currentThread();
    private final Path worldFolder;
    private final ServerLevel overworld;
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private int tickCount;

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        this.overworld = new ServerLevel(new DimensionDataStorage(worldFolder.resolve("data")));
    }

    public void start() { NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher())); }

    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void saveAll() { overworld.getDataStorage().save(); }
    public boolean isSameThread() { return Thread.currentThread() == thread; }
    public int getTickCount() { return tickCount; }
    public ServerLevel overworld() { return overworld; }
    public Path getWorldPath(LevelResource resource) { return worldFolder.resolve(resource.getId()); }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(null, 4); }
}
