package tv.app.core.settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.bririfen.raldetec.R;

/**
 * Settings screen. rootKey names a nested PreferenceScreen of R.xml.preferences; null shows the
 * top screen. The host activity opens nested screens on the back stack.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }
}
