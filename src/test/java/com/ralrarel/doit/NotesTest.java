/*
 * Robolectric tests that drive the notes tab of ReminderActivity the way a user would, through the
 * floating button, the note dialog, the date and time pickers, swipes, the popup menu and the
 * calendar, and then check the results. Results are read back from the SQLite note table, the
 * recycler rows, the count label, the calendar's decorators and the shadow AlarmManager. Before
 * each test, start resets the static state of FragNote and AppSettings and rebuilds the activity,
 * because static fields outlive a single activity within one JVM. The helpers share the activity,
 * frag and app fields. Posted work only runs when a test advances the main looper with idle, so
 * each action is followed by an idle before anything is checked.
 */
package com.ralrarel.doit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The Notes tab, driven from ReminderActivity as a user would. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    /**
     * The Robolectric application, used here for the system services, preferences and broadcasts.
     */
    Application app;
    /**
     * Replaced each time open runs, including the reopen in swipeUndoAndDragNotes.
     */
    ReminderActivity activity;
    /**
     * The FragNote found in the fragment manager after the notes tab is selected.
     */
    FragNote frag;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // the reminder screen plays R.raw.notifcustom: let the media player know it as a device's codec would
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Static defaults for FragNote: newest note first, the panel open, and the text stored for
        // notes that have no time (it appears as start_time in the expected rows).
        FragNote.sortOrder = "ORDER BY nu DESC";
        FragNote.panelCollapsed = false;
        FragNote.reminderTime = FragNote.reminderTimeDisplay = "Timer is not set";
        // Starts the sort direction as descending, so the first time-sort press in
        // sortByTimeFlipsTheDirection gives ascending order.
        AppSettings.setSortAscending(false);
        AppSettings.setNoteId(0);
        AppSettings.setReminderNoteId(0);
        open();
    }

    /**
     * setup() takes the activity through create, start, resume and visible. The tab at index 2 is
     * then selected, and 500 ms of looper time lets the fragment attach before it is looked up.
     */
    void open() {
        activity = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(2).select();
        idle(500);
        // If several FragNote instances are present the last one wins. If none is present, frag
        // keeps whatever value it had before.
        for (Object f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof FragNote) frag = (FragNote) f;
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task that falls due in
     * that window. idle(0) runs only the tasks already due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Seconds and milliseconds are zeroed so the result matches the stored date column exactly.
     * For example, day(1, 18, 30) is tomorrow at 18:30:00.000, and add rolls over into the next
     * month or year when needed.
     */
    static Calendar day(int plusDays, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * Builds the note_date value. Month and day are not zero-padded, which is why expected rows
     * and WHERE clauses are built with this helper.
     */
    static String key(Calendar c) {
        return new SimpleDateFormat("M.d.yyyy").format(c.getTime());
    }

    /** FAB, title and body, then the time picker (hour >= 0) or the done button. */
    void addNote(String title, String body, int hour, int minute) {
        // The floating button opens the note dialog. idle(0) lets it show so that getLatestDialog
        // returns it.
        activity.fab.performClick();
        idle(0);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.editTextNoteTittle)).setText(title);
        ((TextView) d.findViewById(R.id.editTextNoteInside)).setText(body);
        // A non-negative hour taps the date row, finds the time picker by its tag and calls its
        // listener directly with seconds set to 0. A negative hour, -1 in these tests, saves
        // through the done button with no time.
        if (hour >= 0) {
            d.findViewById(R.id.relativeDate).performClick();
            idle(0);
            TimePickerDialog tp = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("Timepickerdialog");
            tp.getOnTimeSetListener().onTimeSet(tp, hour, minute, 0);
        } else {
            d.findViewById(R.id.btnDone).performClick();
        }
        idle(500);
    }

    /** Taps the calendar's day cell for the given date, paging one month on when it isn't shown. */
    void tapDay(Calendar c) throws Exception {
        // Only one month is paged forward. A date two or more months ahead, or an earlier month
        // not on screen, leaves cell null and the click throws NullPointerException.
        View cell = findDay(FragNote.calendarView, CalendarDay.from(c));
        if (cell == null) {
            FragNote.calendarView.goToNext();
            idle(500);
            cell = findDay(FragNote.calendarView, CalendarDay.from(c));
        }
        cell.performClick();
        idle(500);
    }

    /**
     * Depth-first search for a visible view whose class is named DayView and whose date, read
     * through the reflective getDate, equals the day. Invisible cells are skipped, so a hidden
     * cell for the same date is never returned.
     */
    static View findDay(View v, CalendarDay day) throws Exception {
        if (v.getClass().getSimpleName().equals("DayView") && v.getVisibility() == View.VISIBLE) {
            Method getDate = v.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            if (day.equals(getDate.invoke(v))) return v;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findDay(((ViewGroup) v).getChildAt(i), day);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Reads the calendar's private dayViewDecorators list by reflection. Returns true when any
     * MarkedDayDecorator in it would decorate the given day.
     */
    boolean marked(Calendar c) throws Exception {
        Field f = FragNote.calendarView.getClass().getDeclaredField("dayViewDecorators");
        f.setAccessible(true);
        for (DayViewDecorator d : (List<DayViewDecorator>) f.get(FragNote.calendarView))
            if (d instanceof MarkedDayDecorator && d.shouldDecorate(CalendarDay.from(c))) return true;
        return false;
    }

    RecyclerView list() {
        return (RecyclerView) frag.getView().findViewById(R.id.cardList);
    }

    /**
     * A fixed 1080 by 1920 measure and layout makes the RecyclerView bind view holders. Without it
     * findViewHolderForAdapterPosition returns null. Positions that fall outside that area also
     * get no holder.
     */
    View row(int position) {
        list().measure(0, 0);
        list().layout(0, 0, 1080, 1920);
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    String title(int position) {
        return ((TextView) row(position).findViewById(R.id.tvNoteTextTittle)).getText().toString();
    }

    /** The note table's rows as "title|inside|start_time|note_date|date|checked", by id. */
    List<String> table(String where) {
        List<String> rows = new ArrayList<>();
        Cursor c = frag.noteDatabase.database.rawQuery("SELECT note_tittle,note_inside,start_time,note_date,date,checked FROM note " + where, null);
        while (c.moveToNext())
            rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getLong(4) + "|" + c.getInt(5));
        // Closes the cursor so it is not left open on the fragment's database across repeated
        // calls within a test.
        c.close();
        return rows;
    }

    /**
     * Reads the static count label that FragNote updates for the list currently shown.
     */
    String count() {
        return FragNote.noteCountText.getText().toString();
    }

    /**
     * Alarms recorded by the shadow of the application's AlarmManager. Cancelled ones drop out of
     * this list.
     */
    List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * The request code of the alarm's PendingIntent. Tests compare it with the note id, so one
     * note maps to one alarm.
     */
    static int requestCode(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getRequestCode();
    }

    /**
     * Opens the popup from the plus button, then calls the fragment's listener directly with a
     * RoboMenuItem that carries only the item id. After that it waits 500 ms.
     */
    void menu(int itemId) {
        FragNote.plusButton.performClick();
        idle(0);
        frag.menuListener.onMenuItemClick(new RoboMenuItem(itemId));
        idle(500);
    }

    // ---------------------------------------------------------------- what a user does

    @Test
    public void addNoteWithTitleBodyAndTime() throws Exception {
        // Selecting tomorrow first makes the new note take that day. The expected date value is
        // tomorrow at 18:30 in milliseconds, and it is also the alarm's trigger time.
        Calendar tomorrow = day(1, 18, 30);
        tapDay(tomorrow);
        addNote("Call Ann", "about the trip", 18, 30);

        assertEquals("[Call Ann|about the trip|18:30|" + key(tomorrow) + "|" + tomorrow.getTimeInMillis() + "|0]", table("").toString());
        assertEquals("Call Ann", title(0));
        assertEquals("1", count());
        assertTrue(marked(tomorrow));
        // The database sequence gives the newest note's id. It has to match the first adapter
        // entry and the alarm's request code.
        int id = frag.noteDatabase.getNoteSequence();
        assertEquals(id, NoteAdapter.notes.get(0).getId());
        assertEquals(1, alarms().size());
        assertEquals(tomorrow.getTimeInMillis(), alarms().get(0).triggerAtTime);
        assertEquals(id, requestCode(alarms().get(0)));
        // The alarm's PendingIntent is aimed at the fragment's AlarmReceiver.
        assertEquals(FragNote.AlarmReceiver.class.getName(), shadowOf(alarms().get(0).operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void browseNotesByDay() throws Exception {
        Calendar today = day(0, 12, 0), tomorrow = day(1, 12, 0);
        tapDay(tomorrow);
        // Hour -1 saves without a time, so this note only tests day filtering.
        addNote("Pack bags", "", -1, 0);
        tapDay(today);
        // Today holds no notes, so the list is empty, the count is 0 and the empty layout shows.
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals("0", count());
        assertEquals(View.VISIBLE, FragNote.emptyLayout.getVisibility());

        tapDay(tomorrow);
        // The header shows the selected day's weekday in upper case, using the default locale,
        // with the date below it as dd.MM.yyyy.
        assertEquals(new SimpleDateFormat("EEEE").format(tomorrow.getTime()).toUpperCase(),
                ((TextView) frag.getView().findViewById(R.id.tvDay)).getText().toString());
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(tomorrow.getTime()),
                ((TextView) frag.getView().findViewById(R.id.tvDate)).getText().toString());
        assertEquals("Pack bags", title(0));
        assertEquals("1", count());
        assertEquals(View.GONE, FragNote.emptyLayout.getVisibility());
        assertTrue(marked(tomorrow));
        assertFalse(marked(today));
    }

    @Test
    public void tickNote() {
        addNote("Water plants", "", -1, 0);
        // The text view is captured once. row() only lays the list out again, so its paint flags
        // can still be read after each click.
        TextView text = (TextView) row(0).findViewById(R.id.tvNoteTextTittle);
        row(0).findViewById(R.id.checkBox).performClick();
        // Field 5 of the pipe-joined row is the checked column. One click stores 1 and strikes the
        // title through, and a second click stores 0 and clears the strike.
        assertEquals("1", table("").get(0).split("\\|")[5]);
        assertTrue((text.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        row(0).findViewById(R.id.checkBox).performClick();
        assertEquals("0", table("").get(0).split("\\|")[5]);
        assertEquals(0, text.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Test
    public void editNoteTitleBodyDateAndTime() throws Exception {
        Calendar tomorrow = day(1, 18, 30), later = day(2, 9, 5);
        tapDay(tomorrow);
        addNote("Call Ann", "about the trip", 18, 30);
        // The id is kept to prove that the edited note's alarm is replaced, not added alongside,
        // since there is still a single alarm with the same request code.
        int id = NoteAdapter.notes.get(0).getId();

        // A long click on the row container opens the edit dialog. The date row then opens the
        // date picker first and the time picker after it.
        row(0).findViewById(R.id.container).performLongClick();
        idle(50);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.editTextNoteTittle)).setText("Call Bob");
        ((TextView) d.findViewById(R.id.editTextNoteInside)).setText("about the car");
        d.findViewById(R.id.relativeDate).performClick();
        idle(0);
        DatePickerDialog dp = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
        dp.getOnDateSetListener().onDateSet(dp, later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        idle(0);
        TimePickerDialog tp = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("Timepickerdialog");
        tp.getOnTimeSetListener().onTimeSet(tp, 9, 5, 0);
        idle(500);

        // The stored time is 09:05 while the row shows 9:05 AM. Moving the note to another day
        // also removes it from tomorrow's list.
        assertEquals("[Call Bob|about the car|09:05|" + key(later) + "|" + later.getTimeInMillis() + "|0]", table("").toString());
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals(1, alarms().size());
        assertEquals(later.getTimeInMillis(), alarms().get(0).triggerAtTime);
        assertEquals(id, requestCode(alarms().get(0)));
        tapDay(later);
        assertEquals("Call Bob", title(0));
        assertEquals("about the car", ((TextView) row(0).findViewById(R.id.tvNoteTextInside)).getText().toString());
        assertEquals("9:05 AM", ((TextView) row(0).findViewById(R.id.tvStartTime)).getText().toString());

        // a text-only edit of another note sets no alarm again for the swiped one
        addNote("Other", "", -1, 0);
        // With newest first, position 1 is Call Bob. Three seconds of looper time let the swipe's
        // delayed deletion run, so only Other remains in the table.
        frag.noteAdapter.onItemDismiss(1);
        idle(3000);
        row(0).findViewById(R.id.container).performLongClick();
        idle(50);
        d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.editTextNoteTittle)).setText("Other one");
        d.findViewById(R.id.btnDone).performClick();
        // Saving with the done button stores the no-timer text and a date of 0, so no alarm is
        // present afterwards.
        assertEquals("[Other one||Timer is not set|" + key(later) + "|0|0]", table("").toString());
        assertEquals(0, alarms().size());
    }

    @Test
    public void swipeUndoAndDragNotes() {
        addNote("First", "", -1, 0);
        addNote("Second", "", -1, 0);
        assertEquals("Second", title(0));

        // The swiped row leaves the adapter at once, but the table still holds both notes until
        // the delay has run, which lets the UNDO action restore Second.
        frag.noteAdapter.onItemDismiss(0);
        idle(0);
        assertEquals(1, list().getAdapter().getItemCount());
        clickText(activity.getWindow().getDecorView(), "UNDO");
        idle(3000);
        assertEquals("Second", title(0));
        assertEquals(2, table("").size());
        // After the undo, row 1 is First. Ticking it sets checked=1 so that the row can be picked
        // out with a WHERE clause.
        row(1).findViewById(R.id.checkBox).performClick();
        assertEquals("[First||Timer is not set|" + key(day(0, 0, 0)) + "|0|1]", table("WHERE checked=1").toString());

        // Swiping First and letting the delay run deletes it for good, so one row remains and the
        // count is 1.
        frag.noteAdapter.onItemDismiss(1);
        idle(3000);
        assertEquals("[Second||Timer is not set|" + key(day(0, 0, 0)) + "|0|0]", table("").toString());
        assertEquals("1", count());

        addNote("Third", "", -1, 0);
        assertEquals("Third", title(0));
        // Moves the newest note, Third, below Second, then calls onItemClear to end the drag.
        // Finishing and reopening the activity shows the order as read back after the rebuild.
        frag.noteAdapter.onItemMove(0, 1);
        ((NoteAdapter.NoteViewHolder) list().findViewHolderForAdapterPosition(0)).onItemClear(activity);
        idle(500);
        activity.finish();
        open();
        assertEquals("Second", title(0));
        assertEquals("Third", title(1));

        // two swipes within the delay: undo on the second keeps its row though the first delay has passed
        frag.noteAdapter.onItemDismiss(0);
        // Second is swiped and, 1.5 s later, Third as well. Another 1.5 s brings Second to the 3 s
        // mark, so Second is deleted and the undo restores only Third.
        idle(1500);
        frag.noteAdapter.onItemDismiss(0);
        idle(1500);
        clickText(activity.getWindow().getDecorView(), "UNDO");
        idle(3000);
        assertEquals("Third", title(0));
        assertEquals("[Third||Timer is not set|" + key(day(0, 0, 0)) + "|0|0]", table("").toString());
    }

    @Test
    public void noteReminderDismissAndSnooze() {
        // Turns the notification preference on before the receiver runs. commit writes
        // synchronously.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_notification", true).commit();
        Calendar now = Calendar.getInstance();
        addNote("Take pills", "", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        int id = frag.noteDatabase.getNoteSequence();
        // Clears earlier start requests so the next started activity is the one the receiver
        // launched.
        shadowOf(app).clearNextStartedActivities();

        // Sends the broadcast straight to the receiver instead of waiting for the alarm. The
        // receiver then opens the reminder screen and posts a notification with the note's title
        // as its text.
        app.sendBroadcast(new Intent(app, FragNote.AlarmReceiver.class));
        idle(0);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationNotesActivity.class.getName(), started.getComponent().getClassName());
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals("Take pills", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The screen is built twice from the same intent: first to test dismiss, which finishes it
        // and leaves no alarm, then to test snooze.
        NotificationNotesActivity screen = Robolectric.buildActivity(NotificationNotesActivity.class, started).setup().get();
        assertEquals("Take pills", ((TextView) screen.findViewById(R.id.tvNotificationText)).getText().toString());
        screen.findViewById(R.id.fabDismiss).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(0, alarms().size());

        screen = Robolectric.buildActivity(NotificationNotesActivity.class, started).setup().get();
        screen.findViewById(R.id.fabSnooze).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear4fab).getVisibility());
        // The snooze time comes from the clock during the click. It must lie between before +
        // 900000 ms and the time after the click + 900000 ms, that is, 15 minutes later.
        long before = System.currentTimeMillis();
        screen.findViewById(R.id.btn15).performClick();
        long stored = Long.parseLong(table("WHERE id=" + id).get(0).split("\\|")[4]);
        assertTrue(stored >= before + 15 * 60000 && stored <= System.currentTimeMillis() + 15 * 60000);
        assertEquals(stored, alarms().get(0).triggerAtTime);
        assertEquals(id, requestCode(alarms().get(0)));
        assertTrue(screen.isFinishing());
    }

    // ---------------------------------------------------------------- the rules they rest on

    @Test
    public void emptyTitleStoresNothingAndShowsTheToast() {
        // The empty-title toast appears both on the done path and on the time-picker path.
        // Resetting the toast shadow between the two keeps the second check from passing on the
        // first toast.
        addNote("", "body only", -1, 0);
        assertEquals("The note must have a title", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        addNote("", "body only", 18, 30);
        assertEquals("The note must have a title", ShadowToast.getTextOfLatestToast());
        assertEquals(0, table("").size());
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals("0", count());
        assertEquals(0, alarms().size());
    }

    @Test
    public void reminderOnlyForAFutureTimeCancelledBySwipeAndSetAgainByUndo() throws Exception {
        // Midnight today has already passed whenever the test runs. The note is stored with its
        // date anyway, a toast is shown, and no alarm is set.
        Calendar past = day(0, 0, 0);
        addNote("Past", "", 0, 0);
        assertEquals("That time has already passed", ShadowToast.getTextOfLatestToast());
        assertEquals("[Past||00:00|" + key(past) + "|" + past.getTimeInMillis() + "|0]", table("").toString());
        addNote("No time", "", -1, 0);
        // The row shows the no-reminder text, which differs from the no-timer text stored in the
        // table.
        assertEquals("Reminder is not set", ((TextView) row(0).findViewById(R.id.tvStartTime)).getText().toString());
        assertEquals(0, alarms().size());

        tapDay(day(1, 0, 0));
        addNote("Late", "", 18, 30);
        assertEquals(1, alarms().size());
        // The swipe cancels the alarm at once, before any looper time passes. The undo schedules
        // it again for tomorrow at 18:30.
        frag.noteAdapter.onItemDismiss(0);
        assertEquals(0, alarms().size());
        idle(0);
        clickText(activity.getWindow().getDecorView(), "UNDO");
        assertEquals(day(1, 18, 30).getTimeInMillis(), alarms().get(0).triggerAtTime);
    }

    @Test
    public void receiverWithoutADueNoteShowsNothing() throws Exception {
        // The only note is due tomorrow, so the broadcast neither starts an activity nor posts a
        // notification.
        tapDay(day(1, 0, 0));
        addNote("Late", "", 18, 30);
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(app, FragNote.AlarmReceiver.class));
        idle(0);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void menuNeedsNotesThenDeletesDoneThenAll() throws Exception {
        // With no notes, the plus button shows a toast instead of the menu.
        FragNote.plusButton.performClick();
        assertEquals("You must create a note first", ShadowToast.getTextOfLatestToast());
        addNote("Done one", "", -1, 0);
        addNote("Open one", "", -1, 0);
        // Row 1 is Done one, the older note, because the list shows the newest first.
        row(1).findViewById(R.id.checkBox).performClick();

        menu(R.id.action_delete_done);
        assertEquals("[Open one||Timer is not set|" + key(day(0, 0, 0)) + "|0|0]", table("").toString());
        assertEquals("Open one", title(0));
        assertEquals("1", count());

        menu(R.id.action_delete_all);
        assertEquals(0, table("").size());
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals("0", count());
        assertEquals(View.VISIBLE, FragNote.emptyLayout.getVisibility());

        // Deleting all notes also cancels the alarm of a note that has a time set.
        tapDay(day(1, 0, 0));
        addNote("Late", "", 18, 30);
        menu(R.id.action_delete_all);
        assertEquals(0, alarms().size());
    }

    @Test
    public void sortByTimeFlipsTheDirection() throws Exception {
        tapDay(day(1, 0, 0));
        // Insertion order is Evening, Morning, Noon, so the default newest-first view shows Noon,
        // Morning, Evening. The first sort press orders by time ascending and the second press
        // reverses it.
        addNote("Evening", "", 18, 30);
        addNote("Morning", "", 9, 5);
        addNote("Noon", "", 12, 0);
        menu(R.id.action_sort_by_time);
        assertEquals("Morning Noon Evening", title(0) + " " + title(1) + " " + title(2));
        menu(R.id.action_sort_by_time);
        assertEquals("Evening Noon Morning", title(0) + " " + title(1) + " " + title(2));
    }

    @Test
    public void moveUnfinishedLeavesTickedNotesAndCountsTheNotesDay() throws Exception {
        Calendar tomorrow = day(1, 0, 0), later = day(3, 0, 0);
        tapDay(tomorrow);
        addNote("Ticked", "", -1, 0);
        addNote("Open", "", -1, 0);
        addNote("Open too", "", -1, 0);
        // Row 2 is Ticked, the oldest of the three notes.
        row(2).findViewById(R.id.checkBox).performClick();

        // The move action opens a date picker, and its listener is called with the day three days
        // ahead. The two unticked notes go to that day while Ticked stays on tomorrow.
        menu(R.id.action_move_unfinished);
        DatePickerDialog dp = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
        dp.getOnDateSetListener().onDateSet(dp, later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        idle(500);
        assertEquals("[Ticked||Timer is not set|" + key(tomorrow) + "|0|1]", table("WHERE note_date='" + key(tomorrow) + "'").toString());
        assertEquals(2, table("WHERE note_date='" + key(later) + "'").size());
        assertEquals("Ticked", title(0));
        assertEquals(1, list().getAdapter().getItemCount());
        // Unticking Ticked leaves no checked rows. The count remains 1 for tomorrow's list, and
        // the target day becomes marked.
        row(0).findViewById(R.id.checkBox).performClick();
        assertEquals(0, table("WHERE checked=1").size());
        assertEquals("1", count());
        assertTrue(marked(later));
    }

    /**
     * Depth-first search that clicks the first shown TextView whose text matches, ignoring case,
     * and returns the click's result. A view that is not shown is passed over even if its text
     * matches.
     */
    static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString()) && v.isShown())
            return v.performClick();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
