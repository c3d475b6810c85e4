package fr.evbeno.core.client.lang;

/**
 * Rewrites integer conversions in format strings to string conversions, so a
 * translated line whose argument is not a number does not fail to format.
 *
 * <p>This is a small format-specifier parser: {@code %d} and {@code %N$d} become
 * {@code %s} and {@code %N$s}, while the literal {@code %%} and width-prefixed
 * conversions such as {@code %1d} are left alone.</p>
 */
public final class FormatPlaceholders {

    private FormatPlaceholders() {}

    /** Rewrites every {@code %d} and {@code %N$d} conversion to its {@code %s} form. */
    public static String fix(String s) {
        // Returns the same instance when there is no '%' or no conversion changes.
        if (s == null || s.indexOf('%') < 0) return s;
        char[] out = null;
        int n = s.length();
        for (int i = 0; i < n; i++) {
            if (s.charAt(i) != '%') continue;
            // Skipping the second '%' keeps "%%d" as a literal "%" followed by "d".
            if (i + 1 < n && s.charAt(i + 1) == '%') { i++; continue; } // escaped literal
            int j = i + 1;
            while (j < n && Character.isDigit(s.charAt(j))) j++;
            // Digits are accepted only as an N$ argument index. Example: "%2$d of %d%%" becomes
            // "%2$s of %s%%".
            if (j > i + 1) {
                if (j >= n || s.charAt(j) != '$') continue; // width, not an argument index
                j++;
            }
            if (j < n && s.charAt(j) == 'd') {
                // The array is copied only on the first change. Replacing a single char keeps
                // every later index valid.
                if (out == null) out = s.toCharArray();
                out[j] = 's';
            }
        }
        return out == null ? s : new String(out);
    }
}
