// Stand-in for FTB Library's SNBTConfig: a named group of values saved as `key: value` lines in braces.
package dev.ftb.mods.ftblibrary.snbt.config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class SNBTConfig {
    public final String name;
    private final List<BaseValue<?>> values = new ArrayList<>();

    private SNBTConfig(String name) {
        this.name = name;
    }

    public static SNBTConfig create(String name) {
        return new SNBTConfig(name);
    }

    public StringValue addString(String key, String defaultValue) {
        StringValue v = new StringValue(key, defaultValue);
        values.add(v);
        return v;
    }

    public void save(Path file) throws IOException {
        StringBuilder sb = new StringBuilder("{\n");
        for (BaseValue<?> v : values) sb.append('\t').append(v.key).append(": ").append(v.write()).append('\n');
        sb.append("}\n");
        Files.createDirectories(file.toAbsolutePath().getParent());
        Files.writeString(file, sb.toString(), StandardCharsets.UTF_8);
    }

    /** Reads back the values found in the file; values missing from it (or a missing file) get their default. */
    public void load(Path file) throws IOException {
        for (BaseValue<?> v : values) v.reset();
        if (!Files.exists(file)) return;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            int colon = line.indexOf(':');
            if (colon < 0) continue;
            String key = line.substring(0, colon).trim();
            for (BaseValue<?> v : values) {
                if (v.key.equals(key)) v.read(line.substring(colon + 1));
            }
        }
    }
}
