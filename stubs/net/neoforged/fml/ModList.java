// Stand-in for FML's list of loaded mods, which the host fills.
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new LinkedHashSet<>();

    private ModList() {}

    public static ModList get() { return INSTANCE; }
    public boolean isLoaded(String modId) { return loaded.contains(modId); }
    public List<String> ids() { return List.copyOf(loaded); }
    /**
     * FML has no load or unload, and its mods are fixed at startup.
     */
    public void load(String modId) { loaded.add(modId); }
    public void unload(String modId) { loaded.remove(modId); }
}
