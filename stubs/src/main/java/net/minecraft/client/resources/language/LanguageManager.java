// Stand-in for the game's LanguageManager: the selected language code.
package net.minecraft.client.resources.language;

public class LanguageManager {
    private final String currentCode;

    public LanguageManager(String currentCode) {
        this.currentCode = currentCode;
    }

    public String getSelected() {
        return currentCode;
    }
}
