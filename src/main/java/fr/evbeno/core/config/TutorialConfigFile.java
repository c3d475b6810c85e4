package fr.evbeno.core.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Parcours nouveau venu : une map dediee, une cellule pre-construite par joueur, et des etapes
 * validees par des declencheurs.
 *
 * <p>Les zones sont donnees dans le repere de la map tuto.</p>
 */
public class TutorialConfigFile {
    /**
     * The tutorial stays off until the config turns it on; the other fields are read whatever this
     * value is.
     */
    public boolean enabled = false;
    /** Commencer le tuto a la premiere connexion. */
    public boolean runOnFirstJoin = true;
    /** Dimension de la map tuto. */
    public String dimension = "evbeno:tuto";
    /** Nombre de cellules pre-construites. */
    public int cellCount = 8;
    /** Espacement des cellules, en blocs. */
    public int cellSpacing = 1024;
    /** Coin de la premiere cellule, dans la map tuto, et sa taille. */
    public int originX = 0;
    public int originY = 64;
    public int originZ = 0;
    public int sizeX = 96;
    public int sizeY = 48;
    public int sizeZ = 96;
    /** Ou le joueur arrive en entrant dans sa cellule. */
    public double entryX = 48.5;
    public double entryY = 1.0;
    public double entryZ = 8.5;
    public float entryYaw = 0f;

    /** Limites de la cellule. */
    public Box bounds = new Box(0, -8, 0, 96, 48, 96);
    /** Zones ou le joueur peut construire. */
    public List<Box> buildVolumes = new ArrayList<>();
    /** Zones remises en etat. */
    public List<Box> resetVolumes = new ArrayList<>();
    /** Zones repeuplees. */
    public List<Box> reseedVolumes = new ArrayList<>();
    /** Secondes avant que l'aide d'une etape ne s'affiche. */
    public int hintSeconds = 30;
    /** Secondes avant que le tuto puisse etre passe. */
    public int skipAfterSeconds = 60;
    /** BossBar tant que le tuto tourne : {@code %done%}, {@code %total%}. */
    public String bossBarTitle = "&fBienvenue sur Re:Craft &7(%done%/%total%)";
    /** Rappel vers le repere de l'etape. */
    public String pointerText = "&bAvance jusqu'au repere bleu au sol.";
    /** Commandes permises pendant le tuto. */
    public List<String> allowedCommands = new ArrayList<>(Arrays.asList(
            "tuto", "premierspas", "menu", "help", "msg", "r", "w", "tell"));
    /** Commandes de recompense ({@code %player%}). */
    public List<String> rewardCommands = new ArrayList<>();
    /** Lignes envoyees au joueur a la fin du tuto. */
    public List<String> farewell = new ArrayList<>();

    public List<Step> steps = new ArrayList<>();

    /**
     * Corners may be given in either order, because contains works from the min and max of each
     * axis.
     */
    public static class Box {
        public int x1, y1, z1, x2, y2, z2;
        public Box() {}
        public Box(int x1, int y1, int z1, int x2, int y2, int z2) {
            this.x1 = x1; this.y1 = y1; this.z1 = z1; this.x2 = x2; this.y2 = y2; this.z2 = z2;
        }

        /** Appartenance d'un point a cette boite ; les bornes sont des blocs inclus aux deux bouts. */
        public boolean contains(double x, double y, double z) {
            // Each bound names a whole block, and a block at n spans n to n+1. So x1=0, x2=96
            // accepts any x from 0.0 to 97.0.
            return x >= Math.min(x1, x2) && x <= Math.max(x1, x2) + 1
                    && y >= Math.min(y1, y2) && y <= Math.max(y1, y2) + 1
                    && z >= Math.min(z1, z2) && z <= Math.max(z1, z2) + 1;
        }
    }

    /** Une etape du tuto. */
    public static class Step {
        public String id = "";
        public String title = "";
        public String subtitle = "";
        /** Texte d'accueil de l'etape, une ligne par entree. */
        public List<String> message = new ArrayList<>();
        /** Indication affichee quand le joueur tarde. */
        public String hint = "";
        /**
         * Step fields that are never set keep these values: an EXTERNAL trigger, an empty value,
         * no zone, gate or briefing, and an amount of 1.
         */
        public String trigger = "EXTERNAL";
        public String value = "";
        public TutorialConfigFile.Box zone;
        public int amount = 1;
        public TutorialConfigFile.Box briefing;
        public TutorialConfigFile.Box gate;
        /** Point de reprise de l'etape ; toutes les coordonnees negatives : aucun. */
        public double checkpointX = -1, checkpointY = -1, checkpointZ = -1;
        public float checkpointYaw = 0f;
        /** Commandes lancees a l'entree dans l'etape. */
        public List<String> onStart = new ArrayList<>();
        /** Delai en secondes avant {@code onStart}. */
        public int onStartDelay = 0;
        /** Commandes lancees avec l'indication. */
        public List<String> onHint = new ArrayList<>();
        /** Commandes lancees a la validation de l'etape. */
        public List<String> onDone = new ArrayList<>();

        /**
         * One coordinate at zero or above is enough to enable the checkpoint, so (-5, 70, -5)
         * counts as one. Only all three negative means none.
         */
        public boolean hasCheckpoint() {
            return checkpointX >= 0 || checkpointY >= 0 || checkpointZ >= 0;
        }
    }

    /** {@code null} si l'id n'existe pas. Insensible a la casse. */
    public Step step(String id) {
        if (id == null) return null;
        // A null id returns null. With duplicate ids, the first step in list order wins.
        for (Step s : steps) if (id.equalsIgnoreCase(s.id)) {
            return s;
        }
        return null;
    }

    /** L'index dans {@link #steps}, {@code -1} si inconnu. */
    public int indexOf(String id) {
        // A null id matches nothing and gives -1. With duplicate ids, the first index wins.
        for (int i = 0; i < steps.size(); i++) if (steps.get(i).id.equalsIgnoreCase(id)) {
            return i;
        }
        return -1;
    }

    /** Valeurs par defaut : la chaine de decouverte en huit etapes. */
    public static TutorialConfigFile defaults() {
        // The list order sets each step's index as returned by indexOf. The default steps set no
        // trigger, so each one keeps EXTERNAL.
        TutorialConfigFile c = new TutorialConfigFile();
        c.rewardCommands.add("give %player% minecraft:written_book");
        c.farewell.add("&aBienvenue chez toi. Ouvre le livre de quetes quand tu veux savoir quoi faire.");
        c.farewell.add("&7Perdu ? &f/menu&7, ou le bouton d'aide : un helper te repondra.");
        c.steps.add(step("starter", "&aChoisis ton starter", "&7Il te suivra toute la saison",
                "&fApproche des trois Poke Balls et choisis.",
                "&7Choisis ton starter, puis donne-lui un nom."));
        c.steps.add(step("nom", "&aDonne-lui un nom", "&7Un nom, ca change tout",
                "&fUn Pokemon qui porte un nom n'est plus un objet.",
                "&7Nomme ton starter."));
        c.steps.add(step("combat", "&cTon premier combat", "&7Il est plus faible que toi",
                "&fApproche le Pokemon sauvage pour l'affronter.",
                "&7Bats le Pokemon sauvage."));
        c.steps.add(step("capture", "&bTa premiere capture", "&7Affaiblis, puis lance",
                "&fFais tomber ses points de vie, puis lance une Poke Ball.",
                "&7Capture un Pokemon."));
        c.steps.add(step("batiment", "&eLes batiments valent le detour", "&7Le coffre jaune est a toi seul",
                "&fEntre et ouvre le coffre jaune : chaque joueur a le sien.",
                "&7Trouve les Poke Balls dans le batiment."));
        c.steps.add(step("create", "&6Fabrique tes Poke Balls", "&7Le pack ne s'arrete pas aux Pokemon",
                "&fPose ce qui manque aux endroits indiques, puis recupere ta Ball.",
                "&7Termine l'assemblage et fabrique une Poke Ball."));
        c.steps.add(step("quetes", "&dLe livre de quetes", "&7Ton fil conducteur",
                "&fIl t'apprendra les autres mods, un par un, a ton rythme.",
                "&7Ouvre le livre de quetes."));
        c.steps.add(step("aide", "&bSi tu bloques", "&7Quelqu'un repond toujours",
                "&fUn helper en jeu, un ticket sur Discord : tu n'es jamais seul.",
                "&7Regarde ou demander de l'aide, puis sors."));
        return c;
    }

    /**
     * Builds a step whose message is a single line. All other fields keep the Step defaults.
     */
    private static Step step(String id, String title, String subtitle, String message,
                             String hint) {
        Step s = new Step();
        s.id = id;
        s.title = title;
        s.subtitle = subtitle;
        // Copied into an ArrayList because the list from Arrays.asList cannot grow, and later code
        // may add lines.
        s.message = new ArrayList<>(Arrays.asList(message));
        s.hint = hint;
        return s;
    }
}
