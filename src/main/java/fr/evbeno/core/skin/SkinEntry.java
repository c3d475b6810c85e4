package fr.evbeno.core.skin;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Definition d'un skin : modele, texture, offsets d'affichage, clips
 * d'animation, emetteurs de particules et membranes.
 */
public record SkinEntry(
        String id,
        SkinSlot slot,
        List<String> anchors,
        SkinRarity rarity,
        ResourceLocation model,
        ResourceLocation texture,
        boolean glow,
        double scale,
        double offsetX,
        double offsetY,
        double offsetZ,
        /** Offsets PAR ANCHOR (cle = anchor) ; repli sur offsetX/Y/Z sans entree. */
        Map<String, double[]> offsets,
        /** Clips d'animation de ce skin. Vide => skin statique. */
        List<Clip> clips,
        /** Emetteurs de particules. Vide => aucun effet. */
        List<Emitter> particles,
        /** Texture des membranes. */
        ResourceLocation membraneTexture,
        /** Polygones de membrane. */
        List<Membrane> membranes,
        /** Nombre de cadres empiles dans {@link #texture}. {@code <=1} => texture
         *  statique. {@code N>1} => feuille de sprite de N cadres. */
        int textureFrames,
        /** Vitesse de defilement des cadres en FPS ; {@code <=0} => 10. */
        double textureFps) {

    /** Vrai si cette entree defile une feuille de sprite de multiples cadres. */
    public boolean texturedStrip() {
        return textureFrames > 1;
    }

    /** Cadre courant de la feuille de sprite au temps de jeu donne (20 ticks par seconde). */
    public int textureFrameAt(long gameTime) {
        // Returning early here keeps floorMod from getting a zero or negative divisor, which would
        // throw or give a bad result.
        if (textureFrames <= 1) {
            return 0;
        }
        // A textureFps of zero or below falls back to 10 fps, which advances one frame every 2
        // ticks.
        double fps = textureFps > 0.0 ? textureFps : 10.0;
        // Worked example: with gameTime 30, fps 10 and 4 frames, 30*10/20 = 15, and 15 mod 4 gives
        // frame 3. floorMod keeps the result in [0, textureFrames) even for a negative time.
        return Math.floorMod((long) (gameTime * fps / 20.0), textureFrames);
    }

    /** Coin d'un polygone de membrane : son bone et sa position. */
    public record Corner(String bone, float x, float y, float z) {}

    /** Un polygone de membrane : ses coins et sa zone UV {@code u0/v0}-{@code u1/v1}. */
    public record Membrane(List<Corner> corners, float u0, float v0, float u1, float v1) {}

    public boolean hasMembranes() {
        // Both a texture and at least one polygon are required. When membraneTexture is set,
        // membranes must not be null, or isEmpty throws.
        return membraneTexture != null && !membranes.isEmpty();
    }

    /** Un clip d'animation. {@link #role} relie le clip a un etat du joueur
     *  (idle / moving / emote). */
    public record Clip(String name, String animationName, String role, double length, boolean loop) {

        public boolean isIdle() {
            // A null or unrecognised role counts as idle, so every clip falls into exactly one of
            // the three states.
            return !"emote".equals(role) && !"moving".equals(role);
        }

        public boolean isMoving() {
            return "moving".equals(role);
        }

        public boolean isEmote() {
            return "emote".equals(role);
        }
    }

    /** Un emetteur de particules. */
    public record Emitter(
            String id, String role, String bone,
            double anchorX, double anchorY, double anchorZ,
            double radius, String shape,
            /** Couleur {@code 0xRRGGBB}. */
            int colour, String motion,
            double size, int life, double rate, String note,
            /** Champs supplementaires de l'emetteur. */
            Extra extra) {

        /** Champs supplementaires d'un emetteur. */
        public record Extra(
                String volume, boolean fill,
                double speed,
                double accelX, double accelY, double accelZ,
                double drag, int cap, boolean spinRandom, double spinRate,
                double fadeIn, double fadeOut,
                String facing, boolean stretch, boolean follow, boolean blend,
                double jitterSize, double jitterLife, double jitterSpeed) {

            /** Valeurs par defaut. */
            public static Extra defaults() {
                // Arguments follow the record component order. fadeOut 1.0 is the only nonzero
                // number, and facing is "camera".
                return new Extra("ring", false,  0, 0, 0, 0, 0, 0, false, 0, 0, 1.0, "camera",
                        false, false, false, 0, 0, 0);
            }

            public boolean upright() {
                return "upright".equals(facing);
            }

            public boolean ground() {
                return "ground".equals(facing);
            }
        }

        /** Vrai si l'emetteur a un rayon non nul. */
        public boolean onRing() {
            // Radii at or below 0.0001 are treated as a single point.
            return radius > 0.0001;
        }

        /** Vrai quand la {@code note} de cet emetteur demande un rendu non additif. */
        public boolean requiresNonAdditive() {
            // The match is a case-insensitive substring test. Locale.ROOT keeps lowercasing
            // independent of the server locale, and a null note gives false.
            return note != null && note.toLowerCase(Locale.ROOT).contains("not additive");
        }
    }

    /** Decalage monde pour {@code anchor}, repli scalaire pour les anchors sans entree */
    public double[] offsetFor(String anchor) {
        // A null map and a missing key both fall back to the scalar offsets, in a new array each
        // time. A mapped array is returned as is, so writing to it changes the map entry.
        double[] byAnchor = offsets == null ? null : offsets.get(anchor);
        return byAnchor != null ? byAnchor : new double[] {offsetX, offsetY, offsetZ};
    }

    /** Premier clip idle, sinon le premier clip, sinon null. */
    public Clip idleClip() {
        // Roles other than "moving" and "emote" count as idle, and that includes null and unknown
        // roles. If every clip is moving or emote, the first one is returned anyway. The result is
        // null only when clips is empty.
        for (Clip c : clips) if (c.isIdle()) return c;
        return clips.isEmpty() ? null : clips.get(0);
    }

    public Clip movingClip() {
        for (Clip c : clips) if (c.isMoving()) return c;
        return null;
    }

    public Clip emoteClip() {
        for (Clip c : clips) if (c.isEmote()) return c;
        return null;
    }

    /** Vrai si ce skin a des clips d'animation disponibles. */
    public boolean animated() {
        return !clips.isEmpty();
    }
}
