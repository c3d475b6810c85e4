package fr.evbeno.core.server;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

/**
 * «validation du vol» — le serveur est l'autorité du vol ACCORDÉ.
 *
 * L'autorisation vit dans un tag posé côté serveur par /fly, avec le mode
 * et la dimension du moment. Créatif/Spectateur volent nativement et ne
 * sont jamais coupés. Les autres modes perdent le vol au changement de
 * mode, à la déconnexion, au changement de dimension et quand le grade
 * ne le permet plus.
 */
public final class FlyService {

    /**
     * The grant lives on the player as this tag and can outlast a session, which is why onJoin
     * strips it.
     */
    public static final String TAG = "recraftcore.fly";

    /** Mode et dimension au moment de l'accord : tout changement de la paire
     *  révoque le vol (vérifié au tick). */
    private record Grant(GameType mode, ResourceKey<Level> dimension) {
    }

    private static final Map<UUID, Grant> GRANTS = new HashMap<>();

    private FlyService() {
    }

    public static boolean flying(ServerPlayer player) {
        // True means a grant is present, not that the player is currently in the air.
        return player.getTags().contains(TAG);
    }

    /** Bascule et renvoie l'état final (vrai = vol accordé). */
    public static boolean toggle(ServerPlayer player) {
        if (flying(player)) {
            stop(player);
            return false;
        }
        player.addTag(TAG);
        // Records mode and dimension at grant time; tick revokes on any change of either.
        GRANTS.put(player.getUUID(), new Grant(player.gameMode.getGameModeForPlayer(), player.level().dimension()));
        player.getAbilities().mayfly = true;
        player.onUpdateAbilities();
        return true;
    }

    /** Créatif/Spectateur volent nativement. */
    public static boolean modeFlies(ServerPlayer player) {
        GameType mode = player.gameMode.getGameModeForPlayer();
        return mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
    }

    public static void stop(ServerPlayer player) {
        GRANTS.remove(player.getUUID());
        if (!player.removeTag(TAG)) {
            return;
        }
        // Créatif/Spectateur gardent leur vol natif.
        if (modeFlies(player)) {
            return;
        }
        // Read before the flags are cleared below, otherwise it would always be false.
        boolean airborne = player.getAbilities().flying || !player.onGround();
        player.getAbilities().flying = false;
        player.getAbilities().mayfly = false;
        player.onUpdateAbilities();
        if (airborne) {
            // Coupé en l'air : 8 s de chute lente pour atterrir sans dégâts.
            player.addEffect(new MobEffectInstance(
                    MobEffects.SLOW_FALLING, 160, 0, false, false));
        }
    }

    /** À la connexion : un tag resté d'une session précédente n'a plus
     *  d'accord, le vol est coupé. */
    public static void onJoin(ServerPlayer player) {
        if (flying(player)) {
            stop(player);
        }
    }

    /** À la déconnexion : plus de tag ni de droit résiduel. */
    public static void onLeave(ServerPlayer player) {
        if (flying(player)) {
            stop(player);
        }
        // Also drops a grant whose tag is already gone.
        GRANTS.remove(player.getUUID());
    }

    /** À chaque frontière de dimension : le vol ne traverse pas. */
    public static void onChangeDimension(ServerPlayer player) {
        if (!flying(player)) {
            return;
        }
        stop(player);
        TeleportService.send(player, "\u00a77Vol coupe en changeant de dimension.");
    }

    /** Balayage des joueurs taggés : accord, mode, dimension et grade. */
    public static void tick(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!flying(player)) {
                continue;
            }
            Grant grant = GRANTS.get(player.getUUID());
            // The grant holds only while the mode is unchanged and mayfly is still set.
            // Otherwise it falls through to the revoke path.
            if (grant != null && grant.mode() == player.gameMode.getGameModeForPlayer() && player.getAbilities().mayfly) {
                // Changement de dimension : le vol ne traverse pas.
                if (grant.dimension() != player.level().dimension()) {
                    onChangeDimension(player);
                    continue;
                }
                // Une révocation de grade coupe le vol dans l'instant, même en vol.
                if (!Perms.has(player, "evbeno.cmd.fly")) {
                    stop(player);
                    TeleportService.send(player, "\u00a77Vol coupe, ton grade ne le permet plus.");
                }
                continue;
            }
            // Accord perdu ou mode changé : Créatif/Spectateur gardent leur vol natif.
            if (modeFlies(player)) {
                GRANTS.remove(player.getUUID());
                player.removeTag(TAG);
                continue;
            }
            stop(player);
        }
    }
}
