// Stand-in for NeoForge's advancement events: earned, and progress granted or revoked.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.world.entity.player.Player;

public abstract class AdvancementEvent extends PlayerEvent {
    private final AdvancementHolder advancement;

    protected AdvancementEvent(Player player, AdvancementHolder advancement) {
        super(player);
        this.advancement = advancement;
    }

    public AdvancementHolder getAdvancement() { return advancement; }

    public static class AdvancementEarnEvent extends AdvancementEvent {
        public AdvancementEarnEvent(Player player, AdvancementHolder advancement) { super(player, advancement); }
    }

    public static class AdvancementProgressEvent extends AdvancementEvent {
        public enum ProgressType { GRANT, REVOKE }

        private final AdvancementProgress progress;
        private final ProgressType progressType;

        /**
         * Takes no criterion name, so there is no getCriterionName as in NeoForge.
         */
        public AdvancementProgressEvent(Player player, AdvancementHolder advancement, AdvancementProgress progress, ProgressType progressType) {
            super(player, advancement);
            this.progress = progress;
            this.progressType = progressType;
        }

        public AdvancementProgress getAdvancementProgress() { return progress; }
        public ProgressType getProgressType() { return progressType; }
    }
}
