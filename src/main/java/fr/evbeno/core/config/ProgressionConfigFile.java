/*
 * Holds point-gain, activity and autosave settings; ppPerTick spreads ppPerHour over 72000 ticks,
 * so 60 gives about 0.00083.
 */
package fr.evbeno.core.config;

public class ProgressionConfigFile {
    public double ppPerHour = 60.0;
    public int activityGateSeconds = 180;
    public int autosaveSeconds = 300;

    public static ProgressionConfigFile defaults() {
        return new ProgressionConfigFile();
    }

    public double ppPerTick() {
        return ppPerHour / (20.0 * 60.0 * 60.0);
    }
}
