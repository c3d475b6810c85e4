/*
 * Carries the rules-screen text and its two flags to the client. encode writes the title, the body
 * line count with each line, both checkbox texts, the button label, then the accepted and
 * mandatory flags, and decode reads them back in the same order. Body and checkbox strings use an
 * explicit MAX_STRING_LENGTH limit on both sides, while the title and button label use the default
 * overloads.
 */
package fr.evbeno.core.menu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/** Contenu de l'écran de règlement envoyé au client. */
public class RulesContent {
    public String title = "&6&lBienvenue sur Re:Craft";
    public List<String> body = new ArrayList<>();
    public String checkbox1 = "J'ai pris connaissance du reglement et je m'engage a le respecter.";
    public String checkbox2 = "Je comprends que Re:Craft est un serveur experimental et j'accepte qu'il puisse etre instable.";
    public String acceptButton = "&aValider";
    public boolean alreadyAccepted = false;
    public boolean mandatory = true;

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(title);
        buf.writeVarInt(body.size());
        for (String s : body) {
            // Body and checkbox lines use the same limit on both write and read. The read limit
            // must be at least the write limit.
            buf.writeUtf(s, FriendlyByteBuf.MAX_STRING_LENGTH);
        }
        // Both checkbox texts use the same explicit limit as the body lines, matching the reads in
        // decode.
        buf.writeUtf(checkbox1, FriendlyByteBuf.MAX_STRING_LENGTH);
        buf.writeUtf(checkbox2, FriendlyByteBuf.MAX_STRING_LENGTH);
        buf.writeUtf(acceptButton);
        buf.writeBoolean(alreadyAccepted);
        buf.writeBoolean(mandatory);
    }

    public static RulesContent decode(FriendlyByteBuf buf) {
        RulesContent r = new RulesContent();
        r.title = buf.readUtf();
        int n = buf.readVarInt();
        // The list is presized to the line count that was just read, before the lines themselves
        // are read.
        r.body = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            r.body.add(buf.readUtf(FriendlyByteBuf.MAX_STRING_LENGTH));
        }
        r.checkbox1 = buf.readUtf(FriendlyByteBuf.MAX_STRING_LENGTH);
        r.checkbox2 = buf.readUtf(FriendlyByteBuf.MAX_STRING_LENGTH);
        // The button label is read with the default overload, matching the default writeUtf in
        // encode.
        r.acceptButton = buf.readUtf();
        r.alreadyAccepted = buf.readBoolean();
        r.mandatory = buf.readBoolean();
        return r;
    }
}
