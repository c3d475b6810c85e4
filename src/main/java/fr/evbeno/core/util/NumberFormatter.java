/*
 * Formats long values for display, either with grouped thousands or shortened with a k, M, B or T
 * suffix and at most two decimals.
 */
package fr.evbeno.core.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class NumberFormatter {

    private static final DecimalFormat DF = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));
    private static final String[] UNITS = {"", "k", "M", "B", "T"};

    private NumberFormatter() {
    }

    public static String format(long value, boolean abbreviate) {
        if (!abbreviate) {
            return groupThousands(value);
        }
        double v = value;
        int unit = 0;
        // Divides by 1000 until the magnitude is below 1000 or T is reached; 1234567 becomes
        // 1.234567 with unit 2 and prints "1.23M", while larger values stay in T, such as "1500T".
        while (Math.abs(v) >= 1000.0 && unit < UNITS.length - 1) {
            v /= 1000.0;
            unit++;
        }
        if (unit == 0) {
            return groupThousands(value);
        }
        return DF.format(v) + UNITS[unit];
    }

    /**
     * Groups digits with the French locale and replaces its no-break separators with plain spaces,
     * so 1234567 becomes "1 234 567".
     */
    public static String groupThousands(long value) {
        // French grouping uses a no-break space (or narrow no-break space on newer JDKs)
        return String.format(Locale.FRANCE, "%,d", value).replace('\u00a0', ' ').replace('\u202f', ' ');
    }
}
