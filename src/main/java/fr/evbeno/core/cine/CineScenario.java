package fr.evbeno.core.cine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Le scenario du film d'accueil, persiste dans {@code tutorial/scenario.json}.
 *
 * <p>Les positions sont exprimees relativement a des <b>ancres</b> de monde.
 * Les voix sont dans {@code voice/<voice>.ogg}, la musique du film dans
 * {@code music/<music>.ogg}.
 */
public final class CineScenario {
    /** Film actif ou non. */
    public boolean enabled = false;
    /**
     * Gson builds these classes through their no-argument constructors, so a key missing from the
     * JSON keeps the default set here.
     */
    public boolean onFirstJoin = true;
    public String id = "default";
    public String title = "Bienvenue";
    /** Heure du jour du film, en ticks. */
    public long time = 1000L;

    /** Musique du film, dans {@code music/<music>.ogg}. Vide = pas de musique. */
    public String music = "";
    /** Volume de la musique. */
    public float musicVolume = 0.14f;

    /** Commandes de recompense. */
    public List<String> rewardCommands = new ArrayList<>();
    /**
     * The default map keeps insertion order. Putting an existing name again replaces the anchor
     * without moving it.
     */
    public Map<String, Anchor> anchors = new LinkedHashMap<>();
    public List<Scene> scenes = new ArrayList<>();

    public static final class Anchor {
        /** Id de la dimension ({@code minecraft:overworld}, ...). */
        public String dimension = "minecraft:overworld";
        /**
         * This is the same reference point cine key subtracts from a key position.
         */
        public double x;
        public double y;
        public double z;
        public float yaw;
        public float pitch;
    }

    /** Un plan de la cinematique. */
    public static final class Scene {
        /** Identifiant de la scene. */
        public String id = "";
        /** Titre de chapitre. */
        public String chapter = "";
        public Camera camera = new Camera();
        /** Overlay affiche pendant la scene ; absent = aucun. */
        public Overlay overlay;
        /** Sous-titre de la scene. */
        public String sub = "";
        /** Texte dit par la voix. */
        public String say = "";
        /** Fichier voice/&lt;voice&gt;.ogg. */
        public String voice = "";
        /** Duree de la scene en secondes. */
        public double seconds = 5.0;
        /** Commandes de mise en place de la scene. */
        public List<String> setup = new ArrayList<>();
        /** Tache interactive ; absente = scene regardee. */
        public Task task;
        /** Heure du jour forcee pour cette scene, en ticks ; absente = celle du film. */
        public Long time;
        /** Fondu au noir pour cette scene. */
        public boolean fade = true;
        /** Acteur optionnel de la scene. */
        public Actor actor;
    }

    public static final class Camera {
        /** {@code flight}, {@code orbit}, {@code hold}, ... */
        public String type = "flight";
        /** Ancre de reference des camera keys. */
        public String anchor = "";
        /**
         * Keys are kept in the order cine key appends them.
         */
        public List<Key> keys = new ArrayList<>();
        /** Orbite : rayon et altitude au-dessus de l'ancre. */
        public double radius = 16.0;
        public double height = 8.0;
        public double degPerSec = 6.0;
        public double startDeg = 0.0;
        /** Hauteur visee au-dessus de l'ancre. */
        public double lookY = 1.0;
        public boolean surface = false;
    }

    public static final class Key {
        /**
         * Cine key leaves this empty and measures offsets from the scene camera's anchor.
         */
        public String anchor = "";
        /** Decalage depuis l'ancre en blocs (x, y, z). */
        public double[] from = {0, 0, 0};
        /** Point vise ; absent, la key suit {@link #yaw} et {@link #pitch}. */
        public double[] look;
        /** Cap de la key, en degres. */
        public Float yaw;
        /** Inclinaison de la key. */
        public Float pitch;
    }

    public static final class Overlay {
        /** {@code items} ou {@code blocks}. */
        public String type = "";
        public String spot = "";
        public List<String> ids = new ArrayList<>();
        /** Image de l'overlay, {@code images/<image>.png}. */
        public String image = "";
        public String imageSha = "";
    }

    public static final class Task {
        public String trigger = "SCREEN";
        public String value = "";
        public String hint = "";
        /** Duree maximale de la tache, en secondes. */
        public int maxSeconds = 45;
        /** Ancre de la tache. */
        public String anchor = "";
    }

    public static final class Actor {
        /** Ancre du trajet. */
        public String anchor = "";
        /** Point de depart, en blocs depuis l'ancre. */
        public double[] at = {0, 0, 0};
        /** Point d'arrivee ; absent = le PNJ reste sur place. */
        public double[] to;
        /** Cap du PNJ, en degres. */
        public Float yaw;
        /** Inclinaison du PNJ. */
        public float pitch = 0f;
        public boolean ground = false;
        /** Item en main. */
        public String item = "";
        /** Item en main secondaire. */
        public String offhand = "";
        public String action = "idle";
        /** Intervalle de l'action, en secondes. */
        public double period = 0.6;
        /** Silhouette accroupie. */
        public boolean sneak = false;
    }
}
