// Stand-in for the game's LanguageManager: the selected language code.
package net.minecraft.client.resources.language;

public class LanguageManager {
    public static final String DEFAULT_LANGUAGE_CODE = "en_us";

    private String currentCode;

    public LanguageManager(String currentCode) {
        this.currentCode = currentCode;
    }

    public String getSelected() {
        return currentCode;
    }

    public void setSelected(String code) {
        this.currentCode = code;
    }
}
