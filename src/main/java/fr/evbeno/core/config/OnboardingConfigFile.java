/*
 * Holds the onboarding settings: a boss bar, a starter kit, a rules gate that limits commands, and
 * an ordered list of steps, each naming a trigger and optional reward commands. Every field starts
 * with a value, so an instance made with no arguments is already usable, and defaults() only adds
 * a kit message, a two-line completion message and five steps. step(String) looks a step up by its
 * id.
 */
package fr.evbeno.core.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OnboardingConfigFile {

    public boolean enabled = true;
    public boolean showBossBar = true;
    /** %done% %total%. */
    public String bossBarTitle = "&fPremiers pas &7(%done%/%total%)";
    public int hideAfterMinutes = 120;
    public int reminderMinutes = 15;

    public List<String> completionMessage = new ArrayList<>();
    public List<String> completionCommands = new ArrayList<>();

    public Kit kit = new Kit();
    public RulesGate rulesGate = new RulesGate();
    public List<Step> steps = new ArrayList<>();

    public static class Kit {
        public boolean enabled = true;
        public String grantOn = "FIRST_JOIN";
        public List<String> commands = new ArrayList<>();
        public List<String> message = new ArrayList<>();
    }

    public static class RulesGate {
        public boolean enforce = true;
        public int repushSeconds = 20;
        /**
         * Wrapped in a new ArrayList because Arrays.asList gives a fixed-size list, so entries can
         * still be added or removed later.
         */
        public List<String> allowedCommands = new ArrayList<>(
                Arrays.asList("menu", "rules", "reglement", "helpme", "tuto", "premierspas"));
        public String refusal = "&cAccepte d'abord le reglement. &7Il vient de se rouvrir.";
    }

    public static class Step {
        public String id = "";
        public String label = "";
        public String trigger = "EXTERNAL";
        public String value = "";
        public int amount = 1;
        public String message = "";
        public List<String> rewardCommands = new ArrayList<>();
    }

    /**
     * Linear scan that ignores case; if two steps share an id the first one in the list wins, and
     * a null id returns null.
     */
    public Step step(String id) {
        if (id == null) return null;
        for (Step s : steps) if (id.equalsIgnoreCase(s.id)) return s;
        return null;
    }

    public static OnboardingConfigFile defaults() {
        OnboardingConfigFile c = new OnboardingConfigFile();
        c.kit.message.add("&aTon kit de depart est dans ton inventaire.");
        c.completionMessage.add("&6&l✦ Premiers pas termines !");
        c.completionMessage.add("&7Le reste s'apprend en jouant. &f/menu &7si tu cherches quelque chose.");
        c.steps.add(step("reglement", "&fLire le reglement", "RULES_ACCEPTED",
                "&aReglement accepte."));
        c.steps.add(step("menu", "&fOuvrir le menu &7(/menu)", "MENU_OPENED",
                "&aVoila ton menu : tout le serveur est dedans."));
        c.steps.add(step("quotidien", "&fReclamer ta recompense du jour", "DAILY_CLAIMED",
                "&aReviens demain, la serie monte."));
        c.steps.add(step("tutoriel", "&fTerminer le tutoriel", "TUTORIAL_DONE", ""));
        // The playtime step is built apart so its value can be set to "60" before it is added; the
        // other steps keep an empty value, and every step keeps amount 1.
        Step stay = step("installe", "&fJouer une premiere heure", "PLAYTIME",
                "&6Une heure sur Re:Craft. Tu es chez toi.");
        stay.value = "60";
        c.steps.add(stay);
        return c;
    }

    /**
     * Leaves value, amount and rewardCommands at their field defaults.
     */
    private static Step step(String id, String label, String trigger, String message) {
        Step s = new Step();
        s.id = id;
        s.label = label;
        s.trigger = trigger;
        s.message = message;
        return s;
    }
}
