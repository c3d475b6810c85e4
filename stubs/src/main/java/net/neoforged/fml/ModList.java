// Stand-in for the loader's ModList: which mod ids are loaded; the host sets the set, recraftcore is always in it.
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ModList {

    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = new LinkedHashSet<>();

    private ModList() {
        loaded.add("recraftcore");
        loaded.add("minecraft");
        loaded.add("neoforge");
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        synchronized (loaded) {
            return loaded.contains(modId);
        }
    }

    /** Host: marks one more mod id as loaded. */
    public void addLoaded(String modId) {
        synchronized (loaded) {
            loaded.add(modId);
        }
    }
}
