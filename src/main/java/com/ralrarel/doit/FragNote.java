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
import android.support.v4.b.af;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.aq;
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
public class FragNote extends android.support.v4.b.k implements NoteAdapter.OnStartDragListener,
        com.wdullaer.materialdatetimepicker.date.b.b, com.wdullaer.materialdatetimepicker.time.f.c {
    /**
     * This static panel state is shared by every instance and written only by expandPanel and
     * collapsePanel.
     */
    static boolean panelCollapsed = false;
    static String reminderTime = "Timer is not set";
    static String reminderTimeDisplay = "Timer is not set";
    /**
     * selectedDateKey holds the "M.d.yyyy" key of the calendar's selected day. New notes are saved
     * under it.
     */
    static String selectedDateKey;
    public static String todayDateKey;
    static MaterialCalendarView calendarView;
    static RelativeLayout rootLayout;
    /**
     * touchConsumed is true only while the panel is collapsed. It is the return value of the touch
     * listener on the today header.
     */
    private static boolean touchConsumed;
    private static RelativeLayout calendarLayout;
    private static ReminderActivity reminderActivity;
    private static final int sdkVersion = Build.VERSION.SDK_INT;
    public static LinearLayout emptyLayout;
    public static String customAction = "com.ralrarel.reminder.CUSTOM";
    public static String notificationText = "";
    public static String sortOrder = "";
    public static TextView noteCountText;
    static AppCompatImageButton plusButton;
    static View backgroundView;
    LinearLayoutManager layoutManager;
    ExtendedEditText titleEdit, insideEdit;
    android.support.v7.app.b noteDialog;
    SharedPreferences prefs;
    TextView selectedDayText;
    TextView dateText;
    SimpleDateFormat dateFormat;
    String dayName = "";
    String titleText = "";
    AppCompatButton doneButton;
    String pickedTime;
    private String pickedDate;
    long alarmTime;
    public NoteDatabase noteDatabase;
    /**
     * Kontekst kao atribut fragmenta
     **/
    private ReminderActivity hostActivity;
    private String dateString;
    private RelativeLayout emptyRelativeLayout;
    private IntentFilter intentFilter;
    private int sheetHeightPx;
    private int noteNumber = 0;
    int selectedDay;
    private TextView dayText;
    private RelativeLayout toolbarLayout;
    private android.support.v7.widget.a.a itemTouchHelper;

    public static String getSelectedDateKey() {                                             // ********* NOTE DATE FOR DATABASE *********
        // "M.d.yyyy" without padding is the key format stored in note_date, so it must not follow
        // the display-format preference. For example, 5 March 2016 becomes "3.5.2016".
        SimpleDateFormat dateFormat = new SimpleDateFormat("M.d.yyyy", Locale.getDefault());
        com.prolificinteractive.materialcalendarview.b date = calendarView.getSelectedDate();
        if (date == null) {
            return "No Selection";
        } else {
            return dateFormat.format(date.e());
        }
    }

    public static String getSelectedDateFormatted() {
        SimpleDateFormat dateFormat;
        // Display only, never a key. With pref_date_format on, 5 March 2016 shows as "05.03.2016".
        // With it off, it shows as "3.05.2016".
        if (PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).getBoolean("pref_date_format", true)) {
            dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            com.prolificinteractive.materialcalendarview.b date = calendarView.getSelectedDate();
            if (date == null) {
                return "No Selection";
            } else {
                return dateFormat.format(date.e());
            }
        } else {
            dateFormat = new SimpleDateFormat("M.dd.yyyy", Locale.getDefault());
            com.prolificinteractive.materialcalendarview.b date = calendarView.getSelectedDate();
            if (date == null) {
                return "No Selection";
            } else {
                return dateFormat.format(date.e());
            }
        }
    }

    public static int getSheetOffset() {
        // The negative offset lifts the calendar to leave 190 dp of it visible, or 194 dp below
        // Lollipop. For example, a 1920 px screen with 190 dp = 570 px gives -1350.
        if (sdkVersion < Build.VERSION_CODES.LOLLIPOP) {
            return -DimensionUtils.getScreenHeight(MyApplication.getAppContext()) + (DimensionUtils.dpToPx(194));
        } else
            return -DimensionUtils.getScreenHeight(MyApplication.getAppContext()) + (DimensionUtils.dpToPx(190));
    }

    public static void scheduleAlarm(long alarmTime, int reminderId) {
        long now = System.currentTimeMillis();
        Intent intentAlarm = new Intent(MyApplication.getAppContext(), AlarmReceiver.class);
        // The request code is the reminder id, so each note gets its own PendingIntent.
        // cancelAlarm must be given the same id to match it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MyApplication.getAppContext(), reminderId, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) MyApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        // Only times in the future are scheduled. A time of 0 means no timer was picked, and it is
        // dropped without any message.
        if (alarmTime > now) {
            // An alarm is set only when AppSettings.getAlarmCount() is positive or the id is
            // positive. Otherwise a future time is ignored.
            if (AppSettings.getAlarmCount() > 0 || reminderId > 0) {
                // From API 19, AlarmManager.set may deliver late. setExact keeps the reminder on
                // its minute.
                if (sdkVersion >= 19)
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                else
                    alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            }
        } else if (alarmTime != 0) {
            // A nonzero time that has already passed only shows a toast. No alarm is set for it.
            Toast.makeText(MyApplication.getAppContext(), MyApplication.getAppContext().getResources().getString(R.string.time_has_elapsed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This rebuilds the same Intent and request code used in scheduleAlarm, so the AlarmManager
     * entry and the PendingIntent itself are both cancelled.
     */
    public static void cancelAlarm(int reminderId) {
        Intent intent = new Intent(MyApplication.getAppContext(), AlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(MyApplication.getAppContext(), reminderId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) MyApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        sender.cancel();
    }

    public static FragNote newInstance(String title) {
        FragNote fragNote = new FragNote();
        Bundle args = new Bundle(1);
        args.putString("fragNote", title);
        fragNote.b(args);
        return fragNote;
    }

    public static void refreshDecorators(Context context) {
        final int theme;
        // Decorator theme indexes 0 to 4 choose a drawable. Any other index passes 0 as the
        // drawable resource.
        switch (AppSettings.getDecoratorTheme()) {
            case 0:
                theme = R.drawable.decorator_sea;
                break;
            case 1:
                theme = R.drawable.decorator_purple;
                break;
            case 2:
                theme = R.drawable.decorator_dark;
                break;
            case 3:
                theme = R.drawable.decorator_tulip;
                break;
            case 4:
                theme = R.drawable.decorator_chrome;
                break;
            default:
                theme = 0;
                break;
        }
        // Needs reminderActivity and calendarView, which are only assigned when the view is
        // created. The Intent must carry a NoteDatabase under "baza".
        NoteDatabase database = (NoteDatabase) reminderActivity.getIntent().getSerializableExtra("baza");
        ArrayList<com.prolificinteractive.materialcalendarview.b> calendarDays = new ArrayList<>();
        database.loadNoteDates();

        // Stored dates have the form "M.d.yyyy"
        for (int i = 0; i < database.noteDates.size(); i++) {
            String string = database.noteDates.get(i);
            String date = database.noteDates.get(i);
            // Stored keys have the form "M.d.yyyy", for example "3.14.2016". The year is the text
            // after the last dot: "2016".
            String year = date.substring(string.lastIndexOf(".") + 1);
            // No key holds a "/", so lastIndexOf returns -1 and the substring starts at 0. The
            // month is the text before the first dot: "3".
            String month = date.substring(date.lastIndexOf("/") + 1, date.indexOf("."));
            // This cuts the last five characters (".yyyy"), so it only works with a four-digit
            // year. "3.14.2016" becomes "3.14", and the next line keeps "14".
            String day = date.substring(0, date.length() - 5);
            day = day.substring(day.lastIndexOf('.') + 1).trim();
            // The key's month is one-based, as SimpleDateFormat writes it, and one is subtracted
            // from it here. The key "3.14.2016" is passed as 2016, 2, 14.
            com.prolificinteractive.materialcalendarview.b calendarCalendarDay = com.prolificinteractive.materialcalendarview.b.a(
                    Integer.parseInt(year), Integer.parseInt(month)
                            - 1, Integer.parseInt(day));

            calendarDays.add(calendarCalendarDay);
        }
        HighlightDecorator decorator = new HighlightDecorator(context, theme, calendarDays);
        calendarView.g();
        calendarView.a(decorator);
        TodayDecorator todayDecorator = new TodayDecorator(context);
        calendarView.a(todayDecorator);
    }

    public static void expandPanel() {
        plusButton.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).setInterpolator(new OvershootInterpolator(1.8f)).start();
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) calendarLayout.getLayoutParams();
        // Both animators update the same LayoutParams object, so top and bottom margins move
        // together over 240 ms.
        ValueAnimator animateViewMarginBottom = ValueAnimator.ofInt(layoutParams.bottomMargin, DimensionUtils.dpToPx(56));
        ValueAnimator animateViewMarginTop = ValueAnimator.ofInt(layoutParams.topMargin, (DimensionUtils.dpToPx(0)));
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
        // These flags are what the touch listener, the today click and onConfigurationChanged read
        // to tell which state the panel is in.
        touchConsumed = false;
        panelCollapsed = false;
    }

    private String getSelectedDayName() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
        com.prolificinteractive.materialcalendarview.b date = calendarView.getSelectedDate();
        if (date == null) return "No Selection";
        return dateFormat.format(date.e());
    }

    public String getTodayName() {
        Calendar cal = Calendar.getInstance();
        int today = cal.get(Calendar.DAY_OF_WEEK);
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
        switch (today) {
            case 1:
                dayName = d().getString(R.string.calendar_sunday);
                break;
            case 2:
                dayName = d().getString(R.string.calendar_monday);
                break;
            case 3:
                dayName = d().getString(R.string.calendar_tuesday);
                break;
            case 4:
                dayName = d().getString(R.string.calendar_wednesday);
                break;
            case 5:
                dayName = d().getString(R.string.calendar_thursday);
                break;
            case 6:
                dayName = d().getString(R.string.calendar_friday);
                break;
            case 7:
                dayName = d().getString(R.string.calendar_Saturday);
        }
        return dayName;
    }

    @Override
    public android.view.View a(LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState) {

        b(true);

        final View FragNote = inflater.inflate(R.layout.frag_note, container, false);
        noteCountText = ((TextView) FragNote.findViewById(R.id.tvNoteNumber));
        calendarView = (MaterialCalendarView) FragNote
                .findViewById(R.id.calendarView);
        calendarView.setShowOtherDates(4);
        calendarView.setSelectionColor(AppSettings.getThemeColor());
        calendarLayout = (RelativeLayout) FragNote
                .findViewById(R.id.relativeCalendar);
        toolbarLayout = (RelativeLayout) FragNote
                .findViewById(R.id.relativeToolbar);
        emptyRelativeLayout = (RelativeLayout) FragNote
                .findViewById(R.id.relativeEmpty);
        RelativeLayout today = (RelativeLayout) FragNote
                .findViewById(R.id.relativeToday);
        dayText = (TextView) FragNote.findViewById(R.id.tvDay);
        dateText = (TextView) FragNote.findViewById(R.id.tvDate);
        rootLayout = (RelativeLayout) FragNote.findViewById(R.id.root);
        selectedDayText = (TextView) FragNote
                .findViewById(R.id.tvSelectedDay);
        hostActivity = (ReminderActivity) c();
        reminderActivity = (ReminderActivity) c();
        emptyLayout = (LinearLayout) FragNote
                .findViewById(R.id.linearEmpty);
        backgroundView = FragNote.findViewById(R.id.vBgLike);
        RelativeLayout relativeLayout = (RelativeLayout) FragNote.findViewById(R.id.circleNumberOfItems);
        relativeLayout.getBackground().setColorFilter(AppSettings.getCircleColor(), PorterDuff.Mode.SRC_IN);
        dateText.setTypeface(FontUtils.getHeaderTypeface(c()));
        dayText.setTypeface(FontUtils.getHeaderTypeface((c())));
        prefs = PreferenceManager
                .getDefaultSharedPreferences(c());

        // Both branches give 190 dp.
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            sheetHeightPx = DimensionUtils.dpToPx(190);
        } else {
            sheetHeightPx = DimensionUtils.dpToPx(190);

        }
        plusButton = (AppCompatImageButton) FragNote
                .findViewById(R.id.iBtnPlus);
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu only acts on listed notes, so it is not offered while the date has
                // none.
                if (!noteDatabase.notes.isEmpty()) {
                    showPopupMenu(view);
                } else
                    Toast.makeText(c(), d().getString(R.string.you_must_creat_a_note_first), Toast.LENGTH_SHORT).show();
            }
        });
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
        calendarView.setSelectedDate(calendar.getTime());
        // Today's key uses the same "M.d.yyyy" form as getSelectedDateKey, so the first load
        // matches stored notes.
        todayDateKey = new SimpleDateFormat("M.d.yyyy", Locale.getDefault()).format(calendar.getTime());
        selectedDateKey = todayDateKey;
        com.prolificinteractive.materialcalendarview.p listener = new com.prolificinteractive.materialcalendarview.p() {
            @Override
            public void a(MaterialCalendarView widget, com.prolificinteractive.materialcalendarview.b date, boolean selected) {
                dateText.setText(getSelectedDateFormatted());
                selectedDay = date.d();
                dayText.setText(getSelectedDayName().toUpperCase());
                selectedDayText.setText(d().getString(R.string.no_notes_for) +
                        getSelectedDayName() + "!");
                selectedDateKey = getSelectedDateKey();
                if (noteDatabase.countNotesOnDate(selectedDateKey) == 0) {
                    emptyLayout.setVisibility(android.view.View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(android.view.View.GONE);
                }
                // The notes list is cleared and refilled, then NoteAdapter.notes is pointed at it,
                // so the adapter and the database share one list.
                noteDatabase.notes.clear();
                noteDatabase.loadNotes(getSelectedDateKey(), sortOrder);
                NoteAdapter.notes = noteDatabase.notes;
                noteCountText.setText(String.valueOf(noteDatabase.countNotesOnDate(getSelectedDateKey())));
                // After 150 ms, the panel expands and the adapter redraws with the new date's
                // notes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        expandPanel();
                        noteAdapter.refresh();
                    }
                }, 150);
            }
        };
        calendarView.setOnDateChangedListener(listener);
        // The Intent must carry a NoteDatabase under "baza". The date listener and a(View, Bundle)
        // both use this field and run only after it is set.
        noteDatabase = (NoteDatabase) c().getIntent().getSerializableExtra("baza");     /*OPEN DATABASE*/
        noteDatabase.loadNotes(getSelectedDateKey(), sortOrder);
        noteCountText.setText(String.valueOf(noteDatabase.countNotesOnDate(getSelectedDateKey())));
        calendarLayout.setTranslationY(getSheetOffset());
        today.setOnTouchListener(new View.OnTouchListener() {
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
                        // dy is measured from the previous event, not from touch-down, so the
                        // margins change step by step. Moving the finger up makes dy positive.
                        dy = y - (int) event.getRawY();
                        params.bottomMargin += dy;
                        params.topMargin -= dy;
                        // This keeps the drag from pushing the panel past its collapsed position.
                        // The margins snap to the same values collapsePanel animates to.
                        if (params.bottomMargin < -DimensionUtils.getScreenHeight(c()) + (DimensionUtils.dpToPx(190))) {
                            if (sdkVersion < Build.VERSION_CODES.LOLLIPOP) {
                                params.topMargin = DimensionUtils.getScreenHeight(c())
                                        - (int) (DimensionUtils.dpToPx(140));
                                params.bottomMargin = -(DimensionUtils.getScreenHeight(c()))
                                        + DimensionUtils.dpToPx(190);
                            } else {
                                params.topMargin = DimensionUtils.getScreenHeight(c())
                                        - (int) (DimensionUtils.dpToPx(134));
                                params.bottomMargin = -DimensionUtils.getScreenHeight(c())
                                        + (sheetHeightPx);
                            }
                        }
                        // The bottom margin is capped at 56 dp with the top margin at 0, the
                        // expanded position set by expandPanel.
                        if (params.bottomMargin > DimensionUtils.dpToPx(56)) {
                            params.bottomMargin = DimensionUtils.dpToPx(56);
                            params.topMargin = DimensionUtils.dpToPx(0);
                        }
                        calendarLayout.setLayoutParams(params);
                        y = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release, a downward drag of more than 46 dp from the touch-down point
                        // collapses the panel. Anything less expands it.
                        if (event.getRawY() > savedReadyRawY + (DimensionUtils.dpToPx(46)) && event.getRawY() > savedReadyRawY) {
                            collapsePanel();
                        } else {
                            expandPanel();
                        }
                        // This check runs after the one above and can override it, but only for
                        // upward drags. Releasing above the bottom 68 dp of the screen expands the
                        // panel. Releasing inside that strip collapses it.
                        if (event.getRawY() < DimensionUtils.getScreenHeight(c()) - (DimensionUtils.dpToPx(68)) && event.getRawY() < savedReadyRawY) {
                            expandPanel();
                        } else if (event.getRawY() > DimensionUtils.getScreenHeight(c()) - (DimensionUtils.dpToPx(68)) && event.getRawY() < savedReadyRawY) {
                            collapsePanel();
                        }
                        y = (int) event.getRawY();
                        break;
                }
                // Returning false lets the view's click listener also run, which toggles the
                // panel. While collapsed, touchConsumed is true, so taps go only to this listener.
                return touchConsumed;
            }
        });

        // The 400 ms delay runs the calendar decoration after the calendar view has been laid out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshDecorators(c());
                TodayDecorator todayDecorator = new TodayDecorator(c());
                calendarView.a(todayDecorator);
            }
        }, 400);
        intentFilter = new IntentFilter(customAction);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int size;
                // The background view is a square sized to the shorter screen side. -1 is
                // RelativeLayout.TRUE for the CENTER_IN_PARENT rule.
                if (DimensionUtils.getScreenHeight(c()) < DimensionUtils.getScreenWidth(c())) {
                    size = DimensionUtils.getScreenHeight(c());
                } else {
                    size = DimensionUtils.getScreenWidth(c());
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                backgroundView.setLayoutParams(params);
            }
        }, 100);
        return FragNote;
    }

    @Override
    public void startDrag(RecyclerView.w viewHolder) {
        itemTouchHelper.b(viewHolder);
    }

    public static class AlarmReceiver extends BroadcastReceiver {
        private void launchNotificationActivity() {
            Intent intent = new Intent(MyApplication.getAppContext(), NotificationNotesActivity.class);
            // notificationText is a static field set in onReceive just before this runs. It is the
            // text passed to the activity.
            intent.putExtra("extra", notificationText);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context, not from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getAppContext().startActivity(intent);
        }

        private void showNotification(Context context) {
            Log.i("notification", "visible");
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, AlarmReceiver.class), 0);
            af.d notificationBuilder;
            notificationBuilder = new af.d(context).a(
                    R.drawable.ic_notifications_active_white_24dp).a("It's time to:").b(notificationText);
            notificationBuilder.a(pendingIntent);
            notificationBuilder.b(Notification.PRIORITY_HIGH);
            notificationBuilder.a(true);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // The notification id is always 1, so a newer reminder replaces the one still showing.
            notificationManager.notify(1, notificationBuilder.a());
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            NoteDatabase noteDatabase = new NoteDatabase(context, context.getFilesDir().getAbsolutePath());
            try {
                noteDatabase.openDatabase();
            } catch (IOException ioe) {
                // A database that fails to open stops the receiver with an Error. No notification
                // is shown.
                throw new Error("Unable to create database");
            }
            long timeNow = System.currentTimeMillis();
            // The lookup is by time, not by the alarm's request code. Adding 2000 ms lets a note
            // whose time falls just after delivery still be found.
            notificationText = noteDatabase.getNoteTitleBefore(timeNow + 2000);
            // An empty title means no note was found, so no notification or activity is shown.
            if (!notificationText.equals("")) {
                AppSettings.setLastNoteId(noteDatabase.getNoteIdBefore(timeNow + 2000));
                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_notification", false)) {
                    showNotification(context);
                }
                launchNotificationActivity();
            }
        }
    }

    public NoteAdapter noteAdapter;

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        assert k() != null;
        RecyclerView rv = (RecyclerView) k().findViewById(R.id.cardList);
        rv.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(c());
        layoutManager.b(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(layoutManager);
        // The adapter takes noteDatabase.notes directly, so the view-creation code above must
        // already have assigned noteDatabase.
        noteAdapter = new NoteAdapter(b(), noteDatabase.notes, this, hostActivity, rv, noteDatabase);
        rv.setAdapter(noteAdapter);
        ItemTouchCallback callback = new ItemTouchCallback(noteAdapter, b());
        itemTouchHelper = new android.support.v7.widget.a.a(callback);
        itemTouchHelper.a(rv);
    }

    @Override
    public void a(com.wdullaer.materialdatetimepicker.date.b view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, like the Calendar.MONTH value the picker is opened with, so 1
        // is added. The result uses the same unpadded "M.d.yyyy" form as the stored keys.
        pickedDate = monthOfYear + 1 + "." + dayOfMonth + "." + year;
        if (!pickedDate.equals(getSelectedDateKey())) {
            // The UPDATE moves every unchecked note of the selected date to pickedDate. Picking
            // the date already selected changes nothing.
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
                // The loop walks backwards, so removing an entry does not shift the indexes still
                // to be visited.
                if (NoteAdapter.notes.get(i).getChecked() == 0) {
                    noteAdapter.removeItem(i);
                    NoteAdapter.notes.remove(i);                                                /*Remove from adapter list*/
                }
            }
        }
        if (noteDatabase.countNotesOnDate(getSelectedDateKey()) == 0) {
            noteAdapter.animateIn();
        }
        noteCountText.setText(String.valueOf(noteDatabase.countNotesOnDate(FragTask.getSelectedDateText())));
        refreshDecorators(c());
    }

    public aq.b menuListener = new aq.b() {
        @Override
        public boolean a(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete_all:
                    // Every listed note is deleted by id and current date key, walking backwards
                    // so removals keep the remaining indexes valid.
                    for (int i = NoteAdapter.notes.size() - 1; i >= 0; i--) {
                        String sql = "DELETE FROM note WHERE id = '" + NoteAdapter.notes.get(i).getId() + "' AND note_date = '"
                                + getSelectedDateKey() + "' ";
                        noteDatabase.runSql(sql);
                        noteAdapter.removeItem(i);
                        NoteAdapter.notes.remove(i);
                        if (noteDatabase.countNotesOnDate(getSelectedDateKey()) == 0)
                            noteAdapter.animateIn();
                    }
                    noteCountText.setText(String.valueOf(noteDatabase.countNotesOnDate(getSelectedDateKey())));
                    refreshDecorators(c());
                    return true;

                case R.id.action_delete_done:
                    // Only notes with checked == 1 are deleted. The empty-state animation runs as
                    // soon as the date has no notes left.
                    for (int i = NoteAdapter.notes.size() - 1; i >= 0; i--) {
                        if (NoteAdapter.notes.get(i).getChecked() == 1) {
                            String sql = "DELETE FROM note WHERE id = '" + NoteAdapter.notes.get(i).getId() + "' AND note_date = '"
                                    + getSelectedDateKey() + "' ";
                            noteDatabase.runSql(sql);
                            noteAdapter.removeItem(i);
                            NoteAdapter.notes.remove(i);
                        }
                        if (noteDatabase.countNotesOnDate(getSelectedDateKey()) == 0)
                            noteAdapter.animateIn();
                    }
                    noteCountText.setText(String.valueOf(noteDatabase.countNotesOnDate(getSelectedDateKey())));
                    refreshDecorators(c());

                    return true;

                case R.id.action_sort_by_time:
                    // Each press flips the stored direction and rebuilds sortOrder, which is then
                    // used when reloading notes for the date.
                    if (!AppSettings.isSortAscending()) {
                        AppSettings.setSortAscending(true);
                        sortOrder = "ORDER BY date ASC";
                    } else {
                        AppSettings.setSortAscending(false);
                        sortOrder = "ORDER BY date DESC";
                    }
                    noteDatabase.loadNotes(getSelectedDateKey(), sortOrder);
                    noteAdapter.refresh();

                    return true;
                case R.id.action_move_unfinished:
                    noteDatabase.loadUnfinishedNotes(getSelectedDateKey(), sortOrder);
                    Calendar calendar = Calendar.getInstance();
                    com.wdullaer.materialdatetimepicker.date.b datePickerDialog = com.wdullaer.materialdatetimepicker.date.b.a(FragNote.this,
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
    public void a(com.wdullaer.materialdatetimepicker.time.f view, int hourOfDay, int minute, int second) {
        // reminderTime is always 24-hour "HH:mm", because the save path parses it with "M.d.yyyy
        // HH:mm". Only reminderTimeDisplay follows the 12-hour setting.
        pickedTime = hourOfDay + ":" + minute;
        Time time = new Time(hourOfDay, minute, 0);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        reminderTime = format.format(time);
        if (AppSettings.isTwelveHourMode()) {
            format = new SimpleDateFormat("h:mm a", Locale.getDefault());
            reminderTimeDisplay = format.format(time);
        } else {
            format = new SimpleDateFormat("HH:mm", Locale.getDefault());
            reminderTimeDisplay = format.format(time);
        }
        titleText = titleEdit.getText().toString();
        // A title is required. With one, the note is saved through the done button. Without one,
        // the dialog stays open with the picked time kept.
        if (!titleText.matches("")) {
            doneButton.performClick();
            noteDialog.cancel();
        } else {
            Toast.makeText(MyApplication.getAppContext(), d().getString(R.string.note_must_have_a_tittle), Toast.LENGTH_LONG).show();
        }
    }

    public void collapsePanel() {
        plusButton.animate().scaleX(0f).scaleY(0f).setDuration(300).setInterpolator(new OvershootInterpolator(1.8f)).start();
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) calendarLayout.getLayoutParams();
        int topMarginTarget;
        int bottomMarginTarget;
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            topMarginTarget = DimensionUtils.getScreenHeight(c()) - (DimensionUtils.dpToPx(134));
            bottomMarginTarget = -DimensionUtils.getScreenHeight(MyApplication.getAppContext()) + (DimensionUtils.dpToPx(190));
        } else {
            topMarginTarget = DimensionUtils.getScreenHeight(c()) - (DimensionUtils.dpToPx(140));
            bottomMarginTarget = -DimensionUtils.getScreenHeight(MyApplication.getAppContext()) + (DimensionUtils.dpToPx(190));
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
        // Set as the animation starts, not when it ends. A tap during the 240 ms already sees the
        // panel as collapsed.
        touchConsumed = true;
        panelCollapsed = true;
    }

    public void showPopupMenu(View v) {
        aq popup = new aq(c(), v);
        popup.a(menuListener);
        MenuInflater inflater = popup.b();
        // task_menu is shown while sorting is descending, and task_menu_desc while it is
        // ascending.
        if (!AppSettings.isSortAscending())
            inflater.inflate(R.menu.task_menu, popup.a());
        else
            inflater.inflate(R.menu.task_menu_desc, popup.a());
        popup.c();
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
    }

    @Override
    public void d(boolean menuVisible) {
        super.d(menuVisible);
        if (menuVisible) {
            // When the menu becomes visible and h() is true, the whole setup in m() runs again.
            if (h()) {
                m();
            }
        }
    }

    @Override
    public void l() {
        super.l();
    }

    @Override
    public void m() {
        super.m();
        selectedDayText.setText(d().getString(R.string.no_notes_for) +
                getSelectedDayName() + "!");
        AppSettings.setTimeFormat(prefs.getBoolean("time_format", true));
        // AmPm format is set to false in 12-hour mode and to true otherwise.
        if (AppSettings.isTwelveHourMode())
            AppSettings.setAmPmFormat(false);
        else {
            AppSettings.setAmPmFormat(true);
        }
        if (prefs.getBoolean("pref_date_format", true)) {
            dateFormat = new SimpleDateFormat("dd.MM.yyyy",
                    Locale.getDefault());
        } else {
            dateFormat = new SimpleDateFormat("M.dd.yyyy",
                    Locale.getDefault());
        }
        Calendar calendar = Calendar.getInstance();
        // The header shows today's date and day name, not the selected date.
        dateString = dateFormat.format(calendar.getTime());
        dateText.setText(dateString);
        dayText.setText(getTodayName().toUpperCase());
        selectedDayText.setText(d().getString(R.string.no_notes_for) +
                getSelectedDayName() + "!");
        noteDatabase.loadNotes(getSelectedDateKey(), sortOrder);
        NoteAdapter.notes = noteDatabase.notes;
        noteAdapter.refresh();
        if (j()) {
            if (noteDatabase.notes != null) {
                if (noteDatabase.notes.isEmpty()) {
                    emptyLayout.setVisibility(android.view.View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(android.view.View.GONE);
                }
            }
            hostActivity.fab.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    if (panelCollapsed)
                        expandPanel();

                    android.support.v7.app.b.a dialogBuilder = new android.support.v7.app.b.a(c(),R.style.MyAlertDialogStyle);
                    LayoutInflater inflater = (LayoutInflater) c().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View newNote = inflater.inflate(R.layout.layout_add_note, new LinearLayout(c()));
                    noteDialog = dialogBuilder.b();
                    noteDialog.getWindow().setBackgroundDrawable(android.support.v4.c.a.a(c(), R.drawable.roundedrect));
                    noteDialog.getWindow().setDimAmount(0.5f);
                    noteDialog.a(newNote, DimensionUtils.dpToPx(0), DimensionUtils.dpToPx(0), DimensionUtils.dpToPx(0), 0);
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(noteDialog.getWindow().getAttributes());
                    lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    lp.y = DimensionUtils.dpToPx(7);
                    // The dialog is the screen width minus 14 dp, giving 7 dp on each side to
                    // match its 7 dp top offset.
                    lp.width = DimensionUtils.getScreenWidth(c()) - (DimensionUtils.dpToPx(14));
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    noteDialog.getWindow().setAttributes(lp);
                    noteDialog.show();
                    WindowManager.LayoutParams lp1 = new WindowManager.LayoutParams();
                    lp1.copyFrom(noteDialog.getWindow().getAttributes());
                    lp1.width = DimensionUtils.getScreenWidth(c()) - (DimensionUtils.dpToPx(14));
                    noteDialog.getWindow().setAttributes(lp1);
                    noteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        }
                    });
                    titleEdit = (ExtendedEditText) newNote.findViewById(R.id.editTextNoteTittle);
                    insideEdit = (ExtendedEditText) newNote.findViewById(R.id.editTextNoteInside);
                    doneButton = (AppCompatButton) newNote.findViewById(R.id.btnDone);
                    doneButton.setTypeface(FontUtils.getButtonTypeface((c())));
                    ImageView iBtnBack = (ImageView) newNote.findViewById(R.id.iBtnBack);
                    iBtnBack.setColorFilter(android.support.v4.c.a.c(c(), R.color.textlight70), PorterDuff.Mode.SRC_IN);
                    InputMethodManager lManager = (InputMethodManager) c().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (lManager != null) {
                        lManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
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
                            // The literal "Timer is not set" marks a note without a reminder. It
                            // must stay identical to the static initial values and to the reset
                            // below.
                            if (reminderTimeDisplay.matches("Timer is not set") || reminderTime.matches("Timer is not set"))
                                alarmTime = 0;
                            Note note = new Note();
                            note.setTitle(titleEdit.getText().toString());
                            note.setInside(insideEdit.getText().toString());
                            note.setReminderText(reminderTimeDisplay);
                            if (note.getReminderText().equals("Timer is not set")) {
                                note.setReminderText(d().getString(R.string.reminder_is_not_set));
                            }
                            note.setStartTime(reminderTime);
                            note.setNoteDate(selectedDateKey);
                            note.setId(noteDatabase.getNoteSequence() + 1);
                            note.setDate(alarmTime);
                            note.setChecked(0);
                            InputMethodManager lManager = (InputMethodManager) c().getSystemService(Context.INPUT_METHOD_SERVICE);
                            lManager.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
                            titleText = titleEdit.getText().toString();
                            if (!titleText.matches("")) {
                                // The pattern must match selectedDateKey plus the 24-hour
                                // reminderTime, for example "3.14.2016 09:05".
                                SimpleDateFormat dateFormat = new SimpleDateFormat("M.d.yyyy HH:mm", Locale.getDefault());
                                String alarmDate = selectedDateKey + " " + reminderTime;
                                try {
                                    // With no timer, the text is "3.14.2016 Timer is not set". It
                                    // fails to parse, the empty catch leaves alarmTime at the 0
                                    // set above, and scheduleAlarm then does nothing.
                                    Date date = dateFormat.parse(alarmDate);
                                    alarmTime = date.getTime();
                                } catch (Exception e) {
                                }
                                layoutManager.b(0, DimensionUtils.dpToPx(56));
                                noteAdapter.insertNote(0, note);
                                // Each new note gets nu one above the current maximum. When
                                // getMaxNoteNu() is 0 or less, the first note gets 1.
                                if (noteDatabase.getMaxNoteNu() > 0) {
                                    noteNumber = noteDatabase.getMaxNoteNu() + 1;
                                } else {
                                    noteNumber = 1;
                                }
                                // Title and body go through SqlUtils.escape. Time, date key, alarm
                                // time and nu are written as quoted literals.
                                String sql = "INSERT INTO note (note_tittle,note_inside,start_time,note_date,date,nu) VALUES ('" + SqlUtils.escape(titleEdit.getText().toString()) + "','"
                                        + SqlUtils.escape(insideEdit.getText().toString()) + "','"
                                        + reminderTime + "','" + selectedDateKey + "','" + alarmTime + "','" + noteNumber + "')";
                                noteDatabase.database.execSQL(sql);
                                titleEdit.setText("");
                                insideEdit.setText("");
                                noteDialog.cancel();
                                refreshDecorators(c());
                                AppSettings.setLastNoteId(noteDatabase.getNoteSequence());
                                // The request code is the note sequence read after the insert.
                                // Cancelling this alarm later needs that same value.
                                scheduleAlarm(alarmTime, noteDatabase.getNoteSequence());
                                if (k() != null) {
                                    Snackbar snackbar = Snackbar.a(k(), d().getString(R.string.note_created).toUpperCase(), Snackbar.LENGTH_SHORT);
                                    snackbar.e(Color.RED);
                                    View snackbarView = snackbar.a();
                                    snackbarView.setBackgroundColor(AppSettings.getThemeColor());
                                    TextView tv = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                                    tv.setTextColor(Color.WHITE);
                                    tv.setTypeface(FontUtils.getButtonTypeface(c()));
                                    snackbar.b();
                                }
                            } else {
                                Toast.makeText(MyApplication.getAppContext(), d().getString(R.string.note_must_have_a_tittle), Toast.LENGTH_LONG).show();
                            }
                            // The 450 ms delay resets both time strings, so the next dialog starts
                            // with no timer. This happens whether or not the note was saved.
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
                        relativeDate.setBackground(android.support.v4.c.a.a(
                                b(), R.drawable.ripple21rect2));
                    else
                        relativeDate.setBackground(android.support.v4.c.a.a(
                                b(), R.drawable.selector));
                    relativeDate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            InputMethodManager lManager = (InputMethodManager)
                                    c().getSystemService(Context.INPUT_METHOD_SERVICE);
                            lManager.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
                            Calendar calendar2 = Calendar.getInstance();
                            com.wdullaer.materialdatetimepicker.time.f timePickerDialog = com.wdullaer.materialdatetimepicker.time.f.a(FragNote.this,
                                    calendar2.get(Calendar.HOUR_OF_DAY), calendar2.get(Calendar.MINUTE), AppSettings.getTimePickerMode());
                            timePickerDialog.show(c().getFragmentManager(), "Timepickerdialog");
                            timePickerDialog.a(com.wdullaer.materialdatetimepicker.time.f.d.VERSION_2);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void n() {
        super.n();
    }

    @Override
    public void o() {
        super.o();
        // This sets sortOrder to nu descending, replacing any order picked from the menu.
        sortOrder = "ORDER BY nu DESC";
        noteAdapter.refresh();
        noteDatabase.loadNotes(getSelectedDateKey(), sortOrder);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape uses 30 dp tiles and a 158 dp toolbar. Portrait uses 36 dp tiles and a 250
            // dp toolbar.
            calendarView.setTileSizeDp(30);
            emptyRelativeLayout.setTranslationY(DimensionUtils.dpToPx(46));
            AppSettings.setPortrait(false);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    DimensionUtils.dpToPx(158));
            toolbarLayout.setLayoutParams(params);
            // The screen height changes on rotation, so a collapsed panel's margins are recomputed
            // from the new height before collapsing again.
            if (panelCollapsed) {
                if (sdkVersion < Build.VERSION_CODES.LOLLIPOP)
                    calendarLayout.setTranslationY(-DimensionUtils.getScreenHeight(MyApplication.getAppContext()) + (DimensionUtils.dpToPx(194)));
                else
                    calendarLayout.setTranslationY(-DimensionUtils.getScreenHeight(MyApplication.getAppContext()) + (DimensionUtils.dpToPx(190)));
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) calendarLayout.getLayoutParams();
                if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    layoutParams.bottomMargin = -DimensionUtils.getScreenHeight(MyApplication.getAppContext()) + (DimensionUtils.dpToPx(190));
                } else {
                    layoutParams.bottomMargin = -DimensionUtils.getScreenHeight(MyApplication.getAppContext()) + (DimensionUtils.dpToPx(194));
                }
                calendarLayout.setLayoutParams(layoutParams);
                collapsePanel();
            }
            if (!panelCollapsed) {
                if (sdkVersion < Build.VERSION_CODES.LOLLIPOP)
                    calendarLayout.setTranslationY(-DimensionUtils.getScreenHeight(MyApplication.getAppContext()) + (DimensionUtils.dpToPx(194)));
                else
                    calendarLayout.setTranslationY(-DimensionUtils.getScreenHeight(MyApplication.getAppContext()) + (DimensionUtils.dpToPx(190)));
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            emptyRelativeLayout.setTranslationY(DimensionUtils.dpToPx(0));
            AppSettings.setPortrait(true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    DimensionUtils.dpToPx(250));
            toolbarLayout.setLayoutParams(params);
            calendarView.setTileSizeDp(36);
            if (panelCollapsed) {
                if (sdkVersion < Build.VERSION_CODES.LOLLIPOP)
                    calendarLayout.setTranslationY(-DimensionUtils.getScreenHeight(MyApplication.getAppContext()) + (DimensionUtils.dpToPx(194)));
                else {
                    calendarLayout.setTranslationY(-DimensionUtils.getScreenHeight(MyApplication.getAppContext()) + (DimensionUtils.dpToPx(190)));
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) calendarLayout.getLayoutParams();
                if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    layoutParams.bottomMargin = -DimensionUtils.getScreenHeight(MyApplication.getAppContext()) + (DimensionUtils.dpToPx(190));
                } else {
                    layoutParams.bottomMargin = -DimensionUtils.getScreenHeight(MyApplication.getAppContext()) + (DimensionUtils.dpToPx(194));
                }
                calendarLayout.setLayoutParams(layoutParams);
                collapsePanel();
            }
            if (!panelCollapsed) {
                if (sdkVersion < Build.VERSION_CODES.LOLLIPOP)
                    calendarLayout.setTranslationY(-DimensionUtils.getScreenHeight(MyApplication.getAppContext()) + (DimensionUtils.dpToPx(194)));
                else
                    calendarLayout.setTranslationY(-DimensionUtils.getScreenHeight(MyApplication.getAppContext()) + (DimensionUtils.dpToPx(190)));
            }
        }
    }

    @Override
    public void q() {
        super.q();
    }
}
