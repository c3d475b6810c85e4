// Stand-in for the LuckPerms mod's "lp" console command: only the "user <name> meta" suffix
// sub-commands the mod runs, kept as plain in-memory meta per user name.
package standin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

public final class LpCommand {

    /** Suffix per user name, as "priority:suffix"; absent when cleared. */
    private static final Map<String, String> SUFFIX = new ConcurrentHashMap<>();

    private LpCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.literal("lp").requires(s -> s.hasPermission(4))
                .then(Commands.literal("user").then(Commands.argument("user", StringArgumentType.word())
                        .then(Commands.literal("meta")
                                .then(Commands.literal("clear").then(Commands.literal("suffix").executes(c -> {
                                    SUFFIX.remove(StringArgumentType.getString(c, "user").toLowerCase());
                                    return 1;
                                })))
                                .then(Commands.literal("setsuffix")
                                        .then(Commands.argument("priority", IntegerArgumentType.integer())
                                                .then(Commands.argument("suffix", StringArgumentType.greedyString())
                                                        .executes(c -> {
                                                            String s = StringArgumentType.getString(c, "suffix");
                                                            if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
                                                                s = s.substring(1, s.length() - 1);
                                                            }
                                                            SUFFIX.put(StringArgumentType.getString(c, "user").toLowerCase(),
                                                                    IntegerArgumentType.getInteger(c, "priority") + ":" + s);
                                                            return 1;
                                                        }))))))));
    }

    /** The user's suffix as "priority:suffix", or null when none is set. */
    public static String suffix(String user) {
        return SUFFIX.get(user.toLowerCase());
    }
}
