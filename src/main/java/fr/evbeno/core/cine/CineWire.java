package fr.evbeno.core.cine;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages reseau des cinematiques, serialises en JSON.
 */
public final class CineWire {
    /**
     * One shared Gson for every message. The nested classes have no-arg constructors, so a key
     * missing from the JSON keeps the field default written below.
     */
    public static final Gson GSON = new Gson();
    /**
     * These strings are the wire values themselves. Changing one breaks the peer that still sends
     * or expects the old value.
     */
    public static final String OP_PRELOAD = "preload";
    public static final String OP_SCENE = "scene";
    public static final String OP_TASK = "task";
    public static final String OP_END = "end";
    public static final String OP_FORGET = "forget";
    public static final String UP_ACK = "ack";
    public static final String UP_READY = "ready";
    public static final String UP_NEED = "need";
    public static final String UP_SEEN = "seen";
    public static final String UP_SKIP = "skip";
    public static final String UP_QUIT = "quit";
    public static final String UP_TASK_DONE = "taskdone";

    private CineWire() {}

    /** Envoye au debut d'un film. */
    public static final class Preload {
        public String scenario = "";
        /** Titre d'affichage. */
        public String title = "";
        /** Faut-il tenir compte de l'etat « deja vu » ? */
        public boolean honourSeen;
        /**
         * Defaults to an empty list, not null, so a preload without media can be iterated
         * directly.
         */
        public List<Media> media = new ArrayList<>();
        /** Piste du film — vide si silence. */
        public String music = "";
        /**
         * Defaults to 0 when the key is absent.
         */
        public float musicVolume;
    }

    /** Fichier media, identifie par son empreinte SHA-1 et sa taille. */
    public static final class Media {
        public String sha1 = "";
        /**
         * An int size caps a media file at Integer.MAX_VALUE bytes.
         */
        public int size;
    }

    /** Affichage d'une scene et sa camera. */
    public static final class Scene {
        public String id = "";
        public int index;
        public int count;
        /** Titre de chapitre. */
        public String chapter = "";
        /** {@code true} au debut d'un chapitre. */
        public boolean chapterStart;
        /**
         * No default, so it stays null unless the message carries it.
         */
        public CineScenario.Overlay overlay;
        public String sub = "";
        public String voice = "";
        /** Duree de la scene en secondes. */
        public double seconds;
        /** Temps ecoule. */
        public double elapsed;
        public double total;
        public boolean fadeIn;
        public boolean fadeOut;
        /** Horloge monde imposee. */
        public long time;
        /**
         * Defaults to a flight camera with no points.
         */
        public Cam camera = new Cam();
        /** Figurant de la scene ; {@code null} s'il n'y en a pas. */
        public Actor actor;
    }

    /** Tache proposee au joueur pendant le film. */
    public static final class Task {
        public String trigger = "";
        public String value = "";
        public String hint = "";
        /** Meteo. */
        public float rain;
        public float thunder;
    }

    /** Fin du film. */
    public static final class End {
        public String scenario = "";
        /** {@code true} marque le film comme vu. */
        public boolean seen;
        /** Meteo. */
        public float rain;
        public float thunder;
    }

    /** Figurant — un joueur reel qu'on ne laisse pas jouer, place a la main. */
    public static final class Actor {
        /**
         * Position de depart, {@code x y z}. {@link #to}, s'il est renseigne,
         * est du meme format : le figurant se deplace de l'un a l'autre au fil
         * de la scene. S'il est absent, il occupe {@code at} sans bouger.
         */
        public double[] at = {0, 0, 0};
        /**
         * Null means the actor stands still. CineActor also treats an array shorter than three
         * values as absent.
         */
        public double[] to;
        public float yaw;
        public float pitch;
        /** Item tenu en main principale, par identifiant — vide pour les mains nues. */
        public String item = "";
        /** Item en main secondaire. */
        public String offhand = "";
        /**
         * Action jouee par le figurant — {@code idle} par defaut. {@code swing}
         * lui fait agiter le bras toutes les {@link #period} secondes.
         */
        public String action = "idle";
        /** Secondes entre deux coups — ignore hors {@code swing}. */
        public double period = 0.6;
        /** {@code true} garde le figurant accroupi. */
        public boolean sneak;
    }

    /** Description de camera propre a la scene. */
    public static final class Cam {
        public String type = "flight";
        /**
         * Empty arrays rather than null when no points are sent.
         */
        public double[][] pos = new double[0][];
        public double[][] look = new double[0][];
        public double span = 1.0;

        /**
         * These stay at zero unless the scene sends them. Flight cameras use pos, look and span
         * instead.
         */
        public double cx, cy, cz;
        public double radius, height, degPerSec, startDeg, lookY, offset;
    }
}
