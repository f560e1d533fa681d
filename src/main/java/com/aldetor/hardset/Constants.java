/*
 * Holds the game's process-wide settings and the rules derived from them, as static fields and
 * methods. loadResourceStrings fills them. It records the first-run flags and reads the language,
 * level, colour, design and infinite-mode choices and the pending-highscore flags from the default
 * shared preferences. It then switches the resources' locale and caches localized strings and
 * arrays. Every score, time and size getter derives from the static LEVEL, and the card colour
 * getters depend on CLASSIC_COLORS, so their results follow those fields as soon as they change.
 * Until loadResourceStrings runs, the string fields and level arrays stay null or at their
 * defaults.
 */
package com.aldetor.hardset;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

public class Constants {

    public static int NUMBER_OF_CARDS_FOR_SET = 3;
    public static int FEATURES_PER_FEATURE = 3;

    public static int ANIMATION_TIME = 500;

    public static int GAME_OVER_SETS_HIGHLIGHT_TIME = 1200;

    /**
     * Indexed by level, the same way getPendingHighscoreKeyString maps it; loadResourceStrings
     * refills all three entries from preferences.
     */
    public static boolean[] HIGHSCORE_PENDING = {false, false, false}; // {EASY, MEDIUM, HARD}

    public static boolean HAPTIC = true;


    // ************
    // These are only initial values, they are updated from the shared preferences at the beginning
    public static String LANGUAGE;
    public static boolean debugOutput = false;
    public static boolean INFINITE_MODE = false;
    public static boolean CLASSIC_COLORS = true;
    public static int LEVEL_DESIGN = 0;
    /**
     * Each level-based getter below is written for 0 to 2; loadResourceStrings overwrites this
     * with the parsed level preference.
     */
    public static int LEVEL = 1; // 0: Easy, 1: Medium, 2: Hard

    // ************

    public static int NUMBER_OF_CARDS_PER_ROW = 3;

    /**
     * This palette pair is used when CLASSIC_COLORS is false; getOuterColor and getInnerColor
     * index it 0 to 2.
     */
    private static final String[] OUTER_COLORS_1 = {"#aa1e86", "#ffff00", "#1cbf14"}; // pinkIsh, yellow, green
    private static final String[] INNER_COLORS_1 = {"#11bfbf", "#ff0000", "#ffa54d"}; // blueIsh, red, orange

    /**
     * This palette pair is used when CLASSIC_COLORS is true.
     */
    private static final String[] OUTER_COLORS_2 = {"#5f9c4f", "#3f2f7b", "#be373b"}; // green, purple, red
    private static final String[] INNER_COLORS_2 = {"#ffffff", "#000000", "#777777"}; // white, black, gray

    public static String TIME_IS_UP = "Time is up!"; // default, will be changed through resource values

    /**
     * These stay null until loadResourceStrings fetches them in the chosen locale.
     */
    public static String DAILY_BEST_STRING = null;
    public static String WEEKLY_BEST_STRING = null;
    public static String ALLTIME_BEST_STRING = null;

    public static String GLOBAL_DAILY_BEST_STRING = null;
    public static String GLOBAL_WEEKLY_BEST_STRING = null;
    public static String GLOBAL_ALLTIME_BEST_STRING = null;

    public static String AVAILABLE = null;
    public static String AVAILABLE_SINGULAR = null;
    public static String BACK_PRESSED_STRING = null;
    public static String NO_SCORE_STRING = null;
    public static String SCORE_STRING = null;
    public static String DATE_STRING = null;

    public static String NUM_SETS_STRING = null;

    public static String PERSONAL_BEST_STRING = null;

    public static String NO_CONNECTION_TO_PLAY_GAMES = null;

    public static String[] LEVEL_DESIGNS;
    public static String[] LEVEL_DESIGNS_SHORT;
    public static String[] LEVELS;
    public static String[] LEVELS_SHORT;

    public static boolean IS_AUTHENTICATED = false;


    public static int getNumberOfFeatures() {

        return LEVEL + 3; // level 0: 3 features, level 1: 4 features, level 2: 5 features
    }

    public static int getNumberOfCardsPerColumn() {

        return LEVEL + 3; // level 0: 3 cards, level 1: 4 cards, level 2: 5 cards
    }

    /**
     * Adds one millisecond to a two-minute base, so level 1 gives 1 * 60000 + 120001 = 180001 ms.
     */
    public static long getMillisAllowedToSpend() {

        // level 0: 2 minutes, level 1: 3 minutes, level 2: 4 minutes
        return LEVEL * 60000 + 120001;
    }

    /**
     * Multiplies the factor from getScoreFactor by (LEVEL + 1) * 25, truncates to int, and then
     * doubles the result on hard level. Example: LEVEL 2 and i 2 give factor 3, so 3 * 25 * 3 =
     * 225, which is doubled to 450.
     */
    public static int getMinScore(int i) {

        // factor * (LEVEL + 1) * 25
        int minScore = (int) ((LEVEL + 1) * 25 * getScoreFactor(i));

        if (LEVEL == 2) {
            minScore *= 2;
        }


        return minScore;
    }

    /**
     * Uses the same factor as getMinScore, but with base 150 and no doubling; LEVEL 1 and i 0 give
     * 2 * 150 * 1.5 = 450.
     */
    public static int getMaxScore(int i) {

        // factor * (LEVEL + 1) * 150
        return (int) ((LEVEL + 1) * 150 * getScoreFactor(i));
    }

    /**
     * i 0 and i 1 yield the same factor, and each further step adds 1. At LEVEL 0, i = 0, 1, 2
     * give 1, 1, 2; at LEVEL 1 they give 1.5, 1.5, 2.5.
     */
    public static double getScoreFactor(int i) {
        // Levels: 0,1,2
        // formula: 1 + 0.5 * LEVEL + i, but with i-1 if i>0
        return 1 + 0.5 * LEVEL + (i == 0 ? 0 : i - 1);
    }

    /**
     * Grows linearly with level, giving 15, 30 or 45; the int product is widened to double.
     */
    public static double getPunishmentScore() {

        return (LEVEL + 1) * 15;
    }

    /**
     * The long literal keeps the multiplication in long arithmetic.
     */
    public static long getMillisBetweenMinAndMax() {
        // Level 0: 15 seconds, Level 1: 30 seconds, Level 2: 45 seconds
        return (LEVEL + 1) * 15000L;
    }

    /**
     * Fixed colour that does not depend on CLASSIC_COLORS or LEVEL; getBackgroundHighscoreColor
     * returns the same value.
     */
    public static int getBackgroundColor() {
        String colorCode;

        colorCode = "#CCCCCC"; // light gray

        return Color.parseColor(colorCode);
    }

    /**
     * i must be 0 to 2, the length of each palette array; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int getOuterColor(int i) {
        return Color.parseColor(CLASSIC_COLORS ? OUTER_COLORS_2[i] : OUTER_COLORS_1[i]);
    }

    /**
     * Same index range and palette choice as getOuterColor, taken from the inner-colour arrays.
     */
    public static int getInnerColor(int i) {
        return Color.parseColor(CLASSIC_COLORS ? INNER_COLORS_2[i] : INNER_COLORS_1[i]);
    }

    public static int getTextColor() {
        String colorCode;
        colorCode = "#000000"; // black
        return Color.parseColor(colorCode);
    }

    public static int getBackgroundHighscoreColor() {
        return getBackgroundColor();
    }

    /**
     * Same fixed black as getTextColor; Highscore uses both for its text.
     */
    public static int getHighscoreTextColor() {
        String colorCode;
        colorCode = "#000000"; // black

        return Color.parseColor(colorCode);
    }



    // *********


    public static boolean isFirstRun() {
        // True only when loadResourceStrings in this process found no stored firstrun flag, until
        // deleteFirstRun clears it.
        return firstRun;
    }

    /**
     * Clears only the in-memory flag; firstRun has already stored the firstrun preference as
     * false.
     */
    public static void deleteFirstRun() {
        firstRun = false;
    }

    private static boolean firstRun = false;

    /**
     * Treats a missing firstrun preference as a first run. It stores the flag as false at once,
     * writes a default language under the language key before loadResourceStrings reads that key,
     * and sets the in-memory flag. Later launches find false and change nothing.
     */
    private static void firstRun(Context context, Resources resources) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (preferences.getBoolean("firstrun", true)) {

            // commit writes synchronously, so the flag is persisted before the method goes on.
            preferences.edit().putBoolean("firstrun", false).commit();

            // Language is set to the system language if it is German or English, otherwise to English
            String currentLanguage = Locale.getDefault().getLanguage();
            if (currentLanguage.equals("de") || currentLanguage.equals("en")) {
                preferences.edit().putString(resources.getString(R.string.preference_language_key), currentLanguage).commit();
            } else {
                preferences.edit().putString(resources.getString(R.string.preference_language_key), "en").commit();

            }

            firstRun = true;
        }
    }

    // *****

    public static boolean isFirstRunAfterGlobalHighscoreIntroduction() {
        return firstRunAfterGlobalHighscoreIntroduction;
    }

    /**
     * Clears both the flag and the stored preference, so every later launch leaves the flag false.
     */
    public static void deleteFirstRunAfterGlobalHighscoreIntroduction(Context context) {
        firstRunAfterGlobalHighscoreIntroduction = false;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean("firstRunAfterGlobalHighscoreIntroduction", false).commit();
    }

    private static boolean firstRunAfterGlobalHighscoreIntroduction = false;

    /**
     * Reads the preference with a default of true and never writes it itself, so the flag comes
     * back true on each load until deleteFirstRunAfterGlobalHighscoreIntroduction stores false.
     */
    private static void firstRunAfterGlobalHighscoreIntroduction(Context context, Resources resources) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (!preferences.getBoolean("firstRunAfterGlobalHighscoreIntroduction", true)) return; // Not first run ever
        firstRunAfterGlobalHighscoreIntroduction = true;
    }

    // ******


    public static String getLeaderBoardString(int i, Resources resources) {


        // Any i other than 0 or 1, including negatives, maps to the hard leaderboard.
        if (i == 0)
            return resources.getString(R.string.leaderboardEasy);
        else if (i == 1)
            return resources.getString(R.string.leaderboardMedium);
        else
            return resources.getString(R.string.leaderboardHard);

    }

    public static String getPendingHighscoreKeyString(int i, Resources resources) {


        // Uses the same level mapping as getLeaderBoardString: 0 easy, 1 medium, anything else
        // hard.
        if (i == 0) {
            return resources.getString(R.string.preference_easy_highscore_key);

        } else if (i == 1) {
            return resources.getString(R.string.preference_medium_highscore_key);
        } else {
            return resources.getString(R.string.preference_hard_highscore_key);
        }
    }

    /**
     * Must run before any string field or level array is used. The order matters: first-run
     * handling stores a language before it is read back, and setLocale switches the resources
     * before any localized string is fetched, so every cached string comes out in the chosen
     * language.
     */
    public static void loadResourceStrings(Resources resources, Context context) {


        // Check if first run or not and update language accordingly
        firstRun(context, resources);

        firstRunAfterGlobalHighscoreIntroduction(context, resources);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Falls back to the resource default only when the key is absent.
        String preferenceLanguage = preferences.getString(resources.getString(R.string.preference_language_key), context.getString(R.string.preference_language_default));

        LANGUAGE = preferenceLanguage;

        // Change values in resources
        setLocale(resources, preferenceLanguage);

        String preferenceLevel = preferences.getString(resources.getString(R.string.preference_level_key), context.getString(R.string.preference_level_default));
        // Integer.parseInt throws NumberFormatException if the stored value is not a plain
        // integer.
        LEVEL = Integer.parseInt(preferenceLevel);

        // CLASSIC_COLORS is read from the dark-theme preference key and defaults to false, which
        // selects the first palette pair.
        CLASSIC_COLORS = preferences.getBoolean(resources.getString(R.string.preference_dark_theme_key), false);

        String preferenceLevelDesign = preferences.getString(resources.getString(R.string.preference_level_design_key), context.getString(R.string.preference_level_design_default));
        LEVEL_DESIGN = Integer.parseInt(preferenceLevelDesign);

        INFINITE_MODE = preferences.getBoolean(resources.getString(R.string.preference_infinite_mode_key), false);

        //  Loads the values which the user achieved since last starting the app
        HIGHSCORE_PENDING[0] = preferences.getBoolean(getPendingHighscoreKeyString(0, resources), false);
        HIGHSCORE_PENDING[1] = preferences.getBoolean(getPendingHighscoreKeyString(1, resources), false);
        HIGHSCORE_PENDING[2] = preferences.getBoolean(getPendingHighscoreKeyString(2, resources), false);


        // test correctness of changing values
        Log.d("Constants", "language=" + LANGUAGE);
        // Logs the resources' locale after setLocale, next to the stored language.
        Log.d("Constants", "language=" + context.getResources().getConfiguration().locale);
        Log.d("Constants", "classic colors=" + CLASSIC_COLORS);
        Log.d("Constants", "level=" + LEVEL);
        Log.d("Constants", "infinite mode=" + INFINITE_MODE);
        Log.d("Constants", "level design=" + LEVEL_DESIGN);

        // Loaded after setLocale so level and design names are localized; Highscore indexes the
        // short arrays with the lengths of LEVELS and LEVEL_DESIGNS.
        LEVELS = resources.getStringArray(R.array.Level);
        LEVEL_DESIGNS = resources.getStringArray(R.array.LevelDesign);
        LEVELS_SHORT = resources.getStringArray(R.array.LevelShort);
        LEVEL_DESIGNS_SHORT = resources.getStringArray(R.array.LevelDesignShort);


        TIME_IS_UP = resources.getString(R.string.time_is_up);

        DAILY_BEST_STRING = resources.getString(R.string.new_daily_best_string);
        WEEKLY_BEST_STRING = resources.getString(R.string.new_weekly_best_string);
        ALLTIME_BEST_STRING = resources.getString(R.string.new_alltime_best_string);

        GLOBAL_DAILY_BEST_STRING = resources.getString(R.string.daily_GLOBAL_best_string_highscore);
        GLOBAL_WEEKLY_BEST_STRING = resources.getString(R.string.weekly_GLOBAL_best_string_highscore);
        GLOBAL_ALLTIME_BEST_STRING = resources.getString(R.string.alltime_GLOBAL_best_string_highscore);

        AVAILABLE = resources.getString(R.string.available_string);
        AVAILABLE_SINGULAR = resources.getString(R.string.available_singular_string);
        BACK_PRESSED_STRING = resources.getString(R.string.back_pressed_string);
        SCORE_STRING = resources.getString(R.string.score_string);
        DATE_STRING = resources.getString(R.string.date_string);

        NUM_SETS_STRING = resources.getString(R.string.num_sets_string);

        // A literal rather than a resource; Highscore shows it in place of a missing score, set
        // count or date.
        NO_SCORE_STRING = "-";

        PERSONAL_BEST_STRING = resources.getString(R.string.personal_best_string);

        NO_CONNECTION_TO_PLAY_GAMES = resources.getString(R.string.no_connection_to_play_games);

    }

    // Change locale
    public static void setLocale(Resources resources, String lang) {
        // Builds the locale from the bare language code with no country. It writes that locale
        // into the resources' current Configuration object and applies it, so later getString
        // calls on these resources use it.
        Locale myLocale = new Locale(lang);
        DisplayMetrics displayMetrics;
        Configuration configuration;
        displayMetrics = resources.getDisplayMetrics();
        configuration = resources.getConfiguration();
        configuration.locale = myLocale;
        resources.updateConfiguration(configuration, displayMetrics);
    }


}
