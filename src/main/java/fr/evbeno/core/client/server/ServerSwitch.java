package fr.evbeno.core.client.server;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.client.ClientNav;
import fr.evbeno.core.network.ServersS2C;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

/**
 * CHANGER DE SERVEUR, côté client.
 *
 * Reçoit la liste autoritaire (cf. {@code ServersS2C}), garde la dernière reçue,
 * et se connecte avec le VRAI écran d'attente vanilla ({@link ConnectScreen}).
 */
public final class ServerSwitch {
    private ServerSwitch() {}

    /**
     * Starts empty, so known() never returns null before the first message.
     */
    private static List<ServersS2C.Entry> known = List.of();
    private static String current = "";

    public static List<ServersS2C.Entry> known() {
        return known;
    }

    public static String current() {
        return current;
    }

    /** Message reçu du serveur : soit menu, soit connexion directe demandée. */
    public static void accept(ServersS2C msg) {
        // List.copyOf takes a snapshot that later changes to the message list cannot reach. It
        // throws on null entries.
        known = List.copyOf(msg.servers);
        current = msg.currentId;

        // An empty connectTo means "show the menu". Anything else is a server id to join directly.
        if (msg.connectTo.isEmpty()) {
            ClientNav.open(new ServersScreen());
            return;
        }
        for (ServersS2C.Entry e : known) {
            // Ids are matched ignoring case. If nothing matches, neither a menu nor a connection
            // follows.
            if (e.id().equalsIgnoreCase(msg.connectTo)) {
                connect(e);
                return;
            }
        }
    }

    /**
     * Connexion au serveur choisi. Si l'adresse n'est pas exploitable, le joueur
     * est prévenu d'une phrase qui pointe la panne au lieu de le laisser sans rien.
     *
     * La validité du format de l'adresse est contrôlée ICI, avant
     * {@link ServerAddress#parseString}.
     */
    public static void connect(ServersS2C.Entry entry) {
        Minecraft mc = Minecraft.getInstance();

        String address = entry.address();
        if (address == null || address.isBlank()) {
            say(mc, "§cCe serveur n'a pas encore d'adresse.");
            return;
        }
        // parseString is only reached with an address that passed this check.
        if (!ServerAddress.isValidAddress(address)) {
            say(mc, "§cAdresse invalide pour ce serveur : §7" + address);
            EvbenoCore.LOGGER.warn("[EvbenoCore] Adresse de serveur invalide : {}", address);
            return;
        }

        // '&' colour codes in the display name become '§'. A missing or blank name falls back to
        // the id.
        String name = (entry.display() == null || entry.display().isBlank())
                ? entry.id() : entry.display().replace('&', '§');
        ServerData data = new ServerData(name, address, ServerData.Type.OTHER);

        // The current session is closed before the new connection starts.
        mc.disconnect(new JoinMultiplayerScreen(new TitleScreen()));
        // Écran de retour en cas d'annulation ou d'échec de la connexion.
        ConnectScreen.startConnecting(new JoinMultiplayerScreen(new TitleScreen()),
                mc, ServerAddress.parseString(address), data, false, null);
    }

    private static void say(Minecraft mc, String message) {
        if (mc.player != null) mc.player.displayClientMessage(Component.literal(message), false);
    }
}
