/*
 * Shows the day's tasks in a RecyclerView and writes each change a row makes back to the task
 * table through DatabaseHelper. Binding a row sets its name, time, strike-through and checkbox
 * from the Task, and also writes that checked flag to the table again; checkbox clicks update the
 * Task, the list entry and the table. A long press opens an edit dialog whose date row leads from
 * a date picker into a time picker; onTimeSet stores the new time and then clicks the dialog's
 * done button, which saves the name and schedules the alarm. Dragging reorders the static list in
 * onItemMove, and onItemClear writes the new order. A swipe removes the row at once and deletes it
 * from the table 2500 ms later unless its undo is pressed first, while several steps also drive
 * FragTask's static views: the task count and the empty-state animations.
 */
package com.ralrarel.doit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrarel.doit.helper.ItemTouchHelperAdapter;
import com.ralrarel.doit.helper.ItemTouchViewHolder;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * TargetApi only quiets lint for the Lollipop-only calls. At run time each of those calls sits
 * behind an sdkVersion check that picks between the framework CheckBox and the AppCompatCheckBox.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TaskAdapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter {

    /**
     * Static, so every adapter instance and any other class that reads TaskAdapter.tasks share one
     * list. The constructor stores the caller's list reference itself, so building a new adapter
     * swaps the list for all of them.
     */
    public static List<Task> tasks;

    private final Context context;
    /**
     * Told of each ACTION_DOWN on a row's reorder handle, with that row's holder.
     */
    private final ItemTouchDownListener listener;
    /**
     * Used as the dialog's context, as the source of the fragment manager for the pickers, and for
     * its window's soft-input mode.
     */
    private ReminderActivity activity;

    /**
     * The long-press runnable opens the edit dialog only while this is false.
     */
    boolean editing = false;

    private DatabaseHelper database;
    /**
     * Only one of a holder's two checkbox fields is filled, chosen by this value, so every access
     * must test it the same way to avoid using the null one.
     */
    private final int sdkVersion = android.os.Build.VERSION.SDK_INT;

    /**
     * Set by onDateSet as "M.d.yyyy" with a one-based month and read by onTimeSet. It lives on the
     * adapter, so it carries the date from the picker to whichever holder's onTimeSet runs next.
     */
    private String selectedDate;
    /**
     * Written by onTimeSet: startTimeText is zero-padded "HH:mm", displayTime is "h:mm a" or
     * "HH:mm" by the 12-hour setting, and taskTime is unpadded, so 9 and 5 give "9:5".
     */
    String startTimeText, displayTime, taskTime;
    /**
     * Epoch milliseconds for the picked date and time, handed to the done button's scheduleAlarm
     * call and then set back to 0.
     */
    long dateMillis;

    /**
     * These three belong to the adapter, not to a holder, so they always point at the dialog
     * opened by the most recent long press; onTimeSet clicks and cancels that dialog.
     */
    AppCompatButton doneButton;
    TextView dateLabel;
    AlertDialog dialog;

    /**
     * onItemSelected removes pendingRunnable from handler when handler is set. undoRunnable and
     * undoHandler are rebuilt on each swipe by onItemDismiss.
     */
    Runnable pendingRunnable, undoRunnable;
    Handler handler, undoHandler;

    RecyclerView recyclerView;

    int selectedPosition = 0;

    /**
     * The undo action sets this to false and the delayed delete runnable sets it to true.
     */
    private boolean undoPending = true;
    /**
     * Ids of swiped rows whose database rows are still present. An id is added only once, even if
     * the same task is swiped again.
     */
    ArrayList<Integer> deletedIds = new ArrayList<>();

    /**
     * The caller keeps ownership of the list, context and database helper. Nothing is loaded here,
     * so the list must already hold the rows to show.
     */
    public TaskAdapter(
            Context context, List<Task> tasks, ItemTouchDownListener listener, ReminderActivity activity, RecyclerView recyclerView, DatabaseHelper databaseHelper) {
        this.context = context;
        TaskAdapter.tasks = tasks;
        this.listener = listener;
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.database = databaseHelper;
    }

    @Override
    public int getItemCount() {
        // Reads the static list, so the count changes whenever any holder or the undo action edits
        // it.
        return tasks.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is one row layout; viewType is passed on but not used to choose it.
        return inflateViewHolder(parent, viewType);
    }

    /**
     * The shown count is the database count for the selected date plus one: with 3 stored rows it
     * shows 4. At 250 ms the empty-state view is hidden if that date has any stored task. At 400
     * ms a full rebind refreshes every row's bound position.
     */
    public void insertTask(int order, Task task) {
        notifyItemInserted(order);
        tasks.add(order, task);
        int count = database.countTasksOnDate(FragTask.getSelectedDateText()) + 1;
        FragTask.taskCountView.setText(String.valueOf(count));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        }, 400);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (database.countTasksOnDate(FragTask.getSelectedDateText()) != 0) playHideAnimation();
            }
        }, 250);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Every holder comes from inflateViewHolder, so each one is a TaskViewHolder.
        TaskViewHolder holder = (TaskViewHolder) viewHolder;

        bindTask(holder, position);

    }

    /**
     * The listeners are attached again on each bind and keep only the holder. At click time they
     * use getAdapterPosition, not the position bound here, so a row moved by a drag still writes
     * to the right list entry.
     */
    public void bindTask(final TaskViewHolder holder, final int position) {
        Task task = tasks.get(position);

        holder.taskText.setText(task.getName());

        // Only 1 counts as checked. Any other value takes the else branch, which writes '0' to the
        // table, so a stored 2 would become 0 on the next bind.
        if (tasks.get(position).getChecked() == 1) {
            if (sdkVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                holder.checkBox.setChecked(true);
            } else holder.compatCheckBox.setChecked(true);

            String sqlStr = "UPDATE task SET checked='1' WHERE id='" + tasks.get(position).getId() + "'";
            database.runUpdate(sqlStr);
            // OR adds the strike-through flag while keeping the view's other paint flags. The else
            // branch clears it with AND NOT, which is needed because a recycled view still carries
            // the last row's flags.
            holder.taskText.setPaintFlags(holder.taskText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            if (sdkVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                holder.checkBox.setButtonTintList(ColorStateList.valueOf(AppSettings.getAccentColor()));
            } else
                holder.compatCheckBox.setSupportButtonTintList(ColorStateList.valueOf(AppSettings.getAccentColor()));

        } else {
            if (sdkVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                holder.checkBox.setChecked(false);

            } else {
                holder.compatCheckBox.setChecked(false);
            }

            String sqlStr = "UPDATE task SET checked='0' WHERE id='" + tasks.get(position).getId() + "'";
            database.runUpdate(sqlStr);
            holder.taskText.setPaintFlags(holder.taskText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

            if (sdkVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                holder.checkBox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textlight)));
            } else
                holder.compatCheckBox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textlight)));
        }

        if (sdkVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // The tag holds the Task object. The click handler updates both it and the list entry
            // at the holder's current position, which a drag can change without a new bind.
            holder.checkBox.setTag(tasks.get(position));
        } else holder.compatCheckBox.setTag(tasks.get(position));

        // Chooses between the Task's two stored time strings rather than formatting one here.
        if (AppSettings.isTwelveHourFormat()) {
            holder.startTime.setText(tasks.get(position).getDisplayTime());
        } else holder.startTime.setText(tasks.get(position).getStartTime());

        // The handle and bell are set back to their resting tints on every bind, the same tints
        // onItemClear and the dialog's cancel listener restore after a highlight.
        holder.reorderIcon.setColorFilter(ContextCompat.getColor(context, R.color.textlight), PorterDuff.Mode.SRC_IN);
        holder.notificationIcon.setColorFilter(ContextCompat.getColor(context, R.color.textlight70), PorterDuff.Mode.SRC_IN);

        // Only the down event reaches the listener; moves and ups are ignored here.
        holder.reorderLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Returning false leaves the touch unconsumed.
                if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN) listener.onItemTouchDown(holder);
                return false;
            }
        });

        // On Lollipop and later the listener goes on checkBox, and on older versions the same
        // logic goes on compatCheckBox with the support tint call.
        if (sdkVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AppCompatCheckBox checkBox = (AppCompatCheckBox) v;
                        Task checkedTask = (Task) checkBox.getTag();

                        // CompoundButton toggles its state before calling the click listener, so
                        // isChecked() already gives the new state the user chose.
                        if (checkBox.isChecked()) {
                            checkedTask.setChecked(1);
                            tasks.get(holder.getAdapterPosition()).setChecked(1);
                            holder.taskText.setPaintFlags(holder.taskText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                            // The id comes from the list entry at the holder's current position,
                            // the same entry whose flag was just set.
                            String sqlStr = "UPDATE task SET checked='1' WHERE id='" + tasks.get(holder.getAdapterPosition()).getId() + "'";
                            database.runUpdate(sqlStr);

                            holder.checkBox.setButtonTintList(ColorStateList.valueOf(AppSettings.getAccentColor()));

                        } else {
                            checkedTask.setChecked(0);
                            tasks.get(holder.getAdapterPosition()).setChecked(0);
                            String sqlStr = "UPDATE task SET checked='0' WHERE id='" + tasks.get(holder.getAdapterPosition()).getId() + "'";
                            database.runUpdate(sqlStr);
                            holder.taskText.setPaintFlags(holder.taskText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

                            holder.checkBox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textlight)));

                        }
                    } catch (IndexOutOfBoundsException e) {
                        // After a row is removed, getAdapterPosition returns
                        // RecyclerView.NO_POSITION, -1, and tasks.get(-1) throws; that exception
                        // is turned into an unchecked RuntimeException here.
                        throw new RuntimeException("OUT OF BOUND!!!!!");
                    }
                }
            });
        } else {
            try {
                holder.compatCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppCompatCheckBox checkBox = (AppCompatCheckBox) v;
                        Task checkedTask = (Task) checkBox.getTag();

                        // Same steps as the Lollipop listener: Task tag, list entry, table, then
                        // strike-through and support tint.
                        if (checkBox.isChecked()) {
                            checkedTask.setChecked(1);
                            tasks.get(holder.getAdapterPosition()).setChecked(1);
                            holder.taskText.setPaintFlags(holder.taskText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                            String sqlStr = "UPDATE task SET checked='1' WHERE id='" + tasks.get(holder.getAdapterPosition()).getId() + "'";
                            database.runUpdate(sqlStr);

                            holder.compatCheckBox.setSupportButtonTintList(ColorStateList.valueOf(AppSettings.getAccentColor()));

                        } else {
                            checkedTask.setChecked(0);
                            tasks.get(holder.getAdapterPosition()).setChecked(0);
                            String sqlStr = "UPDATE task SET checked='0' WHERE id='" + tasks.get(holder.getAdapterPosition()).getId() + "'";
                            database.runUpdate(sqlStr);
                            holder.taskText.setPaintFlags(holder.taskText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

                            holder.compatCheckBox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textlight)));

                        }
                    }
                });
            } catch (IndexOutOfBoundsException e) {
            }
        }
    }

    /**
     * attachToRoot is false because RecyclerView adds the row view to the parent itself; the
     * parent is given only so the layout params are resolved.
     */
    public TaskViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.task_adapter, parent, false);
        return new TaskViewHolder(view);
    }

    /**
     * One row: it builds the long-press edit dialog, receives the date and time picker results for
     * that row, and changes its colours when a drag starts and ends.
     */
    public class TaskViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder, View.OnClickListener,
            DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

        protected boolean hidden = false;
        protected boolean selected = false;
        /**
         * True from the long press until the edit dialog is cancelled; the done button cancels the
         * dialog only while this is true.
         */
        protected boolean inEditMode = false;

        protected RelativeLayout container;
        protected TextView taskText;
        protected TextView startTime;
        protected ImageView reorderIcon;
        protected RelativeLayout reorderLayout;
        protected ImageView notificationIcon;

        /**
         * Only the field matching sdkVersion is assigned; the other stays null.
         */
        public CheckBox checkBox;
        public AppCompatCheckBox compatCheckBox;

        public TaskViewHolder(View view) {
            super(view);
            container = (RelativeLayout) view.findViewById(R.id.container);
            startTime = (TextView) view.findViewById(R.id.tvStartTime);

            if (sdkVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            } else
                compatCheckBox = (AppCompatCheckBox) view.findViewById(R.id.checkBox);
            taskText = (TextView) view.findViewById(R.id.tvTaskText);
            reorderIcon = (ImageView) view.findViewById(R.id.ivReorder);
            reorderLayout = (RelativeLayout) view.findViewById(R.id.relativeReorder);
            notificationIcon = (ImageView) view.findViewById(R.id.ivNotificationSmall);

            // Taps on the task text go to onClick below.
            taskText.setOnClickListener(this);

            // This handler belongs to the holder. The dialog's cancel listener refers to this
            // local variable, not to the adapter's handler field, and clears whatever it still has
            // queued.
            final Handler handler = new Handler();
            // Highlights the row in the accent colour, vibrates for 25 ms and opens the edit
            // dialog filled with the row's current name. Nothing happens while the adapter's
            // editing flag is true.
            final Runnable longPressRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!editing) {
                        container.setBackgroundColor(AppSettings.getAccentColor());
                        taskText.setTextColor(ContextCompat.getColor(context, R.color.white));
                        startTime.setTextColor(ContextCompat.getColor(context, R.color.white));
                        reorderIcon.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
                        notificationIcon.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);

                        if (sdkVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            checkBox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white)));
                        } else
                            compatCheckBox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white)));

                        inEditMode = true;
                        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(25);

                        // The builder uses the activity because a dialog needs an activity context
                        // and the theme comes from MyAlertDialogStyle.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
                        LayoutInflater layoutInflaterAndroid = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        // inflate with a non-null root attaches the layout to it and returns that
                        // root, so dialogView is the new LinearLayout; findViewById still reaches
                        // the inflated children.
                        final View dialogView = layoutInflaterAndroid.inflate(R.layout.layout_add_task, new LinearLayout(context));
                        dialog = builder.create();

                        Drawable background = ContextCompat.getDrawable(context, R.drawable.roundedrect);
                        dialog.getWindow().setBackgroundDrawable(background);

                        dialog.getWindow().setDimAmount(0.5f);
                        dialog.setView(dialogView, DimenUtils.dpToPx(0), DimenUtils.dpToPx(0), DimenUtils.dpToPx(0), 0);
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(dialog.getWindow().getAttributes());
                        // The dialog sits at the top, 7 dp down, and its width is the screen width
                        // less 14 dp, which leaves 7 dp on each side when centred.
                        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        lp.y = DimenUtils.dpToPx(7);
                        lp.width = DimenUtils.getScreenWidth(context) - DimenUtils.dpToPx(14);
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        dialog.getWindow().setAttributes(lp);
                        dialog.show();

                        // After show(), the shown window's attributes are copied again and only
                        // the width is set, so the gravity and offset applied before show() are
                        // kept.
                        WindowManager.LayoutParams lp2 = new WindowManager.LayoutParams();
                        lp2.copyFrom(dialog.getWindow().getAttributes());
                        lp2.width = DimenUtils.getScreenWidth(context) - DimenUtils.dpToPx(14);
                        dialog.getWindow().setAttributes(lp2);

                        // Cancelling, whether by the user or from the done button or onTimeSet,
                        // returns the row to its resting colours and clears inEditMode. The
                        // checkbox tint follows the box's state, with the accent colour when
                        // checked and textlight otherwise.
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (handler != null) {
                                    handler.removeCallbacksAndMessages(null);
                                }

                                // Keeps the keyboard from opening again on the activity window
                                // once the dialog is gone.
                                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                container.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                                startTime.setTextColor(ContextCompat.getColor(context, R.color.textlight));
                                taskText.setTextColor(ContextCompat.getColor(context, R.color.textlight));
                                reorderIcon.setColorFilter(ContextCompat.getColor(context, R.color.textlight), PorterDuff.Mode.SRC_IN);
                                notificationIcon.setColorFilter(ContextCompat.getColor(context, R.color.textlight70), PorterDuff.Mode.SRC_IN);


                                if (sdkVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                    if (checkBox.isChecked()) {
                                        checkBox.setButtonTintList(ColorStateList.valueOf(AppSettings.getAccentColor()));
                                    } else
                                        checkBox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textlight)));
                                } else {
                                    if (compatCheckBox.isChecked()) {
                                        compatCheckBox.setSupportButtonTintList(ColorStateList.valueOf(AppSettings.getAccentColor()));
                                    } else
                                        compatCheckBox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textlight)));
                                }
                                inEditMode = false;
                            }
                        });

                        RelativeLayout relativeDate = (RelativeLayout) dialogView.findViewById(R.id.relativeDate);
                        if (sdkVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            relativeDate.setBackground(ContextCompat.getDrawable(context, R.drawable.ripple21rect2));
                        } else
                            relativeDate.setBackground(ContextCompat.getDrawable(context, R.drawable.selector));

                        // Tapping the date row starts the chain: date picker, then onDateSet opens
                        // the time picker, then onTimeSet saves.
                        relativeDate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ExtendedEditText editText = (ExtendedEditText) dialogView.findViewById(R.id.editText);
                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                // The keyboard is hidden first so it does not sit over the picker.
                                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                                Calendar now = Calendar.getInstance();
                                // The picker opens on today's date and reports back to this
                                // holder's onDateSet.
                                DatePickerDialog dpd = DatePickerDialog.newInstance(TaskViewHolder.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                                dpd.show(activity.getFragmentManager(), "Datepickerdialog");
                            }
                        });

                        final ExtendedEditText text = (ExtendedEditText) dialogView.findViewById(R.id.editText);
                        text.setText(taskText.getText());
                        // Puts the cursor after the last character of the prefilled name.
                        text.setSelection(text.getText().length());

                        InputMethodManager imgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // SHOW_FORCED opens the keyboard without waiting for a tap on the field.
                        if (imgr != null)
                            imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        // Stored in the adapter fields so onTimeSet can click the button after the
                        // pickers close.
                        doneButton = (AppCompatButton) dialogView.findViewById(R.id.btnDone);
                        dateLabel = (TextView) dialogView.findViewById(R.id.dialogTvDate);

                        Typeface typeface = FontUtils.getTypeface(context);
                        doneButton.setTypeface(typeface);

                        // inEditMode was set to true a few steps above, so the button reads EDIT
                        // and the label adds the row's current time.
                        if (inEditMode) {
                            doneButton.setText("EDIT");

                            if (AppSettings.isTwelveHourFormat()) {
                                // The time is lowercased after the resource string and " ,": a
                                // display time of 9:05 PM shows as 9:05 pm.
                                dateLabel.setText(context.getResources().getString(R.string.remind_me) + " ," + tasks.get(getAdapterPosition()).getDisplayTime().toLowerCase());
                            } else
                                dateLabel.setText(context.getResources().getString(R.string.remind_me) + " ," + String.valueOf(tasks.get(getAdapterPosition()).getStartTime()).toLowerCase());


                        } else {
                            doneButton.setText("ADD");
                            dateLabel.setText(context.getResources().getString(R.string.remind_me));
                        }

                        ImageView iBtnBack = (ImageView) dialogView.findViewById(R.id.iBtnBack);
                        iBtnBack.setColorFilter(ContextCompat.getColor(context, R.color.textlight70), PorterDuff.Mode.SRC_IN);

                        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                // The keyboard's done key runs the same save as the button.
                                // Returning false leaves the key to the editor's default handling
                                // as well.
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    doneButton.performClick();
                                }
                                return false;
                            }
                        });

                        doneButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The name goes through SqlUtils.escape because it sits inside a
                                // quoted SQL literal; the list entry and the row text get the raw
                                // text.
                                String sqlStr = "UPDATE task SET task_name='" + SqlUtils.escape(text.getText().toString()) + "' WHERE id='" + tasks.get(getAdapterPosition()).getId() + "'";
                                database.runUpdate(sqlStr);
                                tasks.get(getAdapterPosition()).setName(text.getText().toString());
                                // dateMillis holds the value from the onTimeSet that clicked
                                // here, or 0 for a rename alone, which keeps the task's alarm.
                                FragTask.scheduleAlarm(dateMillis, tasks.get(getAdapterPosition()).getId());
                                dateMillis = 0;
                                taskText.setText(text.getText().toString());

                                if (inEditMode) {
                                    // cancel() runs the OnCancelListener above, which restores the
                                    // row's colours and clears inEditMode.
                                    dialog.cancel();
                                }
                                Snackbar snackbar = Snackbar.make(FragTask.rootLayout,
                                        context.getResources().getString(R.string.task_updated)
                                        .toUpperCase(), Snackbar.LENGTH_SHORT);
                                snackbar.setActionTextColor(Color.RED);
                                View sbView = snackbar.getView();
                                sbView.setBackgroundColor(AppSettings.getAccentColor());
                                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                                textView.setTextColor(Color.WHITE);
                                textView.setTypeface(FontUtils.getTypeface(MyApplication.getAppContext()));
                                snackbar.show();
                            }
                        });
                    }
                }
            };

            // Returning true consumes the long click. The runnable is posted 10 ms later rather
            // than run inside the callback.
            container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    handler.postDelayed(longPressRunnable, 10);
                    return true;
                }
            });
        }

        @Override
        public void onItemSelected(Context context) {
            selected = true;
            AppSettings.setDragging(false);

            if (handler != null) {
                handler.removeCallbacks(pendingRunnable);
            }

            container.setBackgroundColor(AppSettings.getAccentColor());
            taskText.setTextColor(ContextCompat.getColor(context, R.color.white));
            startTime.setTextColor(ContextCompat.getColor(context, R.color.white));

            reorderIcon.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
            notificationIcon.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);

            if (sdkVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                checkBox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white)));
            } else
                compatCheckBox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white)));
        }

        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            // The picker's month is zero-based, so it is raised by one first: monthOfYear 0 and
            // dayOfMonth 9 give "1.9." followed by the year, the form that onTimeSet parses with
            // "M.d.yyyy".
            selectedDate = (++monthOfYear) + "." + dayOfMonth + "." + year;
            Calendar now = Calendar.getInstance();
            // Opens on the current time, with 24-hour mode taken from the settings.
            TimePickerDialog tpd = TimePickerDialog.newInstance(TaskViewHolder.this,
                    now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), AppSettings.isTwentyFourHourMode());

            // The date is written in onTimeSet with the time, so cancelling that picker leaves the
            // row as it was.
            tpd.show(activity.getFragmentManager(), "Timepickerdialog");
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        @Override
        public void onTimeSet(TimePickerDialog view, final int hourOfDay, final int minute, int second) {

            // The task's old alarm is cancelled before any new value is computed; the new one is
            // set by the done button through dateMillis.
            FragTask.cancelAlarm(tasks.get(getAdapterPosition()).getId());
            taskTime = hourOfDay + ":" + minute;
            // The java.sql.Time built from hour and minute is used only as a value to format. For
            // 21 and 5, startTimeText becomes "21:05" and displayTime becomes "9:05 PM" under the
            // 12-hour setting, with the AM/PM marker taken from the default locale.
            Time time = new Time(hourOfDay, minute, 0);
            SimpleDateFormat fmtOut = new SimpleDateFormat("HH:mm", Locale.getDefault());

            startTimeText = fmtOut.format(time);

            if (AppSettings.isTwelveHourFormat()) {
                SimpleDateFormat fmtOut1 = new SimpleDateFormat("h:mm a", Locale.getDefault());
                displayTime = fmtOut1.format(time);
            } else {
                SimpleDateFormat fmtOut1 = new SimpleDateFormat("HH:mm", Locale.getDefault());
                displayTime = fmtOut1.format(time);
            }

            // The date and time string is parsed in the default time zone, so dateMillis is the
            // local moment. Any parse failure becomes an Error, which catch (Exception) blocks
            // elsewhere do not catch.
            SimpleDateFormat sdf = new SimpleDateFormat("M.d.yyyy HH:mm", Locale.getDefault());
            String dateTime = selectedDate + " " + startTimeText;
            try {
                Date mDate = sdf.parse(dateTime);
                dateMillis = mDate.getTime();

            } catch (Exception e) {
                throw new Error("Unable parse time");
            }
            // Three separate updates for the same row: start_time as "HH:mm", date as epoch
            // milliseconds, and task_date as "M.d.yyyy".
            String sqlStr = "UPDATE task SET start_time='" + startTimeText + "' WHERE id='"
                    + tasks.get(getAdapterPosition()).getId() + "'";
            database.runUpdate(sqlStr);

            sqlStr = "UPDATE task SET date='" + dateMillis + "' WHERE id='"
                    + tasks.get(getAdapterPosition()).getId() + "'";
            database.runUpdate(sqlStr);

            sqlStr = "UPDATE task SET task_date='" + selectedDate + "' WHERE id='" + tasks.get(getAdapterPosition()).getId() + "'";
            database.runUpdate(sqlStr);

            tasks.get(getAdapterPosition()).setDisplayTime(displayTime);
            tasks.get(getAdapterPosition()).setStartTime(startTimeText);
            startTime.setText(displayTime);

            // This must come after dateMillis is set: the click saves the name from the dialog's
            // text field and schedules the alarm at that moment, then resets dateMillis. In edit
            // mode the click has already cancelled the dialog before the cancel() that follows.
            doneButton.performClick();
            dialog.cancel();

            TaskAdapter.this.notifyDataSetChanged();
            // Reloads the selected date's tasks in FragTask.sortOrder, since a new date can move
            // the task off the day being shown.
            database.loadTasks(FragTask.getSelectedDateText(), FragTask.sortOrder);
            FragTask.loadDecorations(context);

            // When the task was moved to another day and none remain on this one, the empty-state
            // view is shown.
            if (database.countTasksOnDate(FragTask.getSelectedDateText()) == 0)
                playShowAnimation();
        }

        @Override
        public void onItemClear(final Context context) {
            if (AppSettings.isDragging()) {
                // persist the new order: the first item gets the highest "nu"
                for (int x = tasks.size() - 1; x >= 0; x--) {
                    // With three rows, index 0 gets nu 0, index 1 gets -1 and index 2 gets -2, so
                    // the "ORDER BY nu desc" set in onItemMove reads them back in list order. The
                    // statement runs straight on the helper's SQLiteDatabase.
                    String sqlStr = "UPDATE task SET nu='" + -x + "' WHERE id='" + tasks.get(x).getId() + "'";
                    database.database.execSQL(sqlStr);
                }
                // The rebind is delayed by 250 ms, so the dropped row settles before every row
                // rebinds with its new position.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TaskAdapter.this.notifyDataSetChanged();
                    }
                }, 250);
            }

            selected = false;
            // Same resting colours as the edit dialog's cancel listener, with the checkbox tint
            // chosen by its checked state.
            container.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

            reorderIcon.setColorFilter(ContextCompat.getColor(context, R.color.textlight), PorterDuff.Mode.SRC_IN);
            notificationIcon.setColorFilter(ContextCompat.getColor(context, R.color.textlight70), PorterDuff.Mode.SRC_IN);
            taskText.setTextColor(ContextCompat.getColor(context, R.color.textlight));
            startTime.setTextColor(ContextCompat.getColor(context, R.color.textlight));

            if (sdkVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                if (checkBox.isChecked()) {
                    checkBox.setButtonTintList(ColorStateList.valueOf(AppSettings.getAccentColor()));
                } else
                    checkBox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textlight)));
            } else {
                if (compatCheckBox.isChecked()) {
                    compatCheckBox.setSupportButtonTintList(ColorStateList.valueOf(AppSettings.getAccentColor()));
                } else
                    compatCheckBox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textlight)));
            }
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Implemented by the owner of the list; the adapter only reports which holder's reorder handle
     * received ACTION_DOWN.
     */
    public interface ItemTouchDownListener {
        void onItemTouchDown(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * Reveals FragTask's empty-state views. The background grows from 0.1 to full size in 200 ms
     * while it fades from opaque to clear between 150 and 350 ms. The empty layout grows from 0.1
     * to 1 in 300 ms, and its overshoot interpolator, tension 2.2, carries it past full size
     * before it settles.
     */
    public void playShowAnimation() {

        final DecelerateInterpolator interpolator = new DecelerateInterpolator();
        final OvershootInterpolator interpolator1 = new OvershootInterpolator(2.2f);
        FragTask.backgroundView.setVisibility(View.VISIBLE);
        FragTask.emptyLayout.setVisibility(View.VISIBLE);

        FragTask.backgroundView.setScaleY(0.1f);
        FragTask.backgroundView.setScaleX(0.1f);
        FragTask.backgroundView.setAlpha(1f);

        FragTask.emptyLayout.setScaleY(0.1f);
        FragTask.emptyLayout.setScaleX(0.1f);

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator bgScaleY = ObjectAnimator.ofFloat(FragTask.backgroundView, "scaleY", 0.1f, 1f);
        bgScaleY.setDuration(200);
        bgScaleY.setInterpolator(interpolator);
        ObjectAnimator bgScaleX = ObjectAnimator.ofFloat(FragTask.backgroundView, "scaleX", 0.1f, 1f);
        bgScaleX.setDuration(200);
        bgScaleX.setInterpolator(interpolator);

        ObjectAnimator bgAlpha = ObjectAnimator.ofFloat(FragTask.backgroundView, "alpha", 1f, 0f);
        bgAlpha.setDuration(200);
        bgAlpha.setStartDelay(150);
        bgAlpha.setInterpolator(interpolator);

        ObjectAnimator animatorY = ObjectAnimator.ofFloat(FragTask.emptyLayout, "scaleY", 0.1f, 1f);
        animatorY.setDuration(300);
        animatorY.setInterpolator(interpolator1);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(FragTask.emptyLayout, "scaleX", 0.1f, 1f);
        animatorX.setDuration(300);
        animatorX.setInterpolator(interpolator1);

        ObjectAnimator animatorY2 = ObjectAnimator.ofFloat(FragTask.emptyLayout, "scaleY", 1f, 1f);
        animatorY2.setDuration(300);
        animatorY2.setInterpolator(interpolator1);
        ObjectAnimator animatorX2 = ObjectAnimator.ofFloat(FragTask.emptyLayout, "scaleX", 1f, 1f);
        animatorX2.setDuration(300);
        animatorX2.setInterpolator(interpolator1);

        animatorSet.playTogether(bgScaleY, bgScaleX, bgAlpha, animatorY, animatorX);
        // The 1 to 1 pair starts when animatorY ends at 300 ms and holds full size until 600 ms.
        animatorSet.play(animatorY2).with(animatorX2).after(animatorY);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });

        // At 350 ms the scale is forced to exactly 1 in case the overshoot has left it off.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FragTask.emptyLayout.setScaleX(1f);
                FragTask.emptyLayout.setScaleY(1f);
            }
        }, 350);

        animatorSet.start();
    }

    /**
     * Plays the same background pop and fade as playShowAnimation, while the empty layout shrinks
     * from full size to 0 in 300 ms with an accelerating curve. It does not change visibility when
     * it starts, so it expects the views to be showing already.
     */
    public void playHideAnimation() {

        final DecelerateInterpolator interpolator = new DecelerateInterpolator();
        final AccelerateInterpolator interpolator1 = new AccelerateInterpolator();

        FragTask.backgroundView.setScaleY(0.1f);
        FragTask.backgroundView.setScaleX(0.1f);
        FragTask.backgroundView.setAlpha(1f);

        FragTask.emptyLayout.setScaleY(0.1f);
        FragTask.emptyLayout.setScaleX(0.1f);

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator bgScaleY = ObjectAnimator.ofFloat(FragTask.backgroundView, "scaleY", 0.1f, 1f);
        bgScaleY.setDuration(200);
        bgScaleY.setInterpolator(interpolator);
        ObjectAnimator bgScaleX = ObjectAnimator.ofFloat(FragTask.backgroundView, "scaleX", 0.1f, 1f);
        bgScaleX.setDuration(200);
        bgScaleX.setInterpolator(interpolator);

        ObjectAnimator bgAlpha = ObjectAnimator.ofFloat(FragTask.backgroundView, "alpha", 1f, 0f);
        bgAlpha.setDuration(200);
        bgAlpha.setStartDelay(150);
        bgAlpha.setInterpolator(interpolator);

        ObjectAnimator animatorY = ObjectAnimator.ofFloat(FragTask.emptyLayout, "scaleY", 0.1f, 1f);
        animatorY.setDuration(300);
        animatorY.setInterpolator(interpolator);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(FragTask.emptyLayout, "scaleX", 0.1f, 1f);
        animatorX.setDuration(300);
        animatorX.setInterpolator(interpolator);

        ObjectAnimator animatorY2 = ObjectAnimator.ofFloat(FragTask.emptyLayout, "scaleY", 1f, 0f);
        animatorY2.setDuration(300);
        animatorY2.setInterpolator(interpolator1);
        ObjectAnimator animatorX2 = ObjectAnimator.ofFloat(FragTask.emptyLayout, "scaleX", 1f, 0f);
        animatorX2.setDuration(300);
        animatorX2.setInterpolator(interpolator1);

        // The set ends when its longest member ends, the fade at 150 + 200 = 350 ms; the listener
        // then makes both views invisible.
        animatorSet.playTogether(bgScaleY, bgScaleX, bgAlpha);
        animatorSet.play(animatorY2).with(animatorX2);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                FragTask.backgroundView.setVisibility(View.INVISIBLE);
                FragTask.emptyLayout.setVisibility(View.INVISIBLE);
            }
        });

        // Puts the empty layout back to full size at about the moment the set ends, so the next
        // playShowAnimation starts from a known scale.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FragTask.emptyLayout.setScaleX(1f);
                FragTask.emptyLayout.setScaleY(1f);
            }
        }, 350);

        animatorSet.start();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(tasks, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(tasks, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);

        // Marks a real move for onItemClear and switches the sort order to the nu column it
        // writes, so later loads keep the dragged order.
        AppSettings.setDragging(true);
        FragTask.sortOrder = "ORDER BY nu desc";
        AppSettings.setOrderChanged(false);
    }

    @Override
    public void onItemDismiss(final int position) {

        // Copies the fields into a new Task, which the undo action puts back at the same index.
        final Task deletedTask = new Task();
        deletedTask.setName(tasks.get(position).getName());
        deletedTask.setDisplayTime(tasks.get(position).getDisplayTime());
        deletedTask.setStartTime(tasks.get(position).getStartTime());
        deletedTask.setDate(tasks.get(position).getDate());
        deletedTask.setTaskDate(tasks.get(position).getTaskDate());
        deletedTask.setId(tasks.get(position).getId());
        deletedTask.setChecked(tasks.get(position).getChecked());

        if (!deletedIds.contains(deletedTask.getId())) {
            deletedIds.add(deletedTask.getId());
        }

        // Alarms are cancelled for this task's id and also for id 0. Undo sets the task's again.
        FragTask.cancelAlarm(tasks.get(position).getId());
        FragTask.cancelAlarm(0);
        tasks.remove(position);
        notifyItemRemoved(position);
        // Rebinding the whole range refreshes the position each row's checkbox listener and dialog
        // read through getAdapterPosition.
        notifyItemRangeChanged(0, getItemCount());

        // FragTask's decorations are reloaded 450 ms later, after the removal has been shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FragTask.loadDecorations(context);
            }
        }, 450);

        final Snackbar snackbar = Snackbar
                .make(GroceryFragment.emptyView, context.getResources().getString(R.string.task_deleted), Snackbar.LENGTH_LONG)
                .setActionTextColor(ContextCompat.getColor(context, R.color.white))
                .setAction(context.getResources().getString(R.string.task_undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        undoPending = false;
                        undoHandler.removeCallbacks(undoRunnable);

                        // The index captured at swipe time is reused, so the row comes back where
                        // it was while the list is unchanged around it.
                        tasks.add(position, deletedTask);
                        notifyItemInserted(position);
                        // Its alarm was cancelled by the swipe, so it is set again while its time is ahead.
                        if (deletedTask.getDate() > System.currentTimeMillis()) {
                            FragTask.scheduleAlarm(deletedTask.getDate(), deletedTask.getId());
                        }
                        // every pending id except the last one is deleted for good
                        for (int x = 0; x < deletedIds.size() - 1; x++) {
                            String sqlStr = "DELETE FROM task WHERE task.id='" + String.valueOf(deletedIds.get(x)) + "'";
                            database.runSql(sqlStr);
                        }
                        deletedIds.clear();
                    }
                });

        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onShown(Snackbar snackbar) {

            }

            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                if (database.countTasksOnDate(FragTask.getSelectedDateText()) == 0) {
                    playShowAnimation();
                }
                FragTask.taskCountView.setText(String.valueOf(database.countTasksOnDate(FragTask.getSelectedDateText())));
            }
        });


        // The snackbar is restyled after make(): accent background, white text and the app
        // typeface on both the message and the undo action.
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(AppSettings.getAccentColor());
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        TextView action_text = (TextView) snackbar.getView().findViewById(R.id.snackbar_action);

        textView.setTextColor(Color.WHITE);
        textView.setTypeface(FontUtils.getTypeface(MyApplication.getAppContext()));
        action_text.setTypeface(FontUtils.getTypeface(MyApplication.getAppContext()));
        snackbar.show();

        // Swiped rows are not deleted at once. Their ids wait in deletedIds until this runnable
        // runs 2500 ms later, or until the undo action deletes all but the restored one. The
        // previous swipe's runnable is removed first, so it cannot delete the row this undo keeps.
        if (undoHandler != null) {
            undoHandler.removeCallbacks(undoRunnable);
        }
        undoRunnable = new Runnable() {
            @Override
            public void run() {
                undoPending = true;
                if (undoPending) {
                    for (int x = 0; x < deletedIds.size(); x++) {
                        String sqlStr = "DELETE FROM task WHERE task.id='" + String.valueOf(deletedIds.get(x)) + "'";
                        database.runSql(sqlStr);
                    }
                }
                // The list is emptied so a later undo does not try to delete these ids again.
                deletedIds.clear();
                // The snackbar is closed here even if its own LENGTH_LONG time has not yet run
                // out, which fires onDismissed.
                snackbar.dismiss();
            }
        };
        // Each dismissal replaces both undoHandler and undoRunnable, so only the latest swipe's
        // runnable is pending, and the undo action cancels it.
        undoHandler = new Handler();
        // The delete runs 2500 ms after the swipe unless the undo action or the next swipe removes
        // this runnable first.
        undoHandler.postDelayed(undoRunnable, 2500);
    }
}
