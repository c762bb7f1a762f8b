/*
 * Robolectric tests that drive the app through its real activities. ReminderActivity is started,
 * menu items and settings rows are clicked, and each activity the previous one launched is
 * followed by reading its next started intent and building that activity. Preferences are written
 * before a start to steer what the app reads. Results are checked in views, stored preferences,
 * AppSettings, the database file, scheduled alarms and posted notifications. Static state that
 * outlives a test is reset before each one.
 */
package com.ralrarel.doit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.ralrarel.doit.billing.Inventory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Start, settings, themes, about, boot, push message and analytics. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The application context shares its default preferences with the app, so values written here
     * are what the activities read when they start.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is the same store the settings screen writes to, so the result of a tap can be read
     * back here.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Before
    public void freshProcess() {
        // Static state a new process would not have.
        AppSettings.setNavigationBarThemed(false);
        // Marks the "themepack" purchase as not bought, so the themes screen starts locked unless
        // a test marks it bought.
        Inventory.setBoughtByTest("themepack", false);
    }

    private static void idle() {
        // Runs every task queued on the main looper, so work posted by a click or a start has
        // finished before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ReminderActivity startMain() {
        // setup() takes the activity through create, start and resume, and then idle runs whatever
        // those steps posted.
        ReminderActivity main = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        idle();
        return main;
    }

    private <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> expected) {
        // Reads the intent the activity last asked to start. The assertion fails at once if the
        // wrong screen was opened, and only then is that screen built from the same intent so its
        // extras reach it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        idle();
        return activity;
    }

    private SettingsActivity.SettingsFragment openSettings() {
        ReminderActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = follow(main, SettingsActivity.class);
        // The settings screen holds its preferences in a fragment found by its layout id, and the
        // tests drive the preferences through it.
        return (SettingsActivity.SettingsFragment) settings.getFragmentManager().findFragmentById(R.id.settingsFragment);
    }

    /** Taps the preference's row in the settings list. */
    private static void tap(SettingsActivity.SettingsFragment fragment, String key) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by the preference object itself, not by its key, so a row is
            // clicked only if that very preference is on screen.
            if (adapter.getItem(i) == fragment.findPreference(key)) {
                // The click goes through the list, so the preference framework handles it as it
                // would a user's tap and runs onClick and the change listeners.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        // Reached when no row shows the key, as when the preference is not on the screen.
        throw new AssertionError("no row " + key);
    }

    private static String summary(SettingsActivity.SettingsFragment fragment, String key) {
        // String.valueOf turns a null summary into the text "null", so a missing summary fails the
        // comparison instead of throwing.
        return String.valueOf(fragment.findPreference(key).getSummary());
    }

    private int color(int res) {
        // ContextCompat.getColor resolves the colour resource to the packed ARGB int that windows
        // and AppSettings hold.
        return ContextCompat.getColor(context, res);
    }

    @Test
    public void startRestoresTabAndThemeAndKeepsTheCopiedDatabase() {
        // Index 2 is the third tab, NOTES, and theme 3 is the one whose colours are the RedTulip
        // set.
        prefs.edit().putInt("current_item", 2).putInt("theme", 3).commit();
        ReminderActivity main = startMain();

        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("TASKS", tabs.getTabAt(0).getText().toString());
        assertEquals("LISTS", tabs.getTabAt(1).getText().toString());
        assertEquals("NOTES", tabs.getTabAt(2).getText().toString());
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(3, AppSettings.getTheme());
        assertEquals(color(R.color.colorPrimaryRedTulip), AppSettings.getPrimaryColor());
        assertEquals(color(R.color.colorPrimaryDarkRedTulip), AppSettings.getPrimaryDarkColor());
        assertEquals(color(R.color.colorAccentRedTulip), AppSettings.getAccentColor());

        // After the first start the app's database lives as "doit.db" in the files directory.
        assertTrue(new File(context.getFilesDir(), "doit.db").exists());
        ContentValues row = new ContentValues();
        row.put("categoryName", "Kept");
        // The row is written through the live activity's connection. If the second start copied
        // the database again, this row would be lost.
        main.database.database.insert("category", null, row);
        // A second start over the same files directory; the count below shows it kept the existing
        // file.
        Robolectric.buildActivity(ReminderActivity.class).setup();
        idle();
        DatabaseHelper again = new DatabaseHelper(context, context.getFilesDir().getAbsolutePath());
        try {
            again.openDatabase();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // The copied database is expected to start with no category, so a count of 1 is the row
        // inserted above.
        assertEquals(1, again.countCategories());
        // Closes this helper's connection so the file is not left open for later tests.
        again.database.close();
    }

    @Test
    public void settingsSwitchesStoreTheirValueAndSummaryAndOpenThemesAndAbout() {
        SettingsActivity.SettingsFragment fragment = openSettings();
        assertEquals(context.getString(R.string.notification_summary_off), summary(fragment, "pref_notification"));

        // Each tap flips the stored boolean and the summary text together. The getBoolean defaults
        // are the opposite of the expected value, so a key that was never stored would fail the
        // check.
        tap(fragment, "time_format");
        assertFalse(prefs.getBoolean("time_format", true));
        assertEquals(context.getString(R.string.time_format_summary_00_24), summary(fragment, "time_format"));
        tap(fragment, "pref_date_format");
        assertFalse(prefs.getBoolean("pref_date_format", true));
        assertEquals(context.getString(R.string.date_format_summary_mm_dd), summary(fragment, "pref_date_format"));
        tap(fragment, "pref_notification");
        assertTrue(prefs.getBoolean("pref_notification", false));
        assertEquals(context.getString(R.string.notification_summary_on), summary(fragment, "pref_notification"));
        tap(fragment, "pref_navigationbar");
        assertTrue(prefs.getBoolean("pref_navigationbar", false));
        assertEquals(context.getString(R.string.navigation_bar_color_summary_theme), summary(fragment, "pref_navigationbar"));
        // With the switch on and the default theme 0, the navigation bar takes the Teal accent;
        // switching it off again gives black.
        assertEquals(color(R.color.colorAccentTeal), fragment.getActivity().getWindow().getNavigationBarColor());
        tap(fragment, "pref_navigationbar");
        assertEquals(context.getString(R.string.navigation_bar_color_summary_standard), summary(fragment, "pref_navigationbar"));
        assertEquals(color(R.color.black), fragment.getActivity().getWindow().getNavigationBarColor());

        // The themes and about rows open their own activities instead of storing a value.
        tap(fragment, "pref_themes");
        follow(fragment.getActivity(), ThemesActivity.class);
        tap(fragment, "pref_about");
        follow(fragment.getActivity(), AboutActivity.class);
    }

    @Test
    public void themesStayLockedUnpaidAndApplyOnceThePackIsBought() {
        ReminderActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_themes);
        ThemesActivity themes = follow(main, ThemesActivity.class);
        // While the pack is not bought, the purchase button and the extra-themes text show,
        // options r2 to r5 are hidden and views i2 to i5 are shown.
        assertEquals(View.VISIBLE, themes.findViewById(R.id.btnPurchase).getVisibility());
        assertEquals(View.VISIBLE, themes.findViewById(R.id.tvExtraThemes).getVisibility());
        for (int id : new int[]{R.id.r2, R.id.r3, R.id.r4, R.id.r5}) {
            assertEquals(View.GONE, themes.findViewById(id).getVisibility());
        }
        for (int id : new int[]{R.id.i2, R.id.i3, R.id.i4, R.id.i5}) {
            assertEquals(View.VISIBLE, themes.findViewById(id).getVisibility());
        }
        // A purchase started under the test runner ends in an error dialog, and the options stay
        // hidden.
        themes.findViewById(R.id.btnPurchase).performClick();
        idle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Error purchasing"));
        assertEquals(View.GONE, themes.findViewById(R.id.r3).getVisibility());

        // Once the pack is marked bought, reopening the screen hides the purchase button and view
        // i3, and r3 can be picked.
        Inventory.setBoughtByTest("themepack", true);
        shadowOf(main).clickMenuItem(R.id.action_themes);
        themes = follow(main, ThemesActivity.class);
        assertEquals(View.GONE, themes.findViewById(R.id.btnPurchase).getVisibility());
        assertEquals(View.GONE, themes.findViewById(R.id.i3).getVisibility());
        themes.findViewById(R.id.r3).performClick();
        // Option r3 stores theme index 2. The screen then finishes and starts ReminderActivity
        // again, which is followed below.
        assertEquals(2, prefs.getInt("theme", 0));
        assertTrue(themes.isFinishing());
        ReminderActivity restarted = follow(themes, ReminderActivity.class);
        assertEquals(color(R.color.colorPrimaryDarkSky), ReminderActivity.resolvePrimaryColor(restarted));
        assertEquals(color(R.color.colorPrimaryDarkSky), AppSettings.getPrimaryColor());
    }

    @Test
    public void aboutShowsItsTextsAndTheLinkOpensABrowser() {
        SettingsActivity.SettingsFragment fragment = openSettings();
        tap(fragment, "pref_about");
        AboutActivity about = follow(fragment.getActivity(), AboutActivity.class);
        assertEquals(context.getString(R.string.app_name), ((TextView) about.findViewById(R.id.tvLogo)).getText().toString());
        assertEquals(context.getString(R.string.about_text), ((TextView) about.findViewById(R.id.tvText)).getText().toString());

        // The link view opens a browser through an ACTION_VIEW intent for an https address.
        about.findViewById(R.id.tvhn).performClick();
        Intent browse = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https", browse.getData().getScheme());
    }

    @Test
    public void bootReschedulesOnlyFutureTasksAndNotes() throws Exception {
        // Each table gets one row due in the future (one and two hours ahead) and one row due an
        // hour ago.
        long now = System.currentTimeMillis();
        DatabaseHelper db = new DatabaseHelper(context, context.getFilesDir().getAbsolutePath());
        db.openDatabase();
        // The returned row id is the request code the scheduled alarm must carry.
        long futureTask = insert(db, "task", "task_name", now + 3600000L);
        insert(db, "task", "task_name", now - 3600000L);
        insert(db, "note", "note_tittle", now - 3600000L);
        long futureNote = insert(db, "note", "note_tittle", now + 7200000L);
        db.database.close();

        // The boot broadcast is expected to reschedule only the rows whose date is still ahead.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // Two of the four rows are in the future, so exactly two alarms are expected.
        assertEquals(2, alarms.size());
        List<String> scheduled = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            // Each alarm is written as "receiver class#request code@trigger time". For example, a
            // task with id 1 due at now + 3600000 ms gives the FragTask$AlarmReceiver name, then
            // "#1@", then that time.
            scheduled.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()
                    + "#" + shadowOf(alarm.operation).getRequestCode() + "@" + alarm.triggerAtTime);
        }
        assertTrue(scheduled.contains(FragTask.AlarmReceiver.class.getName() + "#" + futureTask + "@" + (now + 3600000L)));
        assertTrue(scheduled.contains(FragNote.AlarmReceiver.class.getName() + "#" + futureNote + "@" + (now + 7200000L)));
    }

    private static long insert(DatabaseHelper db, String table, String nameColumn, long date) {
        ContentValues row = new ContentValues();
        // The name is filler text; the test varies only the date.
        row.put(nameColumn, "due " + date);
        row.put("date", date);
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        return db.database.insert(table, null, row);
    }

    @Test
    public void pushWithANotificationBodyPostsDoItNotificationDataOnlyPostsNone() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A message with data only and no notification part is expected to post nothing.
        service.onMessageReceived(new RemoteMessage.Builder("app@gcm.googleapis.com").addData("k", "v").build());
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        // A RemoteMessage built from a bundle with notification keys carries a body. The service
        // is expected to post it under the title "Do It", with a content intent that opens
        // ReminderActivity.
        Bundle message = new Bundle();
        message.putString("gcm.notification.e", "1");
        message.putString("gcm.notification.body", "Time to shop");
        service.onMessageReceived(new RemoteMessage(message));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Do It", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Time to shop", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ReminderActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void startGetsAnalyticsAndTheAnalyticsHandOffReturnsAnInstance() {
        // The started activity holds a non-null firebaseAnalytics field.
        assertNotNull(startMain().firebaseAnalytics);
        assertNotNull(com.google.firebase.a.a.a(context));
    }

    @Test
    public void navigationBarFollowsThemeAccentOnlyWhenThePrefIsOn() {
        // The accent colour expected for each theme index from 0 to 4.
        int[] expected = {R.color.colorAccentTeal, R.color.colorAccentPurpleHaze, R.color.colorAccentDarkSky,
                R.color.colorAccentRedTulip, R.color.colorAccentChrome};
        prefs.edit().putBoolean("pref_navigationbar", true).commit();
        for (int theme = 0; theme < expected.length; theme++) {
            prefs.edit().putInt("theme", theme).commit();
            // Each start reads the theme and the switch afresh, so every index gets its own
            // activity.
            assertEquals("theme " + theme, color(expected[theme]), startMain().getWindow().getNavigationBarColor());
        }
        // With the switch off, the bar is black whatever the theme; theme 1 is used here.
        prefs.edit().putBoolean("pref_navigationbar", false).putInt("theme", 1).commit();
        assertEquals(color(R.color.black), startMain().getWindow().getNavigationBarColor());
    }

    @Test
    public void settingsSummariesFollowTheStoredValues() {
        // The values are stored before the settings screen opens, so each summary must come from
        // the stored value at creation and not from a tap.
        prefs.edit().putBoolean("time_format", true).putBoolean("pref_date_format", true)
                .putBoolean("pref_notification", true).putBoolean("pref_navigationbar", true).commit();
        SettingsActivity.SettingsFragment fragment = openSettings();
        assertEquals(context.getString(R.string.time_format_summary_am_pm), summary(fragment, "time_format"));
        assertEquals(context.getString(R.string.date_format_summary_dd_mm), summary(fragment, "pref_date_format"));
        assertEquals(context.getString(R.string.notification_summary_on), summary(fragment, "pref_notification"));
        assertEquals(context.getString(R.string.navigation_bar_color_summary_theme), summary(fragment, "pref_navigationbar"));

        prefs.edit().putBoolean("time_format", false).putBoolean("pref_date_format", false)
                .putBoolean("pref_notification", false).putBoolean("pref_navigationbar", false).commit();
        // A fresh settings screen after the values change, so the summaries are read again from
        // storage.
        fragment = openSettings();
        assertEquals(context.getString(R.string.time_format_summary_00_24), summary(fragment, "time_format"));
        assertEquals(context.getString(R.string.date_format_summary_mm_dd), summary(fragment, "pref_date_format"));
        assertEquals(context.getString(R.string.notification_summary_off), summary(fragment, "pref_notification"));
        assertEquals(context.getString(R.string.navigation_bar_color_summary_standard), summary(fragment, "pref_navigationbar"));
    }
}
