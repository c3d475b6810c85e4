package fr.evbeno.core.server;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.NpcsConfigFile;
import fr.evbeno.core.entity.NpcCrate;
import fr.evbeno.core.entity.NpcEntity;
import fr.evbeno.core.entity.EvbenoEntities;
import fr.evbeno.core.network.Net;
import fr.evbeno.core.network.ShowPageS2C;
import fr.evbeno.core.util.LegacyText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.entity.EntityTypeTest;

/**
 * Moteur des PNJ : garantit que chaque PNJ activé de la configuration existe une seule
 * fois dans le monde, à la bonne place, avec le bon skin et son bandeau.
 *
 * <p>Les doublons, les PNJ inconnus et les PNJ désactivés sont retirés ; un PNJ absent
 * n'est créé que si son chunk est chargé. Le bandeau (TextDisplay) est retiré si les
 * lignes sont vides.</p>
 *
 * <p>La passe complète tourne à la cadence {@code refreshSeconds}, et chaque bandeau
 * n'est réécrit que si son rendu a changé (cache).</p>
 */
public final class NpcService {

    /** Tag des bandeaux de PNJ (porte l'id, cf. {@link DisplayEntities#idOf}). */
    public static final String LABEL_TAG = "recraftcore_npclabel";
    /**
     * This prefix builds the id tag carried by each label.
     */
    private static final String LABEL_PREFIX = "rcnpc_";

    /** Dernier rendu NBT posé par PNJ — évite de réécrire un bandeau inchangé. */
    private static final Map<String, String> LAST_LABEL = new HashMap<>();

    /** Anti-spam de clics : joueur → tick du dernier clic honoré. */
    private static final Map<UUID, Integer> LAST_CLICK = new HashMap<>();

    /**
     * Starting at 0 makes the first tick run a pass.
     */
    private static int nextPassTick = 0;

    private NpcService() {
    }

    /** Appelé chaque tick serveur ; ne fait quelque chose qu'à la cadence configurée. */
    public static void tick(MinecraftServer server) {
        NpcsConfigFile cfg = ConfigManager.npcs();
        if (!cfg.enabled) return;
        int now = server.getTickCount();
        if (now < nextPassTick) return;
        // The interval is at least one second, at 20 ticks per second. A setting of 5 means one
        // pass every 100 ticks.
        nextPassTick = now + Math.max(1, cfg.refreshSeconds) * 20;
        pass(server);
    }

    /** Repasse immédiate : oublie les caches de rendu. */
    public static void refreshNow(MinecraftServer server) {
        LAST_LABEL.clear();
        // After the reset, the next tick also runs a pass.
        nextPassTick = 0;
        if (ConfigManager.npcs().enabled) pass(server);
        else removeAll(server);
    }

    /** Retire tous les PNJ evbeno et leurs bandeaux (toutes dimensions). */
    public static int removeAll(MinecraftServer server) {
        int removed = 0;
        for (ServerLevel level : server.getAllLevels()) {
            for (NpcEntity npc : npcs(level)) {
                npc.discard();
                removed++;
            }
            for (Display.TextDisplay label : DisplayEntities.ours(level, Display.TextDisplay.class, LABEL_TAG)) {
                label.discard();
                removed++;
            }
        }
        LAST_LABEL.clear();
        return removed;
    }

    /** Une passe de réconciliation sur tous les niveaux. */
    private static void pass(MinecraftServer server) {
        NpcsConfigFile cfg = ConfigManager.npcs();
        // Ids are compared in lowercase, so "Guide" and "guide" name the same NPC.
        Set<String> wanted = new HashSet<>();
        for (NpcsConfigFile.Npc npc : cfg.npcs) {
            if (npc.enabled && npc.id != null && !npc.id.isBlank()) {
                wanted.add(npc.id.toLowerCase(Locale.ROOT));
            }
        }

        // 1) Balayage des entités existantes : 1 seul PNJ par id demandé, le reste retiré.
        Map<String, NpcEntity> existing = new HashMap<>();
        Map<String, Display.TextDisplay> labels = new HashMap<>();
        for (ServerLevel level : server.getAllLevels()) {
            for (NpcEntity npc : npcs(level)) {
                String id = npc.configId().toLowerCase(Locale.ROOT);
                // The first NPC found for an id is kept, across every dimension. Later ones are
                // discarded.
                if (id.isBlank() || !wanted.contains(id) || existing.putIfAbsent(id, npc) != null) {
                    npc.discard();   // inconnu / désactivé / doublon
                }
            }
            for (Display.TextDisplay label : DisplayEntities.ours(level, Display.TextDisplay.class, LABEL_TAG)) {
                // A label whose id cannot be read gets null here and is discarded.
                String id = DisplayEntities.idOf(label, LABEL_PREFIX);
                if (id == null || !wanted.contains(id) || labels.putIfAbsent(id, label) != null) {
                    label.discard();
                }
            }
        }

        // 2) Réconciliation PNJ par PNJ (création / mise à jour).
        for (NpcsConfigFile.Npc cfgNpc : cfg.npcs) {
            if (!cfgNpc.enabled || cfgNpc.id == null || cfgNpc.id.isBlank()) continue;
            String id = cfgNpc.id.toLowerCase(Locale.ROOT);
            // With an unresolved dimension, no NPC or label is created or updated for this entry.
            ServerLevel level = level(server, cfgNpc.dimension);
            if (level == null) continue;   // dimension absente : rien à faire
            NpcEntity npc = existing.get(id);
            // PNJ absent et chunk déchargé : pas de création.
            if (npc == null && !level.isLoaded(BlockPos.containing(cfgNpc.x, cfgNpc.y, cfgNpc.z))) continue;
            npc = applyNpc(level, cfgNpc, id, npc);
            applyLabel(server, level, cfgNpc, id, labels.get(id));
        }
    }

    /** Aligne (ou crée) le PNJ sur sa définition. @return le PNJ, ou null si échec */
    private static NpcEntity applyNpc(ServerLevel level, NpcsConfigFile.Npc cfg, String id, NpcEntity npc) {
        // An NPC found in another dimension is replaced by a new one in the configured dimension.
        if (npc != null && npc.level() != level) {       // a changé de dimension
            npc.discard();
            npc = null;
        }
        if (npc == null) {
            npc = EvbenoEntities.NPC.get().create(level);
            if (npc == null) return null;
            npc.setConfigId(id);
            npc.moveTo(cfg.x, cfg.y, cfg.z, cfg.yaw, 0f);
            if (!level.addFreshEntity(npc)) return null;
        }
        // Every field is reapplied on each pass, so an NPC that was moved or renamed is put back
        // to its definition.
        npc.setConfigId(id);
        npc.setSkin(cfg.skin);
        npc.setSlim(cfg.slim);
        applyPlayerSkin(npc, cfg);
        npc.setModel(cfg.model);
        npc.setModelScale(cfg.modelScale);
        npc.setSpinning(cfg.spinning);
        npc.setLookAtPlayer(cfg.lookAtPlayer);
        npc.setPlateText(NpcCrate.isPlate(cfg.model) ? plateText(npc.level().getServer(), cfg) : null);
        npc.setCustomName(LegacyText.parse(cfg.name));
        // A blank name is set but never shown.
        npc.setCustomNameVisible(!cfg.name.isBlank());
        npc.moveTo(cfg.x, cfg.y, cfg.z, cfg.yaw, 0f);
        npc.setYBodyRot(cfg.yaw);
        npc.setYHeadRot(cfg.yaw);
        return npc;
    }

    /** Applique le skin d'un joueur (priorité sur le skin inline). */
    private static void applyPlayerSkin(NpcEntity npc, NpcsConfigFile.Npc cfg) {
        // A non-empty skinPlayer, after placeholders are resolved, takes priority over the inline
        // skin.
        String name = cfg.skinPlayer == null ? "" : Placeholders.apply(npc.level().getServer(), cfg.skinPlayer).trim();
        if (!name.isEmpty() && !name.startsWith("%")) {    // %...% = placeholder non résolu
            NpcSkins.Skin skin = NpcSkins.get(npc.level().getServer(), name);
            if (skin != null) npc.setSkinProperty(skin.value(), skin.signature());
            // Skin introuvable : rien n'est changé.
        } else {
            // Skin inline : valeur et signature ne sont appliquées qu'ensemble ;
            // s'il en manque une, la propriété de skin est vidée.
            String value = cfg.skinValue == null ? "" : cfg.skinValue.trim();
            String signature = cfg.skinSignature == null ? "" : cfg.skinSignature.trim();
            boolean complet = !value.isEmpty() && !signature.isEmpty();
            npc.setSkinProperty(complet ? value : "", complet ? signature : "");
        }
    }

    /** Les lignes d'un PNJ panneau, une par enfant, écrites sur sa plaque. */
    private static Component plateText(MinecraftServer server, NpcsConfigFile.Npc cfg) {
        MutableComponent text = Component.empty();
        if (cfg.lines != null) for (String line : cfg.lines) text.append(LegacyText.parse(Placeholders.apply(server, line)));
        return text;
    }

    /** Pose, met à jour ou retire le bandeau de texte au-dessus du PNJ. */
    private static void applyLabel(MinecraftServer server, ServerLevel level,
                                   NpcsConfigFile.Npc cfg, String id, Display.TextDisplay label) {
        // Clearing the cache entry means the label is written again if lines are added back later.
        // Un panneau porte ses lignes sur sa plaque : pas de bandeau.
        if (cfg.lines == null || cfg.lines.isEmpty() || NpcCrate.isPlate(cfg.model)) {
            if (label != null) label.discard();
            LAST_LABEL.remove(id);
            return;
        }
        MutableComponent text = Component.empty();
        for (int i = 0; i < cfg.lines.size(); i++) {
            if (i > 0) text.append(Component.literal("\n"));
            // Les placeholders se résolvent ICI (une fois par passe), pas par spectateur.
            text.append(LegacyText.parse(Placeholders.apply(server, cfg.lines.get(i))));
        }
        double y = cfg.y + cfg.linesOffsetY;
        CompoundTag tag = DisplayEntities.base(cfg.x, y, cfg.z, 0f,
                List.of(LABEL_TAG, DisplayEntities.idTag(LABEL_PREFIX, id)));
        DisplayEntities.text(tag, DisplayEntities.json(server, text),
                200, "center", false, false, "#40000000");
        DisplayEntities.common(tag, "center", 32d, 15, 1.0);
        // The serialized tag includes the resolved placeholder text, so a changed placeholder
        // value causes a rewrite.
        String signature = tag.toString();
        // Rendu inchangé : on ne touche pas à l'entité.
        if (label != null && signature.equals(LAST_LABEL.get(id))) return;
        // The cache is updated only on success, so a failed write is retried on the next pass.
        if (DisplayEntities.apply(level, EntityType.TEXT_DISPLAY, tag, label, cfg.x, y, cfg.z, 0f) != null) {
            LAST_LABEL.put(id, signature);
        }
    }

    // =========================================================================
    // Interaction
    // =========================================================================

    /**
     * Un joueur a cliqué un PNJ : dialogue puis action configurée, exécutés côté serveur.
     */
    public static void interact(ServerPlayer player, NpcEntity entity) {
        NpcsConfigFile.Npc cfg = ConfigManager.npcs().find(entity.configId());
        if (cfg == null) return;   // PNJ retiré de la config entre-temps

        int now = player.server.getTickCount();
        Integer last = LAST_CLICK.get(player.getUUID());
        // The cooldown is in seconds times 20 ticks, and zero or negative disables it. Because the
        // last click is stored per player, a 3 second cooldown (60 ticks) counts from that
        // player's last honored click on any NPC.
        if (last != null && (now - last) < Math.max(0, cfg.cooldownSeconds) * 20) return;
        // Only honored clicks are recorded, so clicks blocked by the cooldown do not extend the
        // wait.
        LAST_CLICK.put(player.getUUID(), now);

        // Le dialogue est toujours envoyé, quelle que soit l'action.
        for (String line : cfg.dialog) {
            player.sendSystemMessage(LegacyText.parse(Placeholders.apply(player, line)));
        }

        // The action is read without regard to case, and a null action counts as NONE.
        String action = cfg.action == null ? "NONE" : cfg.action.trim().toUpperCase(Locale.ROOT);
        String value = cfg.value == null ? "" : cfg.value.trim();
        MinecraftServer server = player.server;
        switch (action) {
            case "MENU" -> MenuService.openMenu(player);
            case "RULES" -> MenuService.openRules(player, true);
            case "PAGE" -> Net.toClient(player, new ShowPageS2C(PageService.build(value, player)));
            case "COMMAND" -> server.getCommands().performPrefixedCommand(
                    player.createCommandSourceStack(), value);
            // The command runs from the server source with permission level 4 and no output.
            // %player% becomes the clicking player's name.
            case "CONSOLE" -> server.getCommands().performPrefixedCommand(
                    server.createCommandSourceStack().withSuppressedOutput().withPermission(4),
                    value.replace("%player%", player.getGameProfile().getName()));
            case "URL" -> player.sendSystemMessage(
                    Component.literal("").append(LegacyText.parse("&b&n" + value)).withStyle(
                            Style.EMPTY.withClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, value))));
            case "DIALOG", "NONE" -> {
                // dialogue seul : déjà écrit au-dessus
            }
            default -> EvbenoCore.LOGGER.warn("[EvbenoCore] Action de PNJ inconnue : {}", action);
        }
        // This is counted for every honored click, including unknown actions.
        UsageStats.inc("npc." + entity.configId());
    }

    /** Tous les PNJ evbeno d'un niveau. */
    private static List<NpcEntity> npcs(ServerLevel level) {
        // Copie de la liste : l'appelant peut retirer des PNJ pendant le parcours.
        return new ArrayList<>(level.getEntities(EntityTypeTest.forClass(NpcEntity.class), e -> true));
    }

    /** Résout une dimension par son id texte, ou null si invalide/absente. */
    public static ServerLevel level(MinecraftServer server, String dimension) {
        // A null or unparsable dimension, or one with no loaded level, gives null.
        ResourceLocation id =
                ResourceLocation.tryParse(dimension == null ? "" : dimension.trim());
        return id == null ? null
                : server.getLevel(ResourceKey.create(
                Registries.DIMENSION, id));
    }
}
