/*
 * Each of the two buttons calls SetLanguage with a fixed language and country, which stores them
 * in CCFMApplication, applies the locale to the resources and then replaces this screen with the
 * streaming screen.
 */
package com.cyranor.radio.coca_cola.fm_cl.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.cyranor.radio.CCFMApplication;
import com.cyranor.radio.coca_cola.fm_cl.R;

import java.util.Locale;

/**
 * Language choice for a country outside the loader's list: Spanish (es-MX) or Portuguese (pt-BR),
 * set the way PerfilActivity switches language; then the streaming screen opens.
 */
public class LanguagesActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_languages);

        findViewById(R.id.btnSpanish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetLanguage("es", "MX");
            }
        });
        findViewById(R.id.btnPortuguese).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetLanguage("pt", "BR");
            }
        });
    }

    private void SetLanguage(String language, String country) {
        CCFMApplication.setCurrentLanguage(language);
        CCFMApplication.setCurrentCountryLanguage(country);
        // The Configuration is new, so only its locale is set; it goes into the resources before
        // the next screen starts, so that screen loads its strings in the chosen language.
        Configuration config = new Configuration();
        config.locale = new Locale(language, country);
        getResources().updateConfiguration(config, null);

        // isTablet is a boolean resource, so the choice between the tablet and phone screen
        // follows the device's resource qualifiers.
        startActivity(new Intent(this, getResources().getBoolean(R.bool.isTablet) ? StreamingTabletActivity.class : StreamingActivity.class));
        // finish removes this screen, so Back from the streaming screen does not come back to the
        // language choice.
        finish();
    }
}
