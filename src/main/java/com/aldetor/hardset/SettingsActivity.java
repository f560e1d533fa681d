/*
 * Hosts a SettingsFragment in settings_container and listens for language changes through the
 * Notifier singleton, registering in onCreate and unregistering in onDestroy so the Notifier keeps
 * no reference to a destroyed activity.
 */
package com.aldetor.hardset;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SettingsActivity extends AppCompatActivity implements LanguageChangeListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings2);

        getSupportFragmentManager().beginTransaction().replace(R.id.settings_container,new SettingsFragment()).commit();
        Notifier.getInstance().registerLanguageChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        Notifier.getInstance().unregisterLanguageChangeListener(this);
        super.onDestroy();
    }

    /**
     * Called by the fragment after a language switch so the preference titles are rebuilt in the
     * new locale.
     */
    public void restartFragment(){
        getSupportFragmentManager().beginTransaction().replace(R.id.settings_container,new SettingsFragment()).commit();
    }

    @Override
    public void languageChanged() {
        ((TextView)findViewById(R.id.settings_headline)).setText(getString(R.string.setting_setting));
    }
}
