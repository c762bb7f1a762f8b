/*
 * Shows the about screen in the user's saved theme, with custom fonts on the logo and text views
 * and a tappable view that opens a community web page in a browser. onCreate reads the "theme"
 * preference into AppSettings and applies the matching style before inflating the layout. onResume
 * then recolors the status bar, and on Lollipop and later the navigation bar, from that same
 * AppSettings theme number and the "pref_navigationbar" flag.
 */
package com.ralrarel.doit;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AboutActivity extends AppCompatActivity {
    /**
     * Never assigned, so it stays 0 and a missing "theme" preference falls back to theme 0,
     * AppTheme.
     */
    int defaultTheme;
    private final int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Reads colorPrimaryDark from the context's current theme; passing true resolves references,
     * so data holds the final color value rather than a resource id.
     */
    public static int getPrimaryDarkColor(Context context) {
        TypedValue color = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimaryDark, color, true);
        return color.data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        AppSettings.setTheme(prefs.getInt("theme", defaultTheme)); // set the theme
        // setTheme has to run before setContentView so the layout inflates with the chosen style;
        // a stored value outside 0 to 4 matches no branch and keeps the manifest theme.
        if (AppSettings.getTheme() == 0) { this.setTheme(R.style.AppTheme); }
        if (AppSettings.getTheme() == 1) { this.setTheme(R.style.AppThemePurpleHaze); }
        if (AppSettings.getTheme() == 2) { this.setTheme(R.style.AppThemeBlue); }
        if (AppSettings.getTheme() == 3) { this.setTheme(R.style.AppThemeGreen); }
        if (AppSettings.getTheme() == 4) { this.setTheme(R.style.AppThemeChrome); }
        setContentView(R.layout.activity_about);
        TextView tvLogo, tvText, tvhn;
        tvLogo = (TextView)findViewById(R.id.tvLogo);
        tvText = (TextView)findViewById(R.id.tvText);
        tvhn = (TextView)findViewById(R.id.tvhn);
        assert tvLogo != null;
        assert tvText != null;
        tvLogo.setTypeface(FontUtils.getAboutTypeface(this));
        tvText.setTypeface(FontUtils.getAboutTypeface(this));
        // This fixed color resource is only a first value; onResume replaces it with the color
        // resolved from the active theme.
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        assert tvhn != null;
        tvhn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://community.example/communities/app"));
                startActivity(i);
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true); // enable status bar tint
        tintManager.setNavigationBarTintEnabled(true);
        // Exactly API 19 gets the color through the tint manager's status bar overlay, because the
        // window's status bar color call only exists from Lollipop on.
        if (sdkVersion == Build.VERSION_CODES.KITKAT) { tintManager.setStatusBarTintColor(AboutActivity.getPrimaryDarkColor(this)); }
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) { getWindow().setStatusBarColor(AboutActivity.getPrimaryDarkColor(this)); } // set status bar color
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) { // set navigation bar color
            if (prefs.getBoolean("pref_navigationbar", false)) {
                // Each theme number maps to its own accent color, for example theme 2 gives
                // colorAccentDarkSky, and any other number gives black.
                switch (AppSettings.getTheme()) {
                    case 0: getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAccentTeal)); break;
                    case 1: getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAccentPurpleHaze)); break;
                    case 2: getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAccentDarkSky)); break;
                    case 3: getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAccentRedTulip)); break;
                    case 4: getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAccentChrome)); break;
                    default: getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black)); break;
                }
            } else {
                getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black)); // default navigation bar color
            }
        }
    }
}
