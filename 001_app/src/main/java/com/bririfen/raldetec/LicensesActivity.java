package com.bririfen.raldetec;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;

public class LicensesActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_licenses);

        final TextView licensesRes = findViewById(R.id.licensesRes);
        try {
            InputStream raw = getResources().openRawResource(R.raw.licenses);
            byte[] b = new byte[raw.available()];
            raw.read(b);
            raw.close();
            licensesRes.setText(new String(b));
        } catch (Exception e) {
            licensesRes.setText("Error: can't read licenses file.");
        }

    }
}
