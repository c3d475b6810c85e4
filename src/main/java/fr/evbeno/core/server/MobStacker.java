package fr.evbeno.core.server;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.config.MobStackConfigFile;
import fr.evbeno.core.util.LegacyText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;

/**
 * Pile de mobs : un mob « pilé » représente plusieurs individus identiques.
 *
 * <p>Le nombre d'individus est stocké dans les données persistantes du mob.
 * {@link #count} lit ce nombre, {@link #eligible} vérifie l'état du mob et
 * {@link #refusal} donne le motif d'un refus.</p>
 */
public final class MobStacker {

    /** Tag NBT du compte (entier ≥ 1 ; absent ou 0/1 = non pilé). */
    public static final String KEY = "RcHerd";

    private MobStacker() {
    }

    /** Combien d'individus ce mob représente. */
    public static int count(Mob mob) {
        CompoundTag pd = mob.getPersistentData();
        // A missing tag counts as 1, and a stored 0 or negative value is read as 1.
        return pd.contains(KEY) ? Math.max(1, pd.getInt(KEY)) : 1;
    }

    /** {@code true} si ce mob transporte une pile (compte ≥ 2). */
    public static boolean stacked(Mob mob) {
        return mob.getPersistentData().contains(KEY) && count(mob) > 1;
    }

    /** Pose le compte sur un mob + son éventuel nom d'affichage. */
    public static void setCount(Mob mob, int value, MobStackConfigFile cfg) {
        CompoundTag pd = mob.getPersistentData();
        // A count of 1 or less removes the tag, so the mob is no longer a stack.
        if (value <= 1) {
            boolean wasOurs = pd.contains(KEY);
            pd.remove(KEY);
            // On n'efface que le nom que NOUS avions posé.
            if (wasOurs) {
                mob.setCustomName(null);
                mob.setCustomNameVisible(false);
            }
            return;
        }
        pd.putInt(KEY, value);
        // The tag is written for any count of 2 or more, but the name only appears from the
        // threshold up, which is never below 2. With a threshold of 5, a count of 3 shows no name.
        if (value >= Math.max(2, cfg.displayThreshold)) {
            // The format gets {count} replaced, so "x{count}" with 7 becomes "x7".
            mob.setCustomName(LegacyText.parse(cfg.nameFormat.replace("{count}", String.valueOf(value))));
            mob.setCustomNameVisible(true);
        }
    }

    /** {@code true} si ce mob PEUT entrer dans une pile (statut + configuration). */
    public static boolean eligible(Mob mob, MobStackConfigFile cfg) {
        if (mob == null || !mob.isAlive() || mob.isRemoved()) return false;
        if (!typeAllowed(mob, cfg)) return false;
        // Nommé par un joueur (étiquette) = individu unique — SAUF nos propres piles.
        boolean ownStack = mob.getPersistentData().contains(KEY);
        // Without the ownStack exception, the name we put on a stack would stop it from merging
        // again.
        if (mob.hasCustomName() && !ownStack) return false;
        if (mob.isPersistenceRequired()) return false;
        if (mob.isLeashed() || mob.isPassenger() || !mob.getPassengers().isEmpty()) return false;
        if (mob.isNoAi()) return false;          // statue, effigie : ne pas traiter
        if (mob.isBaby() && !cfg.stackBabies) return false;
        // Apprivoisé par un joueur = un individu, pas un tas.
        if (mob instanceof TamableAnimal tamable && tamable.isTame()) return false;
        // En amour : pas de fusion pendant la reproduction.
        if (mob instanceof Animal animal && animal.isInLove()) return false;
        return true;
    }

    /** Liste d'espèces autorisées (vide = repli FARM), moins les espèces exclues. */
    private static boolean typeAllowed(Mob mob, MobStackConfigFile cfg) {
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString();
        if (cfg.excludedTypes != null && cfg.excludedTypes.contains(id)) return false;
        // Excluded types win over both the list and allAnimals. A null or empty list falls back to
        // FARM.
        List<String> allowed = cfg.types != null && !cfg.types.isEmpty() ? cfg.types : MobStackConfigFile.FARM;
        if (allowed.contains(id)) return true;
        // «allAnimals» étend à tout Animal — les hostiles restent exclus.
        return cfg.allAnimals && mob instanceof Animal;
    }

    /** Motif pour lequel ce mob ne peut pas entrer dans une pile, ou {@code null} s'il le peut. */
    @Nullable
    public static String refusal(Mob mob, MobStackConfigFile cfg) {
        // These checks follow the same order as eligible, so the first failing rule is the one
        // reported. The two methods must change together.
        if (mob == null || !mob.isAlive() || mob.isRemoved()) return "morte ou retiree";
        if (!typeAllowed(mob, cfg)) return "espece hors de la liste";
        if (mob.hasCustomName() && !mob.getPersistentData().contains(KEY)) return "porte un nom";
        if (mob.isPersistenceRequired()) return "marquee persistante";
        if (mob.isLeashed()) return "en laisse";
        if (mob.isPassenger() || !mob.getPassengers().isEmpty()) return "monture ou passager";
        if (mob.isNoAi()) return "sans IA";
        if (mob.isBaby() && !cfg.stackBabies) return "bebe";
        if (mob instanceof TamableAnimal tamable && tamable.isTame()) return "apprivoisee";
        if (mob instanceof Animal animal && animal.isInLove()) return "amoureuse";
        return null;
    }

    // ---- Vérification d'équivalence ----

    /** Champs NBT propres à chaque individu (écartés de la comparaison). */
    private static final String[] VOLATILE = {
            "UUID", "Pos", "Motion", "Rotation", "FallDistance", "Fire", "Air", "OnGround",
            "PortalCooldown", "HurtTime", "HurtByTimestamp", "DeathTime", "Health",
            "AbsorptionAmount", "Age", "ForcedAge", "InLove", "LoveCause", "Brain",
            "leash", "TicksFrozen", "fall_distance", KEY, "CustomName", "CustomNameVisible"};

    /** Lignes de différences entre deux mobs d'un même type (vide = strictement équivalents). */
    public static List<String> differences(Mob a, Mob b) {
        CompoundTag ta = signature(a);
        CompoundTag tb = signature(b);
        List<String> out = new ArrayList<>();
        // The union of both key sets catches keys present on one side only, and those show as
        // "(absent)". Sorting keeps the output order stable.
        TreeSet<String> keys = new TreeSet<>();
        keys.addAll(ta.getAllKeys());
        keys.addAll(tb.getAllKeys());
        for (String key : keys) {
            Tag va = ta.get(key);
            Tag vb = tb.get(key);
            if (!Objects.equals(va, vb)) {
                out.add(key + " : " + brief(va) + "  <>  " + brief(vb));
            }
        }
        return out;
    }

    private static String brief(@Nullable Tag tag) {
        if (tag == null) return "(absent)";
        String s = tag.toString();
        // Values longer than 70 characters are cut to 70 and followed by "...".
        return s.length() <= 70 ? s : s.substring(0, 70) + "...";
    }

    /** NBT comparable : sauvegarde complète d'un mob moins le variable et notre propre tag. */
    private static CompoundTag signature(Mob mob) {
        CompoundTag tag = new CompoundTag();
        mob.save(tag);
        for (String key : VOLATILE) tag.remove(key);
        // Notre tag se trouve aussi dans les données persistantes NeoForge/Forge.
        for (String holder : PERSISTENT_HOLDERS) {
            // Our tag sits inside the loader's persistent data compound, not at the top level, so
            // it has to be removed there too.
            if (tag.contains(holder)) tag.getCompound(holder).remove(KEY);
        }
        return tag;
    }

    private static final String[] PERSISTENT_HOLDERS = {"NeoForgeData", "ForgeData"};

    /** Balaye un niveau et fusionne tout ce qui est égal et voisin. */
    public static void sweep(ServerLevel level, MobStackConfigFile cfg) {
        // Comparing squared distances avoids a square root. A radius of 4 gives 16.
        double r2 = cfg.mergeRadius * cfg.mergeRadius;
        int max = cfg.effectiveMax();
        // Regroupe par type d'entité : on ne compare jamais deux espèces différentes.
        Map<String, List<Mob>> byType = new HashMap<>();
        // Eligibility is checked once, before any pairing.
        for (Entity ent : level.getAllEntities()) {
            if (!(ent instanceof Mob mob) || !eligible(mob, cfg)) continue;
            String id = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString();
            byType.computeIfAbsent(id, k -> new ArrayList<>()).add(mob);
        }
        // Signature NBT calculée une fois par mob pour tout le balayage.
        Map<Mob, CompoundTag> signatures = new IdentityHashMap<>();
        for (List<Mob> list : byType.values()) {
            if (list.size() < 2) continue;
            for (int i = 0; i < list.size(); i++) {
                Mob host = list.get(i);
                // A host can be null here if an earlier host absorbed it.
                if (host == null || !host.isAlive()) continue;
                for (int j = i + 1; j < list.size(); j++) {
                    Mob other = list.get(j);
                    if (other == null || !other.isAlive()) continue;
                    if (host.distanceToSqr(other) > r2) continue;
                    // count(host) is read again for each partner, so the host's total grows as it
                    // absorbs. With max 64, 30 + 40 is skipped.
                    int combined = count(host) + count(other);
                    if (combined > max) continue;
                    // Équivalence complète par NBT.
                    CompoundTag hostSig = signatures.computeIfAbsent(host, MobStacker::signature);
                    CompoundTag otherSig = signatures.computeIfAbsent(other, MobStacker::signature);
                    if (!hostSig.equals(otherSig)) continue;
                    setCount(host, combined, cfg);
                    other.discard();
                    // Setting the slot to null instead of removing it keeps the indices of both
                    // loops valid.
                    list.set(j, null);   // déjà absorbé : exclu des comparaisons suivantes
                }
            }
        }
    }

    // ---- Séparation & mort ----

    /**
     * Détache un individu d'une pile : le mob reste seul, une copie porte le reste de la pile.
     * @return {@code true} si une copie a été posée dans le monde
     */
    public static boolean split(Mob mob, MobStackConfigFile cfg) {
        if (!stacked(mob)) return false;
        int rest = count(mob) - 1;
        // The tag is cleared before copying so the copy does not inherit the full count. For
        // example, a stack of 5 leaves this mob at 1 and gives the copy 4.
        setCount(mob, 1, cfg);
        Mob copy = copyOf(mob);
        if (copy == null) {
            // rest + 1 restores the original count.
            setCount(mob, rest + 1, cfg);   // échec propre : on n'a rien perdu
            return false;
        }
        setCount(copy, rest, cfg);
        mob.level().addFreshEntity(copy);
        return true;
    }

    /**
     * Mort d'un mob de pile : l'individu tué part, une copie à pleine santé reprend le reste de la pile.
     */
    public static void onDeath(Mob mob, MobStackConfigFile cfg) {
        if (!stacked(mob)) return;
        int rest = count(mob) - 1;
        // The tag is removed directly rather than through setCount, so the dying mob keeps its
        // name.
        mob.getPersistentData().remove(KEY);   // le mort n'est plus une pile
        Mob copy = copyOf(mob);
        if (copy == null) return;              // copie impossible : le reste de la pile n'est pas recréé
        // Health is dropped along with the other per-individual fields, so the copy's health is
        // set explicitly. A dying stack of 5 leaves a copy of 4.
        copy.setHealth(copy.getMaxHealth());
        setCount(copy, rest, cfg);
        mob.level().addFreshEntity(copy);
    }

    /** Copie fraîche d'un mob (NBT sauvegardé, identité régénérée, position héritée). */
    @Nullable
    private static Mob copyOf(Mob mob) {
        CompoundTag tag = new CompoundTag();
        if (!mob.save(tag)) return null;
        for (String key : VOLATILE) tag.remove(key);  // pas d'UUID recopié : la copie reçoit une nouvelle identité
        Entity created =
                EntityType.create(tag, mob.level()).orElse(null);
        if (created instanceof Mob copy) {
            // Pos and Rotation were removed from the copy's data, so the position comes from the
            // original mob.
            copy.moveTo(mob.getX(), mob.getY(), mob.getZ(), mob.getYRot(), mob.getXRot());
            return copy;
        }
        EvbenoCore.LOGGER.warn("[EvbenoCore] Copie impossible pour {}.", mob.getType());
        return null;
    }
}
