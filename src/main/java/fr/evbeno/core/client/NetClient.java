package fr.evbeno.core.client;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.network.CustomPacketPayload;
import fr.evbeno.core.network.IPayloadContext;
import fr.evbeno.core.network.Net;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.PacketDistributor;

/**
 * Cote client du transport : reception des paquets serveur->client et envoi
 * des paquets client->serveur.
 */
public final class NetClient {

    private NetClient() {}

    /**
     * Table id de paquet -> lecteur du corps {@link FriendlyByteBuf}, remplie a
     * l'enregistrement depuis {@link Net#clientBound()}.
     */
    private static final Map<ResourceLocation, Consumer<FriendlyByteBuf>> RECEIVERS = new HashMap<>();

    /**
     * Must run before packets arrive. Running it again replaces entries with the same id instead
     * of adding handlers.
     */
    public static void register() {
        for (Net.ClientBound<?> cb : Net.clientBound()) {
            wire(cb);
        }
        // Un id inconnu est ignore.
        Net.setClientReceiver(e -> {
            Consumer<FriendlyByteBuf> run = RECEIVERS.get(e.id());
            if (run != null) run.accept(e.data());
        });
    }

    /** Associe l'id du paquet a son decodage puis a son handler. */
    private static <T extends CustomPacketPayload> void wire(Net.ClientBound<T> cb) {
        // If two packet types share an id, the last one wired wins.
        RECEIVERS.put(cb.type().id(), buf -> {
            // Paquet illisible : journalise puis ignore.
            final T msg;
            try {
                // Decoding happens here, before the hop to the client thread. Only a
                // RuntimeException is caught, and a bad packet never reaches its handler.
                msg = cb.codec().decode(buf);
            } catch (RuntimeException badPacket) {
                EvbenoCore.LOGGER.warn("[EvbenoCore] Paquet {} illisible : {}",
                        cb.type().id(), badPacket.toString());
                return;
            }
            // The context is built inside the task, so it reflects client state when the task
            // runs, not when the packet arrived.
            Minecraft mc = Minecraft.m_91087_();
            // Le handler s'execute sur le thread client.
            mc.execute(() -> cb.handler().accept(
                    msg, new IPayloadContext(mc.f_91074_, mc)));
        });
    }

    /**
     * Emission typee client->serveur.
     */
    public static void send(CustomPacketPayload msg) {
        ClientPacketListener conn = Minecraft.m_91087_().m_91403_();
        // Pas de session : rien a envoyer.
        if (conn == null) return;
        // Canal absent cote serveur : ignore.
        if (!Net.CHANNEL.isRemotePresent(conn.m_104910_())) return;
        // The id travels with the body so the receiving side can pick the matching reader.
        Net.CHANNEL.send(PacketDistributor.SERVER.noArg(),
                new Net.Envelope(msg.type().id(), Net.write(msg)));
    }
}
