// Stand-in for Minecraft's per-player advancement progress, which posts NeoForge's advancement events.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) { this.player = player; }

    public AdvancementProgress getOrStartProgress(AdvancementHolder holder) {
        return progress.computeIfAbsent(holder, key -> new AdvancementProgress(key.value().criteria()));
    }

    /** Grants a criterion; a new grant posts the progress event, and the earn event when it finishes the advancement. */
    public boolean award(AdvancementHolder holder, String criterion) {
        AdvancementProgress current = getOrStartProgress(holder);
        boolean wasDone = current.isDone();
        if (!current.grantProgress(criterion)) return false;
        NeoForge.EVENT_BUS.post(new AdvancementEvent.AdvancementProgressEvent(player, holder, current,
                AdvancementEvent.AdvancementProgressEvent.ProgressType.GRANT));
        if (!wasDone && current.isDone()) NeoForge.EVENT_BUS.post(new AdvancementEvent.AdvancementEarnEvent(player, holder));
        return true;
    }
}
