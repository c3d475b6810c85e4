package fr.evbeno.core.tutorial;

import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.TutorialConfigFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Construit la salle du tutoriel dans la cellule d'origine, ecrit la geometrie
 * et les etapes dans la configuration, et permet d'inspecter une cellule.
 */
public final class CellScaffold {

    public static final int SIZE = 48;

    private static final int HAUTEUR = 6;
    private static final int PORTE = 3;
    /** Axe du couloir, repris par toute la geometrie des etapes. */
    private static final int AXE = 24;
    /** Quatre cloisons, dans l'ordre du parcours. */
    private static final int[] CLOISONS = {12, 26, 34, 42};

    private static final BlockState SOL = Blocks.SMOOTH_STONE.defaultBlockState();
    private static final BlockState CHEMIN = Blocks.POLISHED_ANDESITE.defaultBlockState();
    private static final BlockState MUR = Blocks.STONE_BRICKS.defaultBlockState();
    private static final BlockState ARENE = Blocks.GRASS_BLOCK.defaultBlockState();
    private static final BlockState LUMIERE = Blocks.SEA_LANTERN.defaultBlockState();
    private static final BlockState ATELIER = Blocks.YELLOW_CONCRETE.defaultBlockState();
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();

    /** Coffre de la salle batiment : sur l'axe, y 1. */
    private static final int COFFRE_Z = 30;
    /** Coffre de l'atelier. */
    private static final int COFFRE_ATELIER_X = 16;
    private static final int COFFRE_ATELIER_Z = 38;
    private static final int ROUE_TAPIS_X = 16;
    private static final int ROUE_TAPIS_Y = 1;
    private static final int ROUE_TAPIS_Z = 35;

    private static final int ROUE_A_X = 16;
    private static final int ROUE_B_X = 18;
    private static final int ROUE_Y = 3;
    private static final int ROUE_Z = 35;

    private static final int DEPLOYEUR_A_X = 16;
    private static final int DEPLOYEUR_B_X = 18;
    private static final int DEPLOYEUR_Y = 3;
    private static final int DEPLOYEUR_Z = 36;

    private static final int TAPIS_X = 16;
    private static final int TAPIS_Y = 1;
    private static final int TAPIS_Z = 36;

    /** Rangees ou apparaissent les Pokemon sauvages de chaque arene. */
    private static final int ARENE_COMBAT_Z = 20;
    private static final int ARENE_CAPTURE_Z = 18;

    private static final String ETIQUETTE = "evbeno_tuto";
    /**
     * Matches tagged wild Pokemon within 30 blocks of where the command runs. The callers run it
     * at the player or at the spawn point.
     */
    private static final String SAUVAGE = "@e[type=cobblemon:pokemon,tag=" + ETIQUETTE + ",distance=..30]";
    /** Fait briller les Pokemon sauvages du tutoriel, a travers les blocs. */
    private static final String HALO =
        "execute at %player% run effect give " + SAUVAGE + " minecraft:glowing infinite 0 true";

    /** Retire les Pokemon sauvages du tutoriel autour du joueur. */
    private static final String RETIRER =
        "execute at %player% run kill " + SAUVAGE;

    /** Donne 5 Great Balls si le joueur n'en a aucune. */
    private static final String BALLES =
        "execute unless items entity %player% hotbar.* cobblemon:great_ball "
            + "unless items entity %player% inventory.* cobblemon:great_ball "
            + "run give %player% cobblemon:great_ball 5";

    /**
     * Fait apparaitre le Pokemon de la salle sur l'axe, a la rangee donnee, puis
     * l'etiquette et le fait briller : les declencheurs travaillent sur cette cible.
     */
    private static List<String> apparition(int z, String properties) {
        // Relative to the cell origin set by dans(): for z = 20 the spawn point is origin + (24,
        // 1, 20).
        String la = "positioned ~" + AXE + " ~1 ~" + z + " ";
        return List.of(
            dans() + la + "run spawnpokemon " + properties,
            dans() + la + "run tag @e[type=cobblemon:pokemon,distance=..3,limit=1,sort=nearest] add " + ETIQUETTE,
            HALO
        );
    }

    // Comme apparition, mais ne refait apparaitre le Pokemon que s'il n'y en a plus.
    private static List<String> rappel(int z, String properties) {
        String la = "positioned ~" + AXE + " ~1 ~" + z + " ";
        return List.of(
            dans() + la + "unless entity " + SAUVAGE + " run spawnpokemon " + properties,
            dans() + la + "unless entity " + SAUVAGE + " run tag @e[type=cobblemon:pokemon,distance=..3,limit=1,sort=nearest] add " + ETIQUETTE,
            HALO
        );
    }

    /** Volume de l'atelier. */
    private static final TutorialConfigFile.Box ATELIER_BOITE =
        new TutorialConfigFile.Box(14, 1, 35, 34, 6, 41);

    private static final String ETIQUETTE_LABEL = ETIQUETTE + "_label";

    /** Efface les etiquettes flottantes dans un rayon de 64 blocs autour du joueur. */
    private static final String EFFACER_ETIQUETTES =
        "execute at %player% run kill @e[type=minecraft:text_display,tag=" + ETIQUETTE_LABEL + ",distance=..64]";

    /** Ce qui leve le temoin de la cible prevue : elle seule fait avancer. */
    private static final String TEMOIN = " run tag %player% add evbeno_cond";

    /** Court carillon au demarrage de chaque etape. */
    private static final String CARILLON =
        "execute at %player% run playsound minecraft:block.note_block.bell master %player% ~ ~ ~ 0.7 1.4";

    private CellScaffold() {
    }

    /** Construit la salle et ecrit la configuration ; le rapport dit ce qui a ete fait. */
    public static int build(ServerLevel level, List<String> rapport, boolean forcerEtapes) {
        TutorialConfigFile cfg = ConfigManager.tutorial();
        // The room is always built in the master cell.
        BlockPos o = CellPool.origin(CellPool.MASTER);
        // Chunks must be loaded before the block reads below, which compare against what is
        // already there.
        load(level, o);
        geometrie(cfg);
        // Once parcours() has been written, every step has a non-empty trigger other than
        // EXTERNAL, so later builds keep the steps unless forcerEtapes is set.
        if (forcerEtapes || etapesIntactes(cfg)) {
            cfg.steps = parcours();
            rapport.add("Les " + cfg.steps.size() + " etapes ont ete ecrites avec leurs vrais declencheurs.");
        } else {
            rapport.add("Les etapes ont ete laissees telles quelles : elles ont deja ete reglees."
                + " Ajouter 'etapes' a la commande pour les reecrire.");
        }
        // The config is saved before any block is placed, so it is written even if placement stops
        // partway.
        ConfigManager.saveTutorial();
        int placed = 0;
        placed += salles(level, o);
        placed += mobilier(level, o);
        // Chests are placed on every build and are not counted in the returned total.
        coffres(level, o, rapport);
        return placed;
    }

    /** Le sol, les murs et les cloisons avec leurs portes. */
    private static int salles(ServerLevel level, BlockPos o) {
        int placed = 0;
        for (int x = 0; x < SIZE; x++) {
            boolean chemin = Math.abs(x - AXE) <= 1;
            // True only when |x - AXE| <= 1, so the doorway is x 23..25, the same three columns as
            // the path and the gate box. For x = 26, 2 * 2 = 4 is not below 4.
            boolean porte = Math.abs(x - AXE) * 2 < PORTE + 1;
            for (int z = 0; z < SIZE; z++) {
                boolean bord = x == 0 || z == 0 || x == SIZE - 1 || z == SIZE - 1;
                boolean cloison = cloison(z);
                // Lamps go every 8 blocks from 4: x and z in 4, 12, ..., 44. A lamp wins over
                // workshop and arena floor, and the path columns 23..25 never get one.
                boolean lampe = x % 8 == 4 && z % 8 == 4;
                BlockState sol = lampe ? LUMIERE
                    : atelier(x, z) ? ATELIER
                    : chemin ? CHEMIN
                    : arene(z) ? ARENE
                    : SOL;
                BlockPos solPos = o.offset(x, 0, z);
                // Dans l'atelier, on ne reecrit le sol que s'il est vide ou structurel.
                if (!atelier(x, z) || structurel(level.getBlockState(solPos))) {
                    placed += set(level, solPos, sol);
                }
                for (int y = 1; y <= HAUTEUR; y++) {
                    BlockPos pos = o.offset(x, y, z);
                    // A partition row is solid except in the doorway, which stays open for y
                    // 1..PORTE, so the opening is three wide and three high.
                    boolean plein = bord || (cloison && (!porte || y > PORTE));
                    if (plein) {
                        placed += set(level, pos, MUR);
                    } else {
                        BlockState etat = level.getBlockState(pos);
                        // Only air and the room's own blocks are cleared from the open space.
                        // Anything else is left in place.
                        if (structurel(etat)) {
                            placed += set(level, pos, AIR);
                        }
                        // Le reste est du decor : on n'y touche pas.
                    }
                }
            }
        }
        return placed;
    }

    /** Blocs de repere, panneaux et lutrin : ce qui rend la salle lisible. */
    private static int mobilier(ServerLevel level, BlockPos o) {
        int placed = 0;
        // Three markers at x 20, 24 and 28, on row 8.
        for (int dx : new int[]{-4, 0, 4}) {
            placed += set(level, o.offset(AXE + dx, 1, 8),
                Blocks.CHISELED_STONE_BRICKS.defaultBlockState());
        }

        // Un panneau devant chaque cloison.
        panneau(level, o, CLOISONS[0], -2, "Bienvenue", "sur Re:Craft", "", "Choisis ton starter");
        panneau(level, o, CLOISONS[1], -2, "Arene", "", "Bats un Pokemon", "puis capture-en un");
        panneau(level, o, CLOISONS[2], -2, "Le batiment", "", "Le coffre est", "a toi seul");
        panneau(level, o, CLOISONS[3], -2, "Atelier", "", "Une Ball", "s'assemble ici");

        // Placed at (21, 1, 44), inside the quetes marker box x 20..22, z 42..44.
        placed += set(level, o.offset(AXE - 3, 1, 44), Blocks.LECTERN.defaultBlockState());
        panneau(level, o, 47, -3, "Le livre", "de quetes", "", "Ton fil conducteur");
        panneau(level, o, 47, 3, "Si tu bloques", "", "/menu", "ou un ticket Discord");
        return placed;
    }

    private static void coffres(ServerLevel level, BlockPos o, List<String> rapport) {
        // On the axis at row 30, inside the batiment marker box centred on row 29.
        coffre(level, o.offset(AXE, 1, COFFRE_Z), "evbeno:tuto/coffre", rapport);
        coffre(level, o.offset(COFFRE_ATELIER_X, 1, COFFRE_ATELIER_Z), "evbeno:tuto/atelier", rapport);
    }

    private static void coffre(ServerLevel level, BlockPos pos, String table, List<String> rapport) {
        // Un coffre lootr si le mod est present, sinon un coffre ordinaire.
        Block bloc = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("lootr:lootr_chest"));
        // The block registry returns air for an unknown id, which is how a missing mod shows here.
        if (bloc == Blocks.AIR) {
            bloc = Blocks.CHEST;
            rapport.add("Le mod lootr est absent : un coffre ordinaire a ete pose, donc le"
                + " premier joueur le videra pour les suivants.");
        }
        BlockState etat = bloc.defaultBlockState();
        // Facing is set only when the block has that property, so a chest without it is still
        // placed.
        if (etat.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            etat = etat.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH);
        }
        // UPDATE_CLIENTS sends the change to clients without neighbour updates.
        level.setBlock(pos, etat, Block.UPDATE_CLIENTS);
        // If no randomizable container appears, no loot table is set. The failure goes to the
        // report and the build carries on.
        if (!(level.getBlockEntity(pos) instanceof RandomizableContainerBlockEntity coffre)) {
            rapport.add("Le coffre " + table + " n'a pas ete pose : aucun conteneur a " + pos + ".");
            return;
        }
        coffre.setLootTable(ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse(table)), 0L);
        coffre.setChanged();
    }

    /** Un panneau mural sur l'axe, contre la face nord d'un mur, regardant vers le nord. */
    private static void panneau(ServerLevel level, BlockPos o, int murZ, int dx, String... lignes) {
        // The sign sits one row north of the wall at y 2, facing north, so it hangs on that wall.
        // With dx -2 it lands at x 22, the wall column beside the doorway.
        panneau(level, o.offset(AXE + dx, 2, murZ - 1), Direction.NORTH, lignes);
    }

    /** Un panneau mural cire, avec au plus quatre lignes de texte. */
    private static void panneau(ServerLevel level, BlockPos pos, Direction regarde, String... lignes) {
        level.setBlock(pos, Blocks.OAK_WALL_SIGN.defaultBlockState()
            .setValue(WallSignBlock.FACING, regarde), Block.UPDATE_CLIENTS);
        if (!(level.getBlockEntity(pos) instanceof SignBlockEntity panneau)) {
            return;
        }
        panneau.updateText(t -> {
            SignText texte = t;
            // Lines past the fourth are ignored. With fewer than four, the remaining lines keep
            // their current text.
            for (int i = 0; i < 4 && i < lignes.length; i++) {
                texte = texte.setMessage(i, Component.literal(lignes[i]));
            }
            return texte;
        }, true);
        // Waxing stops players editing the text.
        panneau.setWaxed(true);
        panneau.setChanged();
    }

    /** La geometrie de la cellule. */
    private static void geometrie(TutorialConfigFile cfg) {
        cfg.sizeX = cfg.sizeZ = SIZE;
        // Walls are HAUTEUR = 6 high above the floor at y 0, so 8 leaves room above them. The
        // bounds match, from y -2 to 8.
        cfg.sizeY = HAUTEUR + 2;
        cfg.entryX = AXE + 0.5;
        cfg.entryY = 1.0;
        // This is the centre of row 2, just inside the border wall at z 0.
        cfg.entryZ = 2.5;
        cfg.entryYaw = 0f;
        cfg.bounds = new TutorialConfigFile.Box(0, -2, 0, SIZE - 1, HAUTEUR + 2, SIZE - 1);
        // L'atelier est le volume ou l'on construit, et celui qu'on remet a zero.
        cfg.buildVolumes = new ArrayList<>(List.of(ATELIER_BOITE));
        cfg.resetVolumes = new ArrayList<>(List.of(ATELIER_BOITE));
        cfg.reseedVolumes = new ArrayList<>(List.of(
            new TutorialConfigFile.Box(ROUE_TAPIS_X, ROUE_TAPIS_Y, ROUE_TAPIS_Z,
                ROUE_TAPIS_X, ROUE_TAPIS_Y, ROUE_TAPIS_Z)));
        cfg.rewardCommands = new ArrayList<>(List.of("give %player% cobblemon:poke_ball 5"));
    }

    /**
     * Vrai si les etapes n'ont pas ete reglees a la main : aucune, ou seulement des
     * declencheurs vides ou EXTERNAL. Dans ce cas la reecriture est sure.
     */
    private static boolean etapesIntactes(TutorialConfigFile cfg) {
        if (cfg.steps.isEmpty()) {
            return true;
        }
        for (TutorialConfigFile.Step s : cfg.steps) {
            // A null trigger is treated like a blank one.
            String declenchement = s.trigger == null ? "" : s.trigger.trim();
            // Any trigger other than blank or EXTERNAL (case ignored) counts as hand tuning and
            // blocks the rewrite.
            if (!declenchement.isEmpty() && !"EXTERNAL".equalsIgnoreCase(declenchement)) {
                return false;
            }
        }
        return true;
    }

    /** Le parcours complet, dans l'ordre des salles. */
    private static List<TutorialConfigFile.Step> parcours() {
        List<TutorialConfigFile.Step> steps = new ArrayList<>();

        // 1. STARTER : l'ecran de choix s'ouvre seul, apres un court delai.
        TutorialConfigFile.Step s = step("starter", "&aChoisis ton starter",
            "&7Il te suivra toute la saison",
            "&fTu as ferme l'ecran de choix ? Le voici a nouveau. Choisis, puis nomme-le.",
            "&7Choisis ton starter dans l'ecran qui vient de s'ouvrir.");
        s.trigger = "ADVANCEMENT";
        s.value = "cobblemon:root";
        repere(s, AXE, 9);
        // Gates follow the partitions in order: starter 12, capture 26, batiment 34, atelier_ball
        // 42. Steps without a gate stay in the current room.
        porte(s, CLOISONS[0]);
        checkpoint(s, 2.5);
        s.onStartDelay = 4;
        s.onStart.add("openstarterscreen %player%");
        bravo(s, "Starter choisi", "Il te suivra toute la saison");
        steps.add(s);

        // 2. COMBAT.
        s = step("combat", "&cTon premier combat",
            "&7Il est plus faible que toi",
            "&fVise le Pokemon sauvage et appuie sur &eR&f pour envoyer le tien.",
            "&7Appuie sur R en visant le Pokemon sauvage.");
        s.trigger = "ADVANCEMENT";
        s.value = "evbeno:tuto/combat";
        repere(s, AXE, 16);
        // 20 - 6.5 = 13.5, the first row past the partition at 12.
        checkpoint(s, ARENE_COMBAT_Z - 6.5);
        s.onStart.add("healpokemon %player%");
        s.onStart.addAll(apparition(ARENE_COMBAT_Z, "rattata level=3"));
        s.onHint.addAll(rappel(ARENE_COMBAT_Z, "rattata level=3"));
        // Wild Pokemon are removed before the reward, and the heal comes last.
        s.onDone.add(RETIRER);
        bravo(s, "Premier combat gagne", "Ton Pokemon a fait le travail");
        s.onDone.add("healpokemon %player%");
        steps.add(s);

        // 3. CAPTURE.
        s = step("capture", "&bTa premiere capture",
            "&7Affaiblis, puis lance",
            "&fFais tomber ses points de vie, puis lance une Ball.",
            "&7Capture le Pokemon sauvage.");
        s.trigger = "ADVANCEMENT";
        s.value = "evbeno:tuto/capture";
        repere(s, AXE, 22);
        porte(s, CLOISONS[1]);
        checkpoint(s, ARENE_CAPTURE_Z + 0.5);
        s.onStart.add(BALLES);
        s.onStart.addAll(apparition(ARENE_CAPTURE_Z, "pidgey level=3"));
        s.onHint.add(BALLES);
        s.onHint.addAll(rappel(ARENE_CAPTURE_Z, "pidgey level=3"));
        bravo(s, "Premiere capture", "Il est a toi");
        steps.add(s);

        // 4. COFFRE DE BATIMENT.
        s = step("batiment", "&eLes batiments valent le detour",
            "&7Le coffre est a toi seul",
            "&fOuvre le coffre : chaque joueur a le sien.",
            "&7Prends ce qu'il y a dans le coffre.");
        s.trigger = "ITEM";
        s.value = "cobblemon:red_apricorn";
        repere(s, AXE, COFFRE_Z - 1);
        porte(s, CLOISONS[2]);
        checkpoint(s, 27.5);
        bravo(s, "Coffre ouvert", "Chaque joueur a le sien");
        steps.add(s);

        // 5. ATELIER DE POKE BALLS.
        for (TutorialConfigFile.Step a : atelier()) {
            steps.add(a);
        }

        // 6. LIVRE DE QUETES.
        s = step("quetes", "&dLe livre de quetes",
            "&7Ton fil conducteur",
            "&fIl t'apprendra les autres mods, un par un, a ton rythme.",
            "&7Clic droit avec le livre pour l'ouvrir.");
        s.trigger = "USE_ITEM";
        s.value = "ftbquests:book";
        repere(s, AXE - 3, 43);
        checkpoint(s, 42.5);
        s.onStart.add("give %player% ftbquests:book");
        bravo(s, "Livre de quetes ouvert", "Ton fil conducteur pour la saison");
        steps.add(s);

        // 7. AIDE ET SORTIE.
        s = step("aide", "&bSi tu bloques",
            "&7Quelqu'un repond toujours",
            "&fUn helper en jeu, un ticket sur Discord : tu n'es jamais seul.",
            "&7Encore un instant, et tu sors.");
        s.trigger = "TIMER";
        s.value = "8";
        repere(s, AXE + 3, 45);
        checkpoint(s, 44.5);
        bravo(s, "Tutoriel termine", "Bienvenue sur Re:Craft");
        feu(s);
        steps.add(s);
        return steps;
    }

    /**
     * Les etapes de l'atelier : prendre le materiel, poser les deux roues a eau,
     * charger les deux bras avec un couvercle rouge et un blanc, puis lancer la
     * production. Chaque pose se juge par commande a une position fixe.
     */
    private static List<TutorialConfigFile.Step> atelier() {
        List<TutorialConfigFile.Step> r = new ArrayList<>();

        TutorialConfigFile.Step roue = step("atelier", "&6Les Balls se fabriquent",
            "&7Le pack ne s'arrete pas aux Pokemon",
            "&fCette machine assemble des Poke Balls. Tout est dans le coffre.",
            "&7Ouvre le coffre de l'atelier et prends tout.");
        roue.trigger = "ITEM";
        roue.value = "create:water_wheel";
        etiquette(roue, COFFRE_ATELIER_X, 1, COFFRE_ATELIER_Z, "yellow", "Le coffre");
        repere(roue, AXE, 38);
        checkpoint(roue, 35.5);
        clic(roue);
        r.add(roue);

        // Les deux roues, chacune a sa place.
        TutorialConfigFile.Step ta = step("atelier_roue1", "&bLa premiere roue",
            "&7C'est l'eau qui fait tourner la machine",
            "&fCasse le bloc rouge, et pose une roue a eau a sa place.",
            "&7Casse le bloc rouge et mets une roue a eau a la place.");
        ta.trigger = "COMMAND";
        ta.value = si("~" + ROUE_A_X + " ~" + ROUE_Y + " ~" + ROUE_Z + " create:water_wheel");
        etiquette(ta, ROUE_A_X, ROUE_Y, ROUE_Z, "aqua", "Roue a eau ici");
        checkpoint(ta, ROUE_TAPIS_Z + 0.5);
        clic(ta);
        r.add(ta);

        TutorialConfigFile.Step tb = step("atelier_roue2", "&bLa seconde roue",
            "&7Chaque bras a besoin de la sienne",
            "&fMeme geste sur le second bloc rouge, de l autre cote.",
            "&7Casse le second bloc rouge et mets-y une roue a eau.");
        tb.trigger = "COMMAND";
        tb.value = si("~" + ROUE_B_X + " ~" + ROUE_Y + " ~" + ROUE_Z + " create:water_wheel");
        etiquette(tb, ROUE_B_X, ROUE_Y, ROUE_Z, "aqua", "Roue a eau ici");
        checkpoint(tb, ROUE_TAPIS_Z + 0.5);
        clic(tb);
        r.add(tb);

        // Le couvercle peut aller sur l'un ou l'autre bras.
        TutorialConfigFile.Step tc = step("atelier_rouge", "&cLe couvercle rouge",
            "&7Le bras s'en servira tout seul",
            "&fClic droit sur l'un des deux bras, un couvercle rouge en main.",
            "&7Couvercle rouge en main, clic droit sur un bras.");
        tc.trigger = "COMMAND";
        tc.value = tientNimporte("createmonballsoverhaul:red_ball_lid");
        etiquette(tc, DEPLOYEUR_A_X, DEPLOYEUR_Y, DEPLOYEUR_Z, "red", "Couvercle rouge : ici");
        etiquette(tc, DEPLOYEUR_B_X, DEPLOYEUR_Y, DEPLOYEUR_Z, "red", "ou ici, au choix");
        checkpoint(tc, ROUE_TAPIS_Z + 0.5);
        clic(tc);
        r.add(tc);

        TutorialConfigFile.Step td = step("atelier_blanc", "&fLe couvercle blanc",
            "&7Le second bras finit le travail",
            "&fMeme geste sur le bras qui reste, avec un couvercle blanc.",
            "&7Couvercle blanc en main, clic droit sur le bras libre.");
        td.trigger = "COMMAND";
        td.value = tientNimporte("createmonballsoverhaul:blank_ball_lid");
        etiquette(td, DEPLOYEUR_A_X, DEPLOYEUR_Y, DEPLOYEUR_Z, "white", "Couvercle blanc :");
        etiquette(td, DEPLOYEUR_B_X, DEPLOYEUR_Y, DEPLOYEUR_Z, "white", "le bras qui reste");
        checkpoint(td, ROUE_TAPIS_Z + 0.5);
        clic(td);
        r.add(td);

        // Les mecanismes se jettent sur le debut du tapis.
        TutorialConfigFile.Step la = step("atelier_ball", "&6Lance la production",
            "&7Jette, et regarde",
            "&fJette les mecanismes de cuivre sur le debut du tapis. Touche &eQ&f.",
            "&7Touche Q sur le debut du tapis, avec les mecanismes en main.");
        la.trigger = "ITEM";
        la.value = "cobblemon:poke_ball";
        etiquette(la, TAPIS_X, TAPIS_Y, TAPIS_Z, "gold", "Jette les mecanismes ici");
        porte(la, CLOISONS[3]);
        checkpoint(la, ROUE_TAPIS_Z + 0.5);
        bravo(la, "Poke Balls fabriquees", "Tu sais faire tourner une machine");
        r.add(la);
        return r;
    }

    /**
     * Fait apparaitre une etiquette flottante au-dessus d'une cible au debut de
     * l'etape, et efface les etiquettes une fois l'etape passee.
     */
    private static void etiquette(TutorialConfigFile.Step s, int x, int y, int z,
                                  String couleur, String texte) {
        // The label is centred above the target block and 1.3 higher: the workshop chest at (16,
        // 1, 38) gets it at origin + (16.5, 2.3, 38.5). Text and colour go unescaped into quoted
        // SNBT and JSON, so they must not contain quotes or backslashes.
        s.onStart.add(dans()
            + "run summon minecraft:text_display ~" + (x + 0.5) + " ~" + (y + 1.3) + " ~" + (z + 0.5)
            + " {text:'{\"text\":\"" + texte + "\",\"color\":\"" + couleur + "\"}',"
            + "billboard:\"center\",see_through:1b,alignment:\"center\","
            + "Tags:[\"" + ETIQUETTE_LABEL + "\"]}");
        // This is added once per label, so a step with two labels runs the same kill twice. The
        // second one matches nothing.
        s.onDone.add(EFFACER_ETIQUETTES);
    }

    /** Une instruction executee dans la dimension du tutoriel, a l'origine de la cellule. */
    private static String dans() {
        // The dimension is read from the config when the string is built, so it is fixed in the
        // stored steps. %cellx% %celly% %cellz% stay as placeholders in the text.
        return "execute in " + ConfigManager.tutorial().dimension
            + " positioned %cellx% %celly% %cellz% ";
    }

    /** Leve le temoin si le bloc attendu est a la position donnee. */
    private static String si(String portion) {
        return dans() + "if block " + portion + TEMOIN;
    }

    /** Leve le temoin si le bras a la colonne x tient l'item donne. */
    private static String tient(int x, String item) {
        return dans() + "if data block ~" + x + " ~" + DEPLOYEUR_Y + " ~" + DEPLOYEUR_Z
            + " {HeldItem:{id:\"" + item + "\"}}" + TEMOIN;
    }

    /** L'un OU l'autre : le couvercle peut se poser de chaque cote. */
    private static String tientNimporte(String item) {
        // Two commands joined by a newline. Each one alone can lift the flag, so the lid may go on
        // either arm.
        return tient(DEPLOYEUR_A_X, item) + "\n" + tient(DEPLOYEUR_B_X, item);
    }

    private static TutorialConfigFile.Step step(
            String id, String title, String subtitle, String message, String hint) {
        TutorialConfigFile.Step s = new TutorialConfigFile.Step();
        s.id = id;
        s.title = title;
        s.subtitle = subtitle;
        s.message = new ArrayList<>(Arrays.asList(message));
        s.hint = hint;
        // Every step starts with the chime, ahead of anything added to onStart later.
        s.onStart.add(CARILLON);
        return s;
    }

    private static void repere(TutorialConfigFile.Step s, int x, int z) {
        // A 3 x 3 column from y 0 to 3 centred on (x, z): repere(s, AXE, 9) gives x 23..25, z
        // 8..10.
        s.briefing = new TutorialConfigFile.Box(x - 1, 0, z - 1, x + 1, 3, z + 1);
    }

    private static void porte(TutorialConfigFile.Step s, int murZ) {
        // Same three columns and three rows as the doorway carved in salles(), in the wall row
        // itself.
        s.gate = new TutorialConfigFile.Box(AXE - 1, 1, murZ, AXE + 1, PORTE, murZ);
    }

    private static void bravo(TutorialConfigFile.Step s, String titre, String sous) {
        s.onDone.add("title %player% title {\"text\":\"" + titre
            + "\",\"color\":\"gold\",\"bold\":true}");
        s.onDone.add("title %player% subtitle {\"text\":\"" + sous + "\",\"color\":\"gray\"}");
        s.onDone.add("execute at %player% run playsound minecraft:entity.player.levelup master %player%");
        s.onDone.add("execute at %player% run particle minecraft:happy_villager "
            + "~ ~1 ~ 0.6 0.8 0.6 0.1 30 force %player%");
    }

    /** Un petit retour sonore et visuel quand une etape intermediaire est validee. */
    private static void clic(TutorialConfigFile.Step s) {
        s.onDone.add("execute at %player% run playsound minecraft:block.note_block.chime master %player% ~ ~ ~ 0.8 1.8");
        s.onDone.add("execute at %player% run particle minecraft:end_rod ~ ~1 ~ 0.4 0.5 0.4 0.02 15 force %player%");
    }

    /** Feu d'artifice de fin. */
    private static void feu(TutorialConfigFile.Step s) {
        s.onDone.add("execute at %player% run summon minecraft:firework_rocket ~ ~1 ~ "
            + "{LifeTime:20,FireworksItem:{id:\"minecraft:firework_rocket\",count:1,"
            + "components:{\"minecraft:fireworks\":{flight_duration:1,explosions:"
            + "[{shape:\"star\",colors:[I;16766720,16711680],has_trail:true,has_twinkle:true"
            + "}]}}}}");
    }

    private static void checkpoint(TutorialConfigFile.Step s, double z) {
        s.checkpointX = AXE + 0.5;
        s.checkpointY = 1;
        s.checkpointZ = z;
        // Yaw 0 faces +z, the direction of travel through the rooms.
        s.checkpointYaw = 0;
    }

    /** L'arene : la bande entre les deux premieres cloisons. */
    private static boolean arene(int z) {
        // Rows 13 to 25, strictly between the partitions at 12 and 26.
        return z > CLOISONS[0] && z < CLOISONS[1];
    }

    /** L'air et les blocs que la construction pose elle-meme. */
    private static boolean structurel(BlockState etat) {
        // Compares by identity, which works because default block states are shared instances. A
        // block in any non-default state does not count as structural.
        return etat.isAir() || etat == MUR || etat == SOL || etat == CHEMIN || etat == ARENE
            || etat == LUMIERE || etat == ATELIER;
    }

    /** Vrai si la rangee z porte une cloison. */
    private static boolean cloison(int z) {
        for (int c : CLOISONS) {
            if (c == z) {
                return true;
            }
        }
        return false;
    }

    /** Vrai si la colonne (x, z) est dans l'emprise de l'atelier. */
    private static boolean atelier(int x, int z) {
        return x >= ATELIER_BOITE.x1 && x <= ATELIER_BOITE.x2
            && z >= ATELIER_BOITE.z1 && z <= ATELIER_BOITE.z2;
    }

    private static int set(ServerLevel level, BlockPos pos, BlockState etat) {
        // Returns 1 only when the block actually changes, so build's total counts real changes.
        // Signs and chests are not counted.
        if (level.getBlockState(pos) == etat) {
            return 0;
        }
        level.setBlock(pos, etat, Block.UPDATE_CLIENTS);
        return 1;
    }

    /**
     * Liste les blocs qui sortent de l'ordinaire dans une cellule : dans les volumes
     * de construction, tout ce qui n'est pas structurel ; ailleurs, tout bloc hors
     * de l'espace de noms minecraft.
     */
    public static List<String> inspect(ServerLevel level, int cell) {
        TutorialConfigFile cfg = ConfigManager.tutorial();
        BlockPos o = CellPool.origin(cell);
        load(level, o);
        // Same default as geometrie() when bounds are missing.
        TutorialConfigFile.Box b = cfg.bounds != null ? cfg.bounds
            : new TutorialConfigFile.Box(0, -2, 0, SIZE - 1, HAUTEUR + 2, SIZE - 1);
        List<String> lignes = new ArrayList<>();
        // Taking min and max lets boxes with corners in either order work. Y is the outer loop, so
        // lines come out layer by layer.
        for (int y = Math.min(b.y1, b.y2); y <= Math.max(b.y1, b.y2); y++) {
            for (int z = Math.min(b.z1, b.z2); z <= Math.max(b.z1, b.z2); z++) {
                for (int x = Math.min(b.x1, b.x2); x <= Math.max(b.x1, b.x2); x++) {
                    BlockState etat = level.getBlockState(o.offset(x, y, z));
                    ResourceLocation id = BuiltInRegistries.BLOCK.getKey(etat.getBlock());
                    boolean dansAtelier = dansUnVolume(cfg.buildVolumes, x, y, z);
                    // Inside a build volume anything non-structural is listed. Elsewhere only
                    // blocks outside the minecraft namespace are listed.
                    boolean decor = dansAtelier
                        ? !(etat.isAir() || structurel(etat))
                        : !id.getNamespace().equals("minecraft");
                    if (decor) {
                        lignes.add(x + " " + y + " " + z + "  " + id + "  " + etat(etat));
                    }
                }
            }
        }
        return lignes;
    }

    private static boolean dansUnVolume(List<TutorialConfigFile.Box> volumes,
                                        int x, int y, int z) {
        for (TutorialConfigFile.Box b : volumes) {
            if (x >= Math.min(b.x1, b.x2) && x <= Math.max(b.x1, b.x2)
                && y >= Math.min(b.y1, b.y2) && y <= Math.max(b.y1, b.y2)
                && z >= Math.min(b.z1, b.z2) && z <= Math.max(b.z1, b.z2)) {
                return true;
            }
        }
        return false;
    }

    private static String etat(BlockState etat) {
        StringBuilder out = new StringBuilder();
        for (Property<?> p : etat.getProperties()) {
            // Produces output such as facing=south,waterlogged=false, or an empty string for a
            // block without properties.
            if (out.length() > 0) {
                out.append(',');
            }
            out.append(p.getName()).append('=').append(etat.getValue(p));
        }
        return out.toString();
    }

    private static void load(ServerLevel level, BlockPos o) {
        // Charge les chunks qui couvrent la cellule.
        for (int x = o.getX() >> 4; x <= (o.getX() + SIZE) >> 4; x++) {
            for (int z = o.getZ() >> 4; z <= (o.getZ() + SIZE) >> 4; z++) {
                level.getChunk(x, z);
            }
        }
    }
}
