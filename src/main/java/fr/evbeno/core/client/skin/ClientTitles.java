package fr.evbeno.core.client.skin;

import fr.evbeno.core.client.ClientNav;
import fr.evbeno.core.client.screen.TitlesScreen;
import fr.evbeno.core.network.TitlesS2C;

import java.util.List;

import net.minecraft.client.Minecraft;

/** Client cache of the player's titles catalog, and the entry point that OPENS the screen. */
public final class ClientTitles {

    private static List<TitlesS2C.Entry> entries = List.of();
    private static String worn = "";
    private static double price;

    private ClientTitles() {
    }

    /** Store the catalog, then refresh the open titles screen or open a new one. */
    public static void receive(TitlesS2C msg) {
        // The entries are copied so later changes to the message's list do not reach the cache.
        entries = List.copyOf(msg.entries);
        worn = msg.worn;
        price = msg.price;
        Minecraft mc = Minecraft.getInstance();
        // An open titles screen is refreshed in place rather than a second one being opened on
        // top.
        if (mc.screen instanceof TitlesScreen open) {
            open.refresh();
        } else {
            ClientNav.open(new TitlesScreen());
        }
    }

    public static List<TitlesS2C.Entry> entries() {
        return entries;
    }

    public static String worn() {
        return worn;
    }

    public static double price() {
        return price;
    }

    public static void clear() {
        entries = List.of();
        worn = "";
        price = 0;
    }
}
