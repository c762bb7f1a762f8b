/*
 * Drives a RecyclerView of grocery rows whose checked state, edits, order and deletions are
 * written to the grocery table through DatabaseHelper, with the totals and empty-state views of
 * GroceryFragment refreshed from the database. Binding fills each row from the shared items list
 * and wires its checkbox, drag handle and long-press edit dialog. Drag gestures go through the
 * ItemTouchHelperAdapter and ItemTouchViewHolder callbacks in a fixed order: onItemSelected clears
 * the reorder flag, onItemMove swaps list entries and sets it, and onItemClear writes the new
 * order to the nu column. A swipe removes the row from the list at once but deletes it from the
 * table only after a 2.5 second timer that the snackbar's undo action can cancel.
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
import android.widget.Toast;

import com.ralrarel.doit.helper.ItemTouchHelperAdapter;
import com.ralrarel.doit.helper.ItemTouchViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class GroceryAdapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter {
    /**
     * Holds the caller's list itself, not a copy, so every add, remove and swap here also changes
     * the caller's list.
     */
    public List<GroceryItem> items;
    /**
     * The checkbox most recently clicked on API 21 and later.
     */
    AppCompatCheckBox checkedBox;
    RecyclerView recyclerView;
    /**
     * Ids of swiped rows that are gone from the list but still in the table; each id is kept once,
     * and the list is cleared once the pending deletes are run or undone.
     */
    ArrayList<Integer> pendingDeleteIds = new ArrayList<>();
    /**
     * The latest timed delete; each swipe replaces it, and undo removes it from the handler.
     */
    Runnable pendingDelete;
    /**
     * Set to false by the undo action and to true when the timed delete runs.
     */
    boolean undoable = true;
    int pendingCount = 0;
    /**
     * Stays null until the first swipe; onItemDismiss makes a new Handler for each swipe.
     */
    Handler handler;
    private DatabaseHelper groceryDb;
    private final Context context;
    private ReminderActivity reminderActivity;
    private final DragListener dragListener;
    /**
     * Read once per adapter and used in every branch that chooses between checkBox and
     * legacyCheckBox, which must match the choice made in the view holder constructor.
     */
    private final int sdkVersion = Build.VERSION.SDK_INT;

    public GroceryAdapter(Context context,
                          List<GroceryItem> items, DragListener dragListener,
                          RecyclerView recyclerView,
                          ReminderActivity reminderActivity,
                          DatabaseHelper groceryDb) {
        // The given list and helpers are stored as references; the adapter creates none of them.
        this.context = context;
        this.items = items;
        this.recyclerView = recyclerView;
        this.reminderActivity = reminderActivity;
        this.groceryDb = groceryDb;
        this.dragListener = dragListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // The view type is passed on but only one row layout exists, so every row gets the same
        // holder.
        return createGroceryViewHolder(viewGroup, type);
    }

    /**
     * Inserts a row the caller has already added to the list's source; the count label reads the
     * total quantity from the database, not from this list, so it shows the new row only if the
     * table already has it.
     */
    public void insertItem(int position, GroceryItem item) {
        items.add(position, item);
        notifyItemInserted(position);
        GroceryFragment.groceryCountView.setText(String.valueOf(groceryDb.getTotalQuantity()));
        // Rebinds every row 400 ms later, after the insert animation has had time to run.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        }, 400);
        // 150 ms after the insert, chooses the footer state from the table: an empty table hides
        // the total price; otherwise the empty-state views are animated away, and the total is
        // shown only when it is above zero.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (groceryDb.countGroceries() == 0) {
                    GroceryFragment.totalPriceView.setVisibility(View.GONE);
                } else {
                    animateOut();
                    if (groceryDb.getTotalPrice() > 0) {
                        GroceryFragment.totalPriceView.setVisibility(View.VISIBLE);
                    }
                }

            }
        }, 150);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder groceryViewHolder, int i) {
        bindGroceryViewHolder((GroceryViewHolder) groceryViewHolder, i);
    }

    /**
     * Fills a row from items[pos] and writes the row's checked value back to the table on every
     * bind, so the table follows the list and not the reverse.
     */
    public void bindGroceryViewHolder(final GroceryViewHolder holder, int pos) {
        GroceryItem item = items.get(pos);
        holder.nameText.setText(item.getName());
        // A quantity of zero or below is shown as 1; for example 0 and -3 both show "1", while the
        // stored value stays unchanged.
        if(item.getQuantity() > 0) {
            holder.quantityText.setText(Integer.toString(item.getQuantity()));
        }else{
            holder.quantityText.setText(Integer.toString(1));
        }
        // Always formats with two decimals in the US locale, so 3.5 shows "3.50" with a dot
        // whatever the device locale; a price of zero or below keeps its space but is invisible.
        holder.priceText.setText(String.format(Locale.US, "%.2f", item.getPrice()));
        if(item.getPrice() > 0){
            holder.priceText.setVisibility(View.VISIBLE);
        }else{
            holder.priceText.setVisibility(View.INVISIBLE);
        }
        // Checked value 1 gives a ticked box, struck-through name and accent tint; 0 gives the
        // reverse. Any other value matches neither branch and leaves the recycled view's state as
        // it was.
        if (items.get(pos).getChecked() == 1) {
            if(sdkVersion >= Build.VERSION_CODES.LOLLIPOP){
                holder.checkBox.setChecked(true);
            }else{
                holder.legacyCheckBox.setChecked(true);
            }
            String updateCheckedQuery = "UPDATE grocery SET checked='1' WHERE idGro='" + (items.get(pos).getId()) + "'";
            groceryDb.runUpdate(updateCheckedQuery);
            holder.nameText.setPaintFlags(holder.nameText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            if(sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                holder.checkBox.setButtonTintList(ColorStateList.valueOf(AppSettings.getAccentColor()));
            }else{
                holder.legacyCheckBox.setSupportButtonTintList(ColorStateList.valueOf(AppSettings.getAccentColor()));
            }
        }
        if (items.get(pos).getChecked() == 0) {
            if(sdkVersion >= Build.VERSION_CODES.LOLLIPOP){
                holder.checkBox.setChecked(false);
            }else{
                holder.legacyCheckBox.setChecked(false);
            }
            String updateCheckedQuery = "UPDATE grocery SET checked='0' WHERE idGro='" + (items.get(pos).getId()) + "'";
            groceryDb.runUpdate(updateCheckedQuery);
            holder.nameText.setPaintFlags(holder.nameText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            if(sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                holder.checkBox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textlight)));
            }else{
                holder.legacyCheckBox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textlight)));
            }
        }

        // The tag lets the click listener reach the item without relying on the position captured
        // at bind time.
        if(sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            holder.checkBox.setTag(items.get(pos));
        }else{
            holder.legacyCheckBox.setTag(items.get(pos));
        }

        // Pressing down on the drag handle starts a drag at once, without waiting for a long
        // press. Returning false leaves the event unconsumed.
        holder.reorderLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN) {
                    dragListener.onStartDrag(holder);
                }
                return false;
            }
        });

        if(sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            // Each listener reads the row's position when the click happens, because the row may
            // have moved since it was bound. Both the tagged item and the list entry are updated,
            // then the table and the row's strike-through and tint.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkedBox = (AppCompatCheckBox) v;
                    GroceryItem check = (GroceryItem) checkedBox.getTag();
                    if (checkedBox.isChecked()) {
                        check.setChecked(1);
                        items.get(holder.getAdapterPosition()).setChecked(1);
                        holder.nameText.setPaintFlags(holder.nameText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        String updateCheckedQuery = "UPDATE grocery SET checked='1' WHERE idGro='" + (items.get(holder.getAdapterPosition()).getId()) + "'";
                        groceryDb.runUpdate(updateCheckedQuery);
                        holder.checkBox.setButtonTintList(ColorStateList.valueOf(AppSettings.getAccentColor()));
                    } else {
                        check.setChecked(0);
                        items.get(holder.getAdapterPosition()).setChecked(0);
                        String updateCheckedQuery = "UPDATE grocery SET checked='0' WHERE idGro='" + (items.get(holder.getAdapterPosition()).getId()) + "'";
                        groceryDb.runUpdate(updateCheckedQuery);
                        holder.nameText.setPaintFlags(holder.nameText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                        holder.checkBox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textlight)));

                    }
                }
            });
        }else{
            holder.legacyCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppCompatCheckBox legacyCheck = (AppCompatCheckBox) v;
                    GroceryItem check = (GroceryItem) legacyCheck.getTag();
                    if (legacyCheck.isChecked()) {
                        check.setChecked(1);
                        items.get(holder.getAdapterPosition()).setChecked(1);
                        holder.nameText.setPaintFlags(holder.nameText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        String updateCheckedQuery = "UPDATE grocery SET checked='1' WHERE idGro='" + (items.get(holder.getAdapterPosition()).getId()) + "'";
                        groceryDb.runUpdate(updateCheckedQuery);
                        holder.legacyCheckBox.setSupportButtonTintList(ColorStateList.valueOf(AppSettings.getAccentColor()));
                    } else {
                        check.setChecked(0);
                        items.get(holder.getAdapterPosition()).setChecked(0);
                        String updateCheckedQuery = "UPDATE grocery SET checked='0' WHERE idGro='" + (items.get(holder.getAdapterPosition()).getId()) + "'";
                        groceryDb.runUpdate(updateCheckedQuery);
                        holder.nameText.setPaintFlags(holder.nameText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                        holder.legacyCheckBox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textlight)));

                    }
                }
            });
        }
    }

    /**
     * Inflates with attachToRoot false because the RecyclerView adds the view itself.
     */
    public GroceryViewHolder createGroceryViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grocery_adapter, parent, false);
        GroceryViewHolder gvh = new GroceryViewHolder(view);
        return gvh;
    }

    /**
     * Shows the empty state. The background grows from 0.1 to full scale in 200 ms while fading
     * from opaque to clear between 150 and 350 ms. The empty view pops from 0.1 to full scale in
     * 300 ms with an overshoot of tension 2.2.
     */
    public void animateIn() {
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        OvershootInterpolator overshootInterpolator = new OvershootInterpolator(2.2f);
        GroceryFragment.backgroundView.setVisibility(View.VISIBLE);
        GroceryFragment.emptyView.setVisibility(View.VISIBLE);
        GroceryFragment.backgroundView.setScaleY(0.1f);
        GroceryFragment.backgroundView.setScaleX(0.1f);
        GroceryFragment.backgroundView.setAlpha(1f);
        GroceryFragment.emptyView.setScaleY(0.1f);
        GroceryFragment.emptyView.setScaleX(0.1f);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(GroceryFragment.backgroundView, "scaleY", 0.1f, 1f);
        scaleYAnimator.setDuration(200);
        scaleYAnimator.setInterpolator(interpolator);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(GroceryFragment.backgroundView, "scaleX", 0.1f, 1f);
        scaleXAnimator.setDuration(200);
        scaleXAnimator.setInterpolator(interpolator);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(GroceryFragment.backgroundView, "alpha", 1f, 0f);
        alphaAnimator.setDuration(200);
        alphaAnimator.setStartDelay(150);
        alphaAnimator.setInterpolator(interpolator);
        ObjectAnimator scaleYAnimator2 = ObjectAnimator.ofFloat(GroceryFragment.emptyView, "scaleY", 0.1f, 1f);
        scaleYAnimator2.setDuration(300);
        scaleYAnimator2.setInterpolator(overshootInterpolator);
        ObjectAnimator scaleXAnimator2 = ObjectAnimator.ofFloat(GroceryFragment.emptyView, "scaleX", 0.1f, 1f);
        scaleXAnimator2.setDuration(300);
        scaleXAnimator2.setInterpolator(overshootInterpolator);
        // These two hold the scale at 1 and run only after the pop-in animator ends.
        ObjectAnimator scaleYAnimator3 = ObjectAnimator.ofFloat(GroceryFragment.emptyView, "scaleY", 1f, 1f);
        scaleYAnimator3.setDuration(300);
        scaleYAnimator3.setInterpolator(overshootInterpolator);
        ObjectAnimator scaleXAnimator3 = ObjectAnimator.ofFloat(GroceryFragment.emptyView, "scaleX", 1f, 1f);
        scaleXAnimator3.setDuration(300);
        scaleXAnimator3.setInterpolator(overshootInterpolator);
        animatorSet.playTogether(scaleYAnimator, scaleXAnimator, alphaAnimator, scaleYAnimator2, scaleXAnimator2);
        animatorSet.play(scaleYAnimator3).with(scaleXAnimator3).after(scaleYAnimator2);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        // Sets the empty view to full scale at 350 ms, whatever state the animators left it in.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GroceryFragment.emptyView.setScaleX(1.0f);
                GroceryFragment.emptyView.setScaleY(1.0f);
            }
        }, 350);
        animatorSet.start();
    }

    /**
     * Hides the empty state. The background plays the same grow-and-fade as in animateIn, while
     * the empty view shrinks from full scale to 0 in 300 ms with acceleration. Both views become
     * invisible when the set ends.
     */
    public void animateOut() {
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        AccelerateInterpolator acceleratorInterpolator = new AccelerateInterpolator();
        GroceryFragment.backgroundView.setScaleY(0.1f);
        GroceryFragment.backgroundView.setScaleX(0.1f);
        GroceryFragment.backgroundView.setAlpha(1f);
        GroceryFragment.emptyView.setScaleY(0.1f);
        GroceryFragment.emptyView.setScaleX(0.1f);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(GroceryFragment.backgroundView, "scaleY", 0.1f, 1f);
        scaleYAnimator.setDuration(200);
        scaleYAnimator.setInterpolator(interpolator);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(GroceryFragment.backgroundView, "scaleX", 0.1f, 1f);
        scaleXAnimator.setDuration(200);
        scaleXAnimator.setInterpolator(interpolator);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(GroceryFragment.backgroundView, "alpha", 1f, 0f);
        alphaAnimator.setDuration(200);
        alphaAnimator.setStartDelay(150);
        alphaAnimator.setInterpolator(interpolator);
        ObjectAnimator scaleYAnimator2 = ObjectAnimator.ofFloat(GroceryFragment.emptyView, "scaleY", 0.1f, 1f);
        scaleYAnimator2.setDuration(300);
        scaleYAnimator2.setInterpolator(interpolator);
        ObjectAnimator scaleXAnimator2 = ObjectAnimator.ofFloat(GroceryFragment.emptyView, "scaleX", 0.1f, 1f);
        scaleXAnimator2.setDuration(300);
        scaleXAnimator2.setInterpolator(interpolator);
        ObjectAnimator scaleYAnimator3 = ObjectAnimator.ofFloat(GroceryFragment.emptyView, "scaleY", 1f, 0f);
        scaleYAnimator3.setDuration(300);
        scaleYAnimator3.setInterpolator(acceleratorInterpolator);
        ObjectAnimator scaleXAnimator3 = ObjectAnimator.ofFloat(GroceryFragment.emptyView, "scaleX", 1f, 0f);
        scaleXAnimator3.setDuration(300);
        scaleXAnimator3.setInterpolator(acceleratorInterpolator);
        // The two shrink animators have no after() link, so they start together with the
        // background animators when the set starts.
        animatorSet.playTogether(scaleYAnimator, scaleXAnimator, alphaAnimator);
        animatorSet.play(scaleYAnimator3).with(scaleXAnimator3);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                GroceryFragment.backgroundView.setVisibility(View.INVISIBLE);
                GroceryFragment.emptyView.setVisibility(View.INVISIBLE);
            }
        });
        animatorSet.start();
        // Sets the empty view back to full scale 350 ms after the start; by then it has been
        // hidden by the end listener.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GroceryFragment.emptyView.setScaleX(1.0f);
                GroceryFragment.emptyView.setScaleY(1.0f);
            }
        }, 350);
    }

    /**
     * Moves one entry from fromPosition to toPosition by swapping neighbours one step at a time,
     * so the rows in between shift by one. Example: [A,B,C,D] with from 1 and to 3 swaps (1,2)
     * then (2,3) and gives [A,C,D,B]. Only the list changes here; onItemClear writes the order to
     * the table.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        // This flag tells onItemClear that the list order changed during this drag.
        AppSettings.setGroceriesReordered(true);
        // Display order now follows nu descending. onItemClear stores nu = -index, so index 0 (nu 0)
        // sorts before index 3 (nu -3).
        GroceryFragment.orderClause = "ORDER BY nu desc";
        AppSettings.setOrderChanged(false);
    }

    /**
     * Copies the row's fields into a new item before the list entry is removed, so undo can put an
     * equal item back at the same position.
     */
    @Override
    public void onItemDismiss(final int position) {
        final GroceryItem item = new GroceryItem();
        item.setName(items.get(position).getName());
        item.setPrice(items.get(position).getPrice());
        item.setQuantity(items.get(position).getQuantity());
        item.setId(items.get(position).getId());
        item.setChecked(items.get(position).getChecked());
        item.setTotalPrice(items.get(position).getTotalPrice());

        // The row stays in the table until the timed delete runs; only its id is queued here, and
        // an id already queued is not added twice.
        if (!pendingDeleteIds.contains(item.getId())) {
            pendingDeleteIds.add(item.getId());
        }
        notifyItemRemoved(position);
        items.remove(position);
        // Rebinds every remaining row. After the removal, every row past this one has moved down by
        // one.
        notifyItemRangeChanged(0, getItemCount());
        // The snackbar is anchored to the fragment's empty view, and its action puts the item
        // back.
        final Snackbar snackbar = Snackbar
                .make(GroceryFragment.emptyView, context.getResources().getString(R.string.item_deleted), Snackbar.LENGTH_LONG)
                .setActionTextColor(ContextCompat.getColor(context, R.color.white))
                .setAction(context.getResources().getString(R.string.task_undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Undo cancels the latest timed delete and puts the item back in the list.
                        // It then deletes every queued id but the last one, which is this swipe's
                        // id when it was newly queued, and clears the queue.
                        undoable = false;
                        handler.removeCallbacks(pendingDelete);
                        items.add(position, item);
                        notifyItemInserted(position);
                        for (int i = 0; i < pendingDeleteIds.size() - 1; i++) {
                            String query = "DELETE FROM grocery WHERE grocery.idGro = '" + String.valueOf(pendingDeleteIds.get(i)) + "'";
                            groceryDb.runSql(query);
                        }
                        pendingDeleteIds.clear();
                    }
                });
        // While the snackbar shows, the total price is hidden when it is above zero. When it is
        // dismissed, the footer is rebuilt from the table: an empty table plays animateIn and
        // hides the total, a positive total is shown, and any other total stays hidden.
        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onShown(Snackbar snackbar2) {
                if (groceryDb.getTotalPrice() > 0) {
                    GroceryFragment.totalPriceView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onDismissed(Snackbar snackbar2, int event) {
                if (groceryDb.countGroceries() == 0) {
                    animateIn();
                    GroceryFragment.totalPriceView.setVisibility(View.GONE);
                } else if (groceryDb.getTotalPrice() > 0) {
                    GroceryFragment.totalPriceView.setVisibility(View.VISIBLE);
                } else {
                    GroceryFragment.totalPriceView.setVisibility(View.GONE);
                }
                // Both labels read from the table, so they match the list only after the timed
                // delete has removed the queued rows.
                GroceryFragment.groceryCountView.setText(String.valueOf(groceryDb.getTotalQuantity()));
                GroceryFragment.totalPriceView.setText(String.format(Locale.US, "%.2f", groceryDb.getTotalPrice()));

            }
        });
        // Restyles the snackbar's own text and action views with the accent background, white text
        // and the app font.
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(AppSettings.getAccentColor());
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        TextView actionView = (TextView) snackbar.getView().findViewById(R.id.snackbar_action);
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(FontUtils.getTypeface(MyApplication.getAppContext()));
        actionView.setTypeface(FontUtils.getTypeface(MyApplication.getAppContext()));
        snackbar.show();
        // An earlier swipe's timed delete is cancelled, so its rows wait for this one's delete or undo.
        if (handler != null) handler.removeCallbacks(pendingDelete);
        // Deletes the dismissed rows for good unless undo cancels this first.
        pendingDelete = new Runnable() {
            @Override
            public void run() {
                // Runs 2.5 s after the latest swipe, on the handler made just below. It deletes
                // every queued id, clears the queue and then dismisses the snackbar, so the totals
                // that onDismissed reads no longer count the deleted rows.
                undoable = true;
                if (undoable) {
                    for (int i = 0; i < pendingDeleteIds.size(); i++) {
                        String query = "DELETE FROM grocery WHERE grocery.idGro = '" + String.valueOf(pendingDeleteIds.get(i)) + "'";
                        groceryDb.runSql(query);
                    }
                }
                pendingDeleteIds.clear();
                snackbar.dismiss();
            }
        };
        handler = new Handler();
        handler.postDelayed(pendingDelete, 2500);
    }

    /**
     * One row of the list. Only one of checkBox and legacyCheckBox is set, chosen by API level,
     * and the other stays null, so every use must branch on sdkVersion in the same way.
     */
    public class GroceryViewHolder extends RecyclerView.ViewHolder
            implements  View.OnClickListener, ItemTouchViewHolder {
        protected CheckBox checkBox;
        protected AppCompatCheckBox legacyCheckBox;
        protected TextView nameText;
        protected TextView quantityText;
        protected TextView priceText;
        protected ImageView reorderIcon;
        protected RelativeLayout container;
        protected RelativeLayout reorderLayout;
        /**
         * Set while the row is held during a drag, from pick-up until release.
         */
        protected boolean selected = false;
        /**
         * Set while the edit dialog for this row is open; cancelling the dialog clears it.
         */
        protected boolean editing = false;

        public GroceryViewHolder(View view) {
            super(view);
            container = (RelativeLayout) view.findViewById(R.id.container);
            // The same view id is cast to CheckBox on API 21 and later and to AppCompatCheckBox
            // below that.
            if(sdkVersion >= Build.VERSION_CODES.LOLLIPOP){
                checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            }else{
                legacyCheckBox = (AppCompatCheckBox) view.findViewById(R.id.checkBox);
            }
            nameText = (TextView)view.findViewById(R.id.tvItemName);
            quantityText = (TextView) view.findViewById(R.id.tvQuantity);
            priceText = (TextView) view.findViewById(R.id.tvPrice);
            reorderIcon = (ImageView)view.findViewById(R.id.ivReorder);
            reorderLayout = (RelativeLayout) view.findViewById(R.id.relativeReorder);
            // This handler belongs to the holder and hides the adapter's field of the same name;
            // cancelling the dialog clears every callback on it.
            final Handler handler = new Handler();
            // Highlights the row and opens the edit dialog for this item.
            final Runnable longPressTask = new Runnable() {
                @Override
                public void run() {
                    container.setBackgroundColor(AppSettings.getAccentColor());
                    nameText.setTextColor(ContextCompat.getColor(context, R.color.white));
                    quantityText.setTextColor(ContextCompat.getColor(context, R.color.white));
                    priceText.setTextColor(ContextCompat.getColor(context, R.color.white));
                    reorderIcon.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
                    if(sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                        checkBox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white)));
                    }else{
                        legacyCheckBox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white)));
                    }
                    // Set before the done button label is chosen further down, so the dialog
                    // always opens with the edit label.
                    editing = true;
                    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(25);
                    // Builds the dialog on the activity and places it at the top, centred, 96 dp
                    // tall and 14 dp narrower than the screen.
                    AlertDialog.Builder builder  = new AlertDialog.Builder(reminderActivity,R.style.MyAlertDialogStyle);
                    LayoutInflater layoutInflater = (LayoutInflater) reminderActivity.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = layoutInflater.inflate(R.layout.layout_add_grocery,  new LinearLayout(context));
                    final AlertDialog dialog = builder.create();
                    dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.roundedrect));
                    dialog.getWindow().setDimAmount(0.4f);
                    dialog.setView(dialogView, DimenUtils.dpToPx(0), DimenUtils.dpToPx(0), DimenUtils.dpToPx(0), 0);
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.copyFrom(dialog.getWindow().getAttributes());
                    params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    params.y = DimenUtils.dpToPx(0);
                    params.width = DimenUtils.getScreenWidth(context) - DimenUtils.dpToPx(14);
                    params.height = DimenUtils.dpToPx(96);
                    dialog.getWindow().setAttributes(params);
                    dialog.show();
                    // The width is applied again after show() and copied from the window's current
                    // attributes.
                    WindowManager.LayoutParams params2 = new WindowManager.LayoutParams();
                    params2.copyFrom(dialog.getWindow().getAttributes());
                    params2.width = DimenUtils.getScreenWidth(context) - DimenUtils.dpToPx(14);
                    dialog.getWindow().setAttributes(params2);
                    // Cancelling the dialog, which the done button also does, hides the keyboard,
                    // restores the row's normal colours with a tint that follows the checkbox
                    // state, and clears editing.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                           if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                            }
                            reminderActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            container.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                            nameText.setTextColor(ContextCompat.getColor(context, R.color.textlight));
                            quantityText.setTextColor(ContextCompat.getColor(context, R.color.textlight));
                            priceText.setTextColor(ContextCompat.getColor(context, R.color.textlight));
                            reorderIcon.setColorFilter(ContextCompat.getColor(context, R.color.textlight), PorterDuff.Mode.SRC_IN);
                            if(sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                                if (checkBox.isChecked()) {
                                    checkBox.setButtonTintList(ColorStateList.valueOf(AppSettings.getAccentColor()));
                                } else {
                                    checkBox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textlight)));
                                }
                            }else{
                                if(legacyCheckBox.isChecked()){
                                    legacyCheckBox.setSupportButtonTintList(ColorStateList.valueOf(AppSettings.getAccentColor()));
                                }else{
                                    legacyCheckBox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textlight)));
                                }
                            }
                            editing = false;
                        }
                    });
                    final ExtendedEditText nameEditBox = (ExtendedEditText) dialogView.findViewById(R.id.editText);
                    final ExtendedEditText quantityEditBox = (ExtendedEditText) dialogView.findViewById(R.id.editTextQuantity);
                    final ExtendedEditText priceEditBox = (ExtendedEditText) dialogView.findViewById(R.id.editTextPrice);
                    // Prefills from the row's text views, not from the item, so the price field
                    // starts with the two-decimal text, for example "2.50".
                    nameEditBox.setText(nameText.getText());
                    quantityEditBox.setText(quantityText.getText());
                    priceEditBox.setText(priceText.getText());
                    nameEditBox.setSelection(nameEditBox.getText().length());
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // Forces the keyboard open because the dialog's field does not show it by
                        // itself.
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                    final AppCompatButton doneButton = (AppCompatButton) dialogView.findViewById(R.id.btnDone);
                    doneButton.setTypeface(FontUtils.getTypeface(context));
                    if(editing) {
                        doneButton.setText(context.getResources().getString(R.string.edit));
                    }else{
                        doneButton.setText(context.getResources().getString(R.string.add));
                    }
                    ImageView backView = (ImageView) dialogView.findViewById(R.id.iBtnBack);
                    backView.setColorFilter(ContextCompat.getColor(context, R.color.textlight70), PorterDuff.Mode.SRC_IN);
                    // Pressing done on the keyboard in the name field acts like the done button;
                    // returning false lets the editor go on with its default handling.
                    nameEditBox.setOnEditorActionListener(new TextView.OnEditorActionListener(){
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if(actionId == EditorInfo.IME_ACTION_DONE){
                                doneButton.performClick();
                            }
                            return false;
                        }
                    });
                    doneButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only the exact text "0" becomes "1"; values such as "00" or "-1"
                            // pass through.
                            if(quantityEditBox.getText().toString().matches("0")){
                                quantityEditBox.setText("1");
                            }
                            // Parses quantity as an int and price as a float, then writes name,
                            // quantity, price and totalPrice = quantity × price to the table, the
                            // list entry and the row. Example: quantity "3" and price "2.5" store
                            // a total of 7.5 and show "2.50". Empty or non-numeric input throws
                            // NumberFormatException, which leaves the row unchanged and the dialog
                            // open.
                            try {
                                String query = "UPDATE grocery SET groceryName='" + (SqlUtils.escape(nameEditBox.getText().toString()))
                                        + "',quantity='" + (Integer.parseInt(quantityEditBox.getText().toString()))
                                        + "',price='" + (Float.parseFloat(priceEditBox.getText().toString()))
                                        + "',totalPrice='" + (Integer.parseInt(quantityEditBox.getText().toString())*Float.parseFloat(priceEditBox.getText().toString()))
                                        + "' WHERE idGro='" + (items.get(getAdapterPosition()).getId()) + "'";
                                groceryDb.runUpdate(query);
                                items.get(getAdapterPosition()).setName(nameEditBox.getText().toString());
                                items.get(getAdapterPosition()).setQuantity(Integer.parseInt(quantityEditBox.getText().toString()));
                                items.get(getAdapterPosition()).setPrice(Float.parseFloat(priceEditBox.getText().toString()));
                                items.get(getAdapterPosition()).setTotalPrice(Integer.parseInt(quantityEditBox.getText().toString())*Float.parseFloat(priceEditBox.getText().toString()));
                                nameText.setText(nameEditBox.getText().toString());
                                // A quantity below 1 is shown as "1", while the parsed value is
                                // still what was stored.
                                if(Integer.parseInt(quantityEditBox.getText().toString()) < 1){
                                    quantityText.setText("1");
                                }else{
                                    quantityText.setText(quantityEditBox.getText().toString());
                                }
                                float price = Float.parseFloat(priceEditBox.getText().toString());
                                priceText.setText(String.format(Locale.US, "%.2f", price));

                                // The footer totals are read again from the table after the
                                // update.
                                GroceryFragment.groceryCountView.setText(String.valueOf(groceryDb.getTotalQuantity()));
                                if (groceryDb.getTotalPrice() > 0) {
                                    GroceryFragment.totalPriceView.setVisibility(View.VISIBLE);
                                    GroceryFragment.totalPriceView.setText(String.format(Locale.US, "%.2f", groceryDb.getTotalPrice()));
                                } else {
                                    GroceryFragment.totalPriceView.setVisibility(View.GONE);
                                }
                                if(editing) {
                                    dialog.cancel();
                                }
                            }catch(NumberFormatException nfe){
                                Toast.makeText(context, context.getResources().getString(R.string.price_exception), Toast.LENGTH_LONG).show();
                            }
                            // Rebinds every row whether the save succeeded or failed.
                            notifyDataSetChanged();
                        }
                    });
                }};
            // The long press posts the edit task 5 ms later rather than running it at once;
            // returning true consumes the long press.
            container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    handler.postDelayed(longPressTask, 5L);
                    return true;
                }
            });
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public void onItemSelected(Context context) {
            AppSettings.setGroceriesReordered(false);
            selected = true;
            container.setBackgroundColor(AppSettings.getAccentColor());
            nameText.setTextColor(ContextCompat.getColor(context, R.color.white));
            quantityText.setTextColor(ContextCompat.getColor(context, R.color.white));
            priceText.setTextColor(ContextCompat.getColor(context, R.color.white));
            reorderIcon.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
            if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                checkBox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white)));
            } else {
                legacyCheckBox.setSupportButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white)));
            }
        }

        @Override
        public void onItemClear(Context context) {
            // Order is written only when onItemMove set the reorder flag during this drag;
            // onItemSelected turns it off at pick-up.
            if (AppSettings.isGroceriesReordered()) {
                // Persist the new order: row at index i gets nu = -i.
                for (int i = items.size() - 1; i >= 0; i--) {
                    // Example with three rows: index 0, 1 and 2 get nu 0, -1 and -2, which the "nu
                    // desc" ordering reads back in the same order. The loop direction does not
                    // change the result.
                    String updateNuQuery = "UPDATE grocery SET nu='" + (-i) + "' WHERE idGro='" + (items.get(i).getId()) + "'";
                    groceryDb.database.execSQL(updateNuQuery);
                }
                // Rebinds every row 250 ms after the drop.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                }, 250);
            }
            // Restores the normal row colours; the checkbox tint follows its current checked
            // state, and the total price label is refreshed from the table.
            selected = false;
            container.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            reorderIcon.setColorFilter(ContextCompat.getColor(context, R.color.textlight), PorterDuff.Mode.SRC_IN);
            nameText.setTextColor(ContextCompat.getColor(context, R.color.textlight));
            quantityText.setTextColor(ContextCompat.getColor(context, R.color.textlight));
            priceText.setTextColor(ContextCompat.getColor(context, R.color.textlight));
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
            GroceryFragment.totalPriceView.setText(String.format(Locale.US, "%.2f", groceryDb.getTotalPrice()));
        }
    }

    /**
     * Implemented by the owner of the adapter; the drag handle's touch listener calls it with the
     * touched holder.
     */
    public interface DragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }
}
