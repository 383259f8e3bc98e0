/*
 * Holds the preference key for a pending migration notice and clears it through the shared
 * preference helper in SoodexApp.
 */
package com.valtetor.hangman2.util;

public class MigrationHelper {
    public static final String PREF_MIGRATION_STATUS = "sp_mg001";
    public static final int[] migrationVersions = new int[]{6, 7};

    static {
        int[] migrationSteps = new int[migrationVersions.length];
    }

    public MigrationHelper() {
    }

    public static void clearMigrationFlag() {
        SoodexApp.removePref(PREF_MIGRATION_STATUS);
    }
}
