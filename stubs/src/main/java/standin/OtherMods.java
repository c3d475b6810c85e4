// Stand-in host's part for the other mods FTB Quests, JEI and EMI: marks them loaded (all, or those the
// start option -Dmods=id,id names), reads the quest book (ftbquests.json) and the recipe list
// (recipes.json) from the game folder, finds the @JeiPlugin classes and runs the "quest" console line;
// and starts the client side of GUI Clock and Souls Weaponry.
package standin;

import com.google.gson.JsonArray;
import com.natamus.guiclock_common_neoforge.events.GUIEvent;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.recipe.VanillaEmiRecipeCategories;
import dev.emi.emi.runtime.EmiRecipeList;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.ChapterGroup;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObject;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.reward.ItemReward;
import dev.ftb.mods.ftbquests.quest.reward.XPReward;
import dev.ftb.mods.ftbquests.quest.task.CheckmarkTask;
import dev.ftb.mods.ftbquests.quest.task.ItemTask;
import dev.ftb.mods.ftbquests.quest.task.KillTask;
import dev.ftb.mods.ftbquests.quest.task.Task;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.library.runtime.JeiRuntime;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.soulsweaponry.client.registry.KeyBindRegistry;

public final class OtherMods {

    public static final List<String> IDS = List.of("ftbquests", "ftblibrary", "architectury", "jei", "emi");

    /** JEI's runtime, filled from recipes.json and handed to the @JeiPlugin classes once in a world. */
    public final JeiRuntime jei = new JeiRuntime();
    public final List<IModPlugin> jeiPlugins = new ArrayList<>();
    private final Path gameDir;

    OtherMods(Path gameDir) {
        this.gameDir = gameDir;
        List<String> named = List.of(System.getProperty("mods", String.join(",", IDS)).split(","));
        IDS.stream().filter(named::contains).forEach(ModList.get()::addLoaded);
    }

    /** Makes each class carrying JEI's annotation, as JEI does when it is loaded. */
    void findJeiPlugins(List<String> classNames) throws ReflectiveOperationException {
        if (!ModList.get().isLoaded("jei")) return;
        for (String name : classNames) {
            jeiPlugins.add((IModPlugin) Class.forName(name).getConstructor().newInstance());
        }
    }

    /**
     * Client start: GUI Clock draws its clock after each GUI render, and Souls Weaponry registers its
     * keys and their client-tick handlers.
     */
    void startClient() {
        NeoForge.EVENT_BUS.addListener((RenderGuiEvent.Post e) -> GUIEvent.renderOverlay(e.getGuiGraphics(), e.getPartialTick()));
        KeyBindRegistry.initClient();
    }

    /** Server start: FTB Quests loads its book. */
    void startServer(MinecraftServer server) {
        ServerQuestFile.INSTANCE = fill(new ServerQuestFile(server), read("ftbquests.json"));
    }

    /** The client joins: it gets the book and its team's progress, then JEI and EMI index the recipes. */
    void joinClient(ServerPlayer player) {
        ClientQuestFile file = fill(new ClientQuestFile(), read("ftbquests.json"));
        // One process: the client's book reads the server's progress of the player's team.
        file.selfTeamData = ServerQuestFile.INSTANCE.getOrCreateTeamData(player);
        ClientQuestFile.INSTANCE = file;
        JsonElement recipes = read("recipes.json");
        EmiRecipeList emi = EmiRecipeList.reload();
        if (recipes != null) {
            for (JsonElement e : recipes.getAsJsonArray()) {
                JsonObject r = e.getAsJsonObject();
                boolean info = str(r, "type", "crafting").equals("info");
                List<ItemStack> in = stacks(r.getAsJsonArray("inputs"));
                List<ItemStack> out = stacks(r.getAsJsonArray("outputs"));
                jei.addRecipe(info ? RecipeTypes.INFORMATION : RecipeType.create("minecraft", "crafting", Object.class), in, out);
                emi.add(info ? VanillaEmiRecipeCategories.INFO : new EmiRecipeCategory(id("minecraft:crafting")),
                        id("standin:recipe_" + emi.getRecipes().size()), in, out);
            }
        }
        jei.announce(jeiPlugins);
    }

    /** Console: "quest complete <hex id>" completes a quest or a task for the player's team. */
    void console(ServerPlayer player, String[] w) {
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        if (w.length < 3 || !w[1].equals("complete")) {
            Out.line("[host] usage: quest complete <id>");
            return;
        }
        QuestObjectBase o = file.getBase(Long.parseUnsignedLong(w[2], 16));
        TeamData team = file.getOrCreateTeamData(player);
        if (o instanceof Quest q) team.complete(q);
        else if (o instanceof Task t) team.setProgress(t, t.getMaxProgress());
        else Out.line("[host] no quest or task " + w[2]);
    }

    // ---- the files ----

    private JsonElement read(String name) {
        try {
            Path p = gameDir.resolve(name);
            if (!Files.exists(p)) return null;
            try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Unreadable " + name, e);
        }
    }

    /**
     * The book: {"groups": [{id, title}], "chapters": [{id, group, filename, title, quests: [{id, title,
     * subtitle, description: [..], x, y, optional, dependencies: [ids], tasks: [{id, type: item|kill|checkmark,
     * item|entity, count}], rewards: [{id, type: item|xp, item, count, xp}]}]}], "translations": {locale: {key: text}}}.
     * Ids are 16 hex digits; an object without one gets the next free small id, the same on both sides.
     */
    private static <F extends BaseQuestFile> F fill(F file, JsonElement json) {
        if (json == null) return file;
        JsonObject root = json.getAsJsonObject();
        long[] next = {1L};
        for (JsonElement g : array(root, "groups")) {
            JsonObject o = g.getAsJsonObject();
            file.addChapterGroup(id(o, next), str(o, "title", ""));
        }
        List<Runnable> links = new ArrayList<>();
        for (JsonElement c : array(root, "chapters")) {
            JsonObject o = c.getAsJsonObject();
            long groupId = o.has("group") ? Long.parseUnsignedLong(o.get("group").getAsString(), 16) : 0L;
            ChapterGroup group = file.getBase(groupId) instanceof ChapterGroup cg ? cg : null;
            Chapter chapter = file.addChapter(id(o, next), group, str(o, "filename", "chapter"), str(o, "title", ""));
            for (JsonElement q : array(o, "quests")) {
                JsonObject qo = q.getAsJsonObject();
                Quest quest = chapter.addQuest(id(qo, next), str(qo, "title", ""),
                        qo.has("x") ? qo.get("x").getAsDouble() : 0, qo.has("y") ? qo.get("y").getAsDouble() : 0);
                quest.setRawSubtitle(str(qo, "subtitle", ""));
                List<String> lines = new ArrayList<>();
                for (JsonElement l : array(qo, "description")) lines.add(l.getAsString());
                quest.setRawDescription(lines);
                quest.setOptional(qo.has("optional") && qo.get("optional").getAsBoolean());
                for (JsonElement t : array(qo, "tasks")) quest.addTask(task(quest, t.getAsJsonObject(), next));
                for (JsonElement r : array(qo, "rewards")) {
                    JsonObject ro = r.getAsJsonObject();
                    if (str(ro, "type", "item").equals("xp")) {
                        quest.addReward(new XPReward(id(ro, next), quest).setXp(ro.get("xp").getAsInt()));
                    } else {
                        quest.addReward(new ItemReward(id(ro, next), quest).setItem(stack(ro)));
                    }
                }
                for (JsonElement d : array(qo, "dependencies")) {
                    long dep = Long.parseUnsignedLong(d.getAsString(), 16);
                    links.add(() -> {
                        QuestObject obj = file.get(dep);
                        if (obj != null) quest.addDependency(obj);
                    });
                }
            }
        }
        links.forEach(Runnable::run);
        if (root.has("translations")) {
            root.getAsJsonObject("translations").entrySet().forEach(e -> {
                java.util.Map<String, String> table = new java.util.HashMap<>();
                e.getValue().getAsJsonObject().entrySet().forEach(t -> table.put(t.getKey(), t.getValue().getAsString()));
                file.setTranslationTable(e.getKey(), table);
            });
        }
        return file;
    }

    private static Task task(Quest quest, JsonObject o, long[] next) {
        long id = id(o, next);
        long count = o.has("count") ? o.get("count").getAsLong() : 1L;
        return switch (str(o, "type", "item")) {
            case "checkmark" -> new CheckmarkTask(id, quest);
            case "kill" -> new KillTask(id, quest).setEntityAndCount(id(str(o, "entity", "minecraft:zombie")), count);
            default -> new ItemTask(id, quest).setStackAndCount(stack(o).copyWithCount(1), count);
        };
    }

    private static long id(JsonObject o, long[] next) {
        return o.has("id") ? Long.parseUnsignedLong(o.get("id").getAsString(), 16) : next[0]++;
    }

    private static ItemStack stack(JsonObject o) {
        return new ItemStack(BuiltInRegistries.ITEM.get(id(str(o, "item", "minecraft:stone"))),
                o.has("count") ? o.get("count").getAsInt() : 1);
    }

    private static List<ItemStack> stacks(JsonArray ids) {
        List<ItemStack> out = new ArrayList<>();
        if (ids != null) ids.forEach(e -> out.add(new ItemStack(BuiltInRegistries.ITEM.get(id(e.getAsString())))));
        return out;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String str(JsonObject o, String key, String fallback) {
        return o.has(key) ? o.get(key).getAsString() : fallback;
    }

    private static ResourceLocation id(String id) {
        return ResourceLocation.parse(id);
    }
}
