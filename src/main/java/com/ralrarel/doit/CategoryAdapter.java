/*
 * Shows the grocery categories as RecyclerView rows, keeps one row highlighted as the current
 * category, and uses that choice to drive GroceryFragment's grocery list, header title, price and
 * count views. The selection lives in selectedPositions, where the code treats the last entry as
 * current, and is mirrored to AppSettings and SelectedCategory. Clicks, inserts, swipes and drags
 * all rewrite it. A drag runs through onItemSelected, one or more onItemMove calls and
 * onItemClear, which compares a stored nu value before and after to shift the selection and then
 * renumbers every category in the database. A long press opens a dialog that renames the category
 * in the database and in the row.
 */
package com.ralrarel.doit;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrarel.doit.helper.ItemTouchHelperAdapter;
import com.ralrarel.doit.helper.ItemTouchViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> implements ItemTouchHelperAdapter {

        private final Context context;
        /**
         * Backing list for the rows, held by reference and changed in place by addCategory,
         * onItemMove and onItemDismiss, so the caller's list sees every insert, swap and removal.
         */
        private List<ListItem> categories;
        private final DragStartListener listener;
        Handler handler;
        Runnable pendingRunnable;
        /**
         * Gate for starting a drag from the handle; onItemMove clears it and re-enables it 900 ms
         * later.
         */
        boolean reorderEnabled = true;
        /**
         * Indices of highlighted rows. The code reads the last element as the current selection;
         * it usually holds one entry, but onItemDismiss can append a second.
         */
        public ArrayList<Integer> selectedPositions = new ArrayList<>();
        boolean ignoreSelection = false;
        RecyclerView recyclerView;
        RecyclerView listView;
        private ReminderActivity activity;
        GroceryAdapter listAdapter;
        private DatabaseHelper store;
        /**
         * Index that was selected before the latest click or drop, kept so that row can be rebound
         * without its highlight.
         */
        int previousPosition;
        /**
         * nu value of the category at AppSettings' selected position, read when a drag starts
         * (countBefore) and when it ends (countAfter); a difference tells onItemClear the selected
         * row was displaced.
         */
        int countBefore;
        int countAfter;
        /**
         * Whether the dragged row was the selected one when the drag began; onItemClear uses it to
         * move the selection along with the row.
         */
        boolean wasSelected;
        boolean countChanged = false;
        /**
         * True when the database had no categories at construction, so the first addCategory
         * selects index 0 rather than selected + 1.
         */
        boolean noItems;


        public CategoryAdapter(Context context, List<ListItem> categories, DragStartListener listener, RecyclerView listView, ReminderActivity activity, GroceryAdapter listAdapter, RecyclerView recyclerView, DatabaseHelper store) {
            this.context = context;
            this.categories = categories;
            this.recyclerView = recyclerView;
            this.listView = listView;
            this.activity = activity;
            this.listAdapter = listAdapter;
            this.store = store;
            this.listener = listener;

            // Starts with the saved selection, or the last category when getHelpSelected() returns
            // -1. For example, with 4 categories and -1, selectedPositions becomes [3]. With no
            // categories, the selection stays empty.
            if (store.countCategories() > 0){
                noItems = false;

                if (store.getHelpSelected() == -1 ){
                    selectedPositions.add(store.countCategories() - 1);
                } else {
                    selectedPositions.add(store.getHelpSelected());
                }
            } else {
                noItems = true;
            }


        }

    /**
     * Resolves the theme attribute colorAccent; because references are resolved, typedValue.data
     * holds the final colour value used for selected rows.
     */
    public static int getAccentColor(Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        return typedValue.data;
    }

    /**
     * Same lookup for the theme's colorTouch, the highlight used while a row is pressed, dragged
     * or being renamed.
     */
    public static int getTouchColor(Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorTouch, typedValue, true);
        return typedValue.data;
    }

            @Override
            public int getItemCount() {
                return categories.size();
            }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return inflateViewHolder(parent, viewType); }

    /**
     * Inserts the category and always moves the selection to selected + 1, whatever the insert
     * position is, so the same category stays selected only when the insert lands at or above it.
     * Example: selection 2, insert at 0, selection becomes 3.
     */
    public void addCategory(int position, ListItem category) {
        categories.add(position, category);
        notifyItemInserted(position);

        int selected = 0;


        // Only the last element survives the loop, matching the rule that the last entry is the
        // current selection; when the list is empty, selected stays 0.
        for (int i = 0; i < selectedPositions.size(); i++){
            selected = selectedPositions.get(i);

        }

        selectedPositions.clear();

        // In the first-category case nothing was selected before, so index 0 is chosen and noItems
        // is cleared for later inserts.
        if (!noItems) {
            selectedPositions.add(selected + 1);
            AppSettings.setSelectedPosition(selected + 1);
        }else {
            selectedPositions.add(selected);
            AppSettings.setSelectedPosition(selected);
            noItems = false;
        }
    }


            @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) { bindCategory(holder, position); }

    public void bindCategory(final CategoryViewHolder holder, final int position) {

          // Every bind also sets the visibility of the fragment's total price view: hidden at a
          // total of 0, shown when positive; a negative total leaves it unchanged.
          if (store.getTotalPrice() == 0) {
            GroceryFragment.totalPriceView.setVisibility(View.GONE);
            } else if (store.getTotalPrice() > 0) {
                GroceryFragment.totalPriceView.setVisibility(View.VISIBLE);
            }

                ListItem currentItem = categories.get(position);
                int count = currentItem.getCount();

                holder.nameText.setText(currentItem.getLabel());
                holder.countText.setText(String.valueOf(count));

        // All five colour properties are set in both branches because a recycled holder keeps
        // whatever colours its previous row had. Unselected rows are white with light text and an
        // accent count bubble; the selected row inverts to an accent background with white
        // content.
        if (!selectedPositions.contains(position)){
            holder.container.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.white));
            holder.nameText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.textlight));
            holder.reorderIcon.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.textlight), PorterDuff.Mode.SRC_IN);
            holder.circleBackground.getBackground().setColorFilter(getAccentColor(context), PorterDuff.Mode.SRC_IN);
            holder.countText.setTextColor(getAccentColor(context));
        } else {
            holder.container.setBackgroundColor(getAccentColor(context));
            holder.nameText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.white));
            holder.reorderIcon.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
            holder.circleBackground.getBackground().setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
            holder.countText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.white));
        }

                // Start a drag whenever the handle view is touched
                holder.reorderArea.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN && reorderEnabled) {
                            listener.onStartDrag(holder);
                        }
                        // Returning false leaves the touch unconsumed, so the row's other touch
                        // handling still sees it.
                        return false;
                    }
                });
            }

            // Create new views (invoked by the layout manager)
    public CategoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflate a new view hierarchy from the XML resource
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_adapter, parent, false);

        // ...and return a view holder that holds the views for the item
        return new CategoryViewHolder(itemView);
    }

            /**
             * Moves one category from fromPosition to toPosition by swapping neighbours step by
             * step, shifting every row between them by one. Example: [A,B,C,D] from 1 to 3 swaps
             * (1,2) then (2,3), giving [A,C,D,B]. The move is then recorded in AppSettings for
             * onItemClear.
             */
            @Override
            public void onItemMove(int fromPosition, int toPosition) {
                reorderEnabled = false;
                // A Handler built here posts to the current thread's looper; after 900 ms it
                // re-enables drags from the handle.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        reorderEnabled = true;
                    }
                }, 900);

                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(categories, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(categories, i, i - 1);
                    }
                }
                // Reordering=true tells onItemClear that rows really moved; onItemSelected resets
                // it at the start of each drag. Each call overwrites the last and from positions,
                // so after several calls they describe only the latest move.
                AppSettings.setReordering(true);
                AppSettings.setLastPosition(toPosition);
                AppSettings.setFromPosition(fromPosition);
                notifyItemMoved(fromPosition, toPosition);
            }

            /**
             * Runs when a row is swiped away. It deletes the category and its groceries, removes
             * the row, repairs the selection, reloads the grocery list for whatever category is
             * now selected, and rewrites the header title.
             */
            @Override
            public void onItemDismiss(final int position) {

        int selected = 0;

        // getId() is the category's idCat. Its groceries are deleted before the category row
        // itself.
        String sqlString = "DELETE FROM category WHERE idCat = '" + categories.get(position).getId() + "'";
        String sqlString2 = "DELETE FROM grocery WHERE idCat = '" + categories.get(position).getId() + "'";
        store.runStatement(sqlString2);
        store.runSql(sqlString);


        categories.remove(position);
        notifyItemRemoved(position);
        // Rebinds every remaining row, because bindCategory decides the highlight by comparing
        // positions, and those positions have just shifted.
        notifyItemRangeChanged(0, getItemCount());

        for (int i = 0; i < selectedPositions.size(); i++){
            selected = selectedPositions.get(i);
        }


        // Removing a row above the selection moves the selection up one, for example selection 4
        // with row 1 removed gives 3. Removing the selected row or one below it leaves the index
        // unchanged.
        if (position < selected){
            selectedPositions.clear();
            selectedPositions.add(selected - 1);
        }

        // With one category left, index 0 is appended rather than replacing the list, and since
        // the last entry counts, that sole category becomes current.
        if (store.countCategories() == 1){
            selectedPositions.add(0);
            GroceryFragment.categoryTitleView.setText(categories.get(0).getLabel().toUpperCase());
        }


        // The removed row was the last one. If the saved selection now equals the item count, it
        // points past the end, so the new last index is appended. Example: 5 rows, selection 4,
        // row 4 removed, count 4, so index 3 is appended.
        if (position == getItemCount()){



            if (AppSettings.getSelectedPosition() == getItemCount()){
                selectedPositions.add(getItemCount() - 1);


            }


            if (getItemCount() > 0){
                GroceryFragment.categoryTitleView.setText(categories.get(selectedPositions.get(selectedPositions.size() - 1)).getLabel().toUpperCase());
            }


        }

        // With rows remaining, the category id of the last selected entry is published. The
        // grocery list is then cleared and reloaded from the store with the fragment's sort
        // clause, and the grocery adapter takes store.groceries as its items.
        if (getItemCount() > 0) SelectedCategory.setCategoryId(categories.get(selectedPositions.get(selectedPositions.size() - 1)).getId());
        listAdapter.notifyItemRangeRemoved(0, listAdapter.items.size());
        listAdapter.items.clear();
        store.loadGroceries(GroceryFragment.orderClause);
        listAdapter.notifyItemRangeInserted(0, listAdapter.items.size());
        listAdapter.items = store.groceries;

                // Each selected entry is saved in order, so AppSettings ends with the last one.
                // The header is set here unless the last row was removed, a case handled above.
                // With no categories left, the header shows the add-new prompt instead.
                if (store.countCategories() > 0){
                    for (int i = 0; i < selectedPositions.size(); i++){
                        AppSettings.setSelectedPosition(selectedPositions.get(i));

                        if (position != getItemCount()){
                        GroceryFragment.categoryTitleView.setText(categories.get(selectedPositions.get(i)).getLabel().toUpperCase());
                        }

                    }
                } else {
                    GroceryFragment.categoryTitleView.setText(context.getResources().getString(R.string.press_to_add_a_new).toUpperCase());
                }


            }

            // Simple ViewHolder that maps to our custom layout R.layout.category_adapter
        public class CategoryViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
                /**
                 * isAttached is true between onItemSelected and onItemClear, that is, while this
                 * row is being dragged; isEditing is true while the rename dialog for this row is
                 * open.
                 */
                protected boolean isAttached = false;
                protected boolean isEditing = false;
                protected RelativeLayout container;
                protected TextView nameText;
                protected ImageView reorderIcon;
                protected RelativeLayout circleBackground;
                protected TextView countText;
                protected RelativeLayout reorderArea;

                public CategoryViewHolder(View itemView) {
                    super(itemView);
                    container = (RelativeLayout) itemView.findViewById(R.id.container);
                    nameText = (TextView) itemView.findViewById(R.id.tvCategoryName);
                    reorderIcon = (ImageView) itemView.findViewById(R.id.ivReorder);
                    // setTextSize with a plain float is in scaled pixels, so the name is 15 sp.
                    nameText.setTextSize(15);
                    circleBackground = (RelativeLayout) itemView.findViewById(R.id.circle);
                    countText = (TextView) itemView.findViewById(R.id.tvCategoryNumber);
                    reorderArea = (RelativeLayout) itemView.findViewById(R.id.relativeReorder);
                    // A long click posts pendingRunnable on this handler after 10 ms, and the
                    // dialog's cancel listener clears every callback on it.
                    final Handler handler = new Handler();

                    // Builds the rename dialog. It first paints the row in the touch colour and
                    // vibrates for 30 ms, then shows a dialog pinned to the top of the screen and
                    // prefilled with the current name.
                    final Runnable pendingRunnable = new Runnable() {
                        @Override
                        public void run() {

                            container.setBackgroundColor(getTouchColor(context));
                            nameText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.white));
                            reorderIcon.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
                            circleBackground.getBackground().setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
                            countText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.white));

                            // isEditing is set before the button label is chosen below, so in this
                            // path the button always reads EDIT.
                            isEditing = true;
                            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                            v.vibrate(30);
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                            LayoutInflater factory = (LayoutInflater) context.getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE);
                            final View dialogView = factory.inflate(
                                    R.layout.layout_add__list_grocery, new LinearLayout(context));

                            final android.support.v7.app.AlertDialog dialog = builder.create(); //dialog instance
                            dialog.getWindow().getAttributes().windowAnimations = R.drawable.circle_numbers; // animation instance
                            dialog.getWindow().setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.roundedrect)); //background instance
                            dialog.getWindow().setDimAmount(0.4f); // opacity instance
                            dialog.setView(dialogView, DimenUtils.dpToPx(0), DimenUtils.dpToPx(0), DimenUtils.dpToPx(0), 0);

                            // Window layout: top-centred, 14 dp narrower than the screen and 96 dp
                            // tall; the height converts 96 dp through DimenUtils.dpToPx.
                            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                            lp.copyFrom(dialog.getWindow().getAttributes());
                            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                            lp.y = DimenUtils.dpToPx(0);
                            lp.width = DimenUtils.getScreenWidth(context) - (DimenUtils.dpToPx(14));
                            lp.height = DimenUtils.dpToPx(96);

                            dialog.getWindow().setAttributes(lp);

                            dialog.show();

                            // After show(), the width is set again on a copy of the shown window's
                            // attributes.
                            WindowManager.LayoutParams lp2 = new WindowManager.LayoutParams();
                            lp2.copyFrom(dialog.getWindow().getAttributes());
                            lp2.width = DimenUtils.getScreenWidth(context) - (DimenUtils.dpToPx(14));
                            dialog.getWindow().setAttributes(lp2);

                            // Cancel runs on back, on an outside tap and through dialog.cancel()
                            // from the done button. It hides the keyboard, drops pending
                            // long-press work, and restores this row's colours: selected colours
                            // if it is at the current selected index, plain ones otherwise.
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {

                                    if (handler != null) {
                                        handler.removeCallbacksAndMessages(null);
                                    }
                                    activity.getWindow().setSoftInputMode(
                                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                                    int selected = 0;

                                    // The last entry is the current selection, as elsewhere in
                                    // this adapter.
                                    for (int i = 0; i < selectedPositions.size(); i++){
                                        selected = selectedPositions.get(i);
                                    }


                                    if (getAdapterPosition() != selected) {
                                        container.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.white));
                                        nameText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.textlight));
                                        reorderIcon.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.textlight), PorterDuff.Mode.SRC_IN);
                                        circleBackground.getBackground().setColorFilter(getAccentColor(context), PorterDuff.Mode.SRC_IN);
                                        countText.setTextColor(getAccentColor(context));
                                    } else {
                                        container.setBackgroundColor(getAccentColor(context));
                                        nameText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.white));
                                        reorderIcon.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
                                        circleBackground.getBackground().setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
                                        countText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.white));
                                    }

                                    isEditing = false;

                                }
                            });

                            final ExtendedEditText editText = (ExtendedEditText)dialogView.findViewById(R.id.editText);

                            editText.setText(nameText.getText());
                            // Puts the cursor after the existing name so typing appends to it.
                            editText.setSelection(editText.getText().length());
                            InputMethodManager imgr = (InputMethodManager) context.getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            if (imgr != null) {
                                // SHOW_FORCED opens the keyboard right away for the prefilled
                                // field.
                                imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                            }

                            final Button doneButton = (Button) dialogView.findViewById(R.id.btnDone);
                            Typeface typeface = FontUtils.getTypeface(context);
                            doneButton.setTypeface(typeface);
                            doneButton.setTextSize(16);
                            if (isEditing) {
                                doneButton.setText("EDIT");
                            } else {
                                doneButton.setText("ADD");
                            }
                            ImageView ivCloseAdd = (ImageView) dialogView.findViewById(R.id.iBtnBack);
                            ivCloseAdd.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.textlight70), PorterDuff.Mode.SRC_IN);

                            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    // The keyboard's Done action runs the same path as the button;
                                    // returning false lets the default editor handling continue.
                                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                                        doneButton.performClick();
                                    }
                                    return false;
                                }
                            });

                            // The database is updated first, then the list model and the row text,
                            // and the header too if this row is selected. Cancelling afterwards
                            // runs the cancel listener, which restores the colours and clears
                            // isEditing.
                            doneButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    String newString = editText.getText().toString();

                                    // The new name goes through SqlUtils.escape before it is
                                    // placed in the statement, and the row is matched on idCat.
                                    String sqlString = "UPDATE category SET categoryName='" + SqlUtils.escape(newString)
                                            + "' WHERE idCat='" + (categories.get(getAdapterPosition())).getId() + "'";

                                    store.runUpdate(sqlString);

                                    categories.get(getAdapterPosition()).setLabel(editText.getText().toString());
                                    nameText.setText(editText.getText());
                                    if (selectedPositions.contains(getAdapterPosition())) GroceryFragment.categoryTitleView.setText(newString.toUpperCase());
                                    dialog.cancel();
                                }
                            });
                        };
                    };

                    // Returning true consumes the long press, so the click listener does not also
                    // fire and change the selection.
                    container.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            handler.postDelayed(pendingRunnable, 10);
                            return true;
                        }

                    });

                    // isClickable() only returns a value; it has no effect on the view.
                    container.isClickable();

                    // A click selects this row. The row is highlighted at once and replaces the
                    // previous selection, and the previous index is passed to notifyItemChanged(). The selection
                    // is then saved, and the grocery list and header are reloaded for this
                    // category.
                    container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ignoreSelection = false;
                            container.setBackgroundColor(getAccentColor(context));
                            nameText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.white));
                            reorderIcon.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
                            circleBackground.getBackground().setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
                            countText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.white));


                            if (selectedPositions.isEmpty()){
                               selectedPositions.add(getAdapterPosition());
                            } else {
                                // The old selection is taken from the last entry and, once
                                // replaced, its row is rebound; bindCategory then draws it
                                // unselected.
                                previousPosition = selectedPositions.get(selectedPositions.size() - 1);

                                selectedPositions.clear();
                                selectedPositions.add(getAdapterPosition());
                                CategoryAdapter.this.notifyItemChanged(previousPosition);
                            }

                            // Saves the new index and category id before the reload, so
                            // loadGroceries and later reads work with the clicked category.
                            AppSettings.setSelectedPosition(getAdapterPosition());
                            SelectedCategory.setCategoryId(categories.get(getAdapterPosition()).getId());
                            listAdapter.notifyItemRangeRemoved(0, listAdapter.items.size());
                            listAdapter.items.clear();
                            store.loadGroceries(GroceryFragment.orderClause);
                            listAdapter.notifyItemRangeInserted(0, listAdapter.items.size());
                            listAdapter.items = store.groceries;
                            GroceryFragment.categoryTitleView.setText(nameText.getText().toString().toUpperCase());

                            // Closes the fragment's panel after the list and title switch to the
                            // new category.
                            GroceryFragment.closePanel();

                            // An empty category shows the empty view and, at a total of 0, hides
                            // the price. Otherwise the price is shown when positive and printed
                            // with two decimals in the US format, for example 3.5 becomes "3.50".
                            if (store.countGroceries() == 0){
                                GroceryFragment.emptyView.setVisibility(View.VISIBLE);

                                if (store.getTotalPrice() == 0) {
                                    GroceryFragment.totalPriceView.setVisibility(View.GONE);
                                }
                            } else {
                                GroceryFragment.emptyView.setVisibility(View.GONE);
                                if (store.getTotalPrice() > 0) {
                                    GroceryFragment.totalPriceView.setVisibility(View.VISIBLE);
                                }
                                GroceryFragment.totalPriceView.setText(String.format(Locale.US, "%.2f", store.getTotalPrice() ));
                            }

                            GroceryFragment.groceryCountView.setText(String.valueOf(store.getTotalQuantity()));

                        }
                    });
                }


                /**
                 * Drag start. It records whether this row was selected; if it was not, it reads
                 * the nu of the currently selected category into countBefore. It then cancels any
                 * pending long-press runnable on the adapter's handler and paints the row: accent
                 * if selected, touch colour if not.
                 */
                @Override
                public void onItemSelected(Context context) {
                    AppSettings.setReordering(false);

                    if (selectedPositions.contains(this.getAdapterPosition())){
                        wasSelected = true;
                    } else {
                        wasSelected = false;


                        // Reads the selected category through AppSettings' saved index, which must
                        // be a valid position in categories at this point.
                        String sqlString = "SELECT nu from category where idCat='" + categories.get(AppSettings.getSelectedPosition()).getId() + "'";
                        countBefore = store.getMaxNuFromQuery(sqlString);
                    }

                    isAttached = true;

                    if (handler != null) {
                        handler.removeCallbacks(pendingRunnable);
                    }

                    if (selectedPositions.contains(this.getAdapterPosition())){
                        container.setBackgroundColor(getAccentColor(context));
                        reorderIcon.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
                        circleBackground.getBackground().setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
                        countText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.white));
                        nameText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.white));
                    } else {
                        container.setBackgroundColor(getTouchColor(context));
                        reorderIcon.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
                        circleBackground.getBackground().setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
                        countText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.white));
                        nameText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.white));
                    }


                }

                /**
                 * Drag end. When a move happened, it updates the selection so it follows the right
                 * category, rewrites every category's nu to match the new order, and rebinds all
                 * rows. Whether or not a move happened, it then restores this row's normal
                 * colours.
                 */
                @Override
                public void onItemClear(Context context) {
                    store.getMaxCategoryNu();

                    // Skipped for a drag that produced no onItemMove, since onItemSelected set the
                    // reordering flag to false.
                    if (AppSettings.isReordering()) {


                        if (store.countCategories() > 0){
                            String sqlString = "SELECT nu from category where idCat='" + categories.get(AppSettings.getSelectedPosition()).getId() + "'";
                            countAfter = store.getMaxNuFromQuery(sqlString);
                        }

                        // A changed nu means the drag moved the selected category's position, even
                        // though a different row was dragged.
                        if (countBefore == countAfter) {
                            countChanged = false;
                        } else {
                            countChanged = true;
                        }

                        // The dragged row was the selected one, so the selection follows it to its
                        // drop index, saved as the last position by onItemMove.
                        if (wasSelected) {

                            if (selectedPositions.isEmpty()){
                                selectedPositions.add(AppSettings.getLastPosition());
                            } else {
                                previousPosition = selectedPositions.get(0);

                                selectedPositions.clear();
                                selectedPositions.add(AppSettings.getLastPosition());
                            }

                            for (int i = 0; i < selectedPositions.size(); i++) {
                                AppSettings.setSelectedPosition(selectedPositions.get(i));
                            }

                        } else if (countChanged) {




                            // Another row crossed the selected one. Dropped above it, the
                            // selection moves down one: selection 3, drop at 1, selection 4.
                            // Dropped below it, the selection moves up one: drop at 5, selection
                            // 2. Dropped onto its index from above, it also moves up: from 0, drop
                            // at 2, selection 1. Otherwise it moves down one.
                            if (AppSettings.getLastPosition() < AppSettings.getSelectedPosition()) {
                                selectedPositions.clear();
                                selectedPositions.add(AppSettings.getSelectedPosition() + 1);
                                AppSettings.setSelectedPosition(AppSettings.getSelectedPosition() + 1);
                            } else if (AppSettings.getLastPosition() > AppSettings.getSelectedPosition()) {
                                selectedPositions.clear();
                                selectedPositions.add(AppSettings.getSelectedPosition() - 1);
                                AppSettings.setSelectedPosition(AppSettings.getSelectedPosition() - 1);
                            } else if (AppSettings.getLastPosition() == AppSettings.getSelectedPosition() && AppSettings.getFromPosition() < AppSettings.getSelectedPosition()) {
                                selectedPositions.clear();
                                selectedPositions.add(AppSettings.getSelectedPosition() - 1);
                                AppSettings.setSelectedPosition(AppSettings.getSelectedPosition() - 1);
                            } else {
                                selectedPositions.clear();
                                selectedPositions.add(AppSettings.getSelectedPosition() + 1);
                                AppSettings.setSelectedPosition(AppSettings.getSelectedPosition() + 1);
                            }
                        }

                        // Writes nu = -i for each row index i, so a row lower in the list gets a
                        // smaller nu; with 3 rows, index 2 gets "-2" and index 0 gets "0". The
                        // statements go straight to store.database.execSQL.
                        for (int i = categories.size() - 1; i >= 0; i--) {
                            String sqlString = "UPDATE category SET nu='" + -(i) + "' WHERE idCat='" + (categories.get(i)).getId() + "'";
                            store.database.execSQL(sqlString);
                        }



                        // Rebinds every row so the highlight matches the updated
                        // selectedPositions.
                        CategoryAdapter.this.notifyDataSetChanged();


                    }
                    isAttached = false;


                    // Final colours after the drag: plain for unselected rows, accent with white
                    // content for the selected one.
                    if (!selectedPositions.contains(this.getAdapterPosition())){
                        container.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.white));
                        reorderIcon.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.textlight), PorterDuff.Mode.SRC_IN);
                        circleBackground.getBackground().setColorFilter(getAccentColor(context), PorterDuff.Mode.SRC_IN);
                        countText.setTextColor(getAccentColor(context));
                        nameText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.textlight));
                    } else {
                        container.setBackgroundColor(getAccentColor(context));
                        reorderIcon.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
                        circleBackground.getBackground().setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
                        countText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.white));
                        nameText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.white));
                    }


                }
            }

            /**
             * Implemented by the owner of this adapter, which receives the holder whose handle was
             * pressed and starts dragging it.
             */
            public interface DragStartListener {
                void onStartDrag(RecyclerView.ViewHolder viewHolder);
            }
        }
