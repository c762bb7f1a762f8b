/*
 * Shows the task list for the day picked in a collapsible calendar panel, and lets the user add,
 * delete, sort and move tasks and schedule a reminder alarm for each one. The DatabaseHelper
 * passed in the activity intent under "baza" loads the selected date's rows into its tasks list.
 * TaskAdapter.tasks is pointed at that same list, so reloads and removals are seen by both. Many
 * static fields (calendarView, sortOrder, timerTime, timerDate, the panel flags) are shared with
 * static helpers, which need onCreateView to have run first. Adding a task runs from the fab to a
 * dialog, then an optional time picker whose onTimeSet clicks the done button, which inserts the
 * row and schedules an alarm. AlarmReceiver later reopens the database, looks up the due task's
 * name and opens NotificationActivity.
 */
package com.ralrarel.doit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarel.doit.helper.ItemTouchCallback;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Starts row drags through onItemTouchDown and receives both picker results: onDateSet moves
 * unfinished tasks to another day, and onTimeSet finishes adding a task.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class FragTask extends android.support.v4.app.Fragment implements TaskAdapter.ItemTouchDownListener, com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener, com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener {
    /**
     * Public and static, so it always refers to the count view of the fragment view created most
     * recently; it shows countTasksOnDate for the selected date.
     */
    public static TextView taskCountView;
    /**
     * Static, so static code can reach the fragment's layout; it is assigned in onCreateView.
     */
    static RelativeLayout rootLayout;
    private static RelativeLayout calendarContainer;
    /**
     * Returned by the drag touch listener, so while it is true that listener consumes header
     * touches. hidePanel sets it true and showPanel sets it false.
     */
    private static boolean panelHidden;
    /**
     * Made visible when the selected date has no tasks and hidden otherwise, by the date listener
     * and by onResume.
     */
    public static LinearLayout emptyLayout;
    public TaskAdapter taskAdapter;
    public DatabaseHelper taskDb;
    /**
     * Today's date in the display pattern picked in onResume, shown in dateView.
     */
    public String currentDate;
    /**
     * Today in the M.d.yyyy pattern, the same unpadded form that task_date rows use.
     */
    public static String todayDate;
    /**
     * Date key that new tasks are stored under. It starts as today and follows each calendar
     * selection.
     */
    static String taskDate;
    /**
     * Every static date helper reads the selection from this view, so they may run only after
     * onCreateView has assigned it.
     */
    static MaterialCalendarView calendarView;
    TextView dateView;
    TextView selectedDayView;
    int selectedDay;
    String dayName = "";
    String taskName = "";
    String taskTime;
    LinearLayoutManager layoutManager;
    static View backgroundView;
    /**
     * Done button of the add-task dialog that is open now; onTimeSet clicks it to submit.
     */
    AppCompatButton doneButton;
    static AppCompatImageButton plusButton;
    /**
     * Name field of the add-task dialog; each fab click inflates a new dialog and reassigns it.
     */
    ExtendedEditText taskEditText;
    /**
     * Dialog opened by the fab. The done handler and onTimeSet cancel it after a task is added.
     */
    android.support.v7.app.AlertDialog alertDialog;
    /**
     * Bottom margin used when a drag on Lollipop and later passes the collapsed limit; both
     * branches in onCreateView set it to 190dp.
     */
    private int panelMargin;
    private ReminderActivity activity;
    /**
     * Static copy of the host activity, so the static loadDecorations can read the database from
     * its intent.
     */
    static private ReminderActivity hostActivity;
    /**
     * Tracks which way the header tap should toggle the panel. hidePanel sets it true and
     * showPanel sets it false; the fab and rotation handling also read it.
     */
    static boolean panelCollapsed = false;
    private RelativeLayout toolbarLayout;
    private TextView dayView;
    private RelativeLayout emptyRelativeLayout;
    private String selectedDateText;
    private android.support.v7.widget.helper.ItemTouchHelper itemTouchHelper;
    /**
     * The text "Timer is not set" is the marker for no chosen time. onTimeSet replaces it with a
     * 24-hour HH:mm time, which the done handler parses; that handler restores the marker 450 ms
     * after each click.
     */
    static String timerTime = "Timer is not set";
    /**
     * Display form of the chosen time, in 12- or 24-hour style by setting. It holds the same
     * marker as timerTime until a time is picked.
     */
    static String timerDate = "Timer is not set";
    /**
     * Display pattern for today's date, chosen in onResume from the pref_date_format setting.
     */
    SimpleDateFormat dateFormat;
    /**
     * Read once when the class loads. It picks API-specific sizes and the exact-alarm call.
     */
    private static final int sdkInt = Build.VERSION.SDK_INT;
    /**
     * Action string that intentFilter is built from in onCreateView.
     */
    public static String alarmAction = "reminder.ralrarel.com.reminder.CUSTOM";
    private IntentFilter intentFilter;

    /**
     * Written by AlarmReceiver before it builds the notification and starts NotificationActivity,
     * which gets it as the "extra" value. An empty result means no task was due.
     */
    public static String notificationText = "";
    /**
     * Shared by every loadTasks call in this class. The sort menu switches it between date ASC and
     * DESC, and onStop() resets it to newest task number first.
     */
    public static String sortOrder = "ORDER BY nu DESC";
    /**
     * Epoch milliseconds of the reminder for the task being added, stored in the date column. A
     * value of 0 means no reminder, and scheduleAlarm then does nothing.
     */
    long alarmMillis;
    SharedPreferences prefs;
    /**
     * Value written to the nu column: one more than the highest nu in the table, so the default
     * "ORDER BY nu DESC" lists the newest task first.
     */
    private int taskNumber = 0;


    /**
     * Handles the plus-button popup. It can delete checked or all tasks of the selected date, flip
     * the time sort, or start moving unfinished tasks to another day.
     */
    public PopupMenu.OnMenuItemClickListener  menuListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete_done:
                    // Walks the list backwards, so removing index i does not shift the indexes
                    // still to be visited.
                    for (int i = TaskAdapter.tasks.size() - 1; i >= 0; i--) {
                        if (TaskAdapter.tasks.get(i).getChecked() == 1) {
                            // Deletes by id and by the selected date key. The id is written as a
                            // quoted literal.
                            String deleteSql = "DELETE FROM task WHERE id = '" + TaskAdapter.tasks.get(i).getId()
                                    + "' AND task_date = '" + FragTask.getSelectedDateText() + "' ";
                            taskDb.executeSql(deleteSql);
                            // The task id is the request code the alarm was scheduled with, so
                            // cancelAlarm finds the same PendingIntent.
                            cancelAlarm(TaskAdapter.tasks.get(i).getId());
                            taskAdapter.notifyItemRemoved(i);
                            TaskAdapter.tasks.remove(i);

                        }
                        // Checked on every pass of the loop. Once the date has no rows left in the
                        // database, the adapter's playShowAnimation runs.
                        if(taskDb.countTasksOnDate(FragTask.getSelectedDateText()) == 0){
                            taskAdapter.playShowAnimation();
                        }
                    }
                    // The count comes from the database, not from the list size, after all
                    // deletions.
                    taskCountView.setText(String.valueOf(taskDb.countTasksOnDate(FragTask.getSelectedDateText())));
                    // Days that lost their last task must lose their calendar mark, so the
                    // decorations are rebuilt.
                    loadDecorations(getActivity());
                    return true;
                case R.id.action_delete_all:
                    // Same as the branch above, but every row is deleted and its alarm cancelled,
                    // whether it is checked or not.
                    for (int i = TaskAdapter.tasks.size() - 1; i >= 0; i--) {

                        String deleteSql = "DELETE FROM task WHERE id = '" + TaskAdapter.tasks.get(i).getId()
                                + "' AND task_date = '" + FragTask.getSelectedDateText() + "' ";
                        taskDb.executeSql(deleteSql);
                        cancelAlarm(TaskAdapter.tasks.get(i).getId());

                        taskAdapter.notifyItemRemoved(i);
                        TaskAdapter.tasks.remove(i);


                        if(taskDb.countTasksOnDate(FragTask.getSelectedDateText()) == 0){
                            taskAdapter.playShowAnimation();
                        }
                    }
                    taskCountView.setText(String.valueOf(taskDb.countTasksOnDate(FragTask.getSelectedDateText())));
                    loadDecorations(getActivity());
                    return true;
                case R.id.action_sort_by_time:
                    // Flips the stored ascending flag and sorts on the date column, which holds
                    // alarmMillis. Ascending order puts tasks with no reminder (0) first.
                    if (!AppSettings.isSortAscending()) {
                        AppSettings.setSortAscending(true);
                        sortOrder = "ORDER BY date ASC";
                    } else {
                        AppSettings.setSortAscending(false);
                        sortOrder = "ORDER BY date DESC";
                    }

                    // Reloads the selected date with the new order, then redraws the list.
                    taskDb.loadTasks(getSelectedDateText(), sortOrder);
                    taskAdapter.notifyDataSetChanged();

                    return true;
                case R.id.action_move_unfinished:
                    // Fills taskDb.unfinishedTasks for the selected date, which onDateSet reads.
                    // The picker opens on today, and the chosen day arrives in onDateSet.
                    taskDb.loadUnfinishedTasks(getSelectedDateText(), sortOrder);
                    Calendar now = Calendar.getInstance();
                    com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(FragTask.this,
                            now.get(Calendar.YEAR),
                            now.get(Calendar.MONTH),
                            now.get(Calendar.DAY_OF_MONTH)
                    );
                    // The picker is shown with the activity's framework fragment manager, not the
                    // support one this fragment uses.
                    dpd.show(activity.getFragmentManager(), "Datepickerdialog");

                    return true;
                default:
                    return false;
            }

        }
    };

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; use
     * newInstance to pass arguments.
     */
    public FragTask() {
    }

    /**
     * Returns the key that task_date is matched on. The M.d.yyyy pattern drops leading zeros, so
     * month 3, day 7 becomes "3.7." and then the four-digit year. With no selection it returns "No
     * Selection".
     */
    public static String getSelectedDateText() {
        DateFormat dateFormat = new SimpleDateFormat("M.d.yyyy", Locale.getDefault());
        com.prolificinteractive.materialcalendarview.CalendarDay date = calendarView.getSelectedDate();
        return date == null ? "No Selection" : dateFormat.format(date.getDate());


    }

    /**
     * Formats the selection for display only. If pref_date_format is true, or unset, it uses
     * dd.MM.yyyy, so month 3, day 7 gives "07.03." and the year. If false, it uses M.dd.yyyy,
     * giving "3.07." and the year.
     */
    public static String getFormattedDate() {
        DateFormat dateFormat;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        if (!prefs.getBoolean("pref_date_format", true)) {
            dateFormat = new SimpleDateFormat("M.dd.yyyy", Locale.getDefault());
        } else {
            dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

        }
        com.prolificinteractive.materialcalendarview.CalendarDay date = calendarView.getSelectedDate();
        return date == null ? "No Selection" : dateFormat.format(date.getDate());
    }


    /**
     * Negative Y translation that starts the calendar panel mostly above the screen: screen height
     * less 190dp, or 194dp before Lollipop. For example, a 1920 px screen where dpToPx(190) is 570
     * gives -1350.
     */
    public static int getPanelOffset() {
        final int panelOffset;
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            panelOffset = -DimenUtils.getScreenHeight(MyApplication.getAppContext()) + DimenUtils.dpToPx(190);
        } else {
            panelOffset = -DimenUtils.getScreenHeight(MyApplication.getAppContext()) + DimenUtils.dpToPx(194);
        }
        return panelOffset;
    }

    /**
     * Each task id is the PendingIntent request code, so every task owns one alarm, and
     * FLAG_UPDATE_CURRENT reuses it on reschedule. A time in the past shows the elapsed toast
     * unless it is 0, which is silent. Scheduling also needs a positive current task id or a
     * positive id.
     */
    public static void scheduleAlarm(long dateTime, int id) {

        long timeNow = System.currentTimeMillis();

        final Intent alarmIntent = new Intent(MyApplication.getAppContext(), AlarmReceiver.class);
        // The intent carries no extras. The receiver finds the due task from the database by time,
        // not from the intent.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(MyApplication.getAppContext(), id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) MyApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        if (dateTime > timeNow) {
            if (AppSettings.getCurrentTaskId() > 0 || id > 0) {
                // From KitKat on, set() may be batched and delivered late, so setExact is used to
                // fire at the stored time.
                if (FragTask.sdkInt >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, dateTime, pendingIntent);
                } else alarmManager.set(AlarmManager.RTC_WAKEUP, dateTime, pendingIntent);
            }
        } else if (dateTime != 0) {
            Toast.makeText(MyApplication.getAppContext(), MyApplication.getAppContext().getResources().getString(R.string.time_has_elapsed), Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Expands the panel: it scales the plus button back to full size and animates the container's
     * bottom margin to 56dp and its top margin to 0 over 240 ms. These are the same limits the
     * drag handler snaps to at the open end.
     */
    public static void showPanel() {

        plusButton.animate()
                .scaleX(1)
                .scaleY(1)
                .setDuration(300)
                .setInterpolator(new OvershootInterpolator(1.8f))
                .start();
        panelHidden = false;
        panelCollapsed = false;
        final int offset = DimenUtils.dpToPx(56);
        // A target of 0dp, so the top margin ends at zero.
        final int panelHeight = DimenUtils.dpToPx(0);
        final RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) calendarContainer.getLayoutParams();
        // Both animators write into the one LayoutParams object and request a layout on each
        // frame, so the two margins move together.
        ValueAnimator heightAnimator2 = ValueAnimator.ofInt(layoutParams.bottomMargin, offset);
        ValueAnimator heightAnimator = ValueAnimator.ofInt(layoutParams.topMargin, panelHeight);
        heightAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.bottomMargin = (int) animation.getAnimatedValue();
                calendarContainer.requestLayout();
            }
        });
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.topMargin = (int) animation.getAnimatedValue();
                calendarContainer.requestLayout();
            }
        });
        heightAnimator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
        heightAnimator2.setDuration(240);
        heightAnimator2.setStartDelay(0);
        heightAnimator2.start();
        heightAnimator.setDuration(240);
        heightAnimator.setStartDelay(0);
        heightAnimator.start();
    }

    /**
     * Full weekday name of the selected date in the default locale, for example "Friday". It
     * returns "No Selection" when nothing is selected.
     */
    private String getDayName() {
        DateFormat dateFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
        com.prolificinteractive.materialcalendarview.CalendarDay date = calendarView.getSelectedDate();
        return date == null ? "No Selection" : dateFormat.format(date.getDate());
    }

    /**
     * Stores mark in the arguments under "fragTask". Arguments survive fragment recreation.
     */
    public static FragTask newInstance(String mark) {
        FragTask frag = new FragTask();
        Bundle arguments = new Bundle(1);
        arguments.putString("fragTask", mark);

        frag.setArguments(arguments);
        return frag;
    }

    /**
     * Rebuilds the calendar marks. It picks the marker drawable from theme index 0 to 4 (any other
     * value leaves 0), turns every stored task date into a CalendarDay, and replaces all
     * decorators with a marked-day one and a today one. It needs hostActivity to be set, which
     * onCreateView does.
     */
    public static void loadDecorations(Context context) {
        int backgroundId = 0;
        switch (AppSettings.getTheme()) {
            case 0:
                backgroundId = R.drawable.decorator_sea;
                break;
            case 1:
                backgroundId = R.drawable.decorator_purple;
                break;
            case 2:
                backgroundId = R.drawable.decorator_dark;
                break;
            case 3:
                backgroundId = R.drawable.decorator_tulip;
                break;
            case 4:
                backgroundId = R.drawable.decorator_chrome;
                break;
        }
        // Uses the DatabaseHelper carried in the host intent under "baza", the same extra the
        // fragment reads into taskDb.
        DatabaseHelper database = (DatabaseHelper) hostActivity.getIntent().getSerializableExtra("baza");
        ArrayList<com.prolificinteractive.materialcalendarview.CalendarDay> dates = new ArrayList<>();
        database.loadTaskDates();
        for (int i = 0; i < database.taskDates.size(); i++) {
            // Task dates are stored as month.day.year
            String s = database.taskDates.get(i);
            String s1 = database.taskDates.get(i);
            // The parse assumes a four-digit year. Tracing "11.5.yyyy": year is the text after the
            // last dot, "yyyy". For month, lastIndexOf("/") is -1, so the substring starts at 0
            // and ends at the first dot, giving "11". s2 drops the last five characters, leaving
            // "11.5". day is the text after its last dot, "5".
            String year = s1.substring(s.lastIndexOf(".") + 1);
            String month = s1.substring(s1.lastIndexOf("/") + 1, s1.indexOf("."));
            String s2 = s1.substring(0, s1.length() - 5);
            String day = s2.substring(s2.lastIndexOf('.') + 1).trim();

            // The month is reduced by one for CalendarDay.from, so stored month 11 becomes 10.
            dates.add(com.prolificinteractive.materialcalendarview.CalendarDay.from(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day)));

        }
        MarkedDayDecorator markedDayDecorator = new MarkedDayDecorator(context, backgroundId, dates);
        // Clears the old decorators first, so repeated calls do not stack marker decorators. The
        // today decorator is added after the marked-day one.
        calendarView.removeDecorators();
        calendarView.addDecorator(markedDayDecorator);
        TodayDecorator todayDecorator = new TodayDecorator(context);
        calendarView.addDecorator(todayDecorator);
    }


    /**
     * Rebuilds a PendingIntent with the same receiver class and request code as scheduleAlarm, so
     * AlarmManager treats it as the same alarm. It then cancels the alarm and the PendingIntent
     * itself.
     */
    public static void cancelAlarm(int id) {
        final Intent alarmIntent = new Intent(MyApplication.getAppContext(), AlarmReceiver.class);
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(MyApplication.getAppContext(), id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmMgr = (AlarmManager) MyApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(pendingIntent);
        pendingIntent.cancel();

    }

    /**
     * Maps the current day of the week to a localized string resource and caches it in dayName. An
     * unmatched value returns the previous dayName.
     */
    public String getTodayName() {
        Calendar calendar = Calendar.getInstance();
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                dayName = getResources().getString(R.string.calendar_sunday);
                break;
            case Calendar.MONDAY:
                dayName = getResources().getString(R.string.calendar_monday);
                break;
            case Calendar.TUESDAY:
                dayName = getResources().getString(R.string.calendar_tuesday);
                break;
            case Calendar.WEDNESDAY:
                dayName = getResources().getString(R.string.calendar_wednesday);
                break;
            case Calendar.THURSDAY:
                dayName = getResources().getString(R.string.calendar_thursday);
                break;
            case Calendar.FRIDAY:
                dayName = getResources().getString(R.string.calendar_friday);
                break;
            case Calendar.SATURDAY:
                dayName = getResources().getString(R.string.calendar_Saturday);
                break;
            default:
                break;
        }
        return dayName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets this fragment take part in the options menu.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.frag_task, container, false);
        taskCountView = (TextView) view.findViewById(R.id.tvTaskNumber);
        calendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);

        calendarView.setShowOtherDates(MaterialCalendarView.SHOW_DEFAULTS);
        calendarView.setSelectionColor(AppSettings.getPrimaryColor());
        calendarContainer = (RelativeLayout) view.findViewById(R.id.relativeCalendar);
        toolbarLayout = (RelativeLayout) view.findViewById(R.id.relativeToolbar);
        emptyRelativeLayout = (RelativeLayout) view.findViewById(R.id.relativeEmpty);
        RelativeLayout todayLayout = (RelativeLayout) view.findViewById(R.id.relativeToday);
        dayView = (TextView) view.findViewById(R.id.tvDay);
        dateView = (TextView) view.findViewById(R.id.tvDate);
        rootLayout = (RelativeLayout) view.findViewById(R.id.root);
        selectedDayView = (TextView) view.findViewById(R.id.tvSelectedDay);
        activity = (ReminderActivity) getActivity();
        hostActivity = (ReminderActivity) getActivity();
        emptyLayout = (LinearLayout) view.findViewById(R.id.linearEmpty);
        backgroundView = view.findViewById(R.id.vBgLike);
        RelativeLayout circleRelative = (RelativeLayout) view.findViewById(R.id.circleNumberOfItems);
        // Tints the task-count circle with the theme accent colour.
        circleRelative.getBackground().setColorFilter(AppSettings.getAccentColor(), PorterDuff.Mode.SRC_IN);
        dateView.setTypeface(FontUtils.getDisplayTypeface(getActivity()));
        dayView.setTypeface(FontUtils.getDisplayTypeface(getActivity()));
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());


        // Both API branches give 190dp.
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            panelMargin = DimenUtils.dpToPx(190);
        } else {

            panelMargin = DimenUtils.dpToPx(190);
        }
        plusButton = (AppCompatImageButton) view.findViewById(R.id.iBtnPlus);
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The menu needs tasks to act on, so an empty list for the selected date shows a
                // toast instead.
                if (!taskDb.tasks.isEmpty()) {
                    showMenu(v);

                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.you_must_creat_a_task_first), Toast.LENGTH_SHORT).show();

                }

            }
        });

        // This header also has the drag touch listener below. A tap reaches this listener only for
        // events that listener does not consume, and it consumes them while panelHidden is true.
        todayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!panelCollapsed) {
                    hidePanel();
                } else {
                    showPanel();
                }
            }
        });

        Calendar today = Calendar.getInstance();
        // Selects today before anything reads getSelectedDateText, so the first load, count and
        // taskDate all use today.
        calendarView.setSelectedDate(today.getTime());
        todayDate = new SimpleDateFormat("M.d.yyyy", Locale.getDefault()).format(today.getTime());
        taskDate = todayDate;

        // On each selection it updates the header texts, reloads that date's tasks into the shared
        // list, updates the count and the empty view, and 150 ms later expands the panel and
        // redraws the list.
        com.prolificinteractive.materialcalendarview.OnDateSelectedListener startListener = new com.prolificinteractive.materialcalendarview.OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, com.prolificinteractive.materialcalendarview.CalendarDay date, boolean selected) {
                dateView.setText(getFormattedDate());
                int day = date.getDay();
                selectedDay = day;
                dayView.setText(getDayName().toUpperCase());
                selectedDayView.setText(getResources().getString(R.string.no_task_for) + getDayName() + "!");
                taskDate = getSelectedDateText();
                // Empties the shared list before reloading, so rows from the previous date do not
                // stay.
                taskDb.tasks.clear();
                taskDb.loadTasks(getSelectedDateText(), sortOrder);
                // Points the adapter's static list at the database helper's list, so both refer to
                // one object.
                TaskAdapter.tasks = taskDb.tasks;
                taskCountView.setText(String.valueOf(taskDb.countTasksOnDate(getSelectedDateText())));

                if (taskDb.countTasksOnDate(taskDate) == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);

                } else {
                    emptyLayout.setVisibility(View.GONE);

                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPanel();

                        taskAdapter.notifyDataSetChanged();

                    }
                }, 150);


            }
        };
        calendarView.setOnDateChangedListener(startListener);
        // taskDb must be set here, before the first load and before onViewCreated builds the
        // adapter from taskDb.tasks.
        taskDb = (DatabaseHelper) getActivity().getIntent().getSerializableExtra("baza");
        taskDb.loadTasks(getSelectedDateText(), sortOrder);
        taskCountView.setText(String.valueOf(taskDb.countTasksOnDate(getSelectedDateText())));

        // Starts the panel at the offset from getPanelOffset.
        calendarContainer.setTranslationY(getPanelOffset());
        todayLayout.setOnTouchListener(new View.OnTouchListener() {
            // These fields keep state between events of one drag: the last Y for move deltas, and
            // the Y and margin at touch down.
            int lastY = 0;
            float downRawY = 0;
            int deltaY = 0;
            int downBottomMargin = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) calendarContainer.getLayoutParams();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downRawY = event.getRawY();
                        downBottomMargin = layoutParams.bottomMargin;
                        lastY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // First rule: a finger that ends more than 46dp below where it went down
                        // hides the panel; anything else shows it. With a down at 800 px and 46dp
                        // at 138 px, an up at 900 shows the panel and an up at 1000 hides it.
                        if (event.getRawY() > (downRawY + DimenUtils.dpToPx(46)) && event.getRawY() > downRawY) {
                            hidePanel();
                        } else showPanel();
                        if (event.getRawY() < DimenUtils.getScreenHeight(getActivity()) - DimenUtils.dpToPx(68) && event.getRawY() < downRawY) {
                            showPanel();
                        } else if (event.getRawY() > DimenUtils.getScreenHeight(getActivity()) - DimenUtils.dpToPx(68) && event.getRawY() < downRawY)
                            hidePanel();
                        lastY = (int) event.getRawY();
                        break;


                    case MotionEvent.ACTION_MOVE:
                        // deltaY is positive when the finger moves up. The bottom margin grows and
                        // the top margin shrinks by the same amount, so the panel follows the
                        // finger. A move from 1000 to 970 adds 30 px to the bottom margin and
                        // takes 30 px from the top margin.
                        deltaY = lastY - (int) event.getRawY();

                        layoutParams.bottomMargin += deltaY;
                        layoutParams.topMargin -= deltaY;
                        // Snaps to the collapsed margins used by hidePanel when the drag goes past
                        // that limit, so the panel cannot be pulled further.
                        if (layoutParams.bottomMargin < -DimenUtils.getScreenHeight(getActivity()) + DimenUtils.dpToPx(190)) {
                            if(sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                                layoutParams.topMargin = DimenUtils.getScreenHeight(getActivity()) - DimenUtils.dpToPx(134);
                                layoutParams.bottomMargin = -DimenUtils.getScreenHeight(getActivity()) + panelMargin;
                            }else{
                                layoutParams.topMargin = DimenUtils.getScreenHeight(getActivity()) - DimenUtils.dpToPx(140);
                                layoutParams.bottomMargin = -DimenUtils.getScreenHeight(getActivity()) + DimenUtils.dpToPx(190);
                            }
                        }
                        // Clamps at the open end to 56dp bottom and 0 top, the same targets
                        // showPanel animates to.
                        if (layoutParams.bottomMargin > DimenUtils.dpToPx(56)) {
                            layoutParams.bottomMargin = DimenUtils.dpToPx(56);
                            layoutParams.topMargin = DimenUtils.dpToPx(0);
                        }
                        calendarContainer.setLayoutParams(layoutParams);

                        lastY = (int) event.getRawY();

                        break;
                    default:
                        break;
                }


                // Returns panelHidden instead of true. While it is false, the view's own handling,
                // and with it the click listener, still gets the events.
                return panelHidden;
            }
        });


        // Runs 400 ms later, then decorates task dates through loadDecorations and adds a today
        // decorator.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDecorations(getActivity());
                TodayDecorator todayDecorator = new TodayDecorator(getActivity());
                calendarView.addDecorator(todayDecorator);

            }
        }, 400);

        intentFilter = new IntentFilter(alarmAction);


        // After 100 ms the background view becomes a centered square as wide as the shorter screen
        // side; 1080 x 1920 gives 1080 x 1080.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int size = 0;
                if(DimenUtils.getScreenHeight(getActivity()) < DimenUtils.getScreenWidth(getActivity())){
                    size = DimenUtils.getScreenHeight(getActivity());
                }else size = DimenUtils.getScreenWidth(getActivity());

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                backgroundView.setLayoutParams(params);
            }
        }, 100);

        return view;
    }

    /**
     * Receives the broadcasts from the PendingIntents made in scheduleAlarm. Each time it opens
     * its own DatabaseHelper, finds the task due at the current time, and shows it.
     */
    public static class AlarmReceiver extends BroadcastReceiver {

        private void launchNotificationActivity() {
            Intent notificationIntent = new Intent(MyApplication.getAppContext(), NotificationActivity.class);


            notificationIntent.putExtra("extra", notificationText);
            // A start from the application context, outside an activity, needs
            // FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP removes activities above an existing
            // NotificationActivity.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            MyApplication.getAppContext().startActivity(notificationIntent);

        }

        private void showNotification(Context context) {

            Log.i("notification", "visible");
            Intent intent = new Intent(context, ReminderActivity.class);
            // A tap on the notification opens ReminderActivity, through request code 0 and no
            // flags.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_notifications_active_white_24dp)
                    .setContentTitle("It's time to:")
                    .setContentText(notificationText);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setPriority(Notification.PRIORITY_HIGH);
            mBuilder.setAutoCancel(true);

            NotificationManager mNotifyMgr =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id, so a new reminder replaces the previous notification instead of adding
            // another.
            int notificationId = 1;
            mNotifyMgr.notify(notificationId, mBuilder.build());


        }


        @Override
        public void onReceive(Context context, Intent intent) {
            // Builds a separate helper on the app's files directory, so the receiver works from
            // its own context without the fragment's taskDb.
            DatabaseHelper database = new DatabaseHelper(context, context.getFilesDir().getAbsolutePath());
            try {
                database.openDatabase();
            } catch (IOException e) {
                // An IOException is rethrown as an Error, which ends onReceive without a
                // notification.
                throw new Error("Unable to create database");
            }

            long timeNow = System.currentTimeMillis();
            // getTaskNameBefore and getTaskIdBefore both get now plus 2000 ms as their cutoff. An
            // empty name skips the notification and the activity.
            long delay = 2000;
            notificationText = database.getTaskNameBefore(timeNow + delay);
            if(!notificationText.equals("")) {
                AppSettings.setCurrentTaskId(database.getTaskIdBefore(timeNow + delay));
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // The system notification is optional; pref_notification defaults to false.
                // NotificationActivity starts either way once a name was found.
                if (preferences.getBoolean("pref_notification", false)) {
                    showNotification(context);
                }
                launchNotificationActivity();
            }
            // Closes the helper's database field directly when the work is done.
            database.database.close();
        }
    }

    /**
     * itemTouchHelper is made in onViewCreated, so the adapter may call this only after the view
     * is built.
     */
    @Override
    public void onItemTouchDown(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Sets up the list with a vertical layout manager and an adapter over taskDb.tasks, which
     * onCreateView must already have loaded. It then attaches an ItemTouchHelper driven by
     * ItemTouchCallback for drag support.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        assert getView() != null;
        RecyclerView mRecyclerView = (RecyclerView) getView().findViewById(R.id.cardList);
        mRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        taskAdapter = new TaskAdapter(getContext(), taskDb.tasks, this, activity, mRecyclerView, taskDb);


        mRecyclerView.setAdapter(taskAdapter);
        ItemTouchCallback itemTouchCallback = new ItemTouchCallback(taskAdapter, getContext());
        itemTouchHelper = new android.support.v7.widget.helper.ItemTouchHelper(itemTouchCallback);

        itemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    @Override
    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, so 1 is added to build the same M.d.yyyy key as
        // getSelectedDateText. Month index 0, day 15 gives "1.15." and the year.
        selectedDateText = (monthOfYear + 1) + "." + dayOfMonth + "." + year;


        // Moving to the same date does nothing; the count and decorations below are still
        // refreshed.
        if (!selectedDateText.equals(getSelectedDateText())) {
            for (int i = 0; i < taskDb.unfinishedTasks.size(); i++) {
                if (taskDb.unfinishedTasks.get(i).getChecked() == 0) {
                    // The statement moves every unchecked task of the selected date at once and
                    // does not depend on i. After the first run, later runs match no rows.
                    String updateSql = "UPDATE task SET task_date='" + selectedDateText + "' WHERE task_date='"
                            + getSelectedDateText() + "' AND checked=0 ";
                    taskDb.runUpdate(updateSql);

                }
            }


            // Removes the moved, unchecked rows from the visible list, going backwards so the
            // indexes stay valid.
            for (int i = TaskAdapter.tasks.size() - 1; i >= 0; i--) {
                if (TaskAdapter.tasks.get(i).getChecked() == 0) {
                    taskAdapter.notifyItemRemoved(i);
                    TaskAdapter.tasks.remove(i);

                }

            }
        }
        if(taskDb.countTasksOnDate(getSelectedDateText()) == 0){
            taskAdapter.playShowAnimation();
        }

        taskCountView.setText(String.valueOf(taskDb.countTasksOnDate(getSelectedDateText())));
        loadDecorations(getActivity());
        // Empties the list that action_move_unfinished filled, so the next move starts fresh.
        taskDb.unfinishedTasks.clear();
    }

    @Override
    public void onTimeSet(com.wdullaer.materialdatetimepicker.time.TimePickerDialog view, int hourOfDay, int minute, int second) {
        taskTime = hourOfDay + ":" + minute;
        // java.sql.Time is built from hour, minute and second, then only formatted, so its date
        // part does not matter.
        Time tme = new Time(hourOfDay, minute, 0);
        DateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        timerTime = formatter.format(tme);

        if(AppSettings.isTwelveHourFormat()){
            formatter = new SimpleDateFormat("h:mm a", Locale.getDefault());
            timerDate = formatter.format(tme);
        }else {

        formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
            timerDate = formatter.format(tme);
        }

        taskName = taskEditText.getText().toString();
        // Choosing a time submits the task right away when a name is typed. performClick runs the
        // done handler synchronously, before the dialog is cancelled.
        if (!taskName.matches("")) {

            doneButton.performClick();
            alertDialog.cancel();

        } else {
            Toast.makeText(MyApplication.getAppContext(), getResources().getString(R.string.task_must_have_a_tittle), Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Collapses the panel: it scales the plus button to zero, sets both flags, and animates the
     * margins over 240 ms. The bottom margin goes to screen height minus 190dp, and the top margin
     * to screen height less 134dp, or 140dp before Lollipop. On a 1920 px screen where 134dp is
     * 402 px, the top margin ends at 1518.
     */
    public void hidePanel() {
        plusButton.animate()
                .scaleX(0)
                .scaleY(0)
                .setDuration(300)
                .setInterpolator(new OvershootInterpolator(1.8f))
                .start();
        panelHidden = true;
        panelCollapsed = true;
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) calendarContainer.getLayoutParams();
        final int panelHeight;
        if(sdkInt >= Build.VERSION_CODES.LOLLIPOP){
            panelHeight = DimenUtils.getScreenHeight(getActivity()) - DimenUtils.dpToPx(134);
        }else {

            panelHeight = DimenUtils.getScreenHeight(getActivity()) - DimenUtils.dpToPx(140);
        }

        // This local hides the field of the same name; both branches give the same value.
        final int panelMargin;
         if(sdkInt >= Build.VERSION_CODES.LOLLIPOP){
            panelMargin = -DimenUtils.getScreenHeight(MyApplication.getAppContext()) + DimenUtils.dpToPx(190);
        }else {

            panelMargin = -DimenUtils.getScreenHeight(MyApplication.getAppContext()) + DimenUtils.dpToPx(190);
        }
        ValueAnimator heightAnimator2 = ValueAnimator.ofInt(layoutParams.bottomMargin, panelMargin);
        ValueAnimator heightAnimator = ValueAnimator.ofInt(layoutParams.topMargin, panelHeight);
        heightAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.bottomMargin = (int) animation.getAnimatedValue();
                calendarContainer.requestLayout();
            }
        });
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.topMargin = (int) animation.getAnimatedValue();
                calendarContainer.requestLayout();
            }
        });
        heightAnimator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
        heightAnimator2.setDuration(240);
        heightAnimator2.setStartDelay(0);
        heightAnimator2.start();
        heightAnimator.setDuration(240);
        heightAnimator.setStartDelay(0);
        heightAnimator.start();


    }

    /**
     * The menu resource depends on the sort flag that action_sort_by_time flips; menuListener
     * handles either one.
     */
    public void showMenu(View view) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        popup.setOnMenuItemClickListener(menuListener);
        MenuInflater inflater = popup.getMenuInflater();
        if (!AppSettings.isSortAscending()) {
            inflater.inflate(R.menu.task_menu, popup.getMenu());

        } else {
            inflater.inflate(R.menu.task_menu_desc, popup.getMenu());
        }
        popup.show();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * When the fragment becomes visible while already resumed, onResume runs again, so the empty
     * view and the fab listener are bound for this fragment.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isResumed()) {
                onResume();
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();


    }

    /**
     * Reapplies settings and reloads the list each time the fragment resumes. When the fragment is
     * visible, it also rebinds the activity's fab to open the add-task dialog.
     */
    @Override
    public void onResume() {
        super.onResume();

        selectedDayView.setText(getResources().getString(R.string.no_task_for) + getDayName() + "!");
        // time_format defaults to true, which means 12-hour. The twenty-four-hour flag the time
        // picker reads is always kept as its opposite.
        AppSettings.setTwelveHourFormat(prefs.getBoolean("time_format", true));
        if (AppSettings.isTwelveHourFormat()) {
            AppSettings.setTwentyFourHourMode(false);
        } else {
            AppSettings.setTwentyFourHourMode(true);

        }

        if (!prefs.getBoolean("pref_date_format", true)) {
            dateFormat = new SimpleDateFormat("M.dd.yyyy", Locale.getDefault());
        } else {
            dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

        }
        Calendar today = Calendar.getInstance();

        currentDate = dateFormat.format(today.getTime());
        dateView.setText(currentDate);
        // The header shows today's weekday, while the "no task" text uses the selected day's name.
        dayView.setText(getTodayName().toUpperCase());

        selectedDayView.setText(getResources().getString(R.string.no_task_for) + getDayName() + "!");

        // Reloads with the current sortOrder and points the adapter at the reloaded list, as the
        // date listener does.
        taskDb.loadTasks(getSelectedDateText(), sortOrder);
        TaskAdapter.tasks = taskDb.tasks;
        taskAdapter.notifyDataSetChanged();


        // Only the visible fragment takes over the shared fab.
        if (getUserVisibleHint()) {

            if (taskDb.tasks != null) {
                if (taskDb.tasks.isEmpty()) {
                    emptyLayout.setVisibility(View.VISIBLE);

                } else {
                    emptyLayout.setVisibility(View.GONE);

                }
            }


            activity.fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The panel is expanded first if it is collapsed, then a new dialog is built
                    // on every click.
                    if (panelCollapsed) {
                        showPanel();

                    }

                    android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);

                    LayoutInflater adbInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = adbInflater.inflate(R.layout.layout_add_task, new LinearLayout(getActivity()));
                    alertDialog = alertDialogBuilder.create();
                    alertDialog.getWindow().setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.roundedrect));
                    alertDialog.getWindow().setDimAmount(0.5f);
                    alertDialog.setView(dialogView, DimenUtils.dpToPx(0), DimenUtils.dpToPx(0), DimenUtils.dpToPx(0), 0);
                    WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
                    wmlp.copyFrom(alertDialog.getWindow().getAttributes());
                    // Places the dialog at the top centre, 7dp down, and makes it the screen width
                    // less 14dp. For example, 1080 px less 42 px gives 1038 px.
                    wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    wmlp.y = DimenUtils.dpToPx(7);
                    wmlp.width = DimenUtils.getScreenWidth(getActivity()) - DimenUtils.dpToPx(14);
                    wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    alertDialog.getWindow().setAttributes(wmlp);
                    alertDialog.show();
                    // The width is applied again after show(), on a fresh copy of the window
                    // attributes.
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
                    layoutParams.width = DimenUtils.getScreenWidth(getActivity()) - DimenUtils.dpToPx(14);
                    alertDialog.getWindow().setAttributes(layoutParams);
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the dialog sets the activity window to keep the keyboard
                            // hidden.
                            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                        }
                    });
                    taskEditText = (ExtendedEditText) dialogView.findViewById(R.id.editText);


                    doneButton = (AppCompatButton) dialogView.findViewById(R.id.btnDone);
                    doneButton.setTypeface(FontUtils.getButtonTypeface(getActivity()));
                    ImageView backButton = (ImageView) dialogView.findViewById(R.id.iBtnBack);
                    backButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.textlight70), PorterDuff.Mode.SRC_IN);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {

                        // toggleSoftInput flips the keyboard's current state, so the result
                        // depends on whether it was already showing.
                        imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                    }

                    taskEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                                      KeyEvent event) {
                            // The keyboard's done action submits the task like the done button
                            if (actionId == EditorInfo.IME_ACTION_DONE) {

                                doneButton.performClick();
                            }

                            // Returning false leaves the editor action unconsumed, so the default
                            // handling still runs after the done click.
                            return false;
                        }
                    });


                    // Builds the Task shown in the list, then, if a name is typed, inserts the
                    // row, closes the dialog, refreshes decorations, records the current id and
                    // schedules the alarm. The timer strings reset 450 ms after every click.
                    doneButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The marker has no regex metacharacters, so matches() works as an
                            // exact comparison here.
                            if (timerDate.matches("Timer is not set") || timerTime.matches("Timer is not set")) {
                                alarmMillis = 0;
                            }
                            Task taskObject = new Task();
                            taskObject.setName(taskEditText.getText().toString());
                            taskObject.setDisplayTime(timerDate);
                            // The stored timer marker is swapped for the localized "reminder is
                            // not set" text for display.
                            if(taskObject.getDisplayTime().equals("Timer is not set")){
                                taskObject.setDisplayTime(getResources().getString(R.string.reminder_is_not_set));
                            }
                            taskObject.setStartTime(timerTime);
                            taskObject.setTaskDate(taskDate);
                            // Expects the next id to be the table sequence plus one. After the
                            // insert, getTaskSequence() serves as the alarm request code and
                            // as the current task id.
                            taskObject.setId(taskDb.getTaskSequence() + 1);
                            taskObject.setChecked(0);

                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(taskEditText.getWindowToken(), 0);


                            taskName = taskEditText.getText().toString();

                            if (!taskName.matches("")) {
                                SimpleDateFormat format = new SimpleDateFormat("M.d.yyyy HH:mm", Locale.getDefault());
                                // Builds a string such as "3.7.yyyy 21:05" for the M.d.yyyy HH:mm
                                // pattern. With no time picked, the marker text fails to parse and
                                // alarmMillis keeps the 0 set above.
                                String dataTime = taskDate + " " + timerTime;

                                Date date;

                                try {
                                    date = format.parse(dataTime);
                                    alarmMillis = date.getTime();
                                } catch (Exception ignored) {

                                }
                                taskObject.setDate(alarmMillis);
                                // Scrolls to the top with a 56dp offset, then inserts at index 0,
                                // so the new row is visible at the head of the list.
                                layoutManager.scrollToPositionWithOffset(0, DimenUtils.dpToPx(56));


                                taskAdapter.insertTask(0, taskObject);


                                // nu becomes one past the current maximum, or 1 when the maximum
                                // is not positive: a maximum of 7 gives 8.
                                if (taskDb.getMaxTaskNu() > 0) {
                                    taskNumber = taskDb.getMaxTaskNu() + 1;
                                } else taskNumber = 1;
                                String taskNameEdited = taskEditText.getText().toString();
                                if(taskNameEdited.contains("'")){
                                    taskNameEdited.replaceAll("'", "''");
                                }
                                // Only the name passes through SqlUtils.escape. The time, date
                                // key, alarm millis and nu go in as quoted literals. id is not
                                // listed, so the table assigns it.
                                String SQL_INSERT_TASK =
                                        "INSERT INTO task (task_name,start_time,task_date,date,nu)  Values ('"
                                                + SqlUtils.escape(taskEditText.getText().toString()) + "', " +
                                                "'" + timerTime + "', " +
                                                "'" + taskDate + "', " +
                                                "'" + alarmMillis + "', " +
                                                "'" + taskNumber + "');";

                                taskDb.database.execSQL(SQL_INSERT_TASK);


                                taskEditText.setText("");
                                // Cancelling runs the cancel listener, which keeps the keyboard
                                // hidden.
                                alertDialog.cancel();
                                loadDecorations(getActivity());

                                AppSettings.setCurrentTaskId(taskDb.getTaskSequence());


                                // alarmMillis of 0 schedules nothing. A past time shows the
                                // elapsed toast.
                                scheduleAlarm(alarmMillis, taskDb.getTaskSequence());
                                // getView() is null once the fragment's view is gone, so the
                                // snackbar is skipped then.
                                if (getView() != null) {
                                    Snackbar snackbar = Snackbar.make(getView()
                                            , getResources().getString(R.string.task_created).toUpperCase()
                                            , Snackbar.LENGTH_SHORT);

                                    snackbar.setActionTextColor(Color.RED);
                                    View snackBarView = snackbar.getView();
                                    snackBarView.setBackgroundColor(AppSettings.getPrimaryColor());
                                    TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);

                                    textView.setTextColor(Color.WHITE);
                                    textView.setTypeface(FontUtils.getButtonTypeface(getActivity()));

                                    snackbar.show();
                                }
                            } else {
                                Toast.makeText(MyApplication.getAppContext(), getResources().getString(R.string.task_must_have_a_tittle), Toast.LENGTH_LONG).show();
                            }

                            // Restores the marker, so the next task starts without a reminder. The
                            // delay lets the onTimeSet click path finish first.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    timerTime = "Timer is not set";
                                    timerDate = "Timer is not set";
                                }
                            }, 450);


                        }
                    });
                    RelativeLayout dateRelative = (RelativeLayout) dialogView.findViewById(R.id.relativeDate);


                    if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                        dateRelative.setBackground(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.ripple21rect2));
                    } else dateRelative.setBackground(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.selector));

                    // Despite its id, this row opens the time picker. It starts at the current
                    // time and uses the hour style from AppSettings. The result arrives in
                    // onTimeSet.
                    dateRelative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(taskEditText.getWindowToken(), 0);
                            Calendar now = Calendar.getInstance();
                            com.wdullaer.materialdatetimepicker.time.TimePickerDialog tpd = com.wdullaer.materialdatetimepicker.time.TimePickerDialog.newInstance(
                                    FragTask.this,
                                    now.get(Calendar.HOUR_OF_DAY),
                                    now.get(Calendar.MINUTE),
                                    AppSettings.isTwentyFourHourMode()
                            );

                            tpd.show(getActivity().getFragmentManager(), "Timepickerdialog");
                        }


                    });


                }
            });
        }


    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Returns the shared sort to newest nu first and reloads, so the next view starts in that
     * order.
     */
    @Override
    public void onStop() {
        super.onStop();

        sortOrder = "ORDER BY nu DESC";
        taskAdapter.notifyDataSetChanged();
        taskDb.loadTasks(getSelectedDateText(), sortOrder);
    }


    /**
     * Resizes calendar tiles, the empty view offset and the toolbar height for the new
     * orientation, then moves the panel to the offset for the new screen height.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            calendarView.setTileSizeDp(30);
            emptyRelativeLayout.setTranslationY(DimenUtils.dpToPx(46));
            AppSettings.setPortrait(false);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(158));
            toolbarLayout.setLayoutParams(layoutParams);
            // A collapsed panel jumps to the new offset and bottom margin, then hidePanel animates
            // the margins to targets computed from the new screen size. Because hidePanel sets
            // panelCollapsed, the next block is skipped.
            if (panelCollapsed) {
                if(sdkInt >= Build.VERSION_CODES.LOLLIPOP){
                calendarContainer.setTranslationY(-DimenUtils.getScreenHeight(MyApplication.getAppContext()) + DimenUtils.dpToPx(190));
                }else {

                    calendarContainer.setTranslationY(-DimenUtils.getScreenHeight(MyApplication.getAppContext()) + DimenUtils.dpToPx(194));
                }

                final RelativeLayout.LayoutParams layoutParams1 =
                        (RelativeLayout.LayoutParams) calendarContainer.getLayoutParams();
                if(sdkInt >= Build.VERSION_CODES.LOLLIPOP){
                    layoutParams1.bottomMargin = -DimenUtils.getScreenHeight(MyApplication.getAppContext()) + DimenUtils.dpToPx(190);
                }else {

                    layoutParams1.bottomMargin = -DimenUtils.getScreenHeight(MyApplication.getAppContext()) + DimenUtils.dpToPx(194);
                }

                calendarContainer.setLayoutParams(layoutParams1);

                hidePanel();
            }
            // An expanded panel only has its translation reset to the new offset; its margins stay
            // as they are.
            if (!panelCollapsed) {
                if(sdkInt >= Build.VERSION_CODES.LOLLIPOP){
                    calendarContainer.setTranslationY(-DimenUtils.getScreenHeight(MyApplication.getAppContext()) + DimenUtils.dpToPx(190));
                }else {

                    calendarContainer.setTranslationY(-DimenUtils.getScreenHeight(MyApplication.getAppContext()) + DimenUtils.dpToPx(194));
                }            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            emptyRelativeLayout.setTranslationY(DimenUtils.dpToPx(0));
            AppSettings.setPortrait(true);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(250));
            toolbarLayout.setLayoutParams(layoutParams);
            calendarView.setTileSizeDp(36);
            // Same handling as the landscape branch, with portrait tile size, toolbar height and
            // no empty-view shift.
            if (panelCollapsed) {
                if(sdkInt >= Build.VERSION_CODES.LOLLIPOP){
                    calendarContainer.setTranslationY(-DimenUtils.getScreenHeight(MyApplication.getAppContext()) + DimenUtils.dpToPx(190));
                }else {

                    calendarContainer.setTranslationY(-DimenUtils.getScreenHeight(MyApplication.getAppContext()) + DimenUtils.dpToPx(194));
                }

                final RelativeLayout.LayoutParams layoutParams1 =
                        (RelativeLayout.LayoutParams) calendarContainer.getLayoutParams();
                if(sdkInt >= Build.VERSION_CODES.LOLLIPOP){
                    layoutParams1.bottomMargin = -DimenUtils.getScreenHeight(MyApplication.getAppContext()) + DimenUtils.dpToPx(190);
                }else {

                    layoutParams1.bottomMargin = -DimenUtils.getScreenHeight(MyApplication.getAppContext()) + DimenUtils.dpToPx(194);
                }
                calendarContainer.setLayoutParams(layoutParams1);

                hidePanel();
            }
            if (!panelCollapsed) {
                if(sdkInt >= Build.VERSION_CODES.LOLLIPOP){
                    calendarContainer.setTranslationY(-DimenUtils.getScreenHeight(MyApplication.getAppContext()) + DimenUtils.dpToPx(190));
                }else {

                    calendarContainer.setTranslationY(-DimenUtils.getScreenHeight(MyApplication.getAppContext()) + DimenUtils.dpToPx(194));
                }
            }
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
