// Stand-in for NeoForge's payload context: the player it concerns and the work queue of its side.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();
    void enqueueWork(Runnable task);
}
