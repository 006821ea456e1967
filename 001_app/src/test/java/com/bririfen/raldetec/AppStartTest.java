package com.bririfen.raldetec;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.bririfen.raldetec.presentation.view.activity.StartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherStartsAndLicencesShow() {
        Robolectric.buildActivity(StartupActivity.class).setup();
        LicensesActivity licenses = Robolectric.buildActivity(LicensesActivity.class).setup().get();
        TextView text = licenses.findViewById(R.id.licensesRes);
        assertTrue(text.getText().toString().contains("ExoPlayer"));
    }
}
