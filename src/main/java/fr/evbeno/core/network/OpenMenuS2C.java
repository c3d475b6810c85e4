/*
 * Describes a menu for the client: its title, grid columns, buttons and an accent value. Once
 * decoded, it is handed to ClientHooks.openMenu. Fields travel in a fixed order: title, columns,
 * the button count, each button through MenuButton's own codec, then accent.
 */
package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.client.ClientHooks;
import fr.evbeno.core.menu.MenuButton;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Le serveur envoie au client la description visuelle du menu à ouvrir. */
public class OpenMenuS2C implements CustomPacketPayload {

    public static final Type<OpenMenuS2C> TYPE = new Type<>(EvbenoCore.rl("open_menu"));
    public static final StreamCodec<FriendlyByteBuf, OpenMenuS2C> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> new OpenMenuS2C(buf)
    );

    public final String title;
    public final int columns;
    public final List<MenuButton> buttons;
    public final int accent;

    /**
     * The button list is stored as passed, with no copy made here.
     */
    public OpenMenuS2C(String title, int columns, List<MenuButton> buttons, int accent) {
        this.title = title;
        this.columns = columns;
        this.buttons = buttons;
        this.accent = accent;
    }

    public OpenMenuS2C(FriendlyByteBuf buf) {
        this.title = buf.readUtf();
        this.columns = buf.readVarInt();
        // The varint count tells the decoder how many MenuButton.decode calls follow. For example,
        // three buttons are sent as a varint 3 followed by three encoded buttons.
        int n = buf.readVarInt();
        this.buttons = new ArrayList<>(n);
        for (int i = 0; i < n; i++) buttons.add(MenuButton.decode(buf));
        // accent is written as a fixed 4-byte int rather than a varint, so negative values cost no
        // more than positive ones, and encode must use writeInt to match.
        this.accent = buf.readInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(title);
        buf.writeVarInt(columns);
        buf.writeVarInt(buttons.size());
        for (MenuButton b : buttons) b.encode(buf);
        buf.writeInt(accent);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(final IPayloadContext ctx) {
        // Opening the screen is deferred with enqueueWork so that it runs on the main client
        // thread rather than the network thread.
        ctx.enqueueWork(() -> ClientHooks.openMenu(this));
    }
}
