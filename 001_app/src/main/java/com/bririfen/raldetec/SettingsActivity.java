package com.bririfen.raldetec;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceScreen;

import b.k.a.a_2;
import b.k.a.p;
import b.t.g_2;

import tv.app.core.settings.SettingsFragment;

public class SettingsActivity extends AppCompatActivity
        implements g_2.f_2
{


    public final void updateSystemUi() {
        View decorView = getWindow().getDecorView();
        boolean tvDevice = false;
        Configuration c = getResources().getConfiguration();
        if(c!=null)if(c.navigation == Configuration.NAVIGATION_DPAD)tvDevice = true;
        if (tvDevice) {
            int immersiveFlag = View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(immersiveFlag | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }else{
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Fragment f = l().a("settings_fragment");
            if(f==null)f= new SettingsFragment();
            p fragmentTransaction = l().a();
            fragmentTransaction.b(android.R.id.content, f, "settings_fragment");
            fragmentTransaction.a();

        }
        updateSystemUi();
    }

    @Override
    public boolean a(g_2 caller, PreferenceScreen preferenceScreen) {
        p fragmentTransaction = l().a();
        Fragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", preferenceScreen.h());
        fragment.setArguments(args);
        fragmentTransaction.b(android.R.id.content, fragment, preferenceScreen.h());
        // Add the transaction to the back stack under the screen's key
        String backStackName = preferenceScreen.h();
        a_2 record = (a_2) fragmentTransaction;
        if (!record.j) {
            throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
        }
        record.i = true;
        record.k = backStackName;
        fragmentTransaction.a();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSystemUi();
    }
}
