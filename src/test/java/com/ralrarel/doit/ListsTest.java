/*
 * Robolectric tests of the Lists tab, reached by starting ReminderActivity with the stored current
 * tab set to 1. Helpers stand in for user input: the header tap opens and closes the category
 * panel, and the FAB dialog adds a list while the panel is open and an item otherwise. Long
 * presses edit rows, and drags and swipes are replayed by calling the touch callbacks directly.
 * Results are checked in the fragment's views and adapters and by querying its database. Many
 * checks hold only after the main looper has run for the stated milliseconds.
 */
package com.ralrarel.doit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The Lists tab, driven from ReminderActivity, and the rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private ActivityController<ReminderActivity> controller;
    private ReminderActivity activity;
    private GroceryFragment frag;

    @Before
    public void reset() {
        // Starting a new activity does not reset static fields, so each test resets them:
        // newest-first order, items mode, no selected list and descending sort.
        GroceryFragment.orderClause = "ORDER BY nu DESC";
        GroceryFragment.listMode = false;
        SelectedCategory.setCategoryId(0);
        AppSettings.setListMode(false);
        AppSettings.setSortAscending(false);
        // Tab index 1 is LISTS, so each start opens on the Lists tab.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("current_item", 1).commit();
    }

    private void start() {
        controller = Robolectric.buildActivity(ReminderActivity.class).setup();
        activity = controller.get();
        // The tab's GroceryFragment is found among the activity's fragments; the tests read its
        // views, adapters and database.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof GroceryFragment) frag = (GroceryFragment) f;
        }
        idle(0);
    }

    private void restart() {
        // Tears the activity down fully, so the next start must reload order and selection from
        // storage.
        controller.pause().stop().destroy();
        start();
    }

    private static void idle(long ms) {
        // Advances the main looper clock by ms and runs everything posted up to then, including
        // delayed work such as undo timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the header bar, which opens or closes the category panel. */
    private void header() {
        frag.getView().findViewById(R.id.relativeToday).performClick();
        idle(300);
    }

    /** FAB, then the add dialog: a list name in the panel, else an item (quantity and price null for a list). */
    private void fab(String name, String quantity, String price) {
        activity.findViewById(R.id.fab).performClick();
        // The add dialog is read from GroceryFragment's static field, which the FAB click sets.
        Dialog d = GroceryFragment.alertDialog;
        ((TextView) d.findViewById(R.id.editText)).setText(name);
        // A null argument leaves the field untouched, as for a list name. Passing "" instead sets
        // a blank quantity or price, which the item tests use.
        if (quantity != null) ((TextView) d.findViewById(R.id.editTextQuantity)).setText(quantity);
        if (price != null) ((TextView) d.findViewById(R.id.editTextPrice)).setText(price);
        d.findViewById(R.id.btnDone).performClick();
        idle(500);
    }

    private void lists(String... names) {
        header();
        for (String n : names) fab(n, null, null);
        header();
    }

    private RecyclerView.ViewHolder row(int listId, int pos) {
        RecyclerView list = frag.getView().findViewById(listId);
        // A RecyclerView binds holders only during layout, so it is measured and laid out at 1080
        // by 1800 before the lookup. Without this, the lookup finds no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
        return list.findViewHolderForAdapterPosition(pos);
    }

    private CategoryAdapter.CategoryViewHolder list(int pos) {
        return (CategoryAdapter.CategoryViewHolder) row(R.id.recyclerView2, pos);
    }

    /** A tap on a list row, which selects it and closes the panel. */
    private void tap(int pos) {
        list(pos).itemView.findViewById(R.id.container).performClick();
        idle(300);
    }

    private GroceryAdapter.GroceryViewHolder item(int pos) {
        return (GroceryAdapter.GroceryViewHolder) row(R.id.cardList, pos);
    }

    /** Long press on a row, then the edit dialog's fields by id and its Done button. */
    private void longPressEdit(RecyclerView.ViewHolder h, int[] ids, String... values) {
        h.itemView.findViewById(R.id.container).performLongClick();
        idle(100);
        Dialog d = ShadowDialog.getLatestDialog();
        for (int i = 0; i < ids.length; i++) ((TextView) d.findViewById(ids[i])).setText(values[i]);
        d.findViewById(R.id.btnDone).performClick();
        idle(500);
    }

    /** A drag as the touch helper runs it: pick up, one move per step, drop. */
    private void drag(RecyclerView.ViewHolder h, com.ralrarel.doit.helper.ItemTouchHelperAdapter adapter, int from, int to) {
        ((com.ralrarel.doit.helper.ItemTouchViewHolder) h).onItemSelected(activity);
        // Mirrors the touch helper with one onItemMove per adjacent step. For example, from 2 to 0
        // calls onItemMove(2, 1) and then onItemMove(1, 0), and onItemClear marks the drop that
        // stores the order.
        for (int i = from; i != to; i += from < to ? 1 : -1) adapter.onItemMove(i, from < to ? i + 1 : i - 1);
        ((com.ralrarel.doit.helper.ItemTouchViewHolder) h).onItemClear(activity);
        idle(300);
    }

    /** The plus button, then the popup menu entry at position. */
    private void menu(int position, String title) {
        frag.getView().findViewById(R.id.iBtnPlus).performClick();
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView entries = (ListView) w.getContentView();
        // The entry's title is checked before the click, so a change in menu order fails here
        // instead of running another action.
        assertEquals(title, entries.getAdapter().getItem(position).toString());
        entries.performItemClick(null, position, 0);
        idle(500);
    }

    private String text(int id) {
        return ((TextView) frag.getView().findViewById(id)).getText().toString();
    }

    private String names() {
        StringBuilder sb = new StringBuilder();
        for (GroceryItem g : frag.groceryAdapter.items) sb.append(g.getName()).append(' ');
        return sb.toString().trim();
    }

    /** Rows of a query as "a,b;c,d". */
    private String query(String sql) {
        StringBuilder sb = new StringBuilder();
        Cursor c = frag.database.database.rawQuery(sql, null);
        while (c.moveToNext()) {
            // Columns are joined by commas and rows by semicolons; a SQL NULL comes back from
            // getString as null and is appended as the text "null".
            for (int i = 0; i < c.getColumnCount(); i++) sb.append(i == 0 ? "" : ",").append(c.getString(i));
            sb.append(c.isLast() ? "" : ";");
        }
        c.close();
        return sb.toString();
    }

    @Test
    public void manageLists() {
        start();
        lists("Food", "Tools");
        // Each category row holds its id, name and order number, and each new list gets the next
        // number.
        assertEquals("1,Food,1;2,Tools,2", query("SELECT * FROM category"));
        assertEquals("FOOD", text(R.id.tvCategory));

        header();
        // The panel lists categories by order number, highest first, so row 0 is Tools.
        list(0).itemView.findViewById(R.id.container).performClick();
        idle(300);
        assertEquals("TOOLS", text(R.id.tvCategory));
        fab("Nails", "3", "");
        assertEquals("Nails,2", query("SELECT groceryName, idCat FROM grocery"));

        header();
        longPressEdit(list(0), new int[]{R.id.editText}, "Hardware");
        assertEquals("Hardware", query("SELECT categoryName FROM category WHERE idCat=2"));
        assertEquals("HARDWARE", text(R.id.tvCategory));

        // Moving Food above Hardware swaps their order numbers, and the selected Hardware row
        // moves from position 0 to 1.
        drag(list(1), frag.categoryAdapter, 1, 0);
        assertEquals("Food;Hardware", query("SELECT categoryName FROM category ORDER BY nu DESC"));
        assertEquals(1, AppSettings.getSelectedPosition());

        restart();
        assertEquals("HARDWARE", text(R.id.tvCategory));
        assertEquals("Nails", names());
        // The selected position survives the restart through the help table.
        assertEquals("1", query("SELECT selected FROM help"));

        header();
        // Swiping away the selected list deletes it along with its items, and the selection falls
        // back to the remaining list.
        frag.categoryAdapter.onItemDismiss(1);
        idle(300);
        assertEquals("Food", query("SELECT categoryName FROM category"));
        assertEquals("", query("SELECT * FROM grocery"));
        assertEquals("FOOD", text(R.id.tvCategory));
        header();
        fab("Rice", "", "");
        assertEquals("Rice,1", query("SELECT groceryName, idCat FROM grocery"));
    }

    @Test
    public void manageItems() {
        start();
        lists("Food");
        fab("Milk", "2", "1.5");
        fab("Bread", "", "2");
        GroceryFragment.alertDialog.cancel();
        // A blank quantity is stored as 1, and totalPrice is quantity times price: 2 × 1.5 = 3 and
        // 1 × 2 = 2.
        assertEquals("Milk,2,1.5,3,1;Bread,1,2,2,1", query("SELECT groceryName, quantity, price, totalPrice, idCat FROM grocery"));
        assertEquals("3", text(R.id.tvGroceryNumber));
        // tvGroceryNumber sums the quantities (2 + 1), and tvTotalPrice sums the totals to two
        // decimals (3 + 2).
        assertEquals("5.00", text(R.id.tvTotalPrice));
        // The list shows the newest item first.
        assertEquals("Bread Milk", names());

        item(0).itemView.findViewById(R.id.checkBox).performClick();
        assertEquals("1", query("SELECT checked FROM grocery WHERE groceryName='Bread'"));
        assertTrue((item(0).nameText.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        longPressEdit(item(1), new int[]{R.id.editText, R.id.editTextQuantity}, "Oat milk", "4");
        // Editing the quantity recomputes the total as 4 × 1.5 = 6, which gives 5 items and 8.00
        // in all.
        assertEquals("Oat milk,4,6", query("SELECT groceryName, quantity, totalPrice FROM grocery WHERE idGro=1"));
        assertEquals("5", text(R.id.tvGroceryNumber));
        assertEquals("8.00", text(R.id.tvTotalPrice));

        // A swipe takes the row off the list at once, and the snackbar's undo puts it back with
        // its id unchanged.
        frag.groceryAdapter.onItemDismiss(0);
        idle(100);
        assertEquals("Oat milk", names());
        activity.findViewById(R.id.snackbar_action).performClick();
        idle(3000);
        assertEquals("Bread Oat milk", names());
        assertEquals("1;2", query("SELECT idGro FROM grocery"));
        item(1).itemView.findViewById(R.id.checkBox).performClick();
        assertEquals("1", query("SELECT checked FROM grocery WHERE idGro=1"));

        frag.groceryAdapter.onItemDismiss(0);
        // Without undo, after 3000 ms the row is gone from the table and the totals drop by its 1
        // × 2.
        idle(3000);
        assertEquals("1", query("SELECT idGro FROM grocery"));
        assertEquals("4", text(R.id.tvGroceryNumber));
        assertEquals("6.00", text(R.id.tvTotalPrice));

        fab("Eggs", "1", "");
        GroceryFragment.alertDialog.cancel();
        // The drop must store the new order, because the restart below reads it back.
        drag(item(0), frag.groceryAdapter, 0, 1);
        restart();
        assertEquals("Oat milk Eggs", names());

        // A second swipe inside the first one's undo window, then undo after the first timer's time
        frag.groceryAdapter.onItemDismiss(0);
        idle(1000);
        // Oat milk is swiped at 0 ms and Eggs at 1000 ms, and undo comes at 2600 ms. The test
        // expects Oat milk to be deleted and Eggs to be restored.
        frag.groceryAdapter.onItemDismiss(0);
        idle(1600);
        activity.findViewById(R.id.snackbar_action).performClick();
        idle(3000);
        assertEquals("Eggs", query("SELECT groceryName FROM grocery"));
    }

    @Test
    public void listsMenu() {
        start();
        lists("Food");
        fab("b", "1", "1");
        fab("c", "1", "2");
        fab("a", "1", "4");
        GroceryFragment.alertDialog.cancel();
        // Row 1 is c, because the newest item, a, shows first.
        item(1).itemView.findViewById(R.id.checkBox).performClick();

        menu(0, "Sort A-Z");
        assertEquals("a b c", names());
        menu(0, "Sort Z-A");
        assertEquals("c b a", names());

        // Only the checked c is removed, leaving a total of 1 + 4 = 5.00. group_concat follows
        // table order, so b comes before a.
        menu(2, "Delete done");
        assertEquals("b,a", query("SELECT group_concat(groceryName) FROM grocery"));
        assertEquals("b a", names());
        assertEquals("5.00", text(R.id.tvTotalPrice));

        menu(1, "Delete all");
        assertEquals("", names());
        assertEquals("0", query("SELECT count(*) FROM grocery"));
        assertEquals("0", text(R.id.tvGroceryNumber));

        frag.getView().findViewById(R.id.iBtnPlus).performClick();
        // With no items left, the plus button shows a toast instead of its menu.
        assertEquals("You must add an item first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void itemInputRules() {
        start();
        fab("Milk", "1", "1");
        // With no list, the item is refused and the dialog stays open, so it is cancelled by hand.
        assertEquals("There are no lists yet. Add a list first", ShadowToast.getTextOfLatestToast());
        assertEquals("0", query("SELECT count(*) FROM grocery"));
        GroceryFragment.alertDialog.cancel();

        lists("Food");
        // An empty name adds nothing, and a price that is not a number is refused with a toast.
        fab("", "5", "5");
        fab("Eggs", "2", "abc");
        assertEquals("The price must be a number", ShadowToast.getTextOfLatestToast());
        assertEquals("0", query("SELECT count(*) FROM grocery"));

        fab("Salt", "", "0.5");
        fab("Rice", "-3", "2.25");
        fab("Tea", "4", "1");
        // A blank or negative quantity is stored as 1: Salt 1 × 0.5, Rice 1 × 2.25 and Tea 4 × 1.
        assertEquals("Salt,1,0.5;Rice,1,2.25;Tea,4,4", query("SELECT groceryName, quantity, totalPrice FROM grocery"));
        assertEquals("6", text(R.id.tvGroceryNumber));
        // 0.5 + 2.25 + 4 = 6.75.
        assertEquals("6.75", text(R.id.tvTotalPrice));

        fab("Beans", "995", "");
        // The counter shows at most 999, while the stored quantities sum to 1 + 1 + 4 + 995 =
        // 1001.
        assertEquals("999", text(R.id.tvGroceryNumber));
        assertEquals("1001", query("SELECT sum(quantity) FROM grocery"));
    }

    @Test
    public void selectionFollowsRowsAboveIt() {
        start();
        // The panel shows the newest list first (D, C, B, A), so row 2 is B.
        lists("A", "B", "C", "D");
        header();
        list(2).itemView.findViewById(R.id.container).performClick();
        idle(300);
        fab("b1", "1", "");
        GroceryFragment.alertDialog.cancel();
        header();

        // Deleting D, above the selection, moves B from position 2 to 1, and the header still
        // shows B.
        frag.categoryAdapter.onItemDismiss(0);
        idle(300);
        assertEquals(1, AppSettings.getSelectedPosition());
        assertEquals("B", text(R.id.tvCategory));

        // Moving C from 0 to 2 gives B, A, C with B at 0; moving C back gives C, B, A with B at 1.
        drag(list(0), frag.categoryAdapter, 0, 2);
        assertEquals(0, AppSettings.getSelectedPosition());
        drag(list(2), frag.categoryAdapter, 2, 0);
        assertEquals(1, AppSettings.getSelectedPosition());
        assertEquals("C;B;A", query("SELECT categoryName FROM category ORDER BY nu DESC"));

        restart();
        assertEquals("B", text(R.id.tvCategory));
        assertEquals("b1", names());

        header();
        // D is added again at the top and selected, and deleting A below it leaves the header on
        // D.
        fab("D", null, null);
        tap(0);
        header();
        frag.categoryAdapter.onItemDismiss(3);
        idle(300);
        assertEquals("D", text(R.id.tvCategory));
        // The rows are now D, C, B. B is selected and then deleted, and once row 0 is picked, row
        // 1 must show the plain white background.
        tap(2);
        header();
        frag.categoryAdapter.onItemDismiss(2);
        idle(300);
        tap(0);
        assertEquals(ContextCompat.getColor(activity, R.color.white), ((ColorDrawable) list(1).container.getBackground()).getColor());
    }
}
