package fr.evbeno.core.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

/** Raccourcis clavier EvbenoCore, tous dans la catégorie "key.categories.recraftcore" des réglages. */
public final class KeyBindings {

    /** M : menu principal (la commande /menu sert de repli). */
    public static final KeyMapping OPEN_MENU = new KeyMapping(
            "key.recraftcore.menu",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_M,
            "key.categories.recraftcore");

    /** Y : guide de quêtes. */
    public static final KeyMapping QUEST_GUIDE = new KeyMapping(
            "key.recraftcore.quests",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_Y,
            "key.categories.recraftcore");

    /** B : roue des emotes. */
    public static final KeyMapping EMOTE_WHEEL = new KeyMapping(
            "key.recraftcore.emotes",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_B,
            "key.categories.recraftcore");

    /** F7 : mode ajustement des cosmetiques portes (fleches, Pg Haut/Bas, +/-, Entree enregistre). */
    public static final KeyMapping SKIN_ADJUST = new KeyMapping(
            "key.recraftcore.skin_adjust",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_F7,
            "key.categories.recraftcore");

    private KeyBindings() {}

    /**
     * A mapping not registered in this event is absent from the controls screen and never fires.
     */
    public static void register(RegisterKeyMappingsEvent event) {
        // Both use IN_GAME, so they only act when no screen is open. Typing M or Y in a text field
        // does not trigger them.
        event.register(OPEN_MENU);
        event.register(QUEST_GUIDE);
        event.register(EMOTE_WHEEL);
        event.register(SKIN_ADJUST);
    }
}
