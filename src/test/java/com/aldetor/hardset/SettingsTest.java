package com.aldetor.hardset;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

public class SettingsTest extends AppTest {

    /** The settings screen as opened from the game's menu. */
    static class Settings {
        final ActivityController<SettingsActivity> controller;

        Settings(ActivityController<SettingsActivity> controller) {
            this.controller = controller;
        }

        Preference find(int key) {
            idle();
            PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) controller.get()
                    .getSupportFragmentManager().findFragmentById(R.id.settings_container);
            return fragment.findPreference(controller.get().getString(key));
        }

        /** A tap on a switch. */
        void click(int key) {
            find(key).performClick();
            idle();
        }

        /** A pick in a list's dialog, as the dialog hands it on. */
        ListPreference choose(int key, String value) {
            ListPreference list = (ListPreference) find(key);
            if (list.callChangeListener(value)) {
                list.setValue(value);
            }
            idle();
            return (ListPreference) find(key);
        }

        void close() {
            controller.pause().stop().destroy();
        }
    }

    static Settings open(MainActivity activity) {
        return new Settings(open(activity, R.id.menu_settings, SettingsActivity.class));
    }

    @Test
    public void levelChangesTheBoardAndClockAndDropsTheSavedGame() {
        start();
        SQLController.getInstance().saveGame(myView.board);
        Board old = myView.board;
        ListPreference level = open(activity).choose(R.string.preference_level_key, "2");

        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(activity.getString(R.string.preference_level_key), null));
        assertEquals(2, Constants.LEVEL);
        assertEquals("Hard (3 x 5 cards, 5 features)", level.getSummary());
        assertNull(SQLController.getInstance().restoreGame());
        assertNotSame(old, myView.board);
        assertEquals(5, myView.board.getHeight());
        assertEquals(5, myView.board.get(0, 0).features.length);
        assertEquals(Constants.getMillisAllowedToSpend(), 240001);
        assertEquals(240001, myView.board.getTimeLeft(), 1000);
    }

    @Test
    public void designDrawsTheCardsOnShapes() {
        start();
        double bare = backgroundShare();
        open(activity).choose(R.string.preference_level_design_key, "1");
        assertEquals(1, Constants.LEVEL_DESIGN);
        assertTrue(backgroundShare() < bare - 0.2);
    }

    @Test
    public void classicColoursRedrawTheSameBoard() {
        start();
        Board board = myView.board;
        Bitmap before = draw(myView);
        open(activity).click(R.string.preference_dark_theme_key);
        assertTrue(Constants.CLASSIC_COLORS);
        assertSame(board, myView.board);
        assertFalse(before.sameAs(draw(myView)));
    }

    @Test
    public void germanTranslatesSettingsAndGame() {
        start();
        Settings closed = open(activity);
        closed.close();
        Settings settings = open(activity);
        settings.choose(R.string.preference_language_key, "de");

        assertEquals("a closed screen hears no change", "Settings",
                ((TextView) closed.controller.get().findViewById(R.id.settings_headline)).getText());
        assertEquals("Einstellungen", ((TextView) settings.controller.get().findViewById(R.id.settings_headline)).getText());
        assertEquals("Sprache", settings.find(R.string.preference_language_key).getTitle());
        assertEquals("Deutsch", settings.find(R.string.preference_language_key).getSummary());
        assertEquals("Die Zeit ist um!", Constants.TIME_IS_UP);
        assertEquals("Schwer", Constants.LEVELS_SHORT[2]);
    }

    @Test
    @Config(qualifiers = "de")
    public void firstStartTakesAGermanSystemLanguage() {
        start();
        assertEquals("de", Constants.LANGUAGE);
        assertEquals("Persönlicher Rekord", Constants.PERSONAL_BEST_STRING);
    }

    @Test
    @Config(qualifiers = "fr")
    public void firstStartFallsBackToEnglish() {
        start();
        assertEquals("en", Constants.LANGUAGE);
        assertEquals("Personal best", Constants.PERSONAL_BEST_STRING);
    }

    /** Share of the board's pixels that show the bare background between symbols. */
    double backgroundShare() {
        Bitmap bitmap = draw(myView);
        Rect rect = myView.boardDrawer.rect;
        int bare = 0;
        for (int y = rect.top; y < rect.bottom; y++)
            for (int x = rect.left; x < rect.right; x++)
                if (bitmap.getPixel(x, y) == Constants.getBackgroundColor()) bare++;
        return bare / (double) (rect.width() * rect.height());
    }
}
