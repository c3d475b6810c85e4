package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.config.WorldsConfigFile;
import fr.evbeno.core.server.MondesWorlds;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Téléportation vers un monde tiré de la config. La liste est re-dérivée côté serveur :
 *  on ne se fie jamais à une commande envoyée par le client, seulement à un index. */
public class TravelC2S implements CustomPacketPayload {

    public static final Type<TravelC2S> TYPE =
            new Type<>(EvbenoCore.rl("travel"));

    public static final StreamCodec<FriendlyByteBuf, TravelC2S> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> msg.encode(buf), TravelC2S::new);

    /** L'index désigne-t-il une entrée de la liste des constructions (sinon des ressources) ? */
    public final boolean building;
    public final int index;

    public TravelC2S(boolean building, int index) {
        this.building = building;
        this.index = index;
    }

    /**
     * Only the list flag and an index cross the wire. The command itself never does.
     */
    public TravelC2S(FriendlyByteBuf buf) {
        this.building = buf.readBoolean();
        this.index = buf.readVarInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(building);
        buf.writeVarInt(index);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer sp)) return;
        // Stops when the player has no server attached.
        MinecraftServer server = sp.getServer();
        if (server == null) return;
        // Liste recalculée côté serveur ; un index hors bornes est ignoré.
        List<WorldsConfigFile.WorldEntry> list = MondesWorlds.entries(sp, building);
        // For example, with 3 entries only 0, 1 and 2 are accepted. -1 and 3 are ignored.
        if (index < 0 || index >= list.size()) return;
        WorldsConfigFile.WorldEntry e = list.get(index);
        // An entry with no command, or a blank one, does nothing.
        if (e.command == null || e.command.isBlank()) return;
        // Every "%player%" in the command is replaced with the player's name.
        String cmd = e.command.replace("%player%", sp.getGameProfile().getName());
        if (e.asServer) {
            // Exécutée par le serveur avec le niveau de permission 4 (l'entrée fait autorité, jamais le joueur)
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack().withSuppressedOutput().withPermission(4), cmd);
        } else {
            // Otherwise the command runs as the player, with the player's own permissions.
            server.getCommands().performPrefixedCommand(sp.createCommandSourceStack(), cmd);
        }
    }
}
