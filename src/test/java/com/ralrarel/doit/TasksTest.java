/*
 * Drives the Tasks tab of ReminderActivity under Robolectric and checks the rules behind it. Tests
 * seed rows into the app's SQLite database, start the activity, then tap calendar days, the FAB,
 * the plus button's popup menu and the date and time pickers. They check results four ways: raw
 * SQL on doit.db, the texts in the RecyclerView rows, the calendar's marker decorator, and the
 * shadow alarm and notification services. reset puts FragTask's and AppSettings' static state back
 * before each test. seed must run before start, because the tab reads the rows when it is created,
 * and start must run before any helper that touches frag or FragTask's static views.
 */
package com.ralrarel.doit;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Tasks tab, driven from ReminderActivity, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    /**
     * Set by start(); null in tests that only fire the alarm.
     */
    private ReminderActivity activity;
    /**
     * Set by start() to the FragTask held by the activity's support fragment manager.
     */
    private FragTask frag;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // The default sort shows the highest nu first, so the most recently seeded or added task
        // heads the list.
        FragTask.sortOrder = "ORDER BY nu DESC";
        // The chained assignment gives both static timer fields the same no-time text.
        FragTask.timerTime = FragTask.timerDate = "Timer is not set";
        AppSettings.setSortAscending(false);
        AppSettings.setCurrentTaskId(0);
        AppSettings.setDragging(false);
    }

    /**
     * Kept so a test can pause, stop and destroy the activity and then call start() again,
     * checking what survives a reload.
     */
    private ActivityController<ReminderActivity> controller;

    private void start() {
        controller = Robolectric.buildActivity(ReminderActivity.class).setup();
        activity = controller.get();
        // If several FragTask instances were present, the last one found wins.
        for (Object f : activity.getSupportFragmentManager().getFragments()) if (f instanceof FragTask) frag = (FragTask) f;
        // Runs the main-looper work queued during setup, covering 500 ms of fake time.
        idle(500);
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task that falls due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Calendar.add rolls over month and year ends, so day(1) on a month's last day is the 1st of
     * the next month.
     */
    private static CalendarDay day(int plusDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        return CalendarDay.from(c);
    }

    /**
     * Builds the task_date key in M.d.yyyy with no zero padding, so 5 March 2027 gives "3.5.2027"
     * and 31 December 2027 gives "12.31.2027".
     */
    private static String key(CalendarDay d) {
        return new SimpleDateFormat("M.d.yyyy", Locale.getDefault()).format(d.getDate());
    }

    /** Taps the day in the calendar, after paging to its month as the user would. */
    private void tap(CalendarDay d) {
        // Paging to the day's month first makes its DayView exist; the visibility check skips
        // DayViews that are present but hidden. If nothing matches, find returns null and
        // performClick throws.
        FragTask.calendarView.setCurrentDate(d, false);
        idle(10);
        find(FragTask.calendarView, v -> v.getClass().getSimpleName().equals("DayView") && v.getVisibility() == View.VISIBLE
                && d.equals(invoke(v, "getDate"))).performClick();
        idle(200);
    }

    private static Object invoke(Object o, String method) {
        try {
            // getMethod finds only public methods; setAccessible is still needed to call one
            // declared on a class that is not public.
            java.lang.reflect.Method m = o.getClass().getMethod(method);
            m.setAccessible(true);
            return m.invoke(o);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure is turned into a test failure.
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first search in child order that returns the first view accepted by wanted, or null if
     * there is none.
     */
    private static View find(View v, Predicate<View> wanted) {
        if (wanted.test(v)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), wanted);
            if (found != null) return found;
        }
        return null;
    }

    /** Whether the calendar's marker decorator marks the day. */
    private boolean marked(CalendarDay d) {
        try {
            // Reads the calendar's private decorator list. Only a MarkedDayDecorator that accepts
            // the day counts as a mark; any other decorator is ignored.
            Field f = FragTask.calendarView.getClass().getDeclaredField("dayViewDecorators");
            f.setAccessible(true);
            for (Object o : (List<?>) f.get(FragTask.calendarView))
                if (o instanceof MarkedDayDecorator && ((DayViewDecorator) o).shouldDecorate(d)) return true;
            return false;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void seed(Object[]... tasks) {
        // The helper is given the files directory, which is also where query() opens doit.db.
        DatabaseHelper db = new DatabaseHelper(context, context.getFilesDir().getAbsolutePath());
        try {
            db.openDatabase();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        for (Object[] t : tasks)
            db.database.execSQL("INSERT INTO task (task_name,start_time,task_date,date,checked,nu) VALUES (?,?,?,?,?,?)", t);
        // Closed so that the app's own connection, opened by start or by the alarm receiver, reads
        // the finished rows.
        db.database.close();
    }

    /**
     * Only ever increases, so each seeded row gets a larger nu than any before it. Under "ORDER BY
     * nu DESC", seeding Gym and then Read lists Read first and Gym second.
     */
    private static int nu = 0;

    private static Object[] task(String name, CalendarDay d, long date, int checked) {
        // A date of 0 means no reminder and stores the no-time text; otherwise start_time is
        // HH:mm, so at(day, 18, 30) stores "18:30".
        String start = date == 0 ? "Timer is not set" : new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        return new Object[]{name, start, key(d), date, checked, ++nu};
    }

    private static long at(CalendarDay d, int hour, int minute) {
        // Sets only the hour and minute on the day's calendar and returns epoch milliseconds; the
        // tests compare these values with what the app stored.
        Calendar c = d.getCalendar();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTimeInMillis();
    }

    private android.app.Fragment picker(String tag) {
        // The picker library's dialogs are platform fragments, so the platform fragment manager
        // must run its pending commit before the tag lookup can find them.
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    private View row(int i) {
        RecyclerView rv = list();
        // Measuring and laying out at a fixed 1080x1800 makes the RecyclerView bind its holders. A
        // position outside that area has no holder, so the lookup returns null and the caller
        // throws.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1800);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Plus button, then the item of the popup menu it shows. */
    private String menu(int itemId) {
        // The plus button shows a popup menu. The latest PopupWindow seen by the application
        // shadow holds a ListView whose adapter items are the menu's MenuItems.
        FragTask.plusButton.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) find(popup.getContentView(), v -> v instanceof ListView);
        String title = null;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) items.getAdapter().getItem(i);
            // Clicks the item with the given id and returns its title as read before the click, or
            // null if no item has that id. The sort test relies on reading the title first.
            if (item.getItemId() == itemId) {
                title = item.getTitle().toString();
                items.performItemClick(null, i, 0);
            }
        }
        idle(500);
        return title;
    }

    private void pickDate(CalendarDay d) {
        DatePickerDialog dpd = (DatePickerDialog) picker("Datepickerdialog");
        // Calls the date-set listener directly instead of pressing OK. CalendarDay's month is
        // zero-based here: from(2027, 2, 5) is keyed "3.5.2027".
        dpd.getOnDateSetListener().onDateSet(dpd, d.getYear(), d.getMonth(), d.getDay());
        idle(500);
    }

    /** The alarm's broadcast as the system sends it; returns the activity it starts, if any. */
    private Intent fireAlarm() {
        // Sends an explicit broadcast to the app's alarm receiver, as the alarm manager would when
        // the alarm fires.
        context.sendBroadcast(new Intent(context, FragTask.AlarmReceiver.class));
        idle(10);
        // Returns null when the receiver started no activity; the last test asserts exactly that.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The reminder screen; its sound is registered as a device's codec would play it. */
    private NotificationActivity screen(Intent started) {
        // The only activity the alarm may start is NotificationActivity.
        assertEquals(NotificationActivity.class.getName(), started.getComponent().getClassName());
        // ShadowMediaPlayer plays only sources it has been told about. This registers the raw
        // notification sound with a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notifcustom)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The activity is built from the alarm's own intent, so anything the receiver put in it
        // reaches the screen.
        return Robolectric.buildActivity(NotificationActivity.class, started).setup().get();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private RecyclerView list() {
        return (RecyclerView) frag.getView().findViewById(R.id.cardList);
    }

    private List<String> rows() {
        RecyclerView rv = list();
        List<String> names = new ArrayList<>();
        // Reads each position's name from a laid-out holder through row(i); the count comes from
        // the adapter, not from the visible children.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            names.add(((TextView) row(i).findViewById(R.id.tvTaskText)).getText().toString());
        return names;
    }

    private String text(int id) {
        return ((TextView) frag.getView().findViewById(id)).getText().toString();
    }

    private String query(String sql) {
        // Opens a separate read-only connection on each call, so it sees whatever the app has
        // committed.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getFilesDir() + "/doit.db", null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery(sql, null);
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) {
            // Columns are joined with commas and each row ends with ";", so two rows named B and A
            // give "B;A;". A NULL column appends "null".
            for (int i = 0; i < c.getColumnCount(); i++) b.append(i == 0 ? "" : ",").append(c.getString(i));
            b.append(";");
        }
        c.close();
        db.close();
        return b.toString();
    }

    /** FAB, type the name, optionally pick a time in the picker (which saves), else tap done. */
    private void addTask(String name, int hour, int minute) {
        activity.fab.performClick();
        // The dialog the FAB just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.editText)).setText(name);
        // A non-negative hour takes the time path: the time listener saves the task, so Done is
        // not tapped. An hour of -1 taps Done and saves with no time.
        if (hour >= 0) {
            dialog.findViewById(R.id.relativeDate).performClick();
            activity.getFragmentManager().executePendingTransactions();
            TimePickerDialog tpd = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("Timepickerdialog");
            tpd.getOnTimeSetListener().onTimeSet(tpd, hour, minute, 0);
        } else {
            dialog.findViewById(R.id.btnDone).performClick();
        }
        idle(500);
    }

    @Test
    public void addTaskStoresItForTheChosenDayWithItsIdAndAlarm() {
        start();
        CalendarDay tomorrow = day(1);
        tap(tomorrow);
        addTask("Call mom", -1, 0);
        addTask("Buy milk", 18, 30);

        // The second task gets id 2, so the expected row is "2,18:30,<key>,<due>,0;". The alarm's
        // request code is expected to be that id.
        long due = at(tomorrow, 18, 30);
        assertEquals("2,18:30," + key(tomorrow) + "," + due + ",0;",
                query("SELECT id,start_time,task_date,date,checked FROM task WHERE task_name='Buy milk'"));
        // The newer task comes first under the default nu sort.
        assertEquals(Arrays.asList("Buy milk", "Call mom"), rows());
        assertEquals(due, TaskAdapter.tasks.get(0).getDate());
        assertEquals("2", text(R.id.tvTaskNumber));
        assertTrue(marked(tomorrow));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(due, alarm.triggerAtTime);
        assertEquals(2, shadowOf(alarm.operation).getRequestCode());

        // An empty name is refused with a toast, and the row count stays at 2.
        addTask("", -1, 0);
        assertEquals(context.getString(R.string.task_must_have_a_tittle), ShadowToast.getTextOfLatestToast());
        assertEquals("2;", query("SELECT count(*) FROM task"));
    }

    @Test
    public void tappingADayShowsItsHeaderTasksCountAndEmptyView() {
        seed(task("Gym", day(1), 0, 0), task("Read", day(1), 0, 0));
        start();
        assertTrue(marked(day(1)));
        assertFalse(marked(day(2)));

        tap(day(1));
        // The header shows the date as dd.MM.yyyy and the weekday name in upper case.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(day(1).getDate()), text(R.id.tvDate));
        assertEquals(new SimpleDateFormat("EEEE", Locale.getDefault()).format(day(1).getDate()).toUpperCase(), text(R.id.tvDay));
        assertEquals("2", text(R.id.tvTaskNumber));
        // Read was seeded after Gym, so it has the larger nu and comes first.
        assertEquals(Arrays.asList("Read", "Gym"), rows());
        assertEquals(View.GONE, FragTask.emptyLayout.getVisibility());

        // A day with no tasks shows 0, has no rows, and shows the empty layout.
        tap(day(2));
        assertEquals("0", text(R.id.tvTaskNumber));
        assertEquals(0, rows().size());
        assertEquals(View.VISIBLE, FragTask.emptyLayout.getVisibility());
    }

    @Test
    public void tickingStoresCheckedAndStrikesTheTextThroughUntilUnticked() {
        seed(task("Gym", day(0), 0, 0));
        start();
        View row = row(0);
        TextView name = (TextView) row.findViewById(R.id.tvTaskText);
        // Each click toggles both the stored checked flag and the strike-through paint flag.
        row.findViewById(R.id.checkBox).performClick();
        assertEquals("1;", query("SELECT checked FROM task"));
        assertTrue((name.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        row.findViewById(R.id.checkBox).performClick();
        assertEquals("0;", query("SELECT checked FROM task"));
        assertEquals(0, name.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Test
    public void tickingARowMovedByADragStoresThatRow() {
        seed(task("Gym", day(0), 0, 0), task("Read", day(0), 0, 0));
        start();
        // The seeded order shows Read, then Gym; moving 0 to 1 shows Gym, then Read. Row 1 is now
        // Read, and ticking it must store Read, not the row that used to be at that position.
        frag.taskAdapter.onItemMove(0, 1);
        row(1).findViewById(R.id.checkBox).performClick();
        assertEquals("Read;", query("SELECT task_name FROM task WHERE checked=1"));
    }

    @Test
    public void editingRenamesMovesAndReschedulesTheTask() {
        start();
        tap(day(1));
        addTask("Pay rent", 10, 0);
        // A long click on a row's container opens the edit dialog. In that dialog, relativeDate
        // opens the date picker first and then the time picker.
        row(0).findViewById(R.id.container).performLongClick();
        idle(20);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.editText)).setText("Pay the rent");
        dialog.findViewById(R.id.relativeDate).performClick();
        CalendarDay target = day(2);
        pickDate(target);
        TimePickerDialog tpd = (TimePickerDialog) picker("Timepickerdialog");
        tpd.getOnTimeSetListener().onTimeSet(tpd, 9, 15, 0);
        idle(500);

        long due = at(target, 9, 15);
        // The edit keeps id 1 and updates the name, the day key, start_time and the millis.
        // Exactly one alarm remains, with request code 1, so the old alarm was replaced rather
        // than added to.
        assertEquals("1,Pay the rent," + key(target) + ",09:15," + due + ";",
                query("SELECT id,task_name,task_date,start_time,date FROM task"));
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms().getScheduledAlarms();
        assertEquals(1, set.size());
        assertEquals(due, set.get(0).triggerAtTime);
        assertEquals(1, shadowOf(set.get(0).operation).getRequestCode());
        tap(target);
        assertEquals(Arrays.asList("Pay the rent"), rows());
        assertEquals(new SimpleDateFormat("h:mm a", Locale.getDefault()).format(due),
                ((TextView) row(0).findViewById(R.id.tvStartTime)).getText().toString());

        // Call mom gets id 2 and is listed first. Closing its edit dialog with Done and no change
        // must leave task 2's alarm at 8:00 and task 1's at 9:15.
        addTask("Call mom", 8, 0);
        row(0).findViewById(R.id.container).performLongClick();
        idle(20);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDone).performClick();
        idle(500);
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms())
            assertEquals(shadowOf(a.operation).getRequestCode() == 2 ? at(target, 8, 0) : due, a.triggerAtTime);
    }

    @Test
    public void dragOrderSurvivesAReloadSwipeDeletesAndUndoRestores() {
        seed(task("C", day(0), 0, 0), task("B", day(0), 0, 0), task("A", day(0), 0, 0));
        start();
        // Seeded C, B, A shows A, B, C. Moving 0 to 1 gives B, A, C, and moving 1 to 2 gives B, C,
        // A. onItemClear on the dropped row ends the drag, and the order must survive destroying
        // and restarting the activity.
        frag.taskAdapter.onItemMove(0, 1);
        frag.taskAdapter.onItemMove(1, 2);
        ((TaskAdapter.TaskViewHolder) list().getChildViewHolder(row(2))).onItemClear(context);
        idle(300);
        assertEquals(Arrays.asList("B", "C", "A"), rows());
        controller.pause().stop().destroy();
        start();
        assertEquals(Arrays.asList("B", "C", "A"), rows());

        // Dismissing position 1 (C) removes the row at once; after 3 seconds of idling the table
        // no longer holds it.
        frag.taskAdapter.onItemDismiss(1);
        assertEquals(Arrays.asList("B", "A"), rows());
        idle(3000);
        assertEquals("B;A;", query("SELECT task_name FROM task"));

        // Undo from the snackbar action after a dismissal restores both the shown list and the
        // table.
        frag.taskAdapter.onItemDismiss(0);
        idle(100);
        find(activity.getWindow().getDecorView(), v -> v.getId() == R.id.snackbar_action && v.isShown()).performClick();
        idle(3000);
        assertEquals(Arrays.asList("B", "A"), rows());
        assertEquals("B;A;", query("SELECT task_name FROM task"));

        // A is dismissed and 2 seconds pass, then B is dismissed and undo is tapped. Only B comes
        // back, so undo restores just the latest dismissal.
        frag.taskAdapter.onItemDismiss(1);
        idle(2000);
        frag.taskAdapter.onItemDismiss(0);
        idle(600);
        find(activity.getWindow().getDecorView(), v -> v.getId() == R.id.snackbar_action && v.isShown()).performClick();
        idle(3000);
        assertEquals(Arrays.asList("B"), rows());
        assertEquals("B;", query("SELECT task_name FROM task"));
    }

    @Test
    public void menuDeletesDoneThenAllOfTheSelectedDayAndToastsWithoutTasks() {
        seed(task("Done", day(0), 0, 1), task("Open", day(0), 0, 0), task("Other day", day(1), 0, 1));
        start();
        // Delete done removes only ticked tasks of the selected day; the ticked task on another
        // day stays in the table.
        menu(R.id.action_delete_done);
        assertEquals(Arrays.asList("Open"), rows());
        assertEquals("1", text(R.id.tvTaskNumber));
        assertEquals("Open;Other day;", query("SELECT task_name FROM task"));

        menu(R.id.action_delete_all);
        assertEquals(0, rows().size());
        assertEquals("0", text(R.id.tvTaskNumber));
        assertEquals("Other day;", query("SELECT task_name FROM task"));
        // With the day's last task gone, its marker is removed.
        assertFalse(marked(day(0)));

        // With no tasks shown, the plus button gives a toast instead of the menu.
        FragTask.plusButton.performClick();
        assertEquals(context.getString(R.string.you_must_creat_a_task_first), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alarmShowsTheDueTaskWithANotificationAndDismissCloses() {
        // Only Water plants is due; Later is an hour ahead. pref_notification is set here so the
        // alarm also posts a notification.
        seed(task("Water plants", day(0), System.currentTimeMillis() - 1000, 0), task("Later", day(0), System.currentTimeMillis() + 3600000, 0));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_notification", true).commit();
        NotificationActivity screen = screen(fireAlarm());
        assertEquals("Water plants", ((TextView) screen.findViewById(R.id.tvNotificationText)).getText().toString());
        assertEquals("Water plants", shadowOf(notifications().get(0)).getContentText().toString());

        screen.findViewById(R.id.fabDismiss).performClick();
        assertTrue(screen.isFinishing());
    }

    // Rules

    @Test
    public void dateKeyIsMonthDayYearAndLeadsBackToItsDay() {
        start();
        // Months are zero-based, so 2 is March and 11 is December; the keys expected below are
        // "3.5.2027" and "12.31.2027".
        CalendarDay march5 = CalendarDay.from(2027, 2, 5), december31 = CalendarDay.from(2027, 11, 31);
        tap(march5);
        addTask("Dentist", -1, 0);
        tap(december31);
        addTask("Party", -1, 0);
        assertEquals("Dentist,3.5.2027;Party,12.31.2027;", query("SELECT task_name,task_date FROM task"));
        assertTrue(marked(march5));
        assertTrue(marked(december31));
        assertFalse(marked(CalendarDay.from(2027, 4, 3)));
        tap(march5);
        assertEquals(Arrays.asList("Dentist"), rows());
    }

    @Test
    public void alarmIsSetOnlyForAFutureTimeAndAPastOneToasts() {
        start();
        // A time of 00:00 today is already past, so no alarm is set and a toast says so.
        addTask("Past", 0, 0);
        assertEquals(context.getString(R.string.time_has_elapsed), ShadowToast.getTextOfLatestToast());
        addTask("No time", -1, 0);
        assertEquals(0, alarms().getScheduledAlarms().size());
        assertEquals("Timer is not set,0;", query("SELECT start_time,date FROM task WHERE task_name='No time'"));
        // No time is the newest task, so it is row 0 and shows the not-set text in place of a
        // time.
        assertEquals(context.getString(R.string.reminder_is_not_set), ((TextView) row(0).findViewById(R.id.tvStartTime)).getText().toString());
    }

    @Test
    public void swipeCancelsATasksAlarmUndoSetsItAgainAndDeleteAllCancelsIt() {
        start();
        tap(day(1));
        addTask("Buy milk", 18, 30);
        // A swipe cancels the task's alarm at once, undo sets it again for 18:30, and delete all
        // cancels it.
        frag.taskAdapter.onItemDismiss(0);
        assertEquals(0, alarms().getScheduledAlarms().size());
        idle(100);
        find(activity.getWindow().getDecorView(), v -> v.getId() == R.id.snackbar_action && v.isShown()).performClick();
        assertEquals(at(day(1), 18, 30), alarms().getScheduledAlarms().get(0).triggerAtTime);
        menu(R.id.action_delete_all);
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void sortByTimeFlipsBetweenEarliestAndLatestFirst() {
        // Seeded Late, Early, Noon. The first click sorts earliest first while the item reads
        // earliest; the second click flips the order, and the item then reads latest.
        seed(task("Late", day(0), at(day(0), 20, 0), 0), task("Early", day(0), at(day(0), 8, 0), 0), task("Noon", day(0), at(day(0), 12, 0), 0));
        start();
        assertEquals(context.getString(R.string.sort_by_time_earliest), menu(R.id.action_sort_by_time));
        assertEquals(Arrays.asList("Early", "Noon", "Late"), rows());
        assertEquals(context.getString(R.string.sort_by_time_latest), menu(R.id.action_sort_by_time));
        assertEquals(Arrays.asList("Late", "Noon", "Early"), rows());
    }

    @Test
    public void moveUnfinishedMovesOnlyUntickedTasksAndNotToTheSameDay() {
        seed(task("Open A", day(0), 0, 0), task("Ticked", day(0), 0, 1), task("Open B", day(0), 0, 0));
        start();
        menu(R.id.action_move_unfinished);
        // Choosing the tasks' own day moves nothing, so all 3 rows stay.
        pickDate(day(0));
        assertEquals(3, rows().size());

        menu(R.id.action_move_unfinished);
        pickDate(day(3));
        // Only the unticked tasks move to day 3; Ticked stays today, and day 3 gets a marker.
        assertEquals(Arrays.asList("Ticked"), rows());
        assertEquals("1", text(R.id.tvTaskNumber));
        assertEquals("Open A," + key(day(3)) + ";Ticked," + key(day(0)) + ";Open B," + key(day(3)) + ";",
                query("SELECT task_name,task_date FROM task"));
        assertTrue(marked(day(3)));
    }

    @Test
    public void snoozeStoresNowPlusItsMinutesForThatTaskAndSetsItsAlarm() {
        long now = System.currentTimeMillis();
        seed(task("Water plants", day(0), now - 1000, 0), task("Later", day(0), now + 7200000, 0));
        // The alarm fires once; each loop rebuilds the screen from the same started intent.
        Intent started = fireAlarm();
        int[] buttons = {R.id.btn5, R.id.btn15, R.id.btn30, R.id.btn60}, minutes = {5, 15, 30, 60};
        for (int i = 0; i < 4; i++) {
            NotificationActivity screen = screen(started);
            screen.findViewById(R.id.fabSnooze).performClick();
            long before = System.currentTimeMillis();
            screen.findViewById(buttons[i]).performClick();
            long stored = Long.parseLong(query("SELECT date FROM task WHERE id=1").replace(";", ""));
            // The app reads the clock during the click, so the stored time lies between before +
            // minutes and now + minutes; for 5 that is 300000 ms after each bound.
            assertTrue(stored >= before + minutes[i] * 60000L && stored <= System.currentTimeMillis() + minutes[i] * 60000L);
            ShadowAlarmManager.ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
            assertEquals(stored, alarm.triggerAtTime);
            // The snoozed alarm uses task 1's id as its request code.
            assertEquals(1, shadowOf(alarm.operation).getRequestCode());
            assertTrue(screen.isFinishing());
        }
        // Snoozing must not touch the other task's time.
        assertEquals(now + 7200000 + ";", query("SELECT date FROM task WHERE id=2"));
    }

    @Test
    public void alarmWithoutADueTaskStartsNothingAndNotifiesOnlyWithThePreference() {
        seed(task("Later", day(0), System.currentTimeMillis() + 3600000, 0));
        // With only a future task, the receiver starts no activity.
        assertNull(fireAlarm());
        seed(task("Due", day(0), System.currentTimeMillis() - 1000, 0));
        assertEquals("Due", screen(fireAlarm()).notificationText.getText().toString());
        // pref_notification is not set in this test, so the screen shows the due task but no
        // notification is posted.
        assertEquals(0, notifications().size());
    }
}
