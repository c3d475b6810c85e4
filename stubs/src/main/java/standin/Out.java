// Stand-in host's output: every line the host shows the user ([chat], [packet], [screen]...) goes
// through here, so the console prints it and tests can read it back.
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Out {

    private static final List<String> LINES = new ArrayList<>();
    public static boolean echo = true;

    private Out() {}

    /** Shows one tagged line, e.g. line("[chat] Bonjour"). */
    public static synchronized void line(String text) {
        LINES.add(text);
        if (echo) System.out.println(text);
    }

    public static synchronized List<String> lines() {
        return new ArrayList<>(LINES);
    }

    public static synchronized void clear() {
        LINES.clear();
    }
}
