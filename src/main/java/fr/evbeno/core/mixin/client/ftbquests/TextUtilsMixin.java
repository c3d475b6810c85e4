/*
 * Rewrites the raw text passed to the quest text parser of the FTB Quests mod through
 * QuestTextFrench before parsing begins; @Pseudo lets the mixin load even when that target class
 * is absent.
 */
package fr.evbeno.core.mixin.client.ftbquests;

import fr.evbeno.core.client.lang.QuestTextFrench;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Pseudo
@Mixin(targets = "dev.ftb.mods.ftbquests.util.TextUtils", remap = false)
public abstract class TextUtilsMixin {

    /**
     * At HEAD with argsOnly and ordinal 0, the returned value replaces the first String parameter,
     * so the method body only ever sees the translated text.
     */
    @ModifyVariable(method = "parseRawText", at = @At("HEAD"), argsOnly = true, ordinal = 0, remap = false)
    private static String recraftcore$frenchQuestText(String raw) {
        return QuestTextFrench.translate(raw);
    }
}
