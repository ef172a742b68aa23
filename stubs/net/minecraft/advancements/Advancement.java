// Stand-in for Minecraft's advancement: optional display and the criteria that finish it.
package net.minecraft.advancements;

import java.util.Optional;
import java.util.Set;

public record Advancement(Optional<DisplayInfo> display, Set<String> criteria) {}
