// Stand-in for the game's LanguageManager: the selected language code, and on each resource reload the
// language files of every namespace (en_us, then the selected language over it) made the game's Language.
package net.minecraft.client.resources.language;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.locale.Language;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class LanguageManager {
    private final String currentCode;

    public LanguageManager(String currentCode) {
        this.currentCode = currentCode;
    }

    public String getSelected() {
        return currentCode;
    }

    /** Reads assets/<namespace>/lang/<code>.json of every pack for en_us then the selected code, and injects the table. */
    public void onResourceManagerReload(ResourceManager manager) {
        Map<String, String> table = new HashMap<>();
        for (String code : new LinkedHashSet<>(List.of("en_us", currentCode))) {
            for (List<Resource> stack : manager.listResourceStacks("lang", id -> id.getPath().equals("lang/" + code + ".json")).values()) {
                for (Resource file : stack) {
                    try (Reader in = file.openAsReader()) {
                        JsonParser.parseReader(in).getAsJsonObject().entrySet()
                                .forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
            }
        }
        Language.inject(Language.of(table));
    }
}
