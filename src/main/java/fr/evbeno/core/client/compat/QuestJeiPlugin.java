package fr.evbeno.core.client.compat;

import fr.evbeno.core.EvbenoCore;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.ResourceLocation;

/**
 * Point d'entree JEI (decouverte par l'annotation @JeiPlugin). Transmet le runtime JEI a
 * {@link QuestJeiBridge}.
 */
@JeiPlugin
public class QuestJeiPlugin implements IModPlugin {

    @Override
    public ResourceLocation getPluginUid() {
        // JEI identifies the plugin by this id, so it must stay stable and distinct from other
        // plugins.
        return EvbenoCore.rl("jei_plugin");
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        QuestJeiBridge.setRuntime(jeiRuntime);
    }

    @Override
    public void onRuntimeUnavailable() {
        // Null makes ready() false and drops every answer cached against the old runtime.
        QuestJeiBridge.setRuntime(null);
    }
}
