/*
 * Shows a day's notes as RecyclerView rows and keeps each row, the shared static note list and the
 * note table in step. A row binds its checked state and writes it back to the database. A long
 * press opens an edit dialog whose date and time pickers report back to the same row holder. A
 * swipe removes the row at once but queues the database delete behind a 2.5 second timer that the
 * snackbar's undo can stop. A drag swaps list entries, and the drop writes a new sort value for
 * every row. Static views and settings on FragNote and AppSettings are read and changed along the
 * way. The pickers must run in order: onDateSet fills dateString before onTimeSet parses it, and
 * onTimeSet needs the dialog and done button that the long press created.
 */
package com.ralrarel.doit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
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
import android.widget.TextView.OnEditorActionListener;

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
 * Answers the drag and swipe callbacks of ItemTouchHelperAdapter: onItemMove while a row is
 * dragged and onItemDismiss when a row is swiped away. It also builds and binds NoteViewHolder
 * rows.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NoteAdapter extends RecyclerView.Adapter
        implements ItemTouchHelperAdapter {


    /**
     * Static, so the constructor replaces the one list that every instance shares. Adapter
     * positions index straight into it, and every method here reads or changes it in place.
     */
    public static List<Note> notes;

    /**
     * Used for colors, strings, system services and the picked typeface.
     */
    private final Context context;

    /**
     * Called with the row's holder when the reorder handle gets ACTION_DOWN.
     */
    private final OnStartDragListener dragListener;

    /**
     * Hosts the edit dialog and the pickers through its fragment manager, and owns the window
     * whose soft input mode is changed.
     */
    private ReminderActivity activity;

    /**
     * Every SQL update and delete in this adapter runs through this helper. It also gives the
     * per-date note count.
     */
    private DatabaseHelper database;

    RecyclerView recyclerView;

    /**
     * The edit dialog from the latest long press. The done button and onTimeSet cancel it.
     */
    AlertDialog dialog;

    /**
     * Date chosen in the date picker, as month.day.year with the zero-based picker month plus one.
     * Picker month 0 and day 5 become "1.5." followed by the year. onTimeSet appends the time and
     * parses the result.
     */
    private String dateString;

    /**
     * storedTime is zero-padded 24-hour HH:mm and is written to start_time. pickedTime is hour and
     * minute without padding. displayTime follows the 12 or 24 hour setting and is shown in the
     * row.
     */
    String storedTime, pickedTime, displayTime;

    /**
     * Epoch milliseconds of the picked date and time. It is set in onTimeSet, passed to the alarm
     * by the done button, and then put back to 0.
     */
    long reminderMillis;

    int position = 0;

    /**
     * Done button of the latest edit dialog. onTimeSet clicks it to save the text and set the
     * alarm.
     */
    AppCompatButton doneButton;

    TextView dateText;

    /**
     * The long press opens the edit dialog only while this is false.
     */
    boolean editing = false;

    /**
     * The pending delete task of the latest swipe. Each new swipe and each undo removes the
     * previous one from undoHandler before it can run.
     */
    Runnable undoRunnable;

    Handler undoHandler;

    /**
     * Read once. It picks which checkbox field a holder fills and uses: checkBox on Lollipop and
     * later, legacyCheckBox before.
     */
    private final int sdkVersion = Build.VERSION.SDK_INT;

    private boolean deleteConfirmed = true;

    /**
     * Ids of swiped notes whose rows are still in the database. The undo action and the delete
     * timer both read it and then clear it. An id is added only once.
     */
    ArrayList<Integer> pendingDeleteIds = new ArrayList<>();

    Runnable hideRunnable;

    /**
     * onItemSelected cancels hideRunnable on this handler when the handler is set.
     */
    Handler pendingHandler;

    /**
     * Also points the static notes field at the given list, so the list is shared with every other
     * user of NoteAdapter.notes.
     */
    public NoteAdapter(Context context, List<Note> notes, OnStartDragListener dragListener, ReminderActivity activity, RecyclerView recyclerView, DatabaseHelper database) {
        this.context = context;
        this.notes = notes;
        this.dragListener = dragListener;
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.database = database;

    }

    @Override
    public int getItemCount() {

        return notes.size();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return inflateViewHolder(parent, viewType);

    }

    /**
     * Puts a note at pos and refreshes the count label and the empty-state view from the database
     * count for the selected date.
     */
    public void insertNote(final int pos, Note note) {

        notifyItemInserted(pos);

        notes.add(pos, note);

        // The label shows the database count for the selected date plus one, so it counts the note
        // just put in the list. With 3 matching rows it shows 4.
        int count = (database.countNotesOnDate(FragNote.getSelectedDateKey()) + 1);

        FragNote.noteCountText.setText(String.valueOf(count));

        // A full rebind 400 ms later makes every row pick up its new index, since the click
        // handlers keep the position they were bound with.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                notifyDataSetChanged();

            }

        }, 400);

        // This runs at 250 ms, before the 400 ms rebind. If the date already has rows, the
        // empty-state layout shrinks away.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (database.countNotesOnDate(FragNote.getSelectedDateKey()) != 0) {

                    animateOut();

                }

            }

        }, 250);

    }

    /**
     * Every holder comes from inflateViewHolder, so the cast to NoteViewHolder holds.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        NoteViewHolder viewHolder = (NoteViewHolder) holder;

        bindNote(viewHolder, position);

    }

    /**
     * Fills a row from notes.get(position). Values 1 and 0 of checked set the checkbox, the title
     * strike-through and the tint, and write that same value back to the note row. Any other value
     * leaves the row's recycled checkbox state unchanged. The click listeners keep the position
     * passed in here, so they rely on the rebinds that follow inserts, removals and moves.
     */
    public void bindNote(final NoteViewHolder holder,
                             final int position) {

        Note note = notes.get(position);

        holder.titleText.setText(note.getTitle());

        holder.contentText.setText(note.getInside());

        // Checked shows a strike-through title and an accent tint. Unchecked clears the strike
        // flag with a bit mask and uses the light text color.
        if (notes.get(position).getChecked() == 1) {
            if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                holder.checkBox.setChecked(true);
            } else {
                holder.legacyCheckBox.setChecked(true);
            }
            String updateQuery = "UPDATE note SET checked='1' WHERE id='" + notes.get(position).getId() + "'";
            database.runUpdate(updateQuery);
            holder.titleText.setPaintFlags(holder.titleText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                holder.checkBox.setButtonTintList(ColorStateList.valueOf(AppSettings.getAccentColor()));
            } else {
                holder.legacyCheckBox.setSupportButtonTintList(ColorStateList.valueOf(AppSettings.getAccentColor()));
            }
        }
        if (notes.get(position).getChecked() == 0) {
            if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                holder.checkBox.setChecked(false);
            } else {
                holder.legacyCheckBox.setChecked(false);
            }
            String updateQuery = "UPDATE note SET checked='0' WHERE id='" + notes.get(position).getId() + "'";
            database.runUpdate(updateQuery);
            holder.titleText.setPaintFlags(holder.titleText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                holder.checkBox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textlight)));
            } else {
                holder.legacyCheckBox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textlight)));
            }
        }

        // The click handler reads the Note back from this tag.
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            holder.checkBox.setTag(notes.get(position));
        } else {
            holder.legacyCheckBox.setTag(notes.get(position));
        }

        // The 12-hour setting shows the stored display string, for example 9:05 PM. Otherwise the
        // row shows the 24-hour start time, for example 21:05.
        if (AppSettings.isTwelveHourFormat()) {
            holder.startTimeText.setText(notes.get(position).getDisplayTime());
        } else {
            holder.startTimeText.setText(notes.get(position).getStartTime());
        }

        // Only ACTION_DOWN on the handle starts a drag. Returning false lets the event go on to
        // other handlers.
        holder.reorderLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {

                    dragListener.startDrag(holder);

                }

                return false;
            }

        });

        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            // When onClick runs, the checkbox has already toggled, so isChecked gives the new
            // state. The tagged note and the list entry at the bound position are both updated.
            // Then the row is saved and restyled.
            holder.checkBox.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    AppCompatCheckBox cb = (AppCompatCheckBox) v;

                    Note note = (Note) cb.getTag();

                    if (cb.isChecked()) {

                        note.setChecked(1);

                        notes.get(position).setChecked(1);

                        holder.titleText.setPaintFlags(holder.titleText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                        String updateQuery = "UPDATE note SET checked='1' WHERE id='" + notes.get(position).getId() + "'";

                        database.runUpdate(updateQuery);

                        holder.checkBox.setButtonTintList(ColorStateList.valueOf(AppSettings.getAccentColor()));

                    } else {

                        note.setChecked(0);

                        notes.get(position).setChecked(0);

                        String updateQuery = "UPDATE note SET checked='0' WHERE id='" + notes.get(position).getId() + "'";

                        database.runUpdate(updateQuery);

                        holder.titleText.setPaintFlags(holder.titleText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

                        holder.checkBox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textlight)));

                    }
                }

            });
        } else {
            // Same steps as the Lollipop branch, on the AppCompat checkbox with the support tint
            // call.
            holder.legacyCheckBox.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    AppCompatCheckBox cb = (AppCompatCheckBox) v;

                    Note note = (Note) cb.getTag();

                    if (cb.isChecked()) {

                        note.setChecked(1);

                        notes.get(position).setChecked(1);

                        holder.titleText.setPaintFlags(holder.titleText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                        String updateQuery = "UPDATE note SET checked='1' WHERE id='" + notes.get(position).getId() + "'";

                        database.runUpdate(updateQuery);

                        holder.legacyCheckBox.setSupportButtonTintList(ColorStateList.valueOf(AppSettings.getAccentColor()));

                    } else {

                        note.setChecked(0);

                        notes.get(position).setChecked(0);

                        String updateQuery = "UPDATE note SET checked='0' WHERE id='" + notes.get(position).getId() + "'";

                        database.runUpdate(updateQuery);

                        holder.titleText.setPaintFlags(holder.titleText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

                        holder.legacyCheckBox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textlight)));

                    }
                }

            });
        }

    }

    /**
     * Shows the empty-state layout. The background view grows from 0.1 to full size in 200 ms
     * while it fades out over 200 ms starting at 150 ms. The empty layout grows from 0.1 to 1 in
     * 300 ms with an overshoot, then a 300 ms pair holds it at scale 1.
     */
    public void animateIn() {

        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

        // Tension 2.2 lets the scale pass 1 before it settles back to 1 at the end of the 300 ms
        // run.
        OvershootInterpolator overshootInterpolator = new OvershootInterpolator(2.2f);

        FragNote.backgroundView.setVisibility(View.VISIBLE);

        FragNote.emptyLayout.setVisibility(View.VISIBLE);

        FragNote.backgroundView.setScaleY(0.1f);
        FragNote.backgroundView.setScaleX(0.1f);
        FragNote.backgroundView.setAlpha(1f);

        FragNote.emptyLayout.setScaleY(0.1f);
        FragNote.emptyLayout.setScaleX(0.1f);

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator bgScaleYAnim = ObjectAnimator.ofFloat(FragNote.backgroundView, "scaleY", 0.1f, 1f);
        bgScaleYAnim.setDuration(200);
        bgScaleYAnim.setInterpolator(decelerateInterpolator);
        ObjectAnimator bgScaleXAnim = ObjectAnimator.ofFloat(FragNote.backgroundView, "scaleX", 0.1f, 1f);
        bgScaleXAnim.setDuration(200);
        bgScaleXAnim.setInterpolator(decelerateInterpolator);
        ObjectAnimator bgAlphaAnim = ObjectAnimator.ofFloat(FragNote.backgroundView, "alpha", 1f, 0f);
        bgAlphaAnim.setDuration(200);
        bgAlphaAnim.setStartDelay(150);
        bgAlphaAnim.setInterpolator(decelerateInterpolator);

        ObjectAnimator listScaleYAnim = ObjectAnimator.ofFloat(FragNote.emptyLayout, "scaleY", 0.1f, 1f);
        listScaleYAnim.setDuration(300);
        listScaleYAnim.setInterpolator(overshootInterpolator);
        ObjectAnimator listScaleXAnim = ObjectAnimator.ofFloat(FragNote.emptyLayout, "scaleX", 0.1f, 1f);
        listScaleXAnim.setDuration(300);
        listScaleXAnim.setInterpolator(overshootInterpolator);

        ObjectAnimator listScaleYAnim2 = ObjectAnimator.ofFloat(FragNote.emptyLayout, "scaleY", 1f, 1f);
        listScaleYAnim2.setDuration(300);
        listScaleYAnim2.setInterpolator(overshootInterpolator);
        ObjectAnimator listScaleXAnim2 = ObjectAnimator.ofFloat(FragNote.emptyLayout, "scaleX", 1f, 1f);
        listScaleXAnim2.setDuration(300);
        listScaleXAnim2.setInterpolator(overshootInterpolator);

        animatorSet.playTogether(bgScaleYAnim, bgScaleXAnim, bgAlphaAnim, listScaleYAnim, listScaleXAnim);
        // The hold pair starts when the 300 ms grow ends, so the whole set lasts about 600 ms.
        animatorSet.play(listScaleYAnim2).with(listScaleXAnim2).after(listScaleYAnim);

        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {

            }

        });

        // At 350 ms, just after the 300 ms grow, the scale is set to exactly 1 again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FragNote.emptyLayout.setScaleX(1);
                FragNote.emptyLayout.setScaleY(1);
            }
        }, 350);

        animatorSet.start();

    }

    /**
     * Hides the empty-state layout. The background pulse is the same as in animateIn, while the
     * layout shrinks from 1 to 0 in 300 ms with acceleration. When the set ends at about 350 ms,
     * when the background fade finishes, both views become invisible.
     */
    public void animateOut() {

        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

        AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();

        FragNote.backgroundView.setScaleY(0.1f);
        FragNote.backgroundView.setScaleX(0.1f);
        FragNote.backgroundView.setAlpha(1f);

        FragNote.emptyLayout.setScaleY(0.1f);
        FragNote.emptyLayout.setScaleX(0.1f);

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator bgScaleYAnim = ObjectAnimator.ofFloat(FragNote.backgroundView, "scaleY", 0.1f, 1f);
        bgScaleYAnim.setDuration(200);
        bgScaleYAnim.setInterpolator(decelerateInterpolator);
        ObjectAnimator bgScaleXAnim = ObjectAnimator.ofFloat(FragNote.backgroundView, "scaleX", 0.1f, 1f);
        bgScaleXAnim.setDuration(200);
        bgScaleXAnim.setInterpolator(decelerateInterpolator);
        ObjectAnimator bgAlphaAnim = ObjectAnimator.ofFloat(FragNote.backgroundView, "alpha", 1f, 0f);
        bgAlphaAnim.setDuration(200);
        bgAlphaAnim.setStartDelay(150);
        bgAlphaAnim.setInterpolator(decelerateInterpolator);

        ObjectAnimator listScaleYAnim = ObjectAnimator.ofFloat(FragNote.emptyLayout, "scaleY", 0.1f, 1f);
        listScaleYAnim.setDuration(300);
        listScaleYAnim.setInterpolator(decelerateInterpolator);
        ObjectAnimator listScaleXAnim = ObjectAnimator.ofFloat(FragNote.emptyLayout, "scaleX", 0.1f, 1f);
        listScaleXAnim.setDuration(300);
        listScaleXAnim.setInterpolator(decelerateInterpolator);

        ObjectAnimator listScaleYAnim2 = ObjectAnimator.ofFloat(FragNote.emptyLayout, "scaleY", 1f, 0f);
        listScaleYAnim2.setDuration(300);
        listScaleYAnim2.setInterpolator(accelerateInterpolator);
        ObjectAnimator listScaleXAnim2 = ObjectAnimator.ofFloat(FragNote.emptyLayout, "scaleX", 1f, 0f);
        listScaleXAnim2.setDuration(300);
        listScaleXAnim2.setInterpolator(accelerateInterpolator);

        // listScaleYAnim and listScaleXAnim are built but not added to the set. Only the shrink
        // pair moves the layout, and it starts from scale 1 at once, not from the 0.1 set just
        // above.
        animatorSet.playTogether(bgScaleYAnim, bgScaleXAnim, bgAlphaAnim);
        animatorSet.play(listScaleYAnim2).with(listScaleXAnim2);

        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {

                FragNote.backgroundView.setVisibility(View.INVISIBLE);

                FragNote.emptyLayout.setVisibility(View.INVISIBLE);

            }

        });

        // The layout goes back to scale 1 at 350 ms, when it is about to be hidden, so it is not
        // left at scale 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FragNote.emptyLayout.setScaleX(1);
                FragNote.emptyLayout.setScaleY(1);
            }
        }, 350);

        animatorSet.start();

    }

    public NoteViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself. The parent is passed
        // so the layout params are resolved.
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.note_adapter, parent, false);

        return new NoteViewHolder(view);

    }

    /**
     * Moves one entry by swapping neighbours one step at a time. From 1 to 3 it swaps (1,2) then
     * (2,3): the moved note ends at 3, and the notes that were at 2 and 3 move up to 1 and 2.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {

        if (fromPosition < toPosition) {

            for (int i = fromPosition; i < toPosition; i++) {

                Collections.swap(notes, i, i + 1);

            }

        } else {

            for (int i = fromPosition; i > toPosition; i--) {

                Collections.swap(notes, i, i - 1);

            }
        }

        notifyItemMoved(fromPosition, toPosition);

        // The flag tells onItemClear to save the new order. Sorting by nu descending with auto
        // sort off keeps that order when notes are loaded again.
        AppSettings.setNotesReordered(true);

        FragNote.sortOrder = "ORDER BY nu desc";

        AppSettings.setAutoSort(false);

    }

    /**
     * Removes the swiped note from the list at once and shows an undo snackbar. The database rows
     * are deleted only when the 2.5 second timer below runs.
     */
    @Override
    public void onItemDismiss(final int pos) {

        // Copies every field into a new Note, because the list entry is removed below and undo
        // puts this copy back.
        final Note note = new Note();

        note.setTitle(notes.get(pos).getTitle());

        note.setInside(notes.get(pos).getInside());

        note.setDisplayTime(notes.get(pos).getDisplayTime());

        note.setStartTime(notes.get(pos).getStartTime());

        note.setNoteDate(notes.get(pos).getNoteDate());

        note.setId(notes.get(pos).getId());

        note.setDate(notes.get(pos).getDate());

        note.setChecked(notes.get(pos).getChecked());

        if (!pendingDeleteIds.contains(note.getId())) {

            pendingDeleteIds.add(note.getId());

        }

        // Alarms are cancelled at swipe time. Undo below puts the note back and sets its alarm
        // again when its time is still ahead.
        FragNote.cancelAlarm(notes.get(pos).getId());

        FragNote.cancelAlarm(0);

        // The row is removed before the database delete, so the date's database count stays the
        // same until the timer runs.
        notes.remove(pos);

        notifyItemRemoved(pos);

        // Rebinds every remaining row, because each click handler keeps the index it was bound
        // with, and the indexes after pos have just moved down by one.
        notifyItemRangeChanged(0, notes.size());

        Handler handler = new Handler();

        // Calendar decorators refresh 450 ms later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                FragNote.refreshDecorators(context);

            }
        }, 450);

        // The message goes on GroceryFragment's empty view, while the update snackbar uses
        // FragNote's root layout.
        Snackbar noteDeleted = Snackbar.make(GroceryFragment.emptyView, context.getResources().getString(R.string.note_deleted), Snackbar.LENGTH_LONG)
                .setActionTextColor(ContextCompat.getColor(context, R.color.white))
                .setAction(context.getResources().getString(R.string.task_undo).toUpperCase(), new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Undo stops the timer, puts the copy back at its old index and rebinds
                        // from there to the end.
                        deleteConfirmed = false;

                        undoHandler.removeCallbacks(undoRunnable);

                        notes.add(pos, note);

                        notifyItemInserted(pos);

                        notifyItemRangeChanged(pos, notes.size() - pos);

                        if (note.getDate() > System.currentTimeMillis()) {

                            FragNote.scheduleAlarm(note.getDate(), note.getId());

                        }


                        // Every entry except the last is deleted right now. Those came from
                        // earlier swipes whose timers were cancelled. When this swipe added its
                        // note id, that id is the last entry and its row is kept.
                        for (int i = 0; i < pendingDeleteIds.size() - 1; i++) {

                            String removeNoteQuery = "DELETE FROM note WHERE note.id"
                                    + "='" + String.valueOf(pendingDeleteIds.get(i)) + "'";

                            database.runSql(removeNoteQuery);

                        }

                        pendingDeleteIds.clear();

                    }

                });

        noteDeleted.setCallback(new Snackbar.Callback() {

            @Override
            public void onShown(Snackbar snackbar) {

            }

            // Runs after the timer deleted the rows and called dismiss, so the count below already
            // leaves them out. With no notes left on the date, the empty-state layout animates in.
            @Override
            public void onDismissed(Snackbar snackbar, int event) {

                if (database.countNotesOnDate(FragNote.getSelectedDateKey()) == 0) {
                    animateIn();
                }

                FragNote.noteCountText.setText(String.valueOf(database.countNotesOnDate(FragNote.getSelectedDateKey())));

            }

        });

        // Colors the snackbar with the accent color and puts the app typeface on its text and
        // action views, which are found by the design library's ids.
        View snackbarView = noteDeleted.getView();

        snackbarView.setBackgroundColor(AppSettings.getAccentColor());

        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);

        TextView snackbarAction = (TextView) noteDeleted.getView().findViewById(R.id.snackbar_action);

        textView.setTextColor(Color.WHITE);

        textView.setTypeface(FontUtils.getTypeface(MyApplication.getAppContext()));
        snackbarAction.setTypeface(FontUtils.getTypeface(MyApplication.getAppContext()));

        noteDeleted.show();

        // An earlier swipe's delete waits for this one, so undo here still finds this note's row.
        if (undoHandler != null) {

            undoHandler.removeCallbacks(undoRunnable);

        }

        // Pending deletions are written to the database unless undo is pressed first
        undoRunnable = new Runnable() {
            @Override
            public void run() {

                // deleteConfirmed is set true just before it is tested, so every pending id is
                // deleted, then the list is cleared and the snackbar is dismissed.
                deleteConfirmed = true;

                if (deleteConfirmed) {

                    for (int i = 0; i < pendingDeleteIds.size(); i++) {

                        String removeNoteQuery = "DELETE FROM note WHERE note.id"
                                + "='" + String.valueOf(pendingDeleteIds.get(i)) + "'";

                        database.runSql(removeNoteQuery);

                    }

                }

                pendingDeleteIds.clear();

                noteDeleted.dismiss();

            }

        };

        undoHandler = new Handler();

        // 2500 ms is shorter than Snackbar.LENGTH_LONG, so this task is what normally dismisses
        // the snackbar.
        undoHandler.postDelayed(undoRunnable, 2500);

    }

    /**
     * Row holder. It also receives the edit dialog's date and time picker results, so each picker
     * writes to the note at this holder's adapter position.
     */
    public class NoteViewHolder extends RecyclerView.ViewHolder

            implements OnClickListener, ItemTouchViewHolder,

            DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

        /**
         * Exactly one of the two checkbox fields is filled, chosen by sdkVersion. Both are found
         * by the same view id.
         */
        public CheckBox checkBox;

        public AppCompatCheckBox legacyCheckBox;

        protected TextView titleText;

        protected TextView contentText;

        protected ImageView notificationIcon;

        protected ImageView reorderIcon;

        protected TextView startTimeText;

        protected RelativeLayout reorderLayout;

        protected RelativeLayout container;

        /**
         * Tracks only the tap strike-through on the title, not the checked state.
         */
        protected boolean struck = false;

        /**
         * True from drag start until drop.
         */
        protected boolean selected = false;

        /**
         * Set when the long press opens the edit dialog and cleared by its cancel listener. The
         * done button cancels the dialog only while this is true.
         */
        protected boolean dialogOpen = false;

        /**
         * Finds the row views, makes a title tap toggle the strike-through, and gives a long press
         * on the container the edit dialog below.
         */
        public NoteViewHolder(View v) {

            super(v);

            container = (RelativeLayout) v.findViewById(R.id.container);

            startTimeText = (TextView) v.findViewById(R.id.tvStartTime);

            if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                checkBox = (CheckBox) v.findViewById(R.id.checkBox);
            } else {
                legacyCheckBox = (AppCompatCheckBox) v.findViewById(R.id.checkBox);
            }

            titleText = (TextView) v.findViewById(R.id.tvNoteTextTittle);

            contentText = (TextView) v.findViewById(R.id.tvNoteTextInside);

            reorderIcon = (ImageView) v.findViewById(R.id.ivReorder);

            reorderLayout = (RelativeLayout) v.findViewById(R.id.relativeReorder);

            notificationIcon = (ImageView) v.findViewById(R.id.ivNotificationSmall);

            titleText.setOnClickListener(this);

            // Holds the long-press task. The dialog's cancel listener clears every pending message
            // on it.
            final Handler handler = new Handler();

            // Long press highlights the row and opens the edit dialog
            final Runnable longPressRunnable = new Runnable() {
                @Override
                public void run() {

                    // Highlights the row in the accent color, vibrates for 25 ms, and opens the
                    // edit dialog with the note's title and content filled in.
                    if (!editing) {

                        container.setBackgroundColor(AppSettings.getAccentColor());
                        titleText.setTextColor(ContextCompat.getColor(context, R.color.white));
                        contentText.setTextColor(ContextCompat.getColor(context, R.color.white));
                        startTimeText.setTextColor(ContextCompat.getColor(context, R.color.white));
                        reorderIcon.setColorFilter(ContextCompat.getColor(context, R.color.white), Mode.SRC_IN);
                        notificationIcon.setColorFilter(ContextCompat.getColor(context, R.color.white), Mode.SRC_IN);
                        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                            checkBox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white)));
                        } else {
                            legacyCheckBox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white)));
                        }

                        dialogOpen = true;

                        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(25);

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);

                        LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        LinearLayout root = new LinearLayout(context);

                        final View dialogLayout = li.inflate(R.layout.layout_add_note, root);

                        // The dialog sits at the top center, 7 dp down, and is the screen width
                        // minus 14 dp wide, which leaves 7 dp on each side. The width is set
                        // before show and again afterwards.
                        dialog = builder.create();

                        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.roundedrect));

                        dialog.getWindow().setDimAmount(0.5f);

                        dialog.setView(dialogLayout,
                                DimenUtils.dpToPx(0),
                                DimenUtils.dpToPx(0),
                                DimenUtils.dpToPx(0),
                                0);

                        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                        params.copyFrom(dialog.getWindow().getAttributes());

                        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                        params.y = DimenUtils.dpToPx(7);

                        params.width = DimenUtils.getScreenWidth(context) - DimenUtils.dpToPx(14);
                        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        dialog.getWindow().setAttributes(params);

                        dialog.show();

                        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(dialog.getWindow().getAttributes());
                        lp.width = DimenUtils.getScreenWidth(context) - DimenUtils.dpToPx(14);
                        dialog.getWindow().setAttributes(lp);

                        // Cancelling the dialog hides the keyboard and restores the row's normal
                        // colors. The checkbox tint comes from its current state: accent when
                        // checked, light text color when not.
                        dialog.setOnCancelListener(new OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {

                                if (handler != null) {
                                    handler.removeCallbacksAndMessages(null);
                                }
                                activity.getWindow().setSoftInputMode(
                                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                                container.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                                startTimeText.setTextColor(ContextCompat.getColor(context, R.color.textlight));
                                titleText.setTextColor(ContextCompat.getColor(context, R.color.textlight));
                                contentText.setTextColor(ContextCompat.getColor(context, R.color.textlight));
                                reorderIcon.setColorFilter(ContextCompat.getColor(context, R.color.textlight), Mode.SRC_IN);
                                notificationIcon.setColorFilter(ContextCompat.getColor(context, R.color.textlight70), Mode.SRC_IN);
                                if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                                    if (checkBox.isChecked()) {
                                        checkBox.setButtonTintList(ColorStateList.valueOf(AppSettings.getAccentColor()));
                                    } else {
                                        checkBox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textlight)));
                                    }
                                } else {
                                    if (legacyCheckBox.isChecked()) {
                                        legacyCheckBox.setSupportButtonTintList(ColorStateList.valueOf(AppSettings.getAccentColor()));
                                    } else {
                                        legacyCheckBox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textlight)));
                                    }
                                }

                                dialogOpen = false;

                            }
                        });

                        RelativeLayout dateLayout = (RelativeLayout) dialogLayout.findViewById(R.id.relativeDate);

                        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                            dateLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.ripple21rect2));
                        } else {
                            dateLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.selector));
                        }

                        // Hides the keyboard and opens the date picker on today's date. Its result
                        // goes to this holder's onDateSet.
                        dateLayout.setOnClickListener(new OnClickListener() {

                            public void onClick(View v) {

                                ExtendedEditText editTextNote = (ExtendedEditText) dialogLayout.findViewById(R.id.editTextNoteTittle);

                                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(editTextNote.getWindowToken(), 0);

                                Calendar now = Calendar.getInstance();

                                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                                        NoteViewHolder.this,
                                        now.get(Calendar.YEAR),
                                        now.get(Calendar.MONTH),
                                        now.get(Calendar.DAY_OF_MONTH));

                                datePickerDialog.show(
                                        activity.getFragmentManager(),
                                        "Datepickerdialog");
                            }
                        });

                        final ExtendedEditText editTextNote = (ExtendedEditText) dialogLayout.findViewById(R.id.editTextNoteTittle);

                        final ExtendedEditText editTextNoteInside = (ExtendedEditText) dialogLayout.findViewById(R.id.editTextNoteInside);

                        // Both fields start with the row's current text, with the cursor at the
                        // end.
                        editTextNote.setText(titleText.getText());

                        editTextNote.setSelection(editTextNote.getText().length());

                        editTextNoteInside.setText(contentText.getText());

                        editTextNoteInside.setSelection(editTextNoteInside.getText().length());

                        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(
                                Context.INPUT_METHOD_SERVICE);

                        // SHOW_FORCED opens the keyboard for editing the title.
                        if (inputMethodManager != null) {

                            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                        }

                        doneButton = (AppCompatButton) dialogLayout.findViewById(R.id.btnDone);

                        dateText = (TextView) dialogLayout.findViewById(R.id.dialogTvDate);

                        doneButton.setTypeface(FontUtils.getTypeface(context));

                        // Shows the note's current time in the chosen format after the reminder
                        // label, lower-cased, so 9:05 PM reads 9:05 pm.
                        if (dialogOpen) {

                            doneButton.setText("EDIT");

                            if (AppSettings.isTwelveHourFormat()) {
                                dateText.setText(context.getResources().getString(R.string.remind_me) + " ,"
                                        + String.valueOf(notes.get(getAdapterPosition()).getDisplayTime()).toLowerCase());
                            } else {
                                dateText.setText(context.getResources().getString(R.string.remind_me) + " ,"
                                        + String.valueOf(notes.get(getAdapterPosition()).getStartTime()).toLowerCase());
                            }

                        } else {

                            doneButton.setText(context.getResources().getString(R.string.add));

                            dateText.setText(context.getResources().getString(R.string.remind_me));

                        }

                        ImageView iBtnBack = (ImageView) dialogLayout.findViewById(R.id.iBtnBack);

                        iBtnBack.setColorFilter(ContextCompat.getColor(context, R.color.textlight70), Mode.SRC_IN);

                        editTextNote.setOnEditorActionListener(new OnEditorActionListener() {

                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                                // The keyboard's Done action on the title saves the note like a
                                // tap on the button. Returning false keeps the default handling.
                                if (actionId == EditorInfo.IME_ACTION_DONE) {

                                    doneButton.performClick();

                                }

                                return false;
                            }

                        });

                        // User text is passed through SqlUtils.escape before it goes into the SQL
                        // string. reminderMillis is set by onTimeSet just before it clicks this
                        // button, and back to 0 once its alarm is set, so an edit without a picked
                        // time sets none.
                        doneButton.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // The note is found by getAdapterPosition at click time, not by a
                                // captured index, so the right note is saved even after rows
                                // moved.
                                String updateTitleQuery = "UPDATE note SET note_tittle='"
                                        + SqlUtils.escape(editTextNote.getText().toString()) + "' WHERE id='" + notes.get(getAdapterPosition()).getId() + "'";

                                database.runUpdate(updateTitleQuery);

                                String updateInsideQuery = "UPDATE note SET note_inside='"
                                        + SqlUtils.escape(editTextNoteInside.getText().toString()) + "' WHERE id='" + notes.get(getAdapterPosition()).getId() + "'";

                                database.runUpdate(updateInsideQuery);

                                notes.get(getAdapterPosition()).setTitle(editTextNote.getText().toString());

                                notes.get(getAdapterPosition()).setInside(editTextNoteInside.getText().toString());

                                // The alarm uses the note id that onTimeSet saved in AppSettings.
                                FragNote.scheduleAlarm(reminderMillis, AppSettings.getReminderNoteId());

                                reminderMillis = 0;

                                titleText.setText(editTextNote.getText().toString());

                                contentText.setText(editTextNoteInside.getText().toString());

                                if (dialogOpen) {

                                    dialog.cancel();

                                }

                                // Confirms the save on FragNote's root layout, in the accent color
                                // with white text.
                                Snackbar noteUpdated = Snackbar.make(FragNote.rootLayout,
                                        context.getResources().getString(R.string.note_updated).toUpperCase(),
                                        Snackbar.LENGTH_SHORT);

                                noteUpdated.setActionTextColor(Color.RED);

                                View snackbarView = noteUpdated.getView();

                                snackbarView.setBackgroundColor(AppSettings.getAccentColor());

                                TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);

                                textView.setTextColor(Color.WHITE);

                                textView.setTypeface(FontUtils.getTypeface(MyApplication.getAppContext()));

                                noteUpdated.show();

                            }

                        });

                    }

                }

            };

            // The long press returns true to consume it. The dialog opens 10 ms later on the
            // handler.
            container.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    handler.postDelayed(longPressRunnable, 10);

                    return true;
                }
            });

        }

        /**
         * Called when a drag starts. The reordered flag starts false, so a drop without a move
         * writes nothing, and a pending hideRunnable is cancelled. The row takes the same accent
         * highlight as a long press.
         */
        @Override
        public void onItemSelected(Context context) {

            selected = true;

            AppSettings.setNotesReordered(false);

            if (pendingHandler != null) {

                pendingHandler.removeCallbacks(hideRunnable);

            }

            container.setBackgroundColor(AppSettings.getAccentColor());
            titleText.setTextColor(ContextCompat.getColor(context, R.color.white));
            contentText.setTextColor(ContextCompat.getColor(context, R.color.white));
            startTimeText.setTextColor(ContextCompat.getColor(context, R.color.white));
            reorderIcon.setColorFilter(ContextCompat.getColor(context, R.color.white), Mode.SRC_IN);
            notificationIcon.setColorFilter(ContextCompat.getColor(context, R.color.white), Mode.SRC_IN);
            if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                checkBox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white)));
            } else {
                legacyCheckBox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white)));
            }

        }

        @Override
        public void onDateSet(DatePickerDialog view, int year, int month, int day) {

            // The zero-based picker month becomes 1-based. Month 11 and day 31 become "12.31."
            // followed by the year.
            dateString = (month + 1) + "." + day + "." + year;

            Calendar now = Calendar.getInstance();

            // The time picker opens at the current hour and minute, with 24-hour mode taken from
            // the setting.
            TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                    this, now.get(Calendar.HOUR_OF_DAY),
                    now.get(Calendar.MINUTE), AppSettings.isTwentyFourHourMode());

            // The new note_date is written before the time is picked, so cancelling the time
            // picker keeps the new date.
            String updateDateQuery = "UPDATE note SET note_date='" + dateString + "' WHERE id='" + notes.get(getAdapterPosition()).getId() + "'";

            database.runUpdate(updateDateQuery);

            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            timePickerDialog.show(
                    activity.getFragmentManager(),
                    "Timepickerdialog");

        }

        /**
         * Turns the picked time into HH:mm and a display string, parses dateString plus the time
         * into reminderMillis, saves start_time and date, and then saves the dialog through its
         * done button.
         */
        @Override
        public void onTimeSet(TimePickerDialog view,
                      final int hour, final int minute,
                      int second) {

            // Saved so the done button schedules the alarm for this note.
            AppSettings.setReminderNoteId(notes.get(getAdapterPosition()).getId());

            pickedTime = hour + ":" + minute;

            // Used only as a time-of-day value to format. Hour 21 and minute 5 give storedTime
            // "21:05", pickedTime "21:5", and displayTime "9:05 PM" in 12-hour mode.
            Time time = new Time(hour, minute, 0);

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

            storedTime = String.valueOf(sdf.format(time));

            if (AppSettings.isTwelveHourFormat()) {

                SimpleDateFormat sdf2 = new SimpleDateFormat("h:mm a", Locale.getDefault());

                displayTime = String.valueOf(sdf2.format(time));

            } else {

                SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.getDefault());

                displayTime = String.valueOf(sdf2.format(time));

            }

            SimpleDateFormat sdf2 = new SimpleDateFormat("M.d.yyyy HH:mm", Locale.getDefault());

            // The pattern matches the unpadded month and day that onDateSet builds. A parse
            // failure becomes an Error, not a checked exception.
            String stringToParse = dateString + " " + storedTime;

            try {

                Date date = sdf2.parse(stringToParse);

                reminderMillis = date.getTime();

            } catch (Exception e) {

                throw new Error("Unable parse time");

            }

            String updateTimeQuery = "UPDATE note SET start_time='" + storedTime + "' WHERE id='" + notes.get(getAdapterPosition()).getId() + "'";

            database.runUpdate(updateTimeQuery);

            // The database gets the millis here, before the done button puts the field back to 0.
            String updateAlarmQuery = "UPDATE note SET date='" + reminderMillis + "' WHERE id='" + notes.get(getAdapterPosition()).getId() + "'";

            database.runUpdate(updateAlarmQuery);

            notes.get(getAdapterPosition()).setDisplayTime(displayTime);

            notes.get(getAdapterPosition()).setStartTime(storedTime);

            startTimeText.setText(displayTime);

            // Has to come after reminderMillis is set. The click saves the edited text and
            // schedules the alarm with that value.
            doneButton.performClick();

            dialog.cancel();

            notifyDataSetChanged();

            // Reloads the selected date's notes in the current sort order, refreshes the calendar
            // decorators, and shows the empty state if the date has no notes.
            database.loadNotes(FragNote.getSelectedDateKey(), FragNote.sortOrder);

            FragNote.refreshDecorators(context);

            if (database.countNotesOnDate(FragNote.getSelectedDateKey()) == 0) {

                animateIn();

            }

        }

        /**
         * Called when a drag ends. After a move, each row's nu is set to minus its index, so index
         * 0 gets 0, index 1 gets -1 and so on. Sorting by nu descending then gives back the order
         * on screen.
         */
        @Override
        public void onItemClear(Context context) {

            if (AppSettings.isNotesReordered()) {

                for (int i = notes.size() - 1; i >= 0; i--) {

                    String updateNuQuery = "UPDATE note SET nu='" + -(i) + "' WHERE id='" + notes.get(i).getId() + "'";

                    // Runs the SQL directly on the helper's inner database object, not through
                    // runUpdate.
                    database.database.execSQL(updateNuQuery);

                }

                Handler handler = new Handler();

                // The rebind 250 ms later gives the click handlers the new indexes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        notifyDataSetChanged();

                    }
                }, 250);

            }

            // The row goes back to white with light text. The checkbox tint follows its current
            // checked state.
            selected = false;

            container.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            reorderIcon.setColorFilter(ContextCompat.getColor(context, R.color.textlight), Mode.SRC_IN);
            notificationIcon.setColorFilter(ContextCompat.getColor(context, R.color.textlight70), Mode.SRC_IN);
            titleText.setTextColor(ContextCompat.getColor(context, R.color.textlight));
            contentText.setTextColor(ContextCompat.getColor(context, R.color.textlight));
            startTimeText.setTextColor(ContextCompat.getColor(context, R.color.textlight));
            if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                if (checkBox.isChecked()) {
                    checkBox.setButtonTintList(ColorStateList.valueOf(AppSettings.getAccentColor()));
                } else {
                    checkBox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textlight)));
                }
            } else {
                if (legacyCheckBox.isChecked()) {
                    legacyCheckBox.setSupportButtonTintList(ColorStateList.valueOf(AppSettings.getAccentColor()));
                } else {
                    legacyCheckBox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textlight)));
                }
            }

        }

        /**
         * A title tap only flips the strike-through on screen and in struck. It writes nothing to
         * the database and does not change the checkbox.
         */
        @Override
        public void onClick(View v) {

            if (!struck) {

                titleText.setPaintFlags(titleText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                struck = true;

            } else {

                titleText.setPaintFlags(titleText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

                struck = false;

            }
        }

    }

    /**
     * Implemented by the screen that owns the list. bindNote calls it with the row's holder when
     * the reorder handle is pressed.
     */
    public interface OnStartDragListener {

        public void startDrag(RecyclerView.ViewHolder viewHolder);

    }

}
