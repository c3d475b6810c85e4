/*
 * Hands out grade kits: claim picks a kit by id or through best, checks it with allowed and
 * secondsLeft, then hand stamps the claim time in GradeStore, saves, gives the items and runs the
 * kit commands. grant reaches hand directly and skips both checks, and list shows every kit as a
 * clickable menu using the same checks. allowed reads all configured kits on each call, so within
 * a ladder only the highest tier the player holds a permission for can be claimed. Cooldowns are
 * keyed by the lowercased kit id, so ids differing only in case share one timestamp.
 */
package fr.evbeno.core.server;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.KitsConfigFile;
import fr.evbeno.core.data.GradeStore;
import fr.evbeno.core.util.Da;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.Items;

/**
 * Kits des grades, un cooldown par kit et par joueur.
 *
 * Les objets d'un kit sont construits via le registre directement, sans CommandContext.
 */
public final class KitService {

    private KitService() {}

    /**
     * Seul le kit le plus haut d'une meme echelle (ladder) est accorde parmi ceux dont le joueur
     * a la permission.
     */
    public static boolean allowed(ServerPlayer player, KitsConfigFile.Kit kit) {
        // A kit with no permission set, or a blank one, passes this check for everyone.
        if (!hasPermission(player, kit)) return false;
        // A tier of zero or below skips the ladder comparison below entirely.
        if (kit.tier <= 0) return true;                               // pas d'echelle : toujours accorde
        for (KitsConfigFile.Kit other : ConfigManager.kits().kits) {
            // Only strictly higher tiers can displace this kit, so two kits with equal tier on one
            // ladder are both allowed. Example: ladder vip with tiers 1 and 2, and the player
            // holds both permissions: tier 1 returns false here, while tier 2 finds nothing higher
            // and returns true.
            if (other == null || other.tier <= kit.tier) continue;
            if (!ladder(other).equals(ladder(kit))) continue;
            if (hasPermission(player, other)) return false;           // un plus haut prime
        }
        return true;
    }

    private static String ladder(KitsConfigFile.Kit kit) {
        // Ladders compare trimmed and lowercased, so " VIP" and "vip" are one ladder; a null
        // ladder reads the same as a blank one, so every positive-tier kit without a ladder shares
        // one.
        return kit.ladder == null ? "" : kit.ladder.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean hasPermission(ServerPlayer player, KitsConfigFile.Kit kit) {
        // Null or blank permission means open to all; otherwise the check goes through Perms with
        // the trimmed node.
        return kit.permission == null || kit.permission.isBlank()
                || Perms.has(player, kit.permission.trim());
    }

    /** Cooldown restant en secondes (0 = disponible). */
    public static long secondsLeft(ServerPlayer player, KitsConfigFile.Kit kit) {
        // Reads the timestamp that hand stores under the lowercased id; no entry means the kit was
        // never claimed.
        Long last = GradeStore.get(player.getUUID()).kits.get(kit.id.toLowerCase(Locale.ROOT));
        if (last == null) return 0L;
        // delayHours may be fractional: 0.5 hours adds 1,800,000 ms to the last claim time.
        long ms = last + (long) (kit.delayHours * 3_600_000D) - System.currentTimeMillis();
        // Rounds up, so 1,500 ms remaining shows as 2 seconds and a kit still on cooldown never
        // reports 0; exactly 1,000 ms gives 1.
        return ms <= 0L ? 0L : (ms + 999L) / 1000L;
    }

    /** Recupere un kit. {@code id} null = le meilleur kit accessible, disponible de preference. */
    public static int claim(ServerPlayer player, String id) {
        // With no id, best chooses; when it finds nothing the player gets the kit list instead of
        // an error.
        KitsConfigFile.Kit kit = id == null ? best(player) : ConfigManager.kits().find(id);
        if (kit == null) {
            if (id != null) TeleportService.send(player, "§cKit inconnu. Tape §f/kits§c.");
            else list(player);
            return 0;
        }
        if (!allowed(player, kit)) {
            TeleportService.send(player, "§cCe kit ne fait pas partie de ton grade.");
            return 0;
        }
        // Checks run in order: existence, grade, then cooldown, and only a kit passing all three
        // reaches hand, the single path that returns 1.
        long left = secondsLeft(player, kit);
        if (left > 0L) {
            TeleportService.send(player, "§7" + name(kit) + "§7 disponible dans §f"
                    + TeleportService.human(left) + "§7.");
            return 0;
        }
        hand(player, kit);
        return 1;
    }

    /** Donne un kit sans verifier le cooldown ni le grade. */
    public static boolean grant(ServerPlayer player, String id) {
        // Blank ids count as unknown, and the id is trimmed before lookup, unlike in claim.
        KitsConfigFile.Kit kit = id == null || id.isBlank() ? null : ConfigManager.kits().find(id.trim());
        if (kit == null) return false;
        hand(player, kit);
        return true;
    }

    private static void hand(ServerPlayer player, KitsConfigFile.Kit kit) {
        // The claim time is written and saved before any item or command is given, so the cooldown
        // is already on disk if giving fails partway.
        GradeStore.get(player.getUUID()).kits.put(kit.id.toLowerCase(Locale.ROOT),
                System.currentTimeMillis());
        GradeStore.markDirty();
        GradeStore.save();
        // Each item entry goes through give, which skips a bad entry on its own without stopping
        // the rest.
        for (KitsConfigFile.KitItem entry : kit.items) give(player, entry, kit.id);
        RewardCommands.run(player, kit.commands);
        TeleportService.send(player, "§aTu as recu ton " + name(kit) + "§a.");
    }

    /**
     * Le kit accessible le plus haut dont le cooldown est ecoule, sinon le plus haut accessible.
     * A tier egal, le premier de la liste.
     */
    private static KitsConfigFile.Kit best(ServerPlayer player) {
        KitsConfigFile.Kit ready = null;   // le plus haut des disponibles
        KitsConfigFile.Kit any = null;     // secours : le plus haut possede, disponible ou non
        for (KitsConfigFile.Kit k : ConfigManager.kits().kits) {
            if (k == null || k.id == null || !allowed(player, k)) continue;
            // any tracks the highest allowed kit regardless of cooldown; strict greater-than keeps
            // the first of equal tiers.
            if (any == null || k.tier > any.tier) any = k;
            if (secondsLeft(player, k) != 0L) continue;
            // Example: an allowed tier 2 on cooldown and a ready tier 1 on another ladder returns
            // tier 1; if both were on cooldown, it returns tier 2.
            if (ready == null || k.tier > ready.tier) ready = k;
        }
        return ready != null ? ready : any;
    }

    public static int list(ServerPlayer player) {
        List<KitsConfigFile.Kit> kits = ConfigManager.kits().kits;
        if (kits.isEmpty()) {
            TeleportService.send(player, "§7Aucun kit sur ce serveur.");
            return 0;
        }
        player.sendSystemMessage(Da.info(Component.literal("§7[Evbeno Core] §fKits")));
        for (KitsConfigFile.Kit kit : kits) {
            if (kit == null || kit.id == null) continue;
            MutableComponent line = Component.literal("§8 • ").append(Component.literal(name(kit)));
            if (!allowed(player, kit)) {
                // Being refused while holding the permission can only mean a higher kit of the
                // same ladder overrides this one.
                line.append(Component.literal(hasPermission(player, kit)
                        ? "§8  remplace par un kit superieur" : "§8  reserve a un autre grade"));
            } else {
                long left = secondsLeft(player, kit);
                if (left > 0L) {
                    line.append(Component.literal("§7  dans " + TeleportService.human(left)));
                } else {
                    // The button runs /kit with the configured id as written.
                    line.append(Component.literal("  §a§l[Recuperer]")
                            .withStyle(Style.EMPTY.withClickEvent(new ClickEvent(
                                    ClickEvent.Action.RUN_COMMAND, "/kit " + kit.id))));
                }
            }
            player.sendSystemMessage(Da.info(line));
        }
        return 1;
    }

    private static String name(KitsConfigFile.Kit kit) {
        // Falls back to the id when no display name is set; ampersand codes become section-sign
        // color codes.
        String n = kit.name == null || kit.name.isBlank() ? kit.id : kit.name;
        return n.replace('&', '§');
    }

    /** Construit et remet un objet par piles ; ce qui ne rentre pas tombe au sol. */
    private static void give(ServerPlayer player, KitsConfigFile.KitItem entry, String kitId) {
        // Null entries, missing item ids and counts of zero or less give nothing.
        if (entry == null || entry.item == null || entry.count <= 0) return;
        ResourceLocation id = ResourceLocation.tryParse(entry.item.trim());
        // An id that fails to parse is treated as AIR, as is any id the registry resolves to AIR,
        // so both cases are logged and skipped.
        Item item = id == null ? Items.AIR : BuiltInRegistries.ITEM.get(id);
        if (item == Items.AIR) {
            EvbenoCore.LOGGER.warn("[EvbenoCore] Kit {} : objet inconnu {}, ignore.", kitId, entry.item);
            return;
        }
        ItemStack template = new ItemStack(item);
        if (entry.nbt != null && !entry.nbt.isBlank()) {
            try {
                // The parsed tag is set once on the template, so every copied stack carries the
                // same custom data.
                template.set(DataComponents.CUSTOM_DATA, CustomData.of(TagParser.parseTag(entry.nbt)));
            } catch (Exception e) {
                // On unreadable NBT the item is still given, without its data.
                EvbenoCore.LOGGER.warn("[EvbenoCore] Kit {} : NBT illisible pour {} : {}",
                        kitId, entry.item, e.getMessage());
            }
        }
        int left = entry.count;
        while (left > 0) {
            ItemStack stack = template.copy();
            // Splits the count into full stacks: 100 of an item that stacks to 64 gives 64, then
            // 36.
            int n = Math.min(left, stack.getMaxStackSize());
            stack.setCount(n);
            left -= n;
            // add may take only part of the stack and leave the rest in it; only when the stack
            // ends empty is nothing dropped, otherwise the remainder falls to the ground at the
            // player.
            if (player.getInventory().add(stack) && stack.isEmpty()) continue;
            player.drop(stack, false);
        }
    }
}
