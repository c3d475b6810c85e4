package fr.evbeno.core.network;

import fr.evbeno.core.config.WorldsConfigFile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/** Un monde prêt à choisir : ce qu'il faut à l'écran pour la tuile et le tooltip, sans la commande
 *  (qui ne voyage jamais vers le client — le serveur la retrouve tout seul à partir de l'index). */
public record WorldChoice(String label, String icon, List<String> tooltip) {

    /**
     * Nulls become defaults (empty label, grass block icon, empty tooltip), so writeList never
     * meets a null field.
     */
    public static WorldChoice of(WorldsConfigFile.WorldEntry e) {
        return new WorldChoice(e.label == null ? "" : e.label,
                e.icon == null || e.icon.isEmpty() ? "minecraft:grass_block" : e.icon,
                e.tooltip == null ? List.of() : e.tooltip);
    }

    /**
     * Layout: count, then per entry the label, icon, tooltip count and tooltips. readList must
     * read it in this exact order.
     */
    public static void writeList(FriendlyByteBuf buf, List<WorldChoice> list) {
        buf.writeVarInt(list.size());
        for (WorldChoice c : list) {
            buf.writeUtf(c.label);
            buf.writeUtf(c.icon);
            buf.writeVarInt(c.tooltip.size());
            // A null tooltip line is sent as an empty string.
            for (String s : c.tooltip) buf.writeUtf(s == null ? "" : s);
        }
    }

    public static List<WorldChoice> readList(FriendlyByteBuf buf) {
        int n = buf.readVarInt();
        List<WorldChoice> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            String label = buf.readUtf();
            String icon = buf.readUtf();
            int t = buf.readVarInt();
            List<String> tips = new ArrayList<>(t);
            for (int k = 0; k < t; k++) tips.add(buf.readUtf());
            list.add(new WorldChoice(label, icon, tips));
        }
        return list;
    }
}
