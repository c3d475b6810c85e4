// Stand-in for FTB Quests' client config: the quest book's editing locale, saved as "ftbquests-client".
package dev.ftb.mods.ftbquests.client;

import dev.ftb.mods.ftblibrary.config.manager.ConfigManager;
import dev.ftb.mods.ftblibrary.snbt.config.SNBTConfig;
import dev.ftb.mods.ftblibrary.snbt.config.StringValue;

public final class FTBQuestsClientConfig {
    public static final SNBTConfig CONFIG = SNBTConfig.create("ftbquests-client");
    /** Locale the book shows quest text in; "" follows the game's language. */
    public static final StringValue EDITING_LOCALE = CONFIG.addString("editing_locale", "");

    static {
        ConfigManager.getInstance().registerClientConfig(CONFIG, "ftbquests-client");
    }

    private FTBQuestsClientConfig() {}
}
