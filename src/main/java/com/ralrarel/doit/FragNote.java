/*
 * Shows a calendar panel above a list of notes for the chosen day, with notes read from and
 * written to the DatabaseHelper that the host activity's Intent carries under "baza". onCreateView
 * assigns the static views and keys that the static helpers (date keys, decorators, panel
 * animation, alarms) read, so those helpers work only after it has run. Picking a day reloads the
 * shared note list and expands the panel; the host activity's fab, wired in onResume, opens a
 * dialog whose time picker fills the static reminder strings before the done button inserts the
 * note and schedules an alarm. AlarmReceiver handles that alarm later with its own database
 * connection, and the popup menu deletes, re-sorts or moves notes through SQL.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class FragNote extends android.support.v4.app.Fragment implements NoteAdapter.OnStartDragListener,
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener, com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener {
    /**
     * True while the calendar panel is collapsed; collapsePanel and expandPanel set it at the
     * start of their animations, and the today-row click, the fab and configuration changes read
     * it.
     */
    static boolean panelCollapsed = false;
    /**
     * "HH:mm" time chosen in onTimeSet; the literal "Timer is not set" marks that no reminder was
     * picked, and the done button puts it back 450 ms after each save.
     */
    static String reminderTime = "Timer is not set";
    /**
     * Same time as reminderTime but formatted for display, "h:mm a" in twelve-hour mode, otherwise
     * "HH:mm".
     */
    static String reminderTimeDisplay = "Timer is not set";
    /**
     * Database key of the chosen day in "M.d.yyyy" form; it starts as today's key in onCreateView,
     * changes on each calendar selection and becomes note_date of new notes.
     */
    static String selectedDateKey;
    public static String todayDateKey;
    /**
     * Assigned in onCreateView; every static date helper dereferences it, so they must not run
     * before the view exists.
     */
    static MaterialCalendarView calendarView;
    static RelativeLayout rootLayout;
    /**
     * Returned from the today-row touch listener: true after collapsePanel, false after
     * expandPanel. While true the row's own touch handling, including its click listener, does not
     * run.
     */
    private static boolean touchConsumed;
    private static RelativeLayout calendarLayout;
    /**
     * Static copy of the host activity so that the static refreshDecorators can read the database
     * from its Intent.
     */
    private static ReminderActivity reminderActivity;
    private static final int sdkVersion = Build.VERSION.SDK_INT;
    public static LinearLayout emptyLayout;
    /**
     * Action string used to build intentFilter in onCreateView.
     */
    public static String customAction = "com.ralrarel.reminder.CUSTOM";
    /**
     * Title of the note whose alarm fired; AlarmReceiver sets it and passes it to both the
     * notification and the launched activity.
     */
    public static String notificationText = "";
    /**
     * SQL ordering clause appended by loadNotes; the menu switches it to the date column in either
     * direction, and onStop puts the default back.
     */
    public static String sortOrder = "ORDER BY nu DESC";
    public static TextView noteCountText;
    /**
     * Scaled to 0 when the panel collapses and back to 1 when it expands.
     */
    static AppCompatImageButton plusButton;
    static View backgroundView;
    LinearLayoutManager layoutManager;
    /**
     * Created anew each time the fab dialog opens; onTimeSet reads titleEdit, so a time pick is
     * only valid while that dialog exists.
     */
    ExtendedEditText titleEdit, insideEdit;
    android.support.v7.app.AlertDialog noteDialog;
    SharedPreferences prefs;
    TextView selectedDayText;
    TextView dateText;
    SimpleDateFormat dateFormat;
    String dayName = "";
    String titleText = "";
    AppCompatButton doneButton;
    /**
     * Unpadded "hour:minute", e.g. 9 and 5 give "9:5".
     */
    String pickedTime;
    /**
     * Key built from the date picker in the same "M.d.yyyy" form as getSelectedDateKey, so the two
     * can be compared as strings.
     */
    private String pickedDate;
    /**
     * Reminder moment in epoch milliseconds; 0 means the note has no reminder, and scheduleAlarm
     * then does nothing.
     */
    long alarmTime;
    public DatabaseHelper noteDatabase;
    /**
     * Kontekst kao atribut fragmenta
     **/
    private ReminderActivity hostActivity;
    private String dateString;
    private RelativeLayout emptyRelativeLayout;
    private IntentFilter intentFilter;
    /**
     * 190 dp in both branches; used as the collapsed bottom-margin offset while dragging on
     * Lollipop and later.
     */
    private int sheetHeightPx;
    /**
     * Value for the nu column: one above the highest stored nu, or 1 when the table has none.
     */
    private int noteNumber = 0;
    /**
     * Day of month of the last calendar selection.
     */
    int selectedDay;
    private TextView dayText;
    private RelativeLayout toolbarLayout;
    /**
     * Created in onViewCreated and attached to the list; startDrag needs it to exist.
     */
    private android.support.v7.widget.helper.ItemTouchHelper itemTouchHelper;

    public static String getSelectedDateKey() {                                             // ********* NOTE DATE FOR DATABASE *********
        // Keys carry no zero padding: March 5, 2024 becomes "3.5.2024", the same text stored in
        // note_date and parsed back in refreshDecorators. With nothing selected the method returns
        // "No Selection".
        SimpleDateFormat dateFormat = new SimpleDateFormat("M.d.yyyy", Locale.getDefault());
        com.prolificinteractive.materialcalendarview.CalendarDay date = calendarView.getSelectedDate();
        if (date == null) {
            return "No Selection";
        } else {
            return dateFormat.format(date.getDate());
        }
    }

    /**
     * Display form of the selected date, chosen by the "pref_date_format" preference (default
     * true): true gives "05.03.2024" for March 5, 2024, false gives "3.05.2024". It is only shown
     * on screen, never used as a key.
     */
    public static String getSelectedDateFormatted() {
        SimpleDateFormat dateFormat;
        if (PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).getBoolean("pref_date_format", true)) {
            dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            com.prolificinteractive.materialcalendarview.CalendarDay date = calendarView.getSelectedDate();
            if (date == null) {
                return "No Selection";
            } else {
                return dateFormat.format(date.getDate());
            }
        } else {
            dateFormat = new SimpleDateFormat("M.dd.yyyy", Locale.getDefault());
            com.prolificinteractive.materialcalendarview.CalendarDay date = calendarView.getSelectedDate();
            if (date == null) {
                return "No Selection";
            } else {
                return dateFormat.format(date.getDate());
            }
        }
    }

    /**
     * Initial vertical offset of the calendar layout: minus the screen height plus 194 dp below
     * Lollipop or 190 dp otherwise. On a 1920 px screen at density 3, 190 dp is 570 px, giving
     * -1350.
     */
    public static int getSheetOffset() {
        if (sdkVersion < Build.VERSION_CODES.LOLLIPOP) {
            return -DimenUtils.getScreenHeight(MyApplication.getAppContext()) + (DimenUtils.dpToPx(194));
        } else
            return -DimenUtils.getScreenHeight(MyApplication.getAppContext()) + (DimenUtils.dpToPx(190));
    }

    /**
     * The reminder id is the PendingIntent request code, so each note keeps its own alarm and
     * FLAG_UPDATE_CURRENT replaces an earlier one with the same id. A time in the past shows a
     * toast; a time of 0 is silently skipped.
     */
    public static void scheduleAlarm(long alarmTime, int reminderId) {
        long now = System.currentTimeMillis();
        Intent intentAlarm = new Intent(MyApplication.getAppContext(), AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MyApplication.getAppContext(), reminderId, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) MyApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmTime > now) {
            // An alarm is set only when AppSettings.getNoteId() is positive or the id is
            // positive. Otherwise a future time is ignored.
            if (AppSettings.getNoteId() > 0 || reminderId > 0) {
                // From KitKat on, AlarmManager.set may be delivered late, so setExact keeps the
                // reminder on time; older versions deliver set exactly.
                if (sdkVersion >= Build.VERSION_CODES.KITKAT)
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                else
                    alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            }
        } else if (alarmTime != 0) {
            Toast.makeText(MyApplication.getAppContext(), MyApplication.getAppContext().getResources().getString(R.string.time_has_elapsed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds the same AlarmReceiver intent with the same request code as scheduleAlarm so that
     * AlarmManager matches the stored alarm; the PendingIntent itself is then cancelled as well.
     */
    public static void cancelAlarm(int reminderId) {
        Intent intent = new Intent(MyApplication.getAppContext(), AlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(MyApplication.getAppContext(), reminderId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) MyApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        sender.cancel();
    }

    /**
     * Stores the title in the arguments bundle under "fragNote".
     */
    public static FragNote newInstance(String title) {
        FragNote fragNote = new FragNote();
        Bundle args = new Bundle(1);
        args.putString("fragNote", title);
        fragNote.setArguments(args);
        return fragNote;
    }

    public static void refreshDecorators(Context context) {
        // Maps the theme index to the marker drawable; any index outside 0 to 4 gives 0.
        final int backgroundId;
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
            default:
                backgroundId = 0;
                break;
        }
        // Needs reminderActivity and calendarView, which are only assigned when the view is
        // created. The Intent must carry a DatabaseHelper under "baza".
        DatabaseHelper database = (DatabaseHelper) reminderActivity.getIntent().getSerializableExtra("baza");
        ArrayList<com.prolificinteractive.materialcalendarview.CalendarDay> calendarDays = new ArrayList<>();
        // Fills database.noteDates with the stored note_date keys, which are then turned into
        // CalendarDay values for the marker decorator.
        database.loadNoteDates();

        // Stored dates have the form "M.d.yyyy"
        for (int i = 0; i < database.noteDates.size(); i++) {
            String string = database.noteDates.get(i);
            String date = database.noteDates.get(i);
            // For "3.14.2024" the year is the text after the last dot, "2024".
            String year = date.substring(string.lastIndexOf(".") + 1);
            // The key has no slash, so lastIndexOf returns -1 and the substring starts at 0; the
            // month is the text before the first dot, "3".
            String month = date.substring(date.lastIndexOf("/") + 1, date.indexOf("."));
            // Dropping the last five characters (".2024") leaves "3.14", and the part after its
            // last dot is the day, "14"; this relies on a four-digit year.
            String day = date.substring(0, date.length() - 5);
            day = day.substring(day.lastIndexOf('.') + 1).trim();
            // CalendarDay months count from 0, so month "3" becomes 2 for March.
            com.prolificinteractive.materialcalendarview.CalendarDay calendarDay = com.prolificinteractive.materialcalendarview.CalendarDay.from(
                    Integer.parseInt(year), Integer.parseInt(month)
                            - 1, Integer.parseInt(day));

            calendarDays.add(calendarDay);
        }
        MarkedDayDecorator decorator = new MarkedDayDecorator(context, backgroundId, calendarDays);
        // Existing decorators are removed first so that repeated refreshes replace the markers
        // instead of stacking them.
        calendarView.removeDecorators();
        calendarView.addDecorator(decorator);
        TodayDecorator todayDecorator = new TodayDecorator(context);
        calendarView.addDecorator(todayDecorator);
    }

    public static void expandPanel() {
        // Expanding brings the plus button back with a slight overshoot.
        plusButton.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).setInterpolator(new OvershootInterpolator(1.8f)).start();
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) calendarLayout.getLayoutParams();
        // Both animators start from the current margins, so a panel stopped part-way by a drag
        // moves on from where it is to bottom 56 dp and top 0.
        ValueAnimator animateViewMarginBottom = ValueAnimator.ofInt(layoutParams.bottomMargin, DimenUtils.dpToPx(56));
        ValueAnimator animateViewMarginTop = ValueAnimator.ofInt(layoutParams.topMargin, (DimenUtils.dpToPx(0)));
        animateViewMarginBottom.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator value) {
                layoutParams.bottomMargin = (Integer) value.getAnimatedValue();
                calendarLayout.requestLayout();
            }
        });
        animateViewMarginTop.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator value) {
                layoutParams.topMargin = (Integer) value.getAnimatedValue();
                calendarLayout.requestLayout();
            }
        });
        animateViewMarginBottom.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        animateViewMarginBottom.setDuration(240);
        animateViewMarginBottom.setStartDelay(0);
        animateViewMarginBottom.start();
        animateViewMarginTop.setDuration(240);
        animateViewMarginTop.setStartDelay(0);
        animateViewMarginTop.start();
        // The flags change as the 240 ms animation starts, not when it ends.
        touchConsumed = false;
        panelCollapsed = false;
    }

    private String getSelectedDayName() {
        // "EEEE" gives the full weekday name in the default locale, e.g. "Tuesday".
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
        com.prolificinteractive.materialcalendarview.CalendarDay date = calendarView.getSelectedDate();
        if (date == null) return "No Selection";
        return dateFormat.format(date.getDate());
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; each value maps to a string
     * resource, which is also kept in dayName. Needs an attached fragment for getResources.
     */
    public String getTodayName() {
        Calendar cal = Calendar.getInstance();
        int today = cal.get(Calendar.DAY_OF_WEEK);
        switch (today) {
            case 1:
                dayName = getResources().getString(R.string.calendar_sunday);
                break;
            case 2:
                dayName = getResources().getString(R.string.calendar_monday);
                break;
            case 3:
                dayName = getResources().getString(R.string.calendar_tuesday);
                break;
            case 4:
                dayName = getResources().getString(R.string.calendar_wednesday);
                break;
            case 5:
                dayName = getResources().getString(R.string.calendar_thursday);
                break;
            case 6:
                dayName = getResources().getString(R.string.calendar_friday);
                break;
            case 7:
                dayName = getResources().getString(R.string.calendar_Saturday);
        }
        return dayName;
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState) {

        // Marks the fragment as having options menu items.
        setHasOptionsMenu(true);

        final View view = inflater.inflate(R.layout.frag_note, container, false);
        // The static views assigned here are the ones the static helpers and animations use, so
        // those must not run before this method.
        noteCountText = ((TextView) view.findViewById(R.id.tvNoteNumber));
        calendarView = (MaterialCalendarView) view
                .findViewById(R.id.calendarView);
        calendarView.setShowOtherDates(MaterialCalendarView.SHOW_DEFAULTS);
        calendarView.setSelectionColor(AppSettings.getPrimaryColor());
        calendarLayout = (RelativeLayout) view
                .findViewById(R.id.relativeCalendar);
        toolbarLayout = (RelativeLayout) view
                .findViewById(R.id.relativeToolbar);
        emptyRelativeLayout = (RelativeLayout) view
                .findViewById(R.id.relativeEmpty);
        RelativeLayout today = (RelativeLayout) view
                .findViewById(R.id.relativeToday);
        dayText = (TextView) view.findViewById(R.id.tvDay);
        dateText = (TextView) view.findViewById(R.id.tvDate);
        rootLayout = (RelativeLayout) view.findViewById(R.id.root);
        selectedDayText = (TextView) view
                .findViewById(R.id.tvSelectedDay);
        // Both fields hold the same activity; the static one serves refreshDecorators.
        hostActivity = (ReminderActivity) getActivity();
        reminderActivity = (ReminderActivity) getActivity();
        emptyLayout = (LinearLayout) view
                .findViewById(R.id.linearEmpty);
        backgroundView = view.findViewById(R.id.vBgLike);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.circleNumberOfItems);
        // Tints the note-count circle with the accent color.
        relativeLayout.getBackground().setColorFilter(AppSettings.getAccentColor(), PorterDuff.Mode.SRC_IN);
        dateText.setTypeface(FontUtils.getHeaderTypeface(getActivity()));
        dayText.setTypeface(FontUtils.getHeaderTypeface(getActivity()));
        prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());

        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            sheetHeightPx = DimenUtils.dpToPx(190);
        } else {
            sheetHeightPx = DimenUtils.dpToPx(190);

        }
        plusButton = (AppCompatImageButton) view
                .findViewById(R.id.iBtnPlus);
        // The popup menu opens only when the loaded note list has entries; otherwise a toast asks
        // for a note first.
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!noteDatabase.notes.isEmpty()) {
                    showPopupMenu(view);
                } else
                    Toast.makeText(getActivity(), getResources().getString(R.string.you_must_creat_a_note_first), Toast.LENGTH_SHORT).show();
            }
        });
        // Tapping the today row toggles the panel between collapsed and expanded.
        today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!panelCollapsed)
                    collapsePanel();
                else
                    expandPanel();
            }
        });
        final Calendar calendar = Calendar.getInstance();
        // Selects today and makes its key both todayDateKey and the starting selectedDateKey, e.g.
        // "3.5.2024".
        calendarView.setSelectedDate(calendar.getTime());
        todayDateKey = new SimpleDateFormat("M.d.yyyy", Locale.getDefault()).format(calendar.getTime());
        selectedDateKey = todayDateKey;
        com.prolificinteractive.materialcalendarview.OnDateSelectedListener listener = new com.prolificinteractive.materialcalendarview.OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, com.prolificinteractive.materialcalendarview.CalendarDay date, boolean selected) {
                // On each selection the header texts, the empty-state view, the shared note list
                // and the count are all refreshed for the new date.
                dateText.setText(getSelectedDateFormatted());
                selectedDay = date.getDay();
                dayText.setText(getSelectedDayName().toUpperCase());
                selectedDayText.setText(getResources().getString(R.string.no_notes_for) +
                        getSelectedDayName() + "!");
                selectedDateKey = getSelectedDateKey();
                if (noteDatabase.countNotesOnDate(selectedDateKey) == 0) {
                    emptyLayout.setVisibility(android.view.View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(android.view.View.GONE);
                }
                // The shared list is emptied before reloading for the new key, and
                // NoteAdapter.notes is pointed at that same list object.
                noteDatabase.notes.clear();
                noteDatabase.loadNotes(getSelectedDateKey(), sortOrder);
                NoteAdapter.notes = noteDatabase.notes;
                noteCountText.setText(String.valueOf(noteDatabase.countNotesOnDate(getSelectedDateKey())));
                // After 150 ms the panel expands and the adapter redraws; noteAdapter is set in
                // onViewCreated, which runs before any user selection can reach this listener.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        expandPanel();
                        noteAdapter.notifyDataSetChanged();
                    }
                }, 150);
            }
        };
        calendarView.setOnDateChangedListener(listener);
        // The Intent must carry a DatabaseHelper under "baza". The date listener and onViewCreated(View, Bundle)
        // both use this field and run only after it is set.
        noteDatabase = (DatabaseHelper) getActivity().getIntent().getSerializableExtra("baza");     /*OPEN DATABASE*/
        // First load for today's key, before the adapter exists; onViewCreated hands this same
        // notes list to the adapter.
        noteDatabase.loadNotes(getSelectedDateKey(), sortOrder);
        noteCountText.setText(String.valueOf(noteDatabase.countNotesOnDate(getSelectedDateKey())));
        // Starts the calendar layout shifted by getSheetOffset.
        calendarLayout.setTranslationY(getSheetOffset());
        today.setOnTouchListener(new View.OnTouchListener() {
            // State kept across one gesture: y is the raw Y of the previous event, savedReadyRawY
            // and savedMargin the values at finger down.
            int y;
            int savedMargin;
            float savedReadyRawY;
            int dy;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) calendarLayout.getLayoutParams();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        savedReadyRawY = event.getRawY();
                        savedMargin = params.bottomMargin;
                        y = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // dy is positive when the finger moves up, e.g. from 800 to 780 gives 20;
                        // the bottom margin grows and the top margin shrinks by the same amount,
                        // so the panel moves without changing height.
                        dy = y - (int) event.getRawY();
                        params.bottomMargin += dy;
                        params.topMargin -= dy;
                        // Below the collapsed limit both margins snap to the collapsed values that
                        // collapsePanel animates to.
                        if (params.bottomMargin < -DimenUtils.getScreenHeight(getActivity()) + (DimenUtils.dpToPx(190))) {
                            if (sdkVersion < Build.VERSION_CODES.LOLLIPOP) {
                                params.topMargin = DimenUtils.getScreenHeight(getActivity())
                                        - DimenUtils.dpToPx(140);
                                params.bottomMargin = -(DimenUtils.getScreenHeight(getActivity()))
                                        + DimenUtils.dpToPx(190);
                            } else {
                                params.topMargin = DimenUtils.getScreenHeight(getActivity())
                                        - DimenUtils.dpToPx(134);
                                params.bottomMargin = -DimenUtils.getScreenHeight(getActivity())
                                        + (sheetHeightPx);
                            }
                        }
                        // Above 56 dp the margins snap to the expanded values used by expandPanel:
                        // bottom 56 dp, top 0.
                        if (params.bottomMargin > DimenUtils.dpToPx(56)) {
                            params.bottomMargin = DimenUtils.dpToPx(56);
                            params.topMargin = DimenUtils.dpToPx(0);
                        }
                        // Reapplies the modified params so the layout follows the finger.
                        calendarLayout.setLayoutParams(params);
                        y = (int) event.getRawY();
                        break;
                    // First rule: a release more than 46 dp below the finger-down point collapses,
                    // anything else expands.
                    case MotionEvent.ACTION_UP:
                        if (event.getRawY() > savedReadyRawY + (DimenUtils.dpToPx(46)) && event.getRawY() > savedReadyRawY) {
                            collapsePanel();
                        } else {
                            expandPanel();
                        }
                        // Second rule, for upward moves, decides last and can reverse the first: a
                        // release above screen height minus 68 dp expands, one below it collapses.
                        // On a 1920 px screen at density 3 that line is 1716 px, so moving up from
                        // 1850 to 1800 ends collapsed.
                        if (event.getRawY() < DimenUtils.getScreenHeight(getActivity()) - (DimenUtils.dpToPx(68)) && event.getRawY() < savedReadyRawY) {
                            expandPanel();
                        } else if (event.getRawY() > DimenUtils.getScreenHeight(getActivity()) - (DimenUtils.dpToPx(68)) && event.getRawY() < savedReadyRawY) {
                            collapsePanel();
                        }
                        y = (int) event.getRawY();
                        break;
                }
                // While the panel is collapsed this consumes the gesture, so the row's click
                // listener does not also fire.
                return touchConsumed;
            }
        });

        // Runs 400 ms later on the main-thread handler; refreshDecorators needs reminderActivity,
        // assigned above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshDecorators(getActivity());
                TodayDecorator todayDecorator = new TodayDecorator(getActivity());
                calendarView.addDecorator(todayDecorator);
            }
        }, 400);
        intentFilter = new IntentFilter(customAction);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int size;
                // The background view is a square sized to the shorter screen side.
                if (DimenUtils.getScreenHeight(getActivity()) < DimenUtils.getScreenWidth(getActivity())) {
                    size = DimenUtils.getScreenHeight(getActivity());
                } else {
                    size = DimenUtils.getScreenWidth(getActivity());
                }
                // Centers the square background view in its parent.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                backgroundView.setLayoutParams(params);
            }
        }, 100);
        return view;
    }

    /**
     * Called by the adapter when a drag handle is pressed; the touch helper then moves the row.
     */
    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Receives the broadcast set up by scheduleAlarm, so it runs without the fragment and opens
     * its own database in the app's files directory.
     */
    public static class AlarmReceiver extends BroadcastReceiver {
        /**
         * The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to start
         * the activity; CLEAR_TOP reuses an existing instance of it in that task.
         */
        private void launchNotificationActivity() {
            Intent intent = new Intent(MyApplication.getAppContext(), NotificationNotesActivity.class);
            intent.putExtra("extra", notificationText);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getAppContext().startActivity(intent);
        }

        /**
         * Notification id is always 1, so a new reminder replaces one still shown; tapping it
         * opens ReminderActivity and auto-cancel removes it.
         */
        private void showNotification(Context context) {
            Log.i("notification", "visible");
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, ReminderActivity.class), 0);
            NotificationCompat.Builder notificationBuilder;
            notificationBuilder = new NotificationCompat.Builder(context).setSmallIcon(
                    R.drawable.ic_notifications_active_white_24dp).setContentTitle("It's time to:").setContentText(notificationText);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
            notificationBuilder.setAutoCancel(true);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            notificationManager.notify(1, notificationBuilder.build());
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            DatabaseHelper noteDatabase = new DatabaseHelper(context, context.getFilesDir().getAbsolutePath());
            try {
                noteDatabase.openDatabase();
            } catch (IOException ioe) {
                // A database that cannot be opened is turned into an Error, which ends the
                // receiver.
                throw new Error("Unable to create database");
            }
            long timeNow = System.currentTimeMillis();
            // Looks up the note due before now plus 2000 ms, so a note due up to two seconds after
            // delivery still counts; an empty title means no match and nothing is shown.
            notificationText = noteDatabase.getNoteTitleBefore(timeNow + 2000);
            if (!notificationText.equals("")) {
                // Stores the id of the matched note in AppSettings.
                AppSettings.setNoteId(noteDatabase.getNoteIdBefore(timeNow + 2000));
                // The notification appears only when "pref_notification" is on (default false),
                // while the activity is launched for every match.
                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_notification", false)) {
                    showNotification(context);
                }
                launchNotificationActivity();
            }
            // Closed on every path that gets past the open.
            noteDatabase.database.close();
        }
    }

    public NoteAdapter noteAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        assert getView() != null;
        RecyclerView rv = (RecyclerView) getView().findViewById(R.id.cardList);
        // The list's size does not change with its content, so fixed size is declared.
        rv.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(layoutManager);
        // The fragment is passed as the drag listener, and the adapter shares noteDatabase.notes
        // with the database helper.
        noteAdapter = new NoteAdapter(getContext(), noteDatabase.notes, this, hostActivity, rv, noteDatabase);
        rv.setAdapter(noteAdapter);
        // Swipe and drag gestures are routed to the adapter through ItemTouchCallback.
        ItemTouchCallback callback = new ItemTouchCallback(noteAdapter, getContext());
        itemTouchHelper = new android.support.v7.widget.helper.ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(rv);
    }

    @Override
    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear counts from 0, so (2024, 2, 5) gives "3.5.2024", matching the key format;
        // choosing the current date changes nothing.
        pickedDate = monthOfYear + 1 + "." + dayOfMonth + "." + year;
        if (!pickedDate.equals(getSelectedDateKey())) {
            // The statement moves every unchecked note of the selected date at once; it runs once
            // for each unchecked entry loaded into unfinishedNotes by the menu, and not at all
            // when there are none.
            for (int x = 0; x < noteDatabase.unfinishedNotes.size(); x++) {
                if (noteDatabase.unfinishedNotes.get(x).getChecked() == 0) {
                    String sql = "UPDATE note SET note_date='" + pickedDate
                            + "' WHERE note_date='" + getSelectedDateKey()
                            + "' AND checked=0 ";
                    noteDatabase.executeSql(sql);
                }
            }
            //*******************************Remove cards from recycler view
            for (int i = NoteAdapter.notes.size() - 1; i >= 0; i--) {
                if (NoteAdapter.notes.get(i).getChecked() == 0) {
                    noteAdapter.notifyItemRemoved(i);
                    NoteAdapter.notes.remove(i);                                                /*Remove from adapter list*/
                }
            }
            // Rebinds the rows left after the removals.
            noteAdapter.notifyItemRangeChanged(0, NoteAdapter.notes.size());
        }
        // When the day has no notes left, the adapter runs its empty-state animation.
        if (noteDatabase.countNotesOnDate(getSelectedDateKey()) == 0) {
            noteAdapter.animateIn();
        }
        noteCountText.setText(String.valueOf(noteDatabase.countNotesOnDate(getSelectedDateKey())));
        // Note dates changed, so the calendar markers are rebuilt.
        refreshDecorators(getActivity());
    }

    /**
     * Handles the popup items: delete all, delete done, toggle sort, move unfinished.
     */
    public PopupMenu.OnMenuItemClickListener menuListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete_all:
                    // Deletes backward through the adapter list; each row is removed from the
                    // table by id and current date key, and its alarm is cancelled using the id as
                    // request code, the same value scheduleAlarm got.
                    for (int i = NoteAdapter.notes.size() - 1; i >= 0; i--) {
                        String sql = "DELETE FROM note WHERE id = '" + NoteAdapter.notes.get(i).getId() + "' AND note_date = '"
                                + getSelectedDateKey() + "' ";
                        noteDatabase.runSql(sql);
                        cancelAlarm(NoteAdapter.notes.get(i).getId());
                        noteAdapter.notifyItemRemoved(i);
                        NoteAdapter.notes.remove(i);
                        // The count is checked after each removal, so the empty-state animation
                        // starts once the last note is gone.
                        if (noteDatabase.countNotesOnDate(getSelectedDateKey()) == 0)
                            noteAdapter.animateIn();
                    }
                    noteCountText.setText(String.valueOf(noteDatabase.countNotesOnDate(getSelectedDateKey())));
                    refreshDecorators(getActivity());
                    return true;

                case R.id.action_delete_done:
                    for (int i = NoteAdapter.notes.size() - 1; i >= 0; i--) {
                        // Only notes with checked equal to 1 are deleted here.
                        if (NoteAdapter.notes.get(i).getChecked() == 1) {
                            String sql = "DELETE FROM note WHERE id = '" + NoteAdapter.notes.get(i).getId() + "' AND note_date = '"
                                    + getSelectedDateKey() + "' ";
                            noteDatabase.runSql(sql);
                            cancelAlarm(NoteAdapter.notes.get(i).getId());
                            noteAdapter.notifyItemRemoved(i);
                            NoteAdapter.notes.remove(i);
                        }
                        if (noteDatabase.countNotesOnDate(getSelectedDateKey()) == 0)
                            noteAdapter.animateIn();
                    }
                    noteAdapter.notifyItemRangeChanged(0, NoteAdapter.notes.size());
                    noteCountText.setText(String.valueOf(noteDatabase.countNotesOnDate(getSelectedDateKey())));
                    refreshDecorators(getActivity());

                    return true;

                case R.id.action_sort_by_time:
                    // Each tap flips the stored direction and orders by the date column;
                    // showPopupMenu picks the menu resource from the same flag.
                    if (!AppSettings.isSortAscending()) {
                        AppSettings.setSortAscending(true);
                        sortOrder = "ORDER BY date ASC";
                    } else {
                        AppSettings.setSortAscending(false);
                        sortOrder = "ORDER BY date DESC";
                    }
                    noteDatabase.loadNotes(getSelectedDateKey(), sortOrder);
                    noteAdapter.notifyDataSetChanged();

                    return true;
                case R.id.action_move_unfinished:
                    // Loads the selected day's unfinished notes into unfinishedNotes, then opens a
                    // date picker starting at today; the chosen date arrives in onDateSet.
                    noteDatabase.loadUnfinishedNotes(getSelectedDateKey(), sortOrder);
                    Calendar calendar = Calendar.getInstance();
                    com.wdullaer.materialdatetimepicker.date.DatePickerDialog datePickerDialog = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(FragNote.this,
                            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show(hostActivity.getFragmentManager(), "Datepickerdialog");
                    return true;
                default:
                    break;
            }
            return false;
        }
    };

    @Override
    public void onTimeSet(com.wdullaer.materialdatetimepicker.time.TimePickerDialog view, int hourOfDay, int minute, int second) {
        // The picker's seconds value is ignored.
        pickedTime = hourOfDay + ":" + minute;
        // java.sql.Time with (hour, minute, 0) only serves as a Date to format, e.g. 9 and 5 give
        // "09:05", and in twelve-hour mode "9:05 AM".
        Time time = new Time(hourOfDay, minute, 0);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        reminderTime = format.format(time);
        if (AppSettings.isTwelveHourFormat()) {
            format = new SimpleDateFormat("h:mm a", Locale.getDefault());
            reminderTimeDisplay = format.format(time);
        } else {
            format = new SimpleDateFormat("HH:mm", Locale.getDefault());
            reminderTimeDisplay = format.format(time);
        }
        titleText = titleEdit.getText().toString();
        // With a title present the pick saves the note at once through the done button's listener,
        // then the dialog is cancelled; without one a toast shows and the dialog stays open.
        if (!titleText.matches("")) {
            doneButton.performClick();
            noteDialog.cancel();
        } else {
            Toast.makeText(MyApplication.getAppContext(), getResources().getString(R.string.note_must_have_a_tittle), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Collapsing shrinks the plus button to 0, then animates the margins over 240 ms from their
     * current values. Targets: top is screen height minus 134 dp (140 dp before Lollipop) and
     * bottom is minus screen height plus 190 dp; on a 1920 px screen at density 3 that is 1518 and
     * -1350.
     */
    public void collapsePanel() {
        plusButton.animate().scaleX(0f).scaleY(0f).setDuration(300).setInterpolator(new OvershootInterpolator(1.8f)).start();
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) calendarLayout.getLayoutParams();
        int topMarginTarget;
        int bottomMarginTarget;
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            topMarginTarget = DimenUtils.getScreenHeight(getActivity()) - (DimenUtils.dpToPx(134));
            bottomMarginTarget = -DimenUtils.getScreenHeight(MyApplication.getAppContext()) + (DimenUtils.dpToPx(190));
        } else {
            topMarginTarget = DimenUtils.getScreenHeight(getActivity()) - (DimenUtils.dpToPx(140));
            bottomMarginTarget = -DimenUtils.getScreenHeight(MyApplication.getAppContext()) + (DimenUtils.dpToPx(190));
        }
        ValueAnimator animateViewMarginBottom = ValueAnimator.ofInt(layoutParams.bottomMargin, bottomMarginTarget);
        ValueAnimator animateViewMarginTop = ValueAnimator.ofInt(layoutParams.topMargin, topMarginTarget);
        animateViewMarginBottom.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator value) {
                layoutParams.bottomMargin = (Integer) value.getAnimatedValue();
                calendarLayout.requestLayout();
            }
        });
        animateViewMarginTop.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator value) {
                layoutParams.topMargin = (Integer) value.getAnimatedValue();
                calendarLayout.requestLayout();
            }
        });
        animateViewMarginBottom.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        animateViewMarginBottom.setDuration(240);
        animateViewMarginBottom.setStartDelay(0);
        animateViewMarginBottom.start();
        animateViewMarginTop.setDuration(240);
        animateViewMarginTop.setStartDelay(0);
        animateViewMarginTop.start();
        // Set at animation start; from now on the today-row touch listener consumes touches.
        touchConsumed = true;
        panelCollapsed = true;
    }

    public void showPopupMenu(View v) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.setOnMenuItemClickListener(menuListener);
        MenuInflater inflater = popup.getMenuInflater();
        // Uses task_menu while sorting is not ascending and task_menu_desc once it is.
        if (!AppSettings.isSortAscending())
            inflater.inflate(R.menu.task_menu, popup.getMenu());
        else
            inflater.inflate(R.menu.task_menu_desc, popup.getMenu());
        popup.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment becomes visible while already resumed, onResume runs again so the fab
        // listener and data follow the visible page.
        if (isVisibleToUser) {
            // When the fragment becomes visible and isResumed() is true, the whole setup in onResume() runs again.
            if (isResumed()) {
                onResume();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        selectedDayText.setText(getResources().getString(R.string.no_notes_for) +
                getSelectedDayName() + "!");
        // "time_format" defaults to true, giving twelve-hour mode; the twenty-four-hour flag for
        // the time picker is always its opposite.
        AppSettings.setTwelveHourFormat(prefs.getBoolean("time_format", true));
        if (AppSettings.isTwelveHourFormat())
            AppSettings.setTwentyFourHourMode(false);
        else {
            AppSettings.setTwentyFourHourMode(true);
        }
        // Same two date patterns as getSelectedDateFormatted, here applied to today.
        if (prefs.getBoolean("pref_date_format", true)) {
            dateFormat = new SimpleDateFormat("dd.MM.yyyy",
                    Locale.getDefault());
        } else {
            dateFormat = new SimpleDateFormat("M.dd.yyyy",
                    Locale.getDefault());
        }
        Calendar calendar = Calendar.getInstance();
        dateString = dateFormat.format(calendar.getTime());
        // Header texts show today's date and weekday, not the selected day's.
        dateText.setText(dateString);
        dayText.setText(getTodayName().toUpperCase());
        selectedDayText.setText(getResources().getString(R.string.no_notes_for) +
                getSelectedDayName() + "!");
        // Reloads the selected day's notes and points the adapter's static list at them;
        // noteAdapter already exists because onViewCreated runs before onResume.
        noteDatabase.loadNotes(getSelectedDateKey(), sortOrder);
        NoteAdapter.notes = noteDatabase.notes;
        noteAdapter.notifyDataSetChanged();
        // Only the visible fragment updates the empty view and takes over the host activity's fab.
        if (getUserVisibleHint()) {
            if (noteDatabase.notes != null) {
                if (noteDatabase.notes.isEmpty()) {
                    emptyLayout.setVisibility(android.view.View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(android.view.View.GONE);
                }
            }
            hostActivity.fab.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    // An open dialog needs the panel expanded first.
                    if (panelCollapsed)
                        expandPanel();

                    android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity(),R.style.MyAlertDialogStyle);
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // With a non-null root, inflate attaches the layout to that new LinearLayout
                    // and returns the LinearLayout, so newNote is the wrapper; findViewById below
                    // still finds the children inside it.
                    final View newNote = inflater.inflate(R.layout.layout_add_note, new LinearLayout(getActivity()));
                    noteDialog = dialogBuilder.create();
                    noteDialog.getWindow().setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.roundedrect));
                    noteDialog.getWindow().setDimAmount(0.5f);
                    noteDialog.setView(newNote, DimenUtils.dpToPx(0), DimenUtils.dpToPx(0), DimenUtils.dpToPx(0), 0);
                    // Places the dialog at the top center, 7 dp down, with width equal to screen
                    // width minus 14 dp.
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(noteDialog.getWindow().getAttributes());
                    lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    lp.y = DimenUtils.dpToPx(7);
                    lp.width = DimenUtils.getScreenWidth(getActivity()) - (DimenUtils.dpToPx(14));
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    noteDialog.getWindow().setAttributes(lp);
                    noteDialog.show();
                    WindowManager.LayoutParams lp1 = new WindowManager.LayoutParams();
                    lp1.copyFrom(noteDialog.getWindow().getAttributes());
                    lp1.width = DimenUtils.getScreenWidth(getActivity()) - (DimenUtils.dpToPx(14));
                    noteDialog.getWindow().setAttributes(lp1);
                    // Cancelling hides the keyboard through the host window's soft input mode.
                    noteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        }
                    });
                    titleEdit = (ExtendedEditText) newNote.findViewById(R.id.editTextNoteTittle);
                    insideEdit = (ExtendedEditText) newNote.findViewById(R.id.editTextNoteInside);
                    doneButton = (AppCompatButton) newNote.findViewById(R.id.btnDone);
                    doneButton.setTypeface(FontUtils.getButtonTypeface(getActivity()));
                    ImageView iBtnBack = (ImageView) newNote.findViewById(R.id.iBtnBack);
                    iBtnBack.setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.textlight70), PorterDuff.Mode.SRC_IN);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // Forces the keyboard up so typing can begin in the dialog.
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                    // The keyboard's Done action acts like the done button; returning false leaves
                    // the default handling in place.
                    titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                doneButton.performClick();
                            }
                            return false;
                        }
                    });
                    doneButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // No reminder picked means alarmTime 0, so no alarm is scheduled.
                            if (reminderTimeDisplay.matches("Timer is not set") || reminderTime.matches("Timer is not set"))
                                alarmTime = 0;
                            Note note = new Note();
                            note.setTitle(titleEdit.getText().toString());
                            note.setInside(insideEdit.getText().toString());
                            note.setDisplayTime(reminderTimeDisplay);
                            if (note.getDisplayTime().equals("Timer is not set")) {
                                note.setDisplayTime(getResources().getString(R.string.reminder_is_not_set));
                            }
                            note.setStartTime(reminderTime);
                            note.setNoteDate(selectedDateKey);
                            // The id is predicted as the current sequence value plus one before
                            // the insert below.
                            note.setId(noteDatabase.getNoteSequence() + 1);
                            note.setChecked(0);
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
                            titleText = titleEdit.getText().toString();
                            if (!titleText.matches("")) {
                                // Combines key and time, e.g. "3.5.2024 09:05", into local epoch
                                // milliseconds. With no timer the text ends in "Timer is not set",
                                // parsing fails, and alarmTime keeps the 0 set above.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("M.d.yyyy HH:mm", Locale.getDefault());
                                String alarmDate = selectedDateKey + " " + reminderTime;
                                try {
                                    Date date = dateFormat.parse(alarmDate);
                                    alarmTime = date.getTime();
                                } catch (Exception e) {
                                }
                                note.setDate(alarmTime);
                                // Scrolls to the top with a 56 dp offset and inserts the new card
                                // at position 0.
                                layoutManager.scrollToPositionWithOffset(0, DimenUtils.dpToPx(56));
                                noteAdapter.insertNote(0, note);
                                if (noteDatabase.getMaxNoteNu() > 0) {
                                    noteNumber = noteDatabase.getMaxNoteNu() + 1;
                                } else {
                                    noteNumber = 1;
                                }
                                // Title and body go through SqlUtils.escape before being placed in
                                // the statement; nu is noteNumber, so higher nu values mark newer
                                // notes for the default sort.
                                String sql = "INSERT INTO note (note_tittle,note_inside,start_time,note_date,date,nu) VALUES ('" + SqlUtils.escape(titleEdit.getText().toString()) + "','"
                                        + SqlUtils.escape(insideEdit.getText().toString()) + "','"
                                        + reminderTime + "','" + selectedDateKey + "','" + alarmTime + "','" + noteNumber + "')";
                                noteDatabase.database.execSQL(sql);
                                titleEdit.setText("");
                                insideEdit.setText("");
                                noteDialog.cancel();
                                // Refreshes markers, records the sequence value as the current
                                // note id, and schedules the alarm with that value as request
                                // code, matching the id later passed to cancelAlarm.
                                refreshDecorators(getActivity());
                                AppSettings.setNoteId(noteDatabase.getNoteSequence());
                                scheduleAlarm(alarmTime, noteDatabase.getNoteSequence());
                                if (getView() != null) {
                                    Snackbar snackbar = Snackbar.make(getView(), getResources().getString(R.string.note_created).toUpperCase(), Snackbar.LENGTH_SHORT);
                                    snackbar.setActionTextColor(Color.RED);
                                    View snackbarView = snackbar.getView();
                                    // The snackbar uses the theme's primary color with white text.
                                    snackbarView.setBackgroundColor(AppSettings.getPrimaryColor());
                                    TextView tv = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                                    tv.setTextColor(Color.WHITE);
                                    tv.setTypeface(FontUtils.getButtonTypeface(getActivity()));
                                    snackbar.show();
                                }
                            } else {
                                Toast.makeText(MyApplication.getAppContext(), getResources().getString(R.string.note_must_have_a_tittle), Toast.LENGTH_LONG).show();
                            }
                            // Runs 450 ms after every press, saved or not, putting the reminder
                            // strings back to "no timer".
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    reminderTime = "Timer is not set";
                                    reminderTimeDisplay = "Timer is not set";
                                }
                            }, 450);
                        }
                    });
                    RelativeLayout relativeDate = (RelativeLayout) newNote
                            .findViewById(R.id.relativeDate);
                    if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP)
                        relativeDate.setBackground(android.support.v4.content.ContextCompat.getDrawable(
                                getContext(), R.drawable.ripple21rect2));
                    else
                        relativeDate.setBackground(android.support.v4.content.ContextCompat.getDrawable(
                                getContext(), R.drawable.selector));
                    // Tapping the date row hides the keyboard and opens a time picker at the
                    // current time, using the stored twenty-four-hour setting; the result arrives
                    // in onTimeSet.
                    relativeDate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            InputMethodManager imm = (InputMethodManager)
                                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
                            Calendar now = Calendar.getInstance();
                            com.wdullaer.materialdatetimepicker.time.TimePickerDialog timePickerDialog = com.wdullaer.materialdatetimepicker.time.TimePickerDialog.newInstance(FragNote.this,
                                    now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), AppSettings.isTwentyFourHourMode());
                            timePickerDialog.show(getActivity().getFragmentManager(), "Timepickerdialog");
                            timePickerDialog.setVersion(com.wdullaer.materialdatetimepicker.time.TimePickerDialog.Version.VERSION_2);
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

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen restores ordering by nu descending and reloads; the ascending flag in
        // AppSettings keeps its value.
        sortOrder = "ORDER BY nu DESC";
        noteAdapter.notifyDataSetChanged();
        noteDatabase.loadNotes(getSelectedDateKey(), sortOrder);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape uses 30 dp calendar tiles, a 158 dp toolbar and shifts the empty view down 46
        // dp; portrait uses 36 dp tiles, a 250 dp toolbar and no shift.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            calendarView.setTileSizeDp(30);
            emptyRelativeLayout.setTranslationY(DimenUtils.dpToPx(46));
            AppSettings.setPortrait(false);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    DimenUtils.dpToPx(158));
            toolbarLayout.setLayoutParams(params);
            // A collapsed panel is snapped to the offsets for the new screen height and
            // collapsePanel runs again so its top target is recomputed from that height.
            if (panelCollapsed) {
                if (sdkVersion < Build.VERSION_CODES.LOLLIPOP)
                    calendarLayout.setTranslationY(-DimenUtils.getScreenHeight(MyApplication.getAppContext()) + (DimenUtils.dpToPx(194)));
                else
                    calendarLayout.setTranslationY(-DimenUtils.getScreenHeight(MyApplication.getAppContext()) + (DimenUtils.dpToPx(190)));
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) calendarLayout.getLayoutParams();
                if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    layoutParams.bottomMargin = -DimenUtils.getScreenHeight(MyApplication.getAppContext()) + (DimenUtils.dpToPx(190));
                } else {
                    layoutParams.bottomMargin = -DimenUtils.getScreenHeight(MyApplication.getAppContext()) + (DimenUtils.dpToPx(194));
                }
                calendarLayout.setLayoutParams(layoutParams);
                collapsePanel();
            }
            // An expanded panel only has its translation reset to the sheet offset.
            if (!panelCollapsed) {
                if (sdkVersion < Build.VERSION_CODES.LOLLIPOP)
                    calendarLayout.setTranslationY(-DimenUtils.getScreenHeight(MyApplication.getAppContext()) + (DimenUtils.dpToPx(194)));
                else
                    calendarLayout.setTranslationY(-DimenUtils.getScreenHeight(MyApplication.getAppContext()) + (DimenUtils.dpToPx(190)));
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            emptyRelativeLayout.setTranslationY(DimenUtils.dpToPx(0));
            AppSettings.setPortrait(true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    DimenUtils.dpToPx(250));
            toolbarLayout.setLayoutParams(params);
            calendarView.setTileSizeDp(36);
            // Same snapping as for landscape, computed from the portrait screen height.
            if (panelCollapsed) {
                if (sdkVersion < Build.VERSION_CODES.LOLLIPOP)
                    calendarLayout.setTranslationY(-DimenUtils.getScreenHeight(MyApplication.getAppContext()) + (DimenUtils.dpToPx(194)));
                else {
                    calendarLayout.setTranslationY(-DimenUtils.getScreenHeight(MyApplication.getAppContext()) + (DimenUtils.dpToPx(190)));
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) calendarLayout.getLayoutParams();
                if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    layoutParams.bottomMargin = -DimenUtils.getScreenHeight(MyApplication.getAppContext()) + (DimenUtils.dpToPx(190));
                } else {
                    layoutParams.bottomMargin = -DimenUtils.getScreenHeight(MyApplication.getAppContext()) + (DimenUtils.dpToPx(194));
                }
                calendarLayout.setLayoutParams(layoutParams);
                collapsePanel();
            }
            if (!panelCollapsed) {
                if (sdkVersion < Build.VERSION_CODES.LOLLIPOP)
                    calendarLayout.setTranslationY(-DimenUtils.getScreenHeight(MyApplication.getAppContext()) + (DimenUtils.dpToPx(194)));
                else
                    calendarLayout.setTranslationY(-DimenUtils.getScreenHeight(MyApplication.getAppContext()) + (DimenUtils.dpToPx(190)));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
