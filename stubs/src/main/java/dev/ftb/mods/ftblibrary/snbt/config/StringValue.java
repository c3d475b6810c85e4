// Stand-in for FTB Library's StringValue: a string config entry.
package dev.ftb.mods.ftblibrary.snbt.config;

public class StringValue extends BaseValue<String> {
    public StringValue(String key, String defaultValue) {
        super(key, defaultValue);
    }

    @Override
    String write() {
        return "\"" + get().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    @Override
    void read(String text) {
        String t = text.trim();
        if (t.length() >= 2 && t.startsWith("\"") && t.endsWith("\"")) {
            t = t.substring(1, t.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
        }
        set(t);
    }
}
