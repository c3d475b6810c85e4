package fr.evbeno.core.client.quest;

import dev.architectury.networking.NetworkManager;
import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.net.SubmitTaskMessage;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Pont vers les classes client FTB, isolées ici pour ne les charger qu'à l'usage.
 */
public final class QuestGuideFtb {

    private QuestGuideFtb() {}

    /** Dessine une icône FTB (dev.ftb Icon) à la taille voulue ; ignore tout autre objet. */
    public static void drawIcon(GuiGraphics g, Object icon, int x, int y, int size) {
        // Icons are typed Object in the records, so only this class refers to Icon. null, other
        // objects and empty icons draw nothing.
        if (icon instanceof Icon i && !i.isEmpty()) {
            i.draw(g, x, y, size, size);
        }
    }

    /** Ouvre le livre FTB in-game sur la quête. */
    public static void openBook(long questId) {
        ClientQuestFile.openBookToQuestObject(questId);
    }

    /** Coche une tâche sans ouvrir le livre : le serveur FTB la valide pour l'équipe. */
    public static void check(long taskId) {
        NetworkManager.sendToServer(new SubmitTaskMessage(taskId));
    }
}
