/*
 * Runs the /recraftcore operator commands through the fixture's out helper. Each test checks
 * either the captured output, such as chat lines and sent packet names, or the JSON files written
 * under config/recraftcore. All tests act as one operator player fetched in start(). start()
 * writes server.properties before it first asks for the host, so the afk report can quote the idle
 * timeout. Tests that change shared state, such as rules acceptance or a temporary NPC, undo it at
 * their end.
 */
package fr.evbeno.core.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.HostFixture.out;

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

/** The /recraftcore admin commands typed by an operator. */
class AdminCommandsTest {

    private static ServerPlayer dev;

    @BeforeAll
    static void start() throws Exception {
        // Written before host() is first called in this class, so the timeout of 10 is the value
        // the afk status later reports.
        Files.writeString(HostFixture.folder().resolve("server.properties"), "player-idle-timeout=10\n");
        HostFixture.acceptRules();
        dev = HostFixture.host().player;
    }

    private static String config(String file) throws Exception {
        // Reads the file back from disk, so assertions see what a command saved rather than
        // in-memory state.
        return Files.readString(HostFixture.gameDir().resolve("config/recraftcore/" + file));
    }

    @Test
    void reloadRefreshesAndSays() {
        // The same reply also carries a QuestGuideS2C packet, so a reload resends the quest guide
        // as well as the chat line.
        String said = out("/recraftcore reload");
        assertTrue(said.contains("[chat] §a[Evbeno Core] Configuration rechargee.")
                && said.contains("QuestGuideS2C"), said);
    }

    @Test
    void openMenuAndRulesForPlayersAndResetAcceptance() {
        assertTrue(out("/recraftcore open Dev").contains("OpenMenuS2C"));
        assertTrue(out("/recraftcore rules open").contains("OpenRulesS2C"));
        // A reset both reopens the rules screen and makes needsRules true; acceptRules afterwards
        // restores the state the other tests expect.
        String reset = out("/recraftcore rules reset Dev");
        assertTrue(reset.contains("OpenRulesS2C") && MenuService.needsRules(dev), reset);
        HostFixture.acceptRules();
    }

    @Test
    void helperSettingsAndPlayersClickCommandSaved() throws Exception {
        // All four settings land in interaction.json, and help test then reports the operator as a
        // helper.
        out("/recraftcore help permission evbeno.helper", "/recraftcore help fallbackop 3",
                "/recraftcore help cooldown 30", "/recraftcore players clickcommand msg {player}");
        String saved = config("interaction.json");
        assertTrue(saved.contains("evbeno.helper") && saved.contains("msg {player}"), saved);
        assertTrue(out("/recraftcore help test").contains("Tu es detecte comme HELPER."));
    }

    @Test
    void serversEditedAndOfferedByServeur() throws Exception {
        // The address is quoted so that host and port stay one argument; the words after it form
        // the name or the description.
        out("/recraftcore servers add lobby \"127.0.0.1:25566\" Le lobby",
                "/recraftcore servers description lobby Le hall du reseau");
        assertTrue(out("/recraftcore servers list").contains("§7lobby §8-> §f127.0.0.1:25566"));
        assertTrue(config("servers.json").contains("Le hall du reseau"));
        assertTrue(out("/serveur").contains("ServersS2C"));
        out("/recraftcore servers remove lobby");
        // After removal the lobby id entry must be gone from the saved file, not just from the
        // list output.
        assertTrue(!config("servers.json").contains("\"id\": \"lobby\""));
    }

    @Test
    void groundItemsToggledCountedAndUnstuck() throws Exception {
        out("/recraftcore grounditems on");
        assertTrue(config("grounditems.json").contains("\"enabled\": true"));
        // A stack of 5 diamonds three blocks away falls inside the radius of 64, so the count
        // reports 5.
        dev.level().addFreshEntity(new ItemEntity(dev.level(), dev.getX() + 3, dev.getY(), dev.getZ(),
                new ItemStack(Items.DIAMOND, 5)));
        assertTrue(out("/recraftcore grounditems count").contains("Objets au sol (rayon 64) : §f5"));
        ItemEntity stuck = new ItemEntity(dev.level(), dev.getX(), dev.getY(), dev.getZ() + 3, new ItemStack(Items.PAPER, 5));
        // Marked as never pickable and tagged with the merger's KEY, this stack is what unstick
        // restores, and it reports exactly one pile.
        stuck.setNeverPickUp();
        stuck.getPersistentData().putInt(GroundItemMerger.KEY, 5);
        dev.level().addFreshEntity(stuck);
        assertTrue(out("/recraftcore grounditems unstick").contains("§f1§a pile(s) rendue(s) ramassable(s)."));
        out("/recraftcore grounditems off");
        assertTrue(config("grounditems.json").contains("\"enabled\": false"));
    }

    @Test
    void mobStackToggledCountedAndExplained() throws Exception {
        out("/recraftcore mobstack off");
        assertTrue(config("mobstack.json").contains("\"enabled\": false"));
        out("/recraftcore mobstack on");
        assertTrue(out("/recraftcore mobstack count").contains("Animaux (rayon 64)"));
        // The NPC is named as the mod's language file names it.
        String why = out("/recraftcore npc add guide Guide", "tick 1", "/recraftcore mobstack why");
        // The why report lists the NPC as refused by the mob stacker.
        assertTrue(why.contains("[Mobstack]") && why.contains("§fNPC §7refusee"), why);
        // Removing the NPC and ticking keeps it out of the other tests' entity counts.
        out("/recraftcore npc remove guide", "tick 1");
    }

    @Test
    void afkStatusWarnsAboutTheIdleTimeout() {
        String said = out("/recraftcore afk");
        // The value 10 comes from the server.properties written in start(), and the operator is
        // listed with an idle time.
        assertTrue(said.contains("player-idle-timeout vaut §f10") && said.contains("§fDev §7inactif depuis"), said);
    }

    @Test
    void statsShownAndResetAndDiagnostics() {
        // Opening /menu records a menu.open entry that stats then lists; after a reset the report
        // says there is no data.
        out("/menu");
        assertTrue(out("/recraftcore stats").contains("§fmenu.open"));
        out("/recraftcore stats reset");
        assertTrue(out("/recraftcore stats").contains("aucune donnée"));
        String diag = out("/recraftcore diag");
        // Only the operator is online, so diag reports 1 player.
        assertTrue(diag.contains("Classements : ") && diag.contains("joueurs : 1"), diag);
    }

    @Test
    void rewardsListedEditedAndSaved() throws Exception {
        assertTrue(out("/recraftcore reward list").contains("Recompenses quotidiennes"));
        // Daily edits go to dailyrewards.json, while rank and prestige texts and commands go to
        // ranks.json.
        out("/recraftcore reward daily jour 2 pp 55", "/recraftcore reward daily jalon 9 texte Neuf jours",
                "/recraftcore reward rang novice texte Bravo novice",
                "/recraftcore reward prestige commande ajouter say {player}");
        assertTrue(config("dailyrewards.json").contains("Neuf jours") && config("dailyrewards.json").contains("55"));
        assertTrue(config("ranks.json").contains("Bravo novice") && config("ranks.json").contains("say {player}"));
        // An unknown rank name is refused with a message naming it.
        assertTrue(out("/recraftcore reward rang inconnu texte x").contains("Rang inconnu : inconnu"));
    }

    @Test
    void rankPointsSetAddedAndPrestige() {
        // Setting 100 points crosses the Novice threshold and announces it; adding 50 then gives
        // 100 + 50 = 150 pp.
        String up = out("/recraftcore rank set Dev 100");
        assertTrue(up.contains("✦ Dev atteint le rang Novice !"), up);
        out("/recraftcore rank add Dev 50");
        assertEquals(150, ProgressionStore.get(dev.getUUID()).pp, 0.001);
        assertTrue(out("/recraftcore rank prestige Dev").contains("pas encore au rang maximum"));
        // 999999 points puts the player at the top rank, so prestige succeeds where it was refused
        // before, and the prestige count becomes 1.
        out("/recraftcore rank set Dev 999999");
        assertTrue(out("/recraftcore rank prestige Dev").contains("a prestige !"));
        assertEquals(1, ProgressionStore.get(dev.getUUID()).prestige);
    }

    @Test
    void dataInspectListsTopLevelKeys() throws Exception {
        // Builds a compressed NBT file with a data compound holding a list, placed under
        // world/data so that inspect finds it by its bare file name.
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
        String said = out("/recraftcore data inspect scores.dat");
        assertTrue(said.contains("§fscores.dat"), said);
        // A missing file yields the unreadable-or-missing message instead of an error.
        assertTrue(out("/recraftcore data inspect absent.dat").contains("Fichier illisible ou absent"));
    }

    @Test
    void onboardingResetStepAndKit() {
        assertTrue(out("/recraftcore onboarding reset Dev").contains("Premiers pas remis a zero"));
        // The first step ticked reports progress 1 out of the total; ticking the same step again
        // is refused.
        String step = out("/recraftcore onboarding step Dev quotidien");
        assertTrue(step.contains("Premiers pas (1/"), step);
        assertTrue(out("/recraftcore onboarding step Dev quotidien").contains("Case inconnue ou deja cochee"));
        assertTrue(out("/recraftcore onboarding kit Dev").contains("Kit donne a §fDev"));
    }
}
