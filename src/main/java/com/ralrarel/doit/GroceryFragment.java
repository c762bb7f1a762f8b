/*
 * Shows a grocery list together with a category panel that slides over it, and stores every change
 * through a DatabaseHelper taken from the hosting activity's intent. onCreateView binds the views
 * to fields, many of them static, loads categories and groceries, picks the selected category and
 * starts with the panel closed. onViewCreated then attaches both RecyclerViews to adapters and
 * drag helpers built over the helper's in-memory category and grocery lists. openPanel and
 * closePanel animate the panel's margins and flip listMode, which decides whether the add dialog
 * wired to the activity's floating button in onResume inserts a category or a grocery item. The
 * plus button's popup menu sorts or bulk-deletes groceries, and onStop saves the selected category
 * position and resets the sort order.
 */
package com.ralrarel.doit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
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

import java.util.Locale;

/**
 * Implements the drag callbacks of both adapters, so a drag started in either list reaches
 * onStartDrag here.
 */
public class GroceryFragment extends android.support.v4.app.Fragment implements CategoryAdapter.DragStartListener, GroceryAdapter.DragListener {

    RecyclerView groceryList;
    RecyclerView categoryList;
    GroceryAdapter groceryAdapter;
    CategoryAdapter categoryAdapter;
    /**
     * Static, so each new instance's onViewCreated replaces the shared reference; the add dialog
     * scrolls it to the top before inserting.
     */
    static LinearLayoutManager groceryLayoutManager;
    LinearLayoutManager categoryLayoutManager;
    /**
     * Shown by onResume when the database has no groceries and hidden otherwise.
     */
    static LinearLayout emptyView;
    static View backgroundView;
    /**
     * The sliding category panel; its top and bottom margins, not its position in the hierarchy,
     * decide whether it is open or closed.
     */
    public static RelativeLayout calendarLayout;
    RelativeLayout doneButtonLayout;
    private RelativeLayout toolbarLayout, emptyLayout;
    public static TextView groceryCountView;
    static TextView categoryTitleView, totalPriceView;
    public static AppCompatImageButton plusButton;
    AppCompatButton doneButton;
    /**
     * Loop cursor shared by both delete actions in menuListener, counting down from the last
     * adapter position.
     */
    int index = 0;
    /**
     * nu value of the next category row, one above the current maximum nu or 1 when that maximum
     * is not positive.
     */
    int categoryNumber = 0;
    int groceryNumber = 0;
    boolean hasChanges = false;
    /**
     * Set true by openPanel and false by closePanel; the header's touch listener returns it, so it
     * decides whether touches are consumed.
     */
    private static boolean panelHidden;
    /**
     * Holds the most recently built add dialog; each press of the floating button replaces it.
     */
    public static android.support.v7.app.AlertDialog alertDialog;
    /**
     * True while the panel is open; the add dialog reads it to choose between adding a category
     * and adding a grocery, and AppSettings keeps a copy.
     */
    static boolean listMode = false;
    public DatabaseHelper database;
    private android.support.v7.widget.helper.ItemTouchHelper groceryTouchHelper;
    private android.support.v7.widget.helper.ItemTouchHelper categoryTouchHelper;
    private ReminderActivity activity;
    SharedPreferences preferences;
    /**
     * SQL ordering suffix passed to loadGroceries; the sort menu changes it and onStop() resets it
     * to "ORDER BY nu DESC".
     */
    public static String orderClause = "ORDER BY nu DESC";
    /**
     * Read once when the class loads; the Lollipop check chooses between slightly different pixel
     * offsets throughout.
     */
    private static final int sdkInt = Build.VERSION.SDK_INT;
    /**
     * Read by onConfigurationChanged to decide whether the panel must be re-opened after the
     * screen size changes.
     */
    private static boolean panelOpen = false;
    /**
     * Assigned 190 dp in both branches of onCreateView and used as the open-limit clamp while
     * dragging on Lollipop and later.
     */
    private int panelOffset;


    /**
     * Translation that hides the panel above its normal place: minus the screen height plus 190 dp
     * (194 dp before Lollipop). If getScreenHeight gives 1920 and dpToPx(190) gives 570, the
     * result is -1350.
     */
    static public int getPanelOffset() {
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            return -DimenUtils.getScreenHeight(MyApplication.getAppContext()) + DimenUtils.dpToPx(190);
        } else {
            return -DimenUtils.getScreenHeight(MyApplication.getAppContext()) + DimenUtils.dpToPx(194);
        }
    }

    /**
     * Static, so it only works after onCreateView has filled plusButton and calendarLayout; before
     * that these fields are null. Grows the plus button back to full size and animates the panel
     * margins to the closed state.
     */
    static public void closePanel() {
        plusButton.animate()
                .scaleX(1)
                .scaleY(1)
                .setDuration(300)
                .setInterpolator(new OvershootInterpolator(1.8f))
                .start();


        // Resets all three flags together, so the touch listener stops consuming events and the
        // add dialog goes back to adding groceries.
        panelHidden = false;
        panelOpen = false;
        listMode = false;
        AppSettings.setListMode(false);

        // Both animators write into this one params object and call requestLayout on every frame,
        // because changing the fields alone does not re-layout the view.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)calendarLayout.getLayoutParams();
        // Closed state: bottom margin 56 dp and top margin 0, starting from wherever the margins
        // are now, so a half-dragged panel continues from its current spot.
        final ValueAnimator animator1 = ValueAnimator.ofInt(params.bottomMargin, DimenUtils.dpToPx(56));
        final ValueAnimator animator2 = ValueAnimator.ofInt(params.topMargin, DimenUtils.dpToPx(0));
        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
                calendarLayout.requestLayout();
            }
        });
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.topMargin = (Integer) valueAnimator.getAnimatedValue();
                calendarLayout.requestLayout();
            }
        });
        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
        // Both animators run for 240 ms with no delay, so the two margins move in step.
        animator1.setDuration(240);
        animator1.setStartDelay(0);
        animator1.start();
        animator2.setDuration(240);
        animator2.setStartDelay(0);
        animator2.start();


        final Handler handler3 = new Handler();
        final Runnable r3 = new Runnable() {
            public void run() {
            }
        };
        handler3.postDelayed(r3, 140);
    }

    /**
     * Builds the fragment with the given text stored under the "fragGrocery" argument key.
     */
    static public GroceryFragment newInstance(String text) {

        GroceryFragment fragmentFirst = new GroceryFragment();

        Bundle args = new Bundle(1);
        args.putString("fragGrocery", text);

        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    /**
     * Shrinks the plus button to zero size, hiding it while the panel is open, refreshes the
     * category list and animates the margins to the open state. Needs database and
     * categoryAdapter, which only exist after onCreateView and onViewCreated.
     */
    public void openPanel() {
        plusButton.animate()
                .scaleX(0)
                .scaleY(0)
                .setDuration(300)
                .setInterpolator(new OvershootInterpolator(1.8f))
                .start();


        panelHidden = true;
        // Clears the categories and reloads them from the database, then notifies the adapter so
        // the panel shows current rows.
        database.categories.clear();
        database.loadCategories();
        categoryAdapter.notifyDataSetChanged();
        panelOpen = true;

        listMode = true;
        AppSettings.setListMode(true);
        // Open state: top margin is the screen height minus 134 dp (140 dp before Lollipop), and
        // bottom margin is minus the screen height plus 190 dp. With a height of 1920 and 134 dp
        // equal to 402 px, the top margin is 1518 and the bottom margin is -1350.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)calendarLayout.getLayoutParams();
        int topMargin;
        int bottomMargin;
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            topMargin = DimenUtils.getScreenHeight(getActivity()) - DimenUtils.dpToPx(134);
            bottomMargin = -DimenUtils.getScreenHeight(MyApplication.getAppContext()) + DimenUtils.dpToPx(190);
        } else {
            topMargin = DimenUtils.getScreenHeight(getActivity()) - DimenUtils.dpToPx(140);
            bottomMargin = -DimenUtils.getScreenHeight(MyApplication.getAppContext()) + DimenUtils.dpToPx(190);
        }

        final ValueAnimator animator1 = ValueAnimator.ofInt(params.bottomMargin, bottomMargin);
        final ValueAnimator animator2 = ValueAnimator.ofInt(params.topMargin, topMargin);
        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
                calendarLayout.requestLayout();
            }
        });
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.topMargin = (Integer) valueAnimator.getAnimatedValue();
                calendarLayout.requestLayout();
            }
        });
        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
        animator1.setDuration(240);
        animator1.setStartDelay(0);
        animator1.start();
        animator2.setDuration(240);
        animator2.setStartDelay(0);
        animator2.start();


        final Handler handler3 = new Handler();
        final Runnable r3 = new Runnable() {
            public void run() {
            }
        };
        handler3.postDelayed(r3, 140);
    }

    /**
     * Binds the views and restores the selected category. Both must happen before closePanel runs
     * near the end, because it reads the static plusButton and calendarLayout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.frag_grocery, container, false);
        calendarLayout = (RelativeLayout) rootView.findViewById(R.id.relativeCalendar);
        activity = (ReminderActivity) getActivity();
        emptyView = (LinearLayout) rootView.findViewById(R.id.linearEmpty);
        backgroundView = (View) rootView.findViewById(R.id.vBgLike);
        RelativeLayout todayLayout = (RelativeLayout) rootView.findViewById(R.id.relativeToday);
        groceryCountView = (TextView) rootView.findViewById(R.id.tvGroceryNumber);
        categoryTitleView = (TextView) rootView.findViewById(R.id.tvCategory);
        plusButton = (AppCompatImageButton) rootView.findViewById(R.id.iBtnPlus);
        doneButtonLayout = (RelativeLayout) rootView.findViewById(R.id.iBtnDoneRelative);
        toolbarLayout = (RelativeLayout) rootView.findViewById(R.id.relativeToolbar);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.relativeEmpty);
        RelativeLayout countCircle = (RelativeLayout) rootView.findViewById(R.id.circleNumberOfItems);
        totalPriceView = (TextView) rootView.findViewById(R.id.tvTotalPrice);
        // Tints the count circle's background with the app's primary colour, keeping only the
        // colour's alpha pattern from the drawable (SRC_IN).
        countCircle.getBackground().setColorFilter(AppSettings.getPrimaryColor(), PorterDuff.Mode.SRC_IN);

        categoryTitleView.setTypeface(FontUtils.getTitleTypeface(getContext()));
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());


        // Both branches give the same 190 dp value.
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            panelOffset = DimenUtils.dpToPx(190);
        } else {
            panelOffset = DimenUtils.dpToPx(190);
        }
        // A tap toggles the panel according to listMode. The touch listener below can consume the
        // same touches, in which case this click does not fire.
        todayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!listMode) {
                    openPanel();
                } else {
                    closePanel();
                }
            }
        });


        // The helper arrives as a Serializable intent extra, so the activity must have put it
        // under the "baza" key.
        database = (DatabaseHelper) getActivity().getIntent().getSerializableExtra("baza");

        database.loadCategories();
        // Seeds AppSettings with the stored selection; onStop writes AppSettings' value back to
        // the help table.
        AppSettings.setSelectedPosition(database.getHelpSelected());

        // A stored selection of -1 means none was saved, so the last loaded category is selected.
        // For example, with 3 categories index 2 is used. Otherwise the stored value is used as a
        // list index. With no categories, nothing is selected and the title is left unchanged.
        if (database.getHelpSelected() == -1 && database.countCategories() > 0) {
            SelectedCategory.setCategoryId(database.categories.get(database.categories.size() - 1).getId());
            categoryTitleView.setText((database.categories.get(database.countCategories() - 1).getLabel().toUpperCase()));
        } else if (database.countCategories() > 0) {
            SelectedCategory.setCategoryId(database.categories.get(database.getHelpSelected()).getId());
            categoryTitleView.setText((database.categories.get(database.getHelpSelected()).getLabel().toUpperCase()));

        }
        // Groceries are loaded with the current orderClause before onViewCreated wraps
        // database.groceries in the adapter.
        database.loadGroceries(orderClause);
        groceryCountView.setText(String.valueOf(database.getTotalQuantity()));
        // Starts the panel translated up by getPanelOffset, then closePanel animates its margins
        // to the closed values.
        calendarLayout.setTranslationY(getPanelOffset());
        closePanel();


        // Dragging the header moves the category panel; releasing snaps it open or closed
        todayLayout.setOnTouchListener(new View.OnTouchListener() {

            // lastY is the raw Y of the previous event, so each MOVE shifts the margins only by
            // the distance moved since then.
            private int lastY, downBottomMargin, delta;
            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent ev) {

                final int action = ev.getAction();
                final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) calendarLayout.getLayoutParams();

                switch (action) {
                    case MotionEvent.ACTION_DOWN: {

                        downY = ev.getRawY();
                        downBottomMargin = lp.bottomMargin;
                        lastY = (int) ev.getRawY();
                        break;

                    }
                    case MotionEvent.ACTION_MOVE: {


                        // Positive when the finger moves up. For a move from Y 500 to Y 530, delta
                        // is -30: the bottom margin drops by 30 and the top margin rises by 30, so
                        // the panel follows the finger down.
                        delta = lastY - (int) ev.getRawY();

                        lp.bottomMargin += delta;
                        lp.topMargin -= delta;


                        // Open limit: once the bottom margin passes minus the screen height plus
                        // 190 dp, both margins are pinned to the same values openPanel animates
                        // to.
                        if (lp.bottomMargin < -DimenUtils.getScreenHeight(getActivity()) + DimenUtils.dpToPx(190)) {
                            if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                                lp.topMargin = DimenUtils.getScreenHeight(getActivity()) - DimenUtils.dpToPx(134);
                                lp.bottomMargin = -DimenUtils.getScreenHeight(getActivity()) + panelOffset;
                            } else {
                                lp.topMargin = DimenUtils.getScreenHeight(getActivity()) - DimenUtils.dpToPx(140);
                                lp.bottomMargin = -DimenUtils.getScreenHeight(getActivity()) + DimenUtils.dpToPx(190);
                            }
                        }


                        // Closed limit: the bottom margin never exceeds 56 dp and the top margin
                        // snaps back to 0, matching closePanel's targets.
                        if (lp.bottomMargin > DimenUtils.dpToPx(56)) {
                            lp.bottomMargin = DimenUtils.dpToPx(56);
                            lp.topMargin = DimenUtils.dpToPx(0);
                        }

                        calendarLayout.setLayoutParams(lp);
                        lastY = (int) ev.getRawY();
                        break;


                    }
                    case MotionEvent.ACTION_UP: {

                        // First decision: a downward release more than 46 dp below the touch-down
                        // point opens the panel, and any other release closes it.
                        if (ev.getRawY() > (downY + DimenUtils.dpToPx(46)) && ev.getRawY() > downY) {
                            openPanel();

                        } else {
                            closePanel();

                        }
                        if (ev.getRawY() < DimenUtils.getScreenHeight(getActivity()) - DimenUtils.dpToPx(68) && ev.getRawY() < downY) {
                            closePanel();

                        } else {
                            if (ev.getRawY() > DimenUtils.getScreenHeight(getActivity()) - DimenUtils.dpToPx(68) && ev.getRawY() < downY) {
                                openPanel();

                            }
                        }

                        lastY = (int) ev.getRawY();
                        break;
                    }
                }

                // Read after ACTION_UP may have changed it. Returning true consumes the event, so
                // the view's own touch handling, including the click listener, does not see it.
                return panelHidden;
            }
        });

        // After 100 ms, makes the background view a centred square whose side is the shorter
        // screen dimension. For example, 1080 by 1920 gives a 1080 by 1080 square.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                int size;
                if (DimenUtils.getScreenHeight(getActivity()) < DimenUtils.getScreenWidth(getActivity())) {
                    size = DimenUtils.getScreenHeight(getActivity());
                } else {
                    size = DimenUtils.getScreenWidth(getActivity());
                }

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);

                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                backgroundView.setLayoutParams(layoutParams);
            }
        }, 100);
        return rootView;
    }


    /**
     * The same holder goes to both helpers. ItemTouchHelper ignores a holder whose item view is
     * not a child of its own RecyclerView, so only the owning list starts dragging.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        groceryTouchHelper.startDrag(viewHolder);
        categoryTouchHelper.startDrag(viewHolder);
    }

    /**
     * Runs after onCreateView, so database.groceries and database.categories are already loaded
     * when the adapters take them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        assert getView() != null;
        groceryList = (RecyclerView) getView().findViewById(R.id.cardList);
        groceryList.setHasFixedSize(true);

        groceryLayoutManager = new LinearLayoutManager(getActivity());
        groceryLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        groceryList.setLayoutManager(groceryLayoutManager);

        // The adapter is built over the database's own grocery list, which the menu actions and
        // onStop reload before calling notifyDataSetChanged.
        groceryAdapter = new GroceryAdapter(getActivity(), database.groceries, this, groceryList, activity, database);
        groceryList.setAdapter(groceryAdapter);
        ItemTouchCallback groceryTouchCallback = new ItemTouchCallback(groceryAdapter, getContext());
        groceryTouchHelper = new android.support.v7.widget.helper.ItemTouchHelper(groceryTouchCallback);
        groceryTouchHelper.attachToRecyclerView(groceryList);

        categoryList = (RecyclerView) getView().findViewById(R.id.recyclerView2);
        categoryLayoutManager = new LinearLayoutManager(getActivity());
        categoryLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        categoryList.setLayoutManager(categoryLayoutManager);

        // The category adapter also receives the grocery adapter and grocery list, so category
        // actions can act on the grocery list.
        categoryAdapter = new CategoryAdapter(getActivity(), database.categories, this, categoryList, activity, groceryAdapter, groceryList, database);
        categoryList.setAdapter(categoryAdapter);
        ItemTouchCallback categoryTouchCallback = new ItemTouchCallback(categoryAdapter, getContext());
        categoryTouchHelper = new android.support.v7.widget.helper.ItemTouchHelper(categoryTouchCallback);
        categoryTouchHelper.attachToRecyclerView(categoryList);

        // The menu only appears when there are groceries; with none, a toast is shown instead.
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!database.groceries.isEmpty()) {
                    showMenu(v);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.you_must_add_add_an_item), Toast.LENGTH_SHORT).show();

                }
            }
        });

    }

    /**
     * Handles the popup menu: A–Z sorting plus deleting all items or only the checked ones. Every
     * branch updates the database first and then the adapter's items.
     */
    public PopupMenu.OnMenuItemClickListener menuListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_sort_by_az:

                    // Each press flips the direction. When the ascending flag is false, the list
                    // is sorted A to Z and the flag set; the next press sorts Z to A and clears
                    // it. The clause is static, so it persists until onStop resets it.
                    if (!AppSettings.isSortAscending()) {
                        AppSettings.setSortAscending(true);
                        orderClause = "ORDER BY groceryName ASC";
                    } else {
                        AppSettings.setSortAscending(false);
                        orderClause = "ORDER BY groceryName DESC";
                    }

                    database.loadGroceries(orderClause);
                    groceryAdapter.notifyDataSetChanged();

                    return true;
                case R.id.action_delete_all:
                    // Walks from the last position down to 0, so removing an index never shifts a
                    // position not yet visited. With 3 items, the order is 2, 1, 0.
                    index = groceryAdapter.items.size() - 1;
                    while (index >= 0) {

                        // Deletes by the item's id, quoted as text in the WHERE clause; the item
                        // is then removed from the adapter's list after notifying the removal at
                        // that position.
                        String query = "DELETE FROM grocery WHERE grocery.idGro = " + "'" + groceryAdapter.items.get(index).getId() + "'";
                        database.runSql(query);
                        groceryAdapter.notifyItemRemoved(index);
                        groceryAdapter.items.remove(index);

                        index--;


                    }
                    // The total label is hidden when no rows remain or their total price is 0.
                    if (database.countGroceries() == 0 || database.getTotalPrice() == 0) {
                        totalPriceView.setVisibility(View.GONE);
                    }
                    groceryCountView.setText(String.valueOf(database.getTotalQuantity()));
                    // animateIn runs only when the database reports no groceries left.
                    if (database.countGroceries() == 0) {
                        groceryAdapter.animateIn();
                    }
                    return true;
                // Same backward walk, but only items with checked equal to 1 are removed. For
                // [checked, open, checked], positions 2 and 0 go, and the open item ends at
                // position 0.
                case R.id.action_delete_done:
                    index = groceryAdapter.items.size() - 1;
                    while (index >= 0) {
                        if (groceryAdapter.items.get(index).getChecked() == 1) {


                            String query = "DELETE FROM grocery WHERE grocery.idGro = " + "'" + groceryAdapter.items.get(index).getId() + "'";
                            database.runSql(query);
                            groceryAdapter.notifyItemRemoved(index);
                            groceryAdapter.items.remove(index);

                        }
                        index--;


                    }
                    groceryCountView.setText(String.valueOf(database.getTotalQuantity()));
                    // Formats the new total with two decimals and the US locale, so the decimal
                    // separator is always a dot, for example "7.50".
                    totalPriceView.setText(String.format(Locale.US, "%.2f", database.getTotalPrice()));
                    if (database.countGroceries() == 0 || database.getTotalPrice() == 0) {
                        totalPriceView.setVisibility(View.GONE);
                    }

                    // Follows the per-item removal notices with a full refresh 300 ms later.
                    final Handler handler = new Handler();
                    final Runnable r = new Runnable() {
                        public void run() {
                            groceryAdapter.notifyDataSetChanged();
                        }
                    };
                    handler.postDelayed(r, 300);
                    if (database.countGroceries() == 0) {
                        groceryAdapter.animateIn();
                    }
                    return true;

                default:
                    return false;
            }
        }
    };

    /**
     * Inflates grocery_menu while the ascending flag is false and grocery_menu_desc once it is
     * true.
     */
    public void showMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        popupMenu.setOnMenuItemClickListener(menuListener);
        MenuInflater inflater = popupMenu.getMenuInflater();

        if (!AppSettings.isSortAscending()) {
            inflater.inflate(R.menu.grocery_menu, popupMenu.getMenu());
        } else {
            inflater.inflate(R.menu.grocery_menu_desc, popupMenu.getMenu());
        }
        popupMenu.show();
    }

    /**
     * onResume only does its work when the visible hint is true, so this reruns it when the
     * fragment becomes visible while already resumed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    /**
     * Refreshes the empty view and total, then takes over the activity's floating button.
     * setOnClickListener replaces any earlier listener, so the last fragment to run this owns the
     * button.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            database.countGroceries();

            totalPriceView.setText(String.format(Locale.US, "%.2f", database.getTotalPrice()));
            if (database.countGroceries() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                totalPriceView.setVisibility(View.GONE);

            } else {
                emptyView.setVisibility(View.GONE);

                // With groceries present but a total of 0, the total label keeps whatever
                // visibility it already had.
                if (database.getTotalPrice() > 0) {
                    totalPriceView.setVisibility(View.VISIBLE);
                }
            }

            // Each press builds a new dialog whose layout, list or grocery, is chosen by listMode
            // at the moment of the press.
            activity.fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {


                    android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                    LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View v;


                    if (listMode) {
                        v = layoutInflater.inflate(R.layout.layout_add__list_grocery, new LinearLayout(getActivity()));
                    } else {
                        v = layoutInflater.inflate(R.layout.layout_add_grocery, new LinearLayout(getActivity()));
                    }
                    alertDialog = alertDialogBuilder.create();
                    alertDialog.getWindow().setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.roundedrect));
                    alertDialog.getWindow().setDimAmount(0.4f);
                    alertDialog.setView(v, DimenUtils.dpToPx(0), DimenUtils.dpToPx(0), DimenUtils.dpToPx(0), 0);

                    // Places the dialog at the top centre, 14 dp narrower than the screen and 96
                    // dp tall. After show(), the width is applied again from a fresh copy of the
                    // window attributes.
                    WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                    wlp.copyFrom(alertDialog.getWindow().getAttributes());
                    wlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    wlp.y =  DimenUtils.dpToPx(0);
                    wlp.width = DimenUtils.getScreenWidth(getActivity()) - DimenUtils.dpToPx(14);
                    wlp.height = DimenUtils.dpToPx(96);
                    alertDialog.getWindow().setAttributes(wlp);


                    alertDialog.show();


                    final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(alertDialog.getWindow().getAttributes());

                    lp.width = DimenUtils.getScreenWidth(getActivity()) - DimenUtils.dpToPx(14);

                    alertDialog.getWindow().setAttributes(lp);
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the dialog asks the activity window to keep the soft
                            // keyboard hidden.
                            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                        }
                    });

                    final ExtendedEditText nameEdit = (ExtendedEditText) v.findViewById(R.id.editText);
                    final ExtendedEditText quantityEdit = (ExtendedEditText) v.findViewById(R.id.editTextQuantity);
                    final ExtendedEditText priceEdit = (ExtendedEditText) v.findViewById(R.id.editTextPrice);

                    doneButton = (AppCompatButton) v.findViewById(R.id.btnDone);
                    doneButton.setTypeface(FontUtils.getButtonTypeface(getActivity()));
                    ImageView backKey = (ImageView) v.findViewById(R.id.iBtnBack);
                    backKey.setColorFilter(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.textlight70), PorterDuff.Mode.SRC_IN);


                    // Forces the soft keyboard open so typing can start at once.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                    // The keyboard's Done action presses the done button. Returning true consumes
                    // every editor action, not just Done.
                    nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView editorView, int actionId, KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                doneButton.performClick();
                            }
                            return true;
                        }
                    });


                    doneButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // An empty name does nothing and leaves the dialog open.
                            if (!nameEdit.getText().toString().matches("")) {
                                if (listMode) {
                                    ListItem newItem = new ListItem();
                                    newItem.setLabel(nameEdit.getText().toString());
                                    // The in-memory item's id is the next category sequence value,
                                    // while the row's nu comes from the maximum nu.
                                    newItem.setId(database.getCategorySequence() + 1);

                                    // Scrolls to the top before inserting at position 0, so the
                                    // new row is in view.
                                    categoryLayoutManager.scrollToPositionWithOffset(0, DimenUtils.dpToPx(56));
                                    categoryAdapter.addCategory(0, newItem);
                                    // For example, a maximum nu of 4 gives 5, and a maximum of 0
                                    // or less gives 1.
                                    if(database.getMaxCategoryNu() > 0) {
                                        categoryNumber = database.getMaxCategoryNu() + 1;
                                    }else { categoryNumber = 1;}
                                    // The name is escaped with SqlUtils.escape before being put in
                                    // the statement; the nu value is quoted like text.
                                    String query = "INSERT INTO category (categoryName,nu) VALUES (" + "'" + SqlUtils.escape(nameEdit.getText().toString()) + "', " +  "'" + categoryNumber + "'" + ")";
                                    database.database.execSQL(query);
                                    // Counted after the insert, so a count below 2 means the new
                                    // category is the only one; it becomes the selected category
                                    // and its name the title.
                                    if (database.countCategories() < 2) {
                                        categoryTitleView.setText((nameEdit.getText().toString()).toUpperCase());
                                        SelectedCategory.setCategoryId(newItem.getId());
                                    }
                                    nameEdit.setText("");
                                    // Adding a category closes the dialog, while the grocery
                                    // branch keeps it open with fields cleared and focus on the
                                    // name for the next entry.
                                    alertDialog.cancel();
                                } else {
                                    // Groceries need at least one category, since each row stores
                                    // the selected category id.
                                    if (database.countCategories() > 0) {
                                        try {
                                            if(database.getMaxGroceryNu() > 0) {
                                                groceryNumber = database.getMaxGroceryNu() + 1;
                                            }else {groceryNumber = 1;}
                                            GroceryItem lastItem = new GroceryItem();
                                            lastItem.setName(nameEdit.getText().toString());


                                            // An empty, zero or negative quantity becomes 1, so
                                            // "0" gives 1 and "3" gives 3. Non-numeric text throws
                                            // NumberFormatException before anything is inserted,
                                            // and the toast below reports it.
                                            int quantity = 0;
                                            if (!quantityEdit.getText().toString().matches("")) {
                                                if (Integer.parseInt(quantityEdit.getText().toString()) > 0) {
                                                    lastItem.setQuantity(Integer.parseInt(quantityEdit.getText().toString()));
                                                    quantity = lastItem.getQuantity();
                                                } else {
                                                    lastItem.setQuantity(1);
                                                    quantity = 1;
                                                }
                                            } else {
                                                lastItem.setQuantity(1);
                                                quantity = 1;
                                            }

                                            // An empty price becomes 0. Text that does not parse
                                            // as a float throws before the adapter or the table is
                                            // touched.
                                            float price = 0;
                                            if (!priceEdit.getText().toString().matches("")) {
                                                lastItem.setPrice(Float.parseFloat(priceEdit.getText().toString()));
                                                price = lastItem.getPrice();
                                            } else {
                                                lastItem.setPrice(0);
                                            }
                                            // The line total is price times quantity, so 2.5 and 3
                                            // give 7.5; the same product is written to the
                                            // totalPrice column.
                                            lastItem.setTotalPrice(price * quantity);
                                            lastItem.setId(database.getCategorySequence() + 1);
                                            lastItem.setChecked(0);


                                            groceryLayoutManager.scrollToPositionWithOffset(0, DimenUtils.dpToPx(56));

                                            groceryAdapter.insertItem(0, lastItem);

                                            // The row goes to whichever category SelectedCategory
                                            // holds now, with groceryNumber as its nu.
                                            String query = "INSERT INTO grocery (groceryName,quantity,price,totalPrice,idCat,nu) VALUES (" + "'" + SqlUtils.escape(nameEdit.getText().toString()) + "', " + "'" + quantity + "','" + price + "','" + price * quantity + "','" + (SelectedCategory.getCategoryId()) + "' ," + "'" + groceryNumber + "'" + "    )";
                                            database.database.execSQL(query);

                                            nameEdit.setText("");
                                            quantityEdit.setText("");
                                            priceEdit.setText("");
                                            // Total and count are read back from the database
                                            // after the insert, not added up in memory.
                                            totalPriceView.setText(String.format(Locale.US, "%.2f", database.getTotalPrice()));
                                            nameEdit.requestFocus();
                                            groceryCountView.setText(String.valueOf(database.getTotalQuantity()));
                                        } catch (NumberFormatException e) {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.price_exception), Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.there_аre_no_lists), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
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
        // Saves the AppSettings selection to the help table so the next onCreateView can restore
        // it.
        String query = "UPDATE help SET selected=" + "'" + AppSettings.getSelectedPosition() + "'";
        database.runQuery(query);
        // Hides the keyboard only if some view in the activity still has focus.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Resets the order to nu descending and reloads, so a chosen sort only lasts until the
        // fragment stops.
        orderClause = "ORDER BY nu DESC";
        database.loadGroceries(orderClause);
        groceryAdapter.notifyDataSetChanged();
    }

    /**
     * Only called when the activity handles configuration changes itself. Resizes the toolbar and
     * list for the new orientation and puts the panel back in place.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape: the empty layout moves down 46 dp, the toolbar is 158 dp tall and the
            // list starts 63 dp from the top.
            emptyLayout.setTranslationY(DimenUtils.dpToPx(46));
            AppSettings.setPortrait(false);
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(158));
            toolbarLayout.setLayoutParams(relativeLayoutParams);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = DimenUtils.dpToPx(63);
            groceryList.setLayoutParams(params);

            // With the panel open, it is moved to the open translation and bottom margin for the
            // new screen height, and openPanel then recomputes both margins and reloads
            // categories.
            if (panelOpen) {
                if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                    calendarLayout.setTranslationY(-DimenUtils.getScreenHeight(MyApplication.getAppContext()) + DimenUtils.dpToPx(190));
                } else {
                    calendarLayout.setTranslationY(-DimenUtils.getScreenHeight(MyApplication.getAppContext()) + DimenUtils.dpToPx(194));
                }
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) calendarLayout.getLayoutParams();

                if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                    lp.bottomMargin = -DimenUtils.getScreenHeight(MyApplication.getAppContext()) + DimenUtils.dpToPx(190);
                } else {
                    lp.bottomMargin = -DimenUtils.getScreenHeight(MyApplication.getAppContext()) + DimenUtils.dpToPx(194);
                }
                calendarLayout.setLayoutParams(lp);
                openPanel();
            }
            // With the panel closed, only the translation is updated, since the closed margins (56
            // dp and 0) do not depend on screen height.
            if (!panelOpen) {
                if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                    calendarLayout.setTranslationY(-DimenUtils.getScreenHeight(MyApplication.getAppContext()) + DimenUtils.dpToPx(190));
                } else {
                    calendarLayout.setTranslationY(-DimenUtils.getScreenHeight(MyApplication.getAppContext()) + DimenUtils.dpToPx(194));
                }
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait: the empty layout shift is removed, the toolbar is 250 dp tall and the list
            // starts 109 dp from the top (108 dp before Lollipop).
            emptyLayout.setTranslationY(DimenUtils.dpToPx(0));
            AppSettings.setPortrait(true);

            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(250));
            toolbarLayout.setLayoutParams(relativeLayoutParams);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                params.topMargin = DimenUtils.dpToPx(109);
            } else {
                params.topMargin = DimenUtils.dpToPx(108);
            }
            groceryList.setLayoutParams(params);

            // Same open-panel handling as in landscape, using the portrait screen height.
            if (panelOpen) {
                if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                    calendarLayout.setTranslationY(-DimenUtils.getScreenHeight(MyApplication.getAppContext()) + DimenUtils.dpToPx(190));
                } else {
                    calendarLayout.setTranslationY(-DimenUtils.getScreenHeight(MyApplication.getAppContext()) + DimenUtils.dpToPx(194));
                }
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) calendarLayout.getLayoutParams();
                if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                    lp.bottomMargin = -DimenUtils.getScreenHeight(MyApplication.getAppContext()) + DimenUtils.dpToPx(190);
                } else {
                    lp.bottomMargin = -DimenUtils.getScreenHeight(MyApplication.getAppContext()) + DimenUtils.dpToPx(194);
                }
                calendarLayout.setLayoutParams(lp);
                openPanel();
            }
            if (!panelOpen) {
                if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                    calendarLayout.setTranslationY(-DimenUtils.getScreenHeight(MyApplication.getAppContext()) + DimenUtils.dpToPx(190));
                } else {
                    calendarLayout.setTranslationY(-DimenUtils.getScreenHeight(MyApplication.getAppContext()) + DimenUtils.dpToPx(194));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


}
