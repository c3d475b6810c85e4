/*
 * Tells the client to open a screen for a given ActionType. The WORLDS lists travel with it as
 * WorldChoice entries. Decoding maps the ordinal back to an enum value, and handling queues work
 * that updates ClientHooks if needed and then calls ClientActions.run on the current screen.
 */
package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.client.ClientActions;
import fr.evbeno.core.client.ClientHooks;
import fr.evbeno.core.menu.ActionType;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Ouvre un écran côté client. Pour WORLDS, les listes de ressources/constructions
 * sont déjà résolues par le serveur.
 */
public class OpenScreenS2C implements CustomPacketPayload {

    public static final Type<OpenScreenS2C> TYPE =
            new Type<>(EvbenoCore.rl("open_screen"));

    public static final StreamCodec<FriendlyByteBuf, OpenScreenS2C> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> msg.encode(buf), OpenScreenS2C::new);

    public final ActionType action;
    public final List<WorldChoice> resources;
    public final List<WorldChoice> building;

    /**
     * Used for actions that need no world lists; both lists are sent empty, so they still take one
     * zero varint each on the wire.
     */
    public OpenScreenS2C(ActionType action) {
        this(action, List.of(), List.of());
    }

    public OpenScreenS2C(ActionType action, List<WorldChoice> resources, List<WorldChoice> building) {
        this.action = action;
        this.resources = resources;
        this.building = building;
    }

    public OpenScreenS2C(FriendlyByteBuf buf) {
        int ord = buf.readVarInt();
        ActionType[] all = ActionType.values();
        // An ordinal outside the enum falls back to NONE. For example, with 6 values, an ordinal
        // of 9 or -1 becomes NONE, which the handler then ignores.
        this.action = ord >= 0 && ord < all.length ? all[ord] : ActionType.NONE;
        this.resources = WorldChoice.readList(buf);
        this.building = WorldChoice.readList(buf);
    }

    public void encode(FriendlyByteBuf buf) {
        // The ordinal is sent instead of the name, so both sides must declare ActionType values in
        // the same order.
        buf.writeVarInt(action.ordinal());
        WorldChoice.writeList(buf, resources);
        WorldChoice.writeList(buf, building);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        switch (action) {
            // Only these four actions open anything; every other value, including NONE, is dropped
            // without any effect.
            case WORLDS, RANK_TIERS, LANGUAGE, HELP -> ctx.enqueueWork(() -> {
                // The lists are stored before ClientActions.run, so the worlds screen has them
                // once it opens.
                if (action == ActionType.WORLDS) ClientHooks.worlds(resources, building);
                ClientActions.run(Minecraft.getInstance().screen, action, "");
            });
            default -> {
            }
        }
    }
}
