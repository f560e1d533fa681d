/*
 * Loads the preference screen and copies each setting into the static fields of Constants.
 * onPreferenceChange stores the new value and, when it differs from the old one, deletes the saved
 * game or asks Notifier to reload the game, the design or the language; onSharedPreferenceChanged
 * puts a list preference's selected entry into its summary. onCreatePreferences runs both handlers
 * once with the stored values, so Constants match storage and summaries show the current choice as
 * soon as the screen opens. A language switch goes through SettingsActivity.restartFragment, so
 * the fragment must be hosted by that activity.
 */
package com.aldetor.hardset;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

public class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
        // Lets a stored list choice refresh its summary whenever the value is written.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        Preference preference = findPreference(getString(R.string.preference_language_key));
        preference.setOnPreferenceChangeListener(this);
        preference = findPreference(getString(R.string.preference_dark_theme_key));
        preference.setOnPreferenceChangeListener(this);
        preference = findPreference(getString(R.string.preference_level_key));
        preference.setOnPreferenceChangeListener(this);
        preference = findPreference(getString(R.string.preference_infinite_mode_key));
        preference.setOnPreferenceChangeListener(this);
        preference = findPreference(getString(R.string.preference_level_design_key));
        preference.setOnPreferenceChangeListener(this);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        preference = findPreference(getString(R.string.preference_dark_theme_key));
        // The defaults given here (true and "0") only apply when the key has never been stored; on
        // a first run the level is read as "0", so if Constants.LEVEL is already 0 nothing is
        // deleted or reloaded.
        onPreferenceChange(preference, sharedPrefs.getBoolean(preference.getKey(), true));
        preference = findPreference(getString(R.string.preference_level_key));
        onPreferenceChange(preference,  sharedPrefs.getString(preference.getKey(), "0"));
        // Called by hand because the replay above writes nothing to storage, so the
        // shared-preference listener would not fire and the summary would stay empty.
        onSharedPreferenceChanged(sharedPrefs,preference.getKey());
        preference = findPreference(getString(R.string.preference_infinite_mode_key));
        onPreferenceChange(preference, sharedPrefs.getBoolean(preference.getKey(), true));
        preference = findPreference(getString(R.string.preference_level_design_key));
        onPreferenceChange(preference,  sharedPrefs.getString(preference.getKey(), "0"));
        onSharedPreferenceChanged(sharedPrefs,preference.getKey());
        preference = findPreference(getString(R.string.preference_language_key));
        onPreferenceChange(preference,  sharedPrefs.getString(preference.getKey(), "0"));
        onSharedPreferenceChanged(sharedPrefs,preference.getKey());
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        if(preference.getKey().equals(getString(R.string.preference_level_key))){
            // parseInt throws NumberFormatException on a non-numeric string, so the level list's
            // values must be integer strings.
            boolean changed = !(Constants.LEVEL == Integer.parseInt((String)newValue));
            if(changed) {
                Log.d("LEVEL changed1", "" + Constants.LEVEL);
                // triggerReload runs once before and once after Constants.LEVEL is updated, so
                // listeners see both the old and the new level.
                SQLController.getInstance().deleteSavedGame();
                Notifier.getInstance().triggerReload();
            }
            Constants.LEVEL = Integer.parseInt((String)newValue);
            if(changed) {
                Log.d("LEVEL changed2", "" + Constants.LEVEL);
                Notifier.getInstance().triggerReload();
            }
            return true;
        }
        else if(preference.getKey().equals(getString(R.string.preference_dark_theme_key))){
            boolean oldClassicColors = Constants.CLASSIC_COLORS;
            // The cast unboxes a Boolean, so this key must come from a two-state preference; a
            // design reload is requested only when the value actually flips.
            Constants.CLASSIC_COLORS = ((boolean)newValue);
            if(Constants.CLASSIC_COLORS != oldClassicColors) {
                Log.d("Classic colors changed", "" + Constants.CLASSIC_COLORS);
                Notifier.getInstance().triggerReloadDesign();
            }
            return true;
        }
        else if(preference.getKey().equals(getString(R.string.preference_level_design_key))){
            boolean changed = !(Constants.LEVEL_DESIGN == Integer.parseInt((String)newValue));
            if(changed) {
                Log.d("LEVEL design changed 1", "" + Constants.LEVEL_DESIGN);
                Notifier.getInstance().triggerReload();
            }
            Constants.LEVEL_DESIGN = Integer.parseInt((String)newValue);
            if(changed) {
                Log.d("LEVEL design changed 2", "" + Constants.LEVEL_DESIGN);
                Notifier.getInstance().triggerReload();
            }
            return true;
        }
        else if(preference.getKey().equals(getString(R.string.preference_infinite_mode_key))){
            boolean changed = !(Constants.INFINITE_MODE == (boolean)newValue);
            if(changed) {
                Log.d("Infinite mode changed 1", "" + Constants.INFINITE_MODE);
                Notifier.getInstance().triggerReload();
            }
            Constants.INFINITE_MODE = (boolean)newValue;
            // The saved game is deleted whenever the mode is off, even when nothing changed,
            // including during the replay in onCreatePreferences.
            if(!Constants.INFINITE_MODE) {
                SQLController.getInstance().deleteSavedGame();
            }
            if(changed) {
                Log.d("Infinite mode changed", "" + Constants.INFINITE_MODE);
                Notifier.getInstance().triggerReload();
            }
            return true;
        }
        else if(preference.getKey().equals(getString(R.string.preference_language_key))){
            String oldLanguage = Constants.LANGUAGE;
            Constants.LANGUAGE = ((String)newValue);
            // The locale is applied on every call, not only on a change, so resources always
            // follow Constants.LANGUAGE.
            Constants.setLocale(getResources(), Constants.LANGUAGE);
            // Compares the texts, so a String read back from storage that equals the old one
            // rebuilds nothing.
            if(!Constants.LANGUAGE.equals(oldLanguage)) {
                // Replaces this fragment with a new one, so the preference titles are read again
                // in the new locale.
                restartFragment();
                Log.d("Language changed", "" + Constants.LANGUAGE);
                Notifier.getInstance().languageChange();
            }
            // Runs after setLocale, so the cached strings are loaded from the chosen language.
            Constants.loadResourceStrings(getResources(), getContext());
            return true;
        }
        // Returning false tells the preference framework not to store the value for any key not
        // handled above.
        return false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference returns null for a key that is not on this screen, and instanceof is
        // false for null, so such keys are ignored.
        Preference preference = findPreference(key);
        if(preference instanceof ListPreference){
            ListPreference listPreference = (ListPreference)preference;
            // getEntry gives the label of the selected value, so the summary shows the name of the
            // choice rather than a stored value such as "0".
            preference.setSummary(listPreference.getEntry());
        }
    }

    /**
     * The cast throws ClassCastException if the fragment is hosted by any activity other than
     * SettingsActivity.
     */
    public void restartFragment(){
        ((SettingsActivity)getActivity()).restartFragment();
    }
}
