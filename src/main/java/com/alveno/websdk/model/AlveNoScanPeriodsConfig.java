/*
 * Holds six scan timing values: a scan period and a between-scan period for each of foreground,
 * background and sleep-background. The no-argument constructor fills in fixed defaults, and the
 * full constructor takes all six as given. assignFromConfig merges another instance into this one,
 * with -1 in a source field meaning "keep the current value".
 */
package com.alveno.websdk.model;

public class AlveNoScanPeriodsConfig {
    public long foregroundScanPeriod;
    public long foregroundBetweenScanPeriod;
    public long backgroundScanPeriod;
    public long backgroundBetweenScanPeriod;
    public long sleepBackgroundScanPeriod;
    public long sleepBackgroundBetweenScanPeriod;

    /**
     * Defaults: foreground 1100 with 0 between, background 1100 with 1000 between,
     * sleep-background 10000 with 60000 between.
     */
    public AlveNoScanPeriodsConfig() {
        this.foregroundScanPeriod = 1100;
        this.foregroundBetweenScanPeriod = 0;
        this.backgroundScanPeriod = 1100;
        this.backgroundBetweenScanPeriod = 1000;
        this.sleepBackgroundScanPeriod = 10000;
        this.sleepBackgroundBetweenScanPeriod = 60000;
    }

    /**
     * Values are stored unchecked, so callers may pass -1 to mark a field as unset for
     * assignFromConfig; for example (-1, -1, 5000, -1, -1, -1) merged into the defaults changes
     * only backgroundScanPeriod to 5000.
     */
    public AlveNoScanPeriodsConfig(long foregroundScanPeriod, long foregroundBetweenScanPeriod, long backgroundScanPeriod, long backgroundBetweenScanPeriod, long sleepBackgroundScanPeriod, long sleepBackgroundBetweenScanPeriod) {
        this.foregroundScanPeriod = foregroundScanPeriod;
        this.foregroundBetweenScanPeriod = foregroundBetweenScanPeriod;
        this.backgroundScanPeriod = backgroundScanPeriod;
        this.backgroundBetweenScanPeriod = backgroundBetweenScanPeriod;
        this.sleepBackgroundScanPeriod = sleepBackgroundScanPeriod;
        this.sleepBackgroundBetweenScanPeriod = sleepBackgroundBetweenScanPeriod;
    }

    // Copies every period from config that is not -1
    public void assignFromConfig(AlveNoScanPeriodsConfig config) {
        // Each field is tested on its own, so any subset can be overridden; a null config throws
        // NullPointerException here before anything is copied.
        if (config.foregroundScanPeriod != -1) {
            this.foregroundScanPeriod = config.foregroundScanPeriod;
        }

        if (config.foregroundBetweenScanPeriod != -1) {
            this.foregroundBetweenScanPeriod = config.foregroundBetweenScanPeriod;
        }

        if (config.backgroundScanPeriod != -1) {
            this.backgroundScanPeriod = config.backgroundScanPeriod;
        }

        if (config.backgroundBetweenScanPeriod != -1) {
            this.backgroundBetweenScanPeriod = config.backgroundBetweenScanPeriod;
        }

        if (config.sleepBackgroundScanPeriod != -1) {
            this.sleepBackgroundScanPeriod = config.sleepBackgroundScanPeriod;
        }

        if (config.sleepBackgroundBetweenScanPeriod != -1) {
            this.sleepBackgroundBetweenScanPeriod = config.sleepBackgroundBetweenScanPeriod;
        }
    }
}
