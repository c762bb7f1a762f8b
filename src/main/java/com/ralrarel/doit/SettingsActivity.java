/*
 * Shows the app's preference screen under the same stored colour theme as the main screen.
 * onCreate reads "theme", applies the matching style before inflating, colours the toolbar from
 * the primary colour cached in AppSettings and places a SettingsFragment into the settingsFragment
 * container. The fragment loads the preference XML and, for each on/off setting, caches the stored
 * value in AppSettings and shows a matching summary, refreshing both on every click; two other
 * entries open the themes and about screens. onResume tints the status and navigation bars from
 * AppSettings and the "pref_navigationbar" flag.
 */
package com.ralrarel.doit;

import android.annotation.TargetApi;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SettingsActivity extends AppCompatActivity {
    private final int sdkInt = Build.VERSION.SDK_INT;
    private Toolbar toolbar;

    int defaultTheme;
    /**
     * Points at the most recently created SettingsActivity; set in onCreate and not cleared
     * anywhere in this class.
     */
    static SettingsActivity instance;

    private void showSettingsFragment() {

        // Uses replace, not add, so when the activity is recreated and the framework restores an
        // earlier fragment into the container, the new one takes its place instead of stacking on
        // it. commitAllowingStateLoss lets the commit go through even after state has been saved.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.settingsFragment,
                new SettingsFragment());
        transaction.commitAllowingStateLoss();

    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // defaultTheme is never assigned, so a missing "theme" key gives 0 and AppTheme; a value
        // outside 0 to 4 leaves the manifest theme. The style must be set before setContentView.
        AppSettings.setTheme(PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("theme", defaultTheme));
        if (AppSettings.getTheme() == 0)
            setTheme(R.style.AppTheme);
        if (AppSettings.getTheme() == 1)
            setTheme(R.style.AppThemePurpleHaze);
        if (AppSettings.getTheme() == 2)
            setTheme(R.style.AppThemeBlue);
        if (AppSettings.getTheme() == 3)
            setTheme(R.style.AppThemeGreen);
        if (AppSettings.getTheme() == 4)
            setTheme(R.style.AppThemeChrome);
        instance = this;
        setContentView(R.layout.activity_settings);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Takes the primary colour that ReminderActivity.onResume stores in AppSettings rather
        // than resolving it from this activity's theme.
        toolbar.setBackgroundColor(AppSettings.getPrimaryColor());
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        showSettingsFragment();
        // Runs the base back handling and then finish; either one closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.super.onBackPressed();
                SettingsActivity.this.finish();
            }
        });
    }

    /**
     * Static nested class, so the framework can recreate it without an enclosing activity
     * instance.
     */
    public static class SettingsFragment extends PreferenceFragment {
        SharedPreferences preferences;
        private final int sdkInt = Build.VERSION.SDK_INT;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PreferenceManager.getDefaultSharedPreferences(getActivity()
            ).edit();
            addPreferencesFromResource(R.xml.preferences);

            // findPreference returns null for a key absent from the XML, and the summary and
            // listener calls below would then throw; each result is also cast to this package's
            // Preference type, so the XML must declare that type for these keys.
            final Preference themesPref = (Preference) findPreference("pref_themes");
            final Preference timeFormatPref = (Preference) findPreference("time_format");

            final Preference notificationPref = (Preference) findPreference("pref_notification");

            final Preference aboutPref = (Preference) findPreference("pref_about");
            final Preference navigationBarPref = (Preference) findPreference("pref_navigationbar");
            final Preference dateFormatPref = (Preference) findPreference("pref_date_format");

            preferences = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
            // Defaults: time_format true means 12-hour, pref_notification true means on,
            // pref_date_format true means day first, pref_navigationbar false means a black bar.
            // The click listeners repeat these defaults, and ReminderActivity also reads
            // pref_navigationbar with false.
            AppSettings.setTwelveHourFormat(preferences.getBoolean("time_format", true));
            if (AppSettings.isTwelveHourFormat())
                timeFormatPref.setSummary(getResources().getString(R.string.time_format_summary_am_pm));
            else
                timeFormatPref.setSummary(getResources().getString(R.string.time_format_summary_00_24));
            AppSettings.setNotificationsEnabled(preferences.getBoolean("pref_notification", true));
            if (AppSettings.isNotificationsEnabled())
                notificationPref.setSummary(getResources().getString(R.string.notification_summary_on));
            else
                notificationPref.setSummary(getResources().getString(R.string.notification_summary_off));
            // Each listener re-reads the stored value on click, so the AppSettings cache and the
            // summary follow whatever the preference has persisted by then. Returning false leaves
            // the click unconsumed so the framework's normal handling still applies.
            notificationPref.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final android.preference.Preference pref) {
                    AppSettings.setNotificationsEnabled(preferences.getBoolean("pref_notification", true));

                    if (AppSettings.isNotificationsEnabled())
                        notificationPref.setSummary(getResources().getString(R.string.notification_summary_on));
                    else
                        notificationPref.setSummary(getResources().getString(R.string.notification_summary_off));

                    return false;
                }
            });
            // Same pattern for the clock format: true gives the AM/PM summary, false the 24-hour
            // one.
            timeFormatPref.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final android.preference.Preference pref) {
                    AppSettings.setTwelveHourFormat(preferences.getBoolean("time_format", true));
                    if (AppSettings.isTwelveHourFormat())
                        timeFormatPref.setSummary(getResources().getString(R.string.time_format_summary_am_pm));
                    else
                        timeFormatPref.setSummary(getResources().getString(R.string.time_format_summary_00_24));

                    return false;
                }
            });

            // Opens the theme picker; ThemesActivity is also reachable from ReminderActivity's
            // menu.
            themesPref.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final android.preference.Preference pref) {

                    final Intent intent = new Intent(getActivity(), ThemesActivity.class);
                    startActivity(intent);

                    return false;
                }
            });
            aboutPref.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final android.preference.Preference pref) {

                    final Intent intent = new Intent(getActivity(), AboutActivity.class);
                    startActivity(intent);

                    return false;
                }
            });

            // Fetches the default preferences again; the field keeps that instance for the
            // listeners below.
            preferences = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
            // The initial summary comes from the stored preference, cached in AppSettings.
            AppSettings.setNavigationBarThemed(preferences.getBoolean("pref_navigationbar", false));
            if (AppSettings.isNavigationBarThemed())
                navigationBarPref.setSummary(getResources().getString(R.string.navigation_bar_color_summary_theme));
            else
                navigationBarPref.setSummary(getResources().getString(R.string.navigation_bar_color_summary_standard));
            // Besides the summary, recolours this activity's navigation bar at once, since
            // onResume does not run again while the screen stays open. Example: with theme 3
            // selected, turning the option on gives colorAccentRedTulip; turning it off gives
            // black.
            navigationBarPref.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final android.preference.Preference pref) {

                    AppSettings.setNavigationBarThemed(preferences.getBoolean("pref_navigationbar", false));

                    if (AppSettings.isNavigationBarThemed()) {
                        navigationBarPref.setSummary(getResources().getString(R.string.navigation_bar_color_summary_theme));
                        // Window.setNavigationBarColor exists only from Lollipop on, so older
                        // versions update just the summary.
                        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP)
                            switch (AppSettings.getTheme()) {
                                case 0:
                                    getActivity().getWindow().setNavigationBarColor(ContextCompat.getColor(getActivity(), R.color.colorAccentTeal));
                                    break;
                                case 1:
                                    getActivity().getWindow().setNavigationBarColor(ContextCompat.getColor(getActivity(), R.color.colorAccentPurpleHaze));
                                    break;
                                case 2:
                                    getActivity().getWindow().setNavigationBarColor(ContextCompat.getColor(getActivity(), R.color.colorAccentDarkSky));
                                    break;
                                case 3:
                                    getActivity().getWindow().setNavigationBarColor(ContextCompat.getColor(getActivity(), R.color.colorAccentRedTulip));
                                    break;
                                case 4:
                                    getActivity().getWindow().setNavigationBarColor(ContextCompat.getColor(getActivity(), R.color.colorAccentChrome));
                                    break;
                                default:
                                    getActivity().getWindow().setNavigationBarColor(ContextCompat.getColor(getActivity(), R.color.black));
                                    break;
                            }
                    } else {
                        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP)
                            getActivity().getWindow().setNavigationBarColor(ContextCompat.getColor(getActivity(), R.color.black));
                        navigationBarPref.setSummary(getResources().getString(R.string.navigation_bar_color_summary_standard));
                    }

                    return false;
                }
            });

            // true means day before month; the listener below reads the key with the same default.
            AppSettings.setDayFirst(preferences.getBoolean("pref_date_format", true));
            if (AppSettings.isDayFirst())
                dateFormatPref.setSummary(getResources().getString(R.string.date_format_summary_dd_mm));
            else
                dateFormatPref.setSummary(getResources().getString(R.string.date_format_summary_mm_dd));
            dateFormatPref.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final android.preference.Preference pref) {
                    AppSettings.setDayFirst(preferences.getBoolean("pref_date_format", true));
                    if (AppSettings.isDayFirst())
                        dateFormatPref.setSummary(getResources().getString(R.string.date_format_summary_dd_mm));
                    else
                        dateFormatPref.setSummary(getResources().getString(R.string.date_format_summary_mm_dd));

                    return false;
                }
            });
        }

        /**
         * Restyles the list built by PreferenceFragment: transparent dividers 4 dp tall, so rows
         * are spaced apart without visible lines.
         */
        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                 final Bundle savedInstanceState) {
            final View rootView = super.onCreateView(inflater, container, savedInstanceState);

            // If the root holds no android.R.id.list view, or that view is not a ListView, the
            // exception is caught and the view is returned as built.
            try {
                final ListView lv = (ListView) rootView.findViewById(android.R.id.list);
                lv.setDivider(new ColorDrawable(Color.TRANSPARENT));
                lv.setDividerHeight(DimenUtils.dpToPx(4));
            } catch (final Exception e) {
            }

            return rootView;
        }
    }

    /**
     * Colours come from AppSettings, which ReminderActivity.onResume sets, rather than from this
     * activity's theme.
     */
    @Override
    public void onResume() {
        super.onResume();
        final com.readystatesoftware.systembartint.SystemBarTintManager tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        // KitKat tints through SystemBarTintManager; Lollipop and later set the window's status
        // bar colour directly.
        if (sdkInt == Build.VERSION_CODES.KITKAT)
            tintManager.setStatusBarTintColor(AppSettings.getPrimaryDarkColor());
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(AppSettings.getPrimaryDarkColor());
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            // Same theme-to-accent mapping as ReminderActivity.onResume and the fragment's
            // listener, e.g. theme 0 gives colorAccentTeal; an index outside 0 to 4, or the option
            // off, gives black.
            if (PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("pref_navigationbar", false))
                switch (AppSettings.getTheme()) {
                    case 0:
                        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAccentTeal));
                        break;
                    case 1:
                        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAccentPurpleHaze));

                        break;
                    case 2:
                        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAccentDarkSky));

                        break;
                    case 3:
                        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAccentRedTulip));

                        break;
                    case 4:
                        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAccentChrome));

                        break;
                    default:
                        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));

                }
            else
                getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }
    }
}
