package fr.evbeno.core.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.core.data.ProgressionStore;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.HostFixture;

/** S20–S24, S26–S30, S32, S35: the /recraftcore admin commands typed by an operator. */
class AdminCommandsTest {

    private static ServerPlayer dev;

    @BeforeAll
    static void start() throws Exception {
        Files.writeString(HostFixture.folder().resolve("server.properties"), "player-idle-timeout=10\n");
        HostFixture.acceptRules();
        dev = HostFixture.host().player;
    }

    private static String run(String... lines) {
        return String.join("\n", HostFixture.run(lines));
    }

    private static String config(String file) throws Exception {
        return Files.readString(HostFixture.gameDir().resolve("config/recraftcore/" + file));
    }

    @Test
    void reloadRefreshesAndSays() {
        String out = run("/recraftcore reload");
        assertTrue(out.contains("[chat] §a[Evbeno Core] Configuration rechargee.")
                && out.contains("QuestGuideS2C"), out);
    }

    @Test
    void openMenuAndRulesForPlayersAndResetAcceptance() {
        assertTrue(run("/recraftcore open Dev").contains("OpenMenuS2C"));
        assertTrue(run("/recraftcore rules open").contains("OpenRulesS2C"));
        String reset = run("/recraftcore rules reset Dev");
        assertTrue(reset.contains("OpenRulesS2C") && MenuService.needsRules(dev), reset);
        HostFixture.acceptRules();
    }

    @Test
    void helperSettingsAndPlayersClickCommandSaved() throws Exception {
        run("/recraftcore help permission evbeno.helper", "/recraftcore help fallbackop 3",
                "/recraftcore help cooldown 30", "/recraftcore players clickcommand msg {player}");
        String saved = config("interaction.json");
        assertTrue(saved.contains("evbeno.helper") && saved.contains("msg {player}"), saved);
        assertTrue(run("/recraftcore help test").contains("Tu es detecte comme HELPER."));
    }

    @Test
    void serversEditedAndOfferedByServeur() throws Exception {
        run("/recraftcore servers add lobby \"127.0.0.1:25566\" Le lobby",
                "/recraftcore servers description lobby Le hall du reseau");
        assertTrue(run("/recraftcore servers list").contains("§7lobby §8-> §f127.0.0.1:25566"));
        assertTrue(config("servers.json").contains("Le hall du reseau"));
        assertTrue(run("/serveur").contains("ServersS2C"));
        run("/recraftcore servers remove lobby");
        assertTrue(!config("servers.json").contains("\"id\": \"lobby\""));
    }

    @Test
    void groundItemsToggledCountedAndUnstuck() throws Exception {
        run("/recraftcore grounditems on");
        assertTrue(config("grounditems.json").contains("\"enabled\": true"));
        dev.level().addFreshEntity(new ItemEntity(dev.level(), dev.getX() + 3, dev.getY(), dev.getZ(),
                new ItemStack(Items.DIAMOND, 5)));
        assertTrue(run("/recraftcore grounditems count").contains("Objets au sol (rayon 64) : §f5"));
        ItemEntity stuck = new ItemEntity(dev.level(), dev.getX(), dev.getY(), dev.getZ() + 3, new ItemStack(Items.PAPER, 5));
        stuck.setNeverPickUp();
        stuck.getPersistentData().putInt(GroundItemMerger.KEY, 5);
        dev.level().addFreshEntity(stuck);
        assertTrue(run("/recraftcore grounditems unstick").contains("§f1§a pile(s) rendue(s) ramassable(s)."));
        run("/recraftcore grounditems off");
        assertTrue(config("grounditems.json").contains("\"enabled\": false"));
    }

    @Test
    void mobStackToggledCountedAndExplained() throws Exception {
        run("/recraftcore mobstack off");
        assertTrue(config("mobstack.json").contains("\"enabled\": false"));
        run("/recraftcore mobstack on");
        assertTrue(run("/recraftcore mobstack count").contains("Animaux (rayon 64)"));
        // The NPC is named as the mod's language file names it.
        String why = run("/recraftcore npc add guide Guide", "tick 1", "/recraftcore mobstack why");
        assertTrue(why.contains("[Mobstack]") && why.contains("§fNPC §7refusee"), why);
        run("/recraftcore npc remove guide", "tick 1");
    }

    @Test
    void afkStatusWarnsAboutTheIdleTimeout() {
        String out = run("/recraftcore afk");
        assertTrue(out.contains("player-idle-timeout vaut §f10") && out.contains("§fDev §7inactif depuis"), out);
    }

    @Test
    void statsShownAndResetAndDiagnostics() {
        run("/menu");
        assertTrue(run("/recraftcore stats").contains("§fmenu.open"));
        run("/recraftcore stats reset");
        assertTrue(run("/recraftcore stats").contains("aucune donnée"));
        String diag = run("/recraftcore diag");
        assertTrue(diag.contains("Classements : ") && diag.contains("joueurs : 1"), diag);
    }

    @Test
    void rewardsListedEditedAndSaved() throws Exception {
        assertTrue(run("/recraftcore reward list").contains("Recompenses quotidiennes"));
        run("/recraftcore reward daily jour 2 pp 55", "/recraftcore reward daily jalon 9 texte Neuf jours",
                "/recraftcore reward rang novice texte Bravo novice",
                "/recraftcore reward prestige commande ajouter say {player}");
        assertTrue(config("dailyrewards.json").contains("Neuf jours") && config("dailyrewards.json").contains("55"));
        assertTrue(config("ranks.json").contains("Bravo novice") && config("ranks.json").contains("say {player}"));
        assertTrue(run("/recraftcore reward rang inconnu texte x").contains("Rang inconnu : inconnu"));
    }

    @Test
    void rankPointsSetAddedAndPrestige() {
        String up = run("/recraftcore rank set Dev 100");
        assertTrue(up.contains("✦ Dev atteint le rang Novice !"), up);
        run("/recraftcore rank add Dev 50");
        assertEquals(150, ProgressionStore.get(dev.getUUID()).pp, 0.001);
        assertTrue(run("/recraftcore rank prestige Dev").contains("pas encore au rang maximum"));
        run("/recraftcore rank set Dev 999999");
        assertTrue(run("/recraftcore rank prestige Dev").contains("a prestige !"));
        assertEquals(1, ProgressionStore.get(dev.getUUID()).prestige);
    }

    @Test
    void dataInspectListsTopLevelKeys() throws Exception {
        CompoundTag root = new CompoundTag();
        CompoundTag data = new CompoundTag();
        ListTag list = new ListTag();
        CompoundTag entry = new CompoundTag();
        entry.putString("Name", "Dev");
        entry.putInt("Points", 42);
        list.add(entry);
        data.put("Scores", list);
        root.put("data", data);
        root.putInt("DataVersion", 3955);
        Path file = HostFixture.gameDir().resolve("world/data/scores.dat");
        Files.createDirectories(file.getParent());
        NbtIo.writeCompressed(root, file);
        String out = run("/recraftcore data inspect scores.dat");
        assertTrue(out.contains("§fscores.dat"), out);
        assertTrue(run("/recraftcore data inspect absent.dat").contains("Fichier illisible ou absent"));
    }

    @Test
    void onboardingResetStepAndKit() {
        assertTrue(run("/recraftcore onboarding reset Dev").contains("Premiers pas remis a zero"));
        String step = run("/recraftcore onboarding step Dev quotidien");
        assertTrue(step.contains("Premiers pas (1/"), step);
        assertTrue(run("/recraftcore onboarding step Dev quotidien").contains("Case inconnue ou deja cochee"));
        assertTrue(run("/recraftcore onboarding kit Dev").contains("Kit donne a §fDev"));
    }
}
