// Stand-in for the LuckPerms mod's "lp" command: only the "user <name> meta" sub-commands the mod runs
// (clear suffix, setsuffix) and "meta info" to read them back, acting on the LuckPerms stand-in's users.
package standin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public final class LpCommand {

    private LpCommand() {}

    /** Registers "lp" for the installed LuckPerms stand-in. */
    public static void register(CommandDispatcher<CommandSourceStack> d, LuckPermsStandIn lp) {
        d.register(Commands.literal("lp").requires(s -> s.hasPermission(4))
                .then(Commands.literal("user").then(Commands.argument("user", StringArgumentType.word())
                        .then(Commands.literal("meta")
                                .then(Commands.literal("info").executes(c -> info(c, lp)))
                                .then(Commands.literal("clear").then(Commands.literal("suffix")
                                        .executes(c -> suffix(c, lp, 0, null))))
                                .then(Commands.literal("setsuffix")
                                        .then(Commands.argument("priority", IntegerArgumentType.integer())
                                                .then(Commands.argument("suffix", StringArgumentType.greedyString())
                                                        .executes(c -> suffix(c, lp, IntegerArgumentType.getInteger(c, "priority"),
                                                                StringArgumentType.getString(c, "suffix"))))))))));
    }

    /** The named user, or null after telling the source there is none. */
    private static LuckPermsStandIn.Holder user(CommandContext<CommandSourceStack> c, LuckPermsStandIn lp) {
        String name = StringArgumentType.getString(c, "user");
        LuckPermsStandIn.Holder user = lp.user(name);
        if (user == null) c.getSource().sendFailure(Component.literal("No user " + name + " is known."));
        return user;
    }

    private static int info(CommandContext<CommandSourceStack> c, LuckPermsStandIn lp) {
        LuckPermsStandIn.Holder user = user(c, lp);
        if (user == null) return 0;
        lp.metaInfo(user).forEach(l -> c.getSource().sendSuccess(() -> Component.literal(l), false));
        return 1;
    }

    /** Sets the suffix (its quotes dropped) at that priority, or clears every suffix when text is null. */
    private static int suffix(CommandContext<CommandSourceStack> c, LuckPermsStandIn lp, int priority, String text) {
        LuckPermsStandIn.Holder user = user(c, lp);
        if (user == null) return 0;
        String s = text != null && text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")
                ? text.substring(1, text.length() - 1) : text;
        lp.setSuffix(user, priority, s);
        String done = s == null ? "Suffixes of " + user.name + " cleared."
                : "Suffix \"" + s + "\" set for " + user.name + " at priority " + priority + ".";
        c.getSource().sendSuccess(() -> Component.literal(done), false);
        return 1;
    }
}
