/*
 * Manages the app's single SQLite file. openDatabase copies a bundled doit.db from the assets into
 * the given files directory when the file is missing or its user_version is below 1, then keeps
 * the connection in the database field. Load methods run a query, turn each row into a Task, Note,
 * GroceryItem or ListItem, and refill the matching public list, which callers read after the call
 * returns. Count, sum, sequence and max helpers return single numbers instead. Grocery queries
 * filter by the id held in SelectedCategory, and the two schedule methods register AlarmManager
 * alarms for future tasks or notes. openDatabase or openWritableDatabase must run before any query
 * or execute method, since those use the database field.
 */
package com.ralrarel.doit;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Tells lint to treat the class as targeting KITKAT, the level at which AlarmManager.setExact is
 * available.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class DatabaseHelper extends SQLiteOpenHelper implements Serializable {

    /**
     * Read once when the class loads, and compared with KITKAT to choose between setExact and set.
     */
    private static final int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Supplies the assets for the copy and the string resource used for the reminder-not-set
     * label.
     */
    private final Context context;
    /**
     * Each load method clears its list before refilling it, so a list holds only the rows from the
     * latest call.
     */
    public List<Task> tasks = new ArrayList<Task>();
    public List<Note> notes = new ArrayList<Note>();
    public List<Task> unfinishedTasks = new ArrayList<Task>();
    public List<Note> unfinishedNotes = new ArrayList<Note>();
    public List<Task> allTasks = new ArrayList<Task>();
    public List<GroceryItem> groceries = new ArrayList<GroceryItem>();
    public List<ListItem> categories = new ArrayList<ListItem>();
    /**
     * Holds one entry per task row, so a date with three tasks appears three times; noteDates
     * works the same way for notes.
     */
    public ArrayList<String> taskDates = new ArrayList<>();
    public ArrayList<String> noteDates = new ArrayList<>();

    /**
     * Null until openDatabase or openWritableDatabase assigns it.
     */
    public SQLiteDatabase database;
    private String databasePath;
    /**
     * Shared by every query method, each of which assigns it and closes it in its own finally
     * block.
     */
    private Cursor c = null;

    public DatabaseHelper(Context context, String filesDir) {
        // Passes the same file name and version 1 to SQLiteOpenHelper, whose callbacks are reached
        // only through openWritableDatabase.
        super(context, "doit.db", null, 1);
        this.context = context;
        // For example, filesDir "/x/files" gives "/x/files/doit.db". The copy, the version check
        // and openDatabase all use this path.
        this.databasePath = new StringBuffer(filesDir)
                .append("/")
                .append("doit.db").toString();
    }


    /**
     * Checks only that a file is present at the path, not that it holds a usable database.
     */
    private boolean databaseExists() {
        boolean dbExists = false;
        try {
            dbExists = new File(databasePath).exists();
        } catch (SQLiteException se) {
            Log.d("DatabaseHelper", se.getMessage());
        }
        return dbExists;
    }


    private void copyDatabaseFromAssets() throws IOException {
        // Opening the output stream first creates or truncates the target, so any existing file at
        // databasePath is replaced.
        OutputStream os = new FileOutputStream(this.databasePath);
        try {
            InputStream is = context.getAssets().open("doit.db");
            // The inner try closes the asset stream even if a write fails, and the outer try
            // always closes the file.
            try {
                int n = 0;
                byte[] buffer = new byte[1024];

                // read returns -1 at the end of the stream, which ends the loop. Each pass writes
                // only the n bytes actually read into the 1024-byte buffer.
                while ((n = is.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                }
            } finally {
                is.close();
            }

            os.flush();
        } finally {
            os.close();
        }
    }

    /**
     * Opens a short-lived second connection just to read user_version, the integer SQLite keeps in
     * the file header and that setVersion writes. A file never stamped reports 0.
     */
    private int readDatabaseVersion() {
        SQLiteDatabase database =
                SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
        Cursor cursor = database.rawQuery("PRAGMA user_version", null);
        cursor.moveToFirst();
        int version = cursor.getInt(0);
        cursor.close();
        database.close();

        return version;
    }

    /**
     * Rows are sorted by ascending date and each one overwrites taskName. The result is therefore
     * the name of the task with the latest date below the argument, or an empty string when no row
     * matches.
     */
    public String getTaskNameBefore(long date) {
        String taskName = "";
        try {
            c = database.rawQuery("SELECT task_name,date from task where date<'" + date + "' order by date ASC", null);
            while (c.moveToNext()) {

                taskName = c.getString(c.getColumnIndex("task_name"));
            }
        } finally {
            c.close();
        }
        return taskName;
    }


    // Copies the bundled database from the assets when it is missing or outdated, then opens it.
    public void openDatabase() throws IOException {

        // For an existing file, the stored version is compared against the bundled version 1.
        if (databaseExists()) {
            Log.d("DatabaseHelper", "Database exists.");

            int newDatabaseVersion = 1;

            // Example: a file with user_version 0 gives 1 > 0, so the asset copy replaces it and
            // gets the extra column. After setVersion(1) below, the next call sees 1 > 1 as false
            // and keeps the file.
            if (newDatabaseVersion > readDatabaseVersion()) {
                try {
                    copyDatabaseFromAssets();

                    SQLiteDatabase upgradeDatabase =
                            SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
                    Log.d("DatabaseHelper", "Database version is higher than old.");

                    // Runs on the fresh copy before the main connection opens. It requires that
                    // the asset's task table does not already have new_column.
                    upgradeDatabase.execSQL("ALTER TABLE task ADD COLUMN new_column INTEGER DEFAULT 0");
                    upgradeDatabase.close();
                } catch (IOException ioe) {
                    // Copy failures are logged and rethrown, so the caller receives the
                    // IOException and the line that opens database is not reached.
                    Log.e("DatabaseHelper", ioe.getMessage());
                    throw ioe;
                }
            }
        } else {
            try {
                copyDatabaseFromAssets();
            } catch (IOException ioe) {
                Log.e("DatabaseHelper", ioe.getMessage());
                throw ioe;
            }
        }

        // Opened directly by path rather than through SQLiteOpenHelper, so onCreate and onUpgrade
        // do not run here.
        database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
        // Stamping version 1 makes later readDatabaseVersion calls return 1, which skips the copy
        // on the next start.
        database.setVersion(1);
    }

    /**
     * Runs one statement that returns no rows; SQL errors surface as SQLException from execSQL.
     * runSql, runStatement, runUpdate and runQuery behave the same way.
     */
    public void executeSql(String query) {
        database.execSQL(query);
    }

    /**
     * Only logs; no tables are created here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("DatabaseHelper", "onCreate");
    }

    /**
     * Left empty: the bundled version is compared in openDatabase instead.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * query is appended after the date filter, so it must be a trailing clause such as "AND
     * checked=1" or "ORDER BY date". An empty string loads every task on that date.
     */
    public void loadTasks(String taskDate, String query) {
        try {
            tasks.clear();
            c = database.rawQuery("SELECT * from task WHERE task_date =? " + query + " ", new String[]{String.valueOf(taskDate)});
            while (c.moveToNext()) {
                String name = c.getString(c.getColumnIndex("task_name")),

                        start_time = c.getString(c.getColumnIndex("start_time")),
                        task_date = c.getString(c.getColumnIndex("task_date"));
                // The date column holds epoch milliseconds, which drive both the displayed time
                // and the alarms.
                Long num = c.getLong(c.getColumnIndex("date"));
                int id = c.getInt(c.getColumnIndex("id"));
                String timeInMillis = Long.toString(num);

                String timeAM = null;
                // This start_time text marks a task with no reminder, which shows the localized
                // reminder_is_not_set label instead. Otherwise a date of 14:05 local time is
                // formatted as "2:05 PM" in an English locale.
                if (!start_time.equals("Timer is not set")) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
                    long timeInMillisLong = Long.parseLong(timeInMillis);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeInMillisLong);
                    timeAM = dateFormat.format(calendar.getTime());
                } else {
                    timeAM = context.getResources().getString(R.string.reminder_is_not_set);
                }

                Task task = new Task();
                task.setName(name);
                task.setDisplayTime(timeAM);
                task.setStartTime(start_time);
                task.setTaskDate(task_date);

                task.setDate(num);
                task.setId(id);

                // checked is kept as the raw integer; loadUnfinishedTasks treats 0 as not done.
                task.setChecked(c.getInt(c.getColumnIndex("checked")));

                tasks.add(task);
            }
        } finally {
            c.close();
        }
    }

    /**
     * Uses the same ascending scan as getTaskNameBefore and returns the id of the latest task
     * before the date, or 0 when none matches.
     */
    public int getTaskIdBefore(long date) {
        int taskId = 0;
        try {

            c = database.rawQuery("SELECT id from task where date<'" + date + "' order by date ASC", null);
            while (c.moveToNext()) {

                taskId = c.getInt(c.getColumnIndex("id"));
            }
        } finally {
            c.close();
        }
        return taskId;
    }

    /**
     * Reopens through SQLiteOpenHelper if the connection was closed, then returns the row count
     * for that exact task_date string, which is 0 when there are none.
     */
    public int countTasksOnDate(String day) {
        if (!database.isOpen()) {
            openWritableDatabase();
        }
        try {
            c = database.rawQuery("SELECT * from task WHERE task_date=?", new String[]{String.valueOf(day)});
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /**
     * Reads task_date from every row in the order the query returns them.
     */
    public void loadTaskDates() {
        try {
            taskDates.clear();
            c = database.rawQuery("SELECT * from task", null);
            while (c.moveToNext()) {
                String taskDate = c.getString(c.getColumnIndex("task_date"));

                taskDates.add(taskDate);
            }

        } finally {
            c.close();
        }
    }

    /**
     * Like loadTasks, but limited to rows with checked=0. query is appended after that filter, and
     * each loaded task is also printed to standard output.
     */
    public void loadUnfinishedTasks(String taskDate, String query) {
        try {
            unfinishedTasks.clear();
            c = database.rawQuery("SELECT * from task WHERE task_date =? AND checked=0 " + query, new String[]{String.valueOf(taskDate)});
            while (c.moveToNext()) {
                String name = c.getString(c.getColumnIndex("task_name")),

                        start_time = c.getString(c.getColumnIndex("start_time")),
                        task_date = c.getString(c.getColumnIndex("task_date"));
                Long num = c.getLong(c.getColumnIndex("date"));
                int id = c.getInt(c.getColumnIndex("id"));
                String timeInMillis = Long.toString(num);

                String timeAM = null;
                if (!start_time.equals("Timer is not set")) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
                    long timeInMillisLong = Long.parseLong(timeInMillis);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeInMillisLong);
                    timeAM = dateFormat.format(calendar.getTime());
                } else {
                    timeAM = context.getResources().getString(R.string.reminder_is_not_set);
                }

                Task task = new Task();
                task.setName(name);
                task.setDisplayTime(timeAM);
                task.setStartTime(start_time);
                task.setTaskDate(task_date);

                task.setDate(num);
                task.setId(id);

                task.setChecked(c.getInt(c.getColumnIndex("checked")));

                unfinishedTasks.add(task);
                System.out.println("Unfinished tasks: " + task.getName() + "DATE "+ task.getTaskDate()+ "DATE2 "+ task.getDate() +" Start_time: " + task.getStartTime() +"Start_timeAM: " + task.getDisplayTime());
            }
        } finally {
            c.close();
        }
    }

    /**
     * Returns the id of the latest note before the date, or 0; mirrors getTaskIdBefore on the note
     * table.
     */
    public int getNoteIdBefore(long date) {
        int noteId = 0;
        try {

            c = database.rawQuery("SELECT id from note where date<'" + date + "' order by date ASC", null);
            while (c.moveToNext()) {

                noteId = c.getInt(c.getColumnIndex("id"));
            }
        } finally {
            c.close();
        }
        return noteId;
    }

    /**
     * Stores one note_date per note row, with duplicates kept.
     */
    public void loadNoteDates() {
        try {
            noteDates.clear();
            c = database.rawQuery("SELECT * from note", null);
            while (c.moveToNext()) {
                String noteDate = c.getString(c.getColumnIndex("note_date"));

                noteDates.add(noteDate);
            }

        } finally {
            c.close();
        }
    }

    /**
     * Holds the last item built by loadGroceries and is replaced for every row.
     */
    public GroceryItem currentGrocery;

    /**
     * Rows are limited to the category whose id SelectedCategory currently holds, so that id must
     * be set before the call. query follows the closing parenthesis directly, for example "ORDER
     * BY idGro DESC".
     */
    public void loadGroceries(String query) {
        groceries.clear();
        try {
            c = database.rawQuery("SELECT * from grocery where idCat in (SELECT idCat from category where idCat='" + SelectedCategory.getCategoryId() + "')" + query, null);
            while (c.moveToNext()) {
                currentGrocery = new GroceryItem();
                currentGrocery.setName(c.getString(c.getColumnIndex("groceryName")));
                currentGrocery.setQuantity(c.getInt(c.getColumnIndex("quantity")));
                currentGrocery.setPrice(c.getFloat(c.getColumnIndex("price")));
                currentGrocery.setId(c.getInt(c.getColumnIndex("idGro")));
                currentGrocery.setTotalPrice(c.getFloat(c.getColumnIndex("totalPrice")));
                currentGrocery.setChecked(c.getInt(c.getColumnIndex("checked")));
                groceries.add(currentGrocery);
            }
        } finally {
            c.close();
        }
    }


    /**
     * Note counterpart of loadUnfinishedTasks: loads rows on noteDate with checked=0 into
     * unfinishedNotes, reading the title from the note_tittle column.
     */
    public void loadUnfinishedNotes(String noteDate, String query) {
        try {
            unfinishedNotes.clear();
            c = database.rawQuery("SELECT * from note WHERE note_date =? AND checked=0 " + query, new String[]{String.valueOf(noteDate)});
            while (c.moveToNext()) {
                String title = c.getString(c.getColumnIndex("note_tittle")),
                        inside = c.getString(c.getColumnIndex("note_inside")),
                        start_time = c.getString(c.getColumnIndex("start_time")),
                        note_date = c.getString(c.getColumnIndex("note_date"));
                Long num = c.getLong(c.getColumnIndex("date"));
                int id = c.getInt(c.getColumnIndex("id"));
                String timeInMillis = Long.toString(num);

                String timeAM = null;
                if (!start_time.equals("Timer is not set")) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
                    long timeInMillisLong = Long.parseLong(timeInMillis);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeInMillisLong);
                    timeAM = dateFormat.format(calendar.getTime());
                } else {
                    timeAM = context.getResources().getString(R.string.reminder_is_not_set);
                }

                Note note = new Note();
                note.setTitle(title);
                note.setInside(inside);
                note.setDisplayTime(timeAM);
                note.setStartTime(start_time);
                note.setNoteDate(note_date);

                note.setDate(num);
                note.setId(id);

                note.setChecked(c.getInt(c.getColumnIndex("checked")));

                unfinishedNotes.add(note);
            }
        } finally {
            c.close();
        }
    }

    /**
     * sqlite_sequence keeps the highest id handed out to each AUTOINCREMENT table. List mode reads
     * the category row and other modes read the grocery row. The result is 0 when that table has
     * no sequence row yet, such as before its first insert.
     */
    public int getCategorySequence() {
        int categorySequence = 0;
        try {
            if (AppSettings.isListMode())
                c = database.rawQuery("select seq from sqlite_sequence where name=\"category\"", null);
            else
                c = database.rawQuery("select seq from sqlite_sequence where name=\"grocery\"", null);
            while (c.moveToNext()) {
                categorySequence = c.getInt(c.getColumnIndex("seq"));
            }
        } finally {
            c.close();
        }
        return categorySequence;
    }


    /**
     * Returns the title of the latest note before the date, or an empty string when none matches.
     */
    public String getNoteTitleBefore(long date) {
        String title = "";
        try {
            c = database.rawQuery("SELECT note_tittle,date from note where date<'" + date + "' order by date ASC", null);
            while (c.moveToNext()) {
                title = c.getString(c.getColumnIndex("note_tittle"));
            }
        } finally {
            c.close();
        }
        return title;
    }

    public void runSql(String sql) {
        database.execSQL(sql);
    }

    /**
     * Follows the same flow as loadTasks for notes: sqlWhere follows the note_date filter, rows
     * fill notes, and the same start_time text selects the not-set label.
     */
    public void loadNotes(String noteDate, String sqlWhere) {
        try {
            notes.clear();
            c = database.rawQuery("SELECT * from note WHERE note_date =? " + sqlWhere + " ", new String[]{String.valueOf(noteDate)});
            while (c.moveToNext()) {

                String note_tittle = c.getString(c.getColumnIndex("note_tittle")),
                        note_inside = c.getString(c.getColumnIndex("note_inside")),
                        start_time = c.getString(c.getColumnIndex("start_time")),
                        note_date = c.getString(c.getColumnIndex("note_date"));

                Long num = c.getLong(c.getColumnIndex("date"));
                int id = c.getInt(c.getColumnIndex("id"));

                String timeInMillis = Long.toString(num);

                String timeAM = null;
                if (!start_time.equals("Timer is not set")) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
                    long timeInMillisLong = Long.parseLong(timeInMillis);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeInMillisLong);
                    timeAM = dateFormat.format(calendar.getTime());
                } else {
                    timeAM = context.getResources().getString(R.string.reminder_is_not_set);
                }

                Note note = new Note();
                note.setTitle(note_tittle);
                note.setInside(note_inside);
                note.setDisplayTime(timeAM);
                note.setStartTime(start_time);
                note.setNoteDate(note_date);

                note.setDate(num);
                note.setId(id);

                note.setChecked(c.getInt(c.getColumnIndex("checked")));

                notes.add(note);
            }
        } finally {
            c.close();
        }
    }

    /**
     * Returns the highest id ever assigned in task, or 0 if none; ids of deleted rows still count
     * toward it.
     */
    public int getTaskSequence() {
        int taskSequence = 0;
        try {

            c = database.rawQuery("select seq from sqlite_sequence where name=\"task\"", null);
            while (c.moveToNext()) {
                taskSequence = c.getInt(c.getColumnIndex("seq"));
            }
        } finally {
            c.close();
        }

        return taskSequence;
    }

    /**
     * Registers an alarm for each task whose date lies after the current time; tasks with past
     * dates are skipped rather than fired.
     */
    public void scheduleTaskAlarms() {
        long timeNow = System.currentTimeMillis();

        try {
            // Rows are first copied into ValueHolder objects, so the scheduling loop below works
            // from that list rather than from the cursor.
            List<ValueHolder> myList = new ArrayList<ValueHolder>();
            c = database.rawQuery("SELECT * from task", null);
            long time = 0;
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex("id"));
                String name = c.getString(c.getColumnIndex("task_name"));
                time = c.getLong(c.getColumnIndex("date"));

                ValueHolder number = new ValueHolder();
                number.setId(c.getInt(c.getColumnIndex("id")));
                number.setName(c.getString(c.getColumnIndex("task_name")));
                number.setTime(c.getLong(c.getColumnIndex("date")));
                myList.add(number);
            }

            // A single intent is shared by all tasks; the distinct request codes below keep each
            // PendingIntent separate.
            Intent intent = new Intent(MyApplication.getAppContext(), FragTask.AlarmReceiver.class);

            for (int i = 0; i < myList.size(); i++) {

                // The task id serves as the request code, so scheduling the same task again
                // replaces its earlier alarm instead of adding a second one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(MyApplication.getAppContext(), myList.get(i).id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                AlarmManager alarmManager = (AlarmManager) MyApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);

                if (myList.get(i).time > timeNow) {

                    // setExact, available from KITKAT onward, fires at the exact time; older
                    // devices use set.
                    if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, myList.get(i).time, pendingIntent);
                    } else {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, myList.get(i).time, pendingIntent);
                    }
                }
            }
        } finally {
            c.close();
        }
    }

    /**
     * Returns the highest id ever assigned in note, or 0 if none.
     */
    public int getNoteSequence() {
        int noteSequence = 0;
        try {
            c = database.rawQuery("select seq from sqlite_sequence where name=\"note\"", null);
            while (c.moveToNext()) {
                noteSequence = c.getInt(c.getColumnIndex("seq"));
            }
        } finally {
            c.close();
        }
        return noteSequence;
    }

    /**
     * Note counterpart of scheduleTaskAlarms. Its intent targets FragNote.AlarmReceiver, so a note
     * and a task with the same id still get separate PendingIntents.
     */
    public void scheduleNoteAlarms() {
        long timeNow = System.currentTimeMillis();

        try {
            List<ValueHolder> myList = new ArrayList<ValueHolder>();
            c = database.rawQuery("SELECT * from note", null);
            long startTime = 0;
            while (c.moveToNext()) {

                startTime = c.getLong(c.getColumnIndex("date"));

                ValueHolder number = new ValueHolder();
                number.setId(c.getInt(c.getColumnIndex("id")));
                number.setName(c.getString(c.getColumnIndex("note_tittle")));
                number.setTime(c.getLong(c.getColumnIndex("date")));
                myList.add(number);
            }

            Intent intent = new Intent(MyApplication.getAppContext(), FragNote.AlarmReceiver.class);

            for (int i = 0; i < myList.size(); i++) {

                PendingIntent pendingIntent = PendingIntent.getBroadcast(MyApplication.getAppContext(), myList.get(i).id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                AlarmManager alarmManager = (AlarmManager) MyApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);

                if (myList.get(i).time > timeNow) {

                    if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, myList.get(i).time, pendingIntent);
                    } else {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, myList.get(i).time, pendingIntent);
                    }
                }
            }
        } finally {
            c.close();
        }
    }

    public void runStatement(String query) {
        database.execSQL(query);
    }

    /**
     * Counts groceries in the category held by SelectedCategory; the ORDER BY does not change the
     * count.
     */
    public int countGroceries() {
        try {
            c = database.rawQuery("SELECT * from grocery where idCat in (SELECT idCat from category where idCat='" + SelectedCategory.getCategoryId() + "')ORDER BY idGro DESC", null);
            return c.getCount();
        } finally {
            c.close();
        }
    }

    public void runUpdate(String query) {
        database.execSQL(query);
    }

    /**
     * Returns the total number of category rows.
     */
    public int countCategories() {
        try {
            c = database.rawQuery("SELECT * from category", null);
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /**
     * Any SQLException from execSQL reaches the caller unchanged.
     */
    public void runChecked(String query) {
        try {
            database.execSQL(query);
        } catch (SQLException e) {
            throw e;
        }
    }

    /**
     * Sums totalPrice over the selected category. An aggregate without GROUP BY returns exactly
     * one row, so the loop runs once and replaces the initial value with the value read.
     */
    public float getTotalPrice() {
        try {
            c = database.rawQuery("SELECT sum(totalPrice) from grocery where idCat in (SELECT idCat from category where idCat='" + SelectedCategory.getCategoryId() + "')", null);
            Float totalPrice = 0.02f;

            while (c.moveToNext()) {
                totalPrice = c.getFloat(0);
            }
            return totalPrice;
        } finally {
            c.close();
        }
    }

    public void runQuery(String query) {
        database.execSQL(query);
    }


    /**
     * Sums quantity in the selected category and caps it at 999, so a sum of 1200 is returned as
     * 999.
     */
    public int getTotalQuantity() {

        int quantityResult = 0;
        int max = 999;
        try {
            c = database.rawQuery("SELECT sum(quantity) from grocery where idCat in (SELECT idCat from category where idCat='" + SelectedCategory.getCategoryId() + "')", null);
            while (c.moveToNext()) {
                quantityResult = c.getInt(0);
            }
        } finally {
            c.close();
        }

        if (quantityResult > max) {
            quantityResult = max;
        }
        return quantityResult;
    }


    /**
     * The caller's query must return a column named nu. The value from the last row is returned,
     * or -1 when there are no rows.
     */
    public int getMaxNuFromQuery(String query) {

        int maxNu = -1;

        try {
            c = database.rawQuery(query, null);
            while (c.moveToNext()) {

                maxNu = c.getInt(c.getColumnIndex("nu"));
            }
        } finally {
            c.close();
        }
        return maxNu;
    }

    /**
     * GROUP BY nu yields one row per distinct nu, and the loop keeps the nu of the last row
     * returned. The result is -1 when category is empty. The grocery, task and note versions below
     * work the same way on their tables.
     */
    public int getMaxCategoryNu() {

        int maxNu = -1;

        try {
            c = database.rawQuery("SELECT nu,MAX(nu) from category GROUP BY nu", null);
            while (c.moveToNext()) {

                maxNu = c.getInt(c.getColumnIndex("nu"));
            }
        } finally {
            c.close();
        }
        return maxNu;
    }

    /**
     * Note version of countTasksOnDate: it reopens if needed and counts rows for that note_date.
     */
    public int countNotesOnDate(String day) {
        if (!database.isOpen()) {
            openWritableDatabase();
        }

        try {
            c = database.rawQuery("SELECT * from note WHERE note_date=?", new String[]{String.valueOf(day)});
            return c.getCount();
        } finally {
            c.close();
        }
    }

    public int getMaxGroceryNu() {
        int maxNu = -1;
        try {
            c = database.rawQuery("SELECT nu,MAX(nu) from grocery GROUP BY nu", null);
            while (c.moveToNext()) {

                maxNu = c.getInt(c.getColumnIndex("nu"));
            }
        } finally {
            c.close();
        }
        return maxNu;
    }

    public int getMaxTaskNu() {
        int maxNu = -1;
        try {
            c = database.rawQuery("SELECT nu,MAX(nu) from task GROUP BY nu", null);
            while (c.moveToNext()) {

                maxNu = c.getInt(c.getColumnIndex("nu"));
            }
        } finally {
            c.close();
        }
        return maxNu;
    }

    public int getMaxNoteNu() {
        int maxNu = -1;
        try {
            c = database.rawQuery("SELECT nu,MAX(nu) from note GROUP BY nu", null);
            while (c.moveToNext()) {

                maxNu = c.getInt(c.getColumnIndex("nu"));
            }
        } finally {
            c.close();
        }
        return maxNu;
    }

    /**
     * Holds the last ListItem built by loadCategories.
     */
    public ListItem currentCategory;

    /**
     * The LEFT JOIN keeps categories that have no groceries. gcount is the summed quantity per
     * category, and rows come out highest nu first.
     */
    public void loadCategories() {
        categories.clear();
        try {
            c = database.rawQuery("SELECT\n" +
                    " ca.idCat,\n" +
                    " ca.categoryName,ca.nu,\n" +
                    " SUM(gr.quantity)   AS gcount\n" +
                    "FROM\n" +
                    " category ca\n" +
                    "Left JOIN grocery gr ON gr.idCat=ca.idCat\n" +
                    "GROUP BY\n" +
                    " ca.idCat,\n" +
                    " ca.categoryName\n" +
                    "ORDER BY\n" +
                    " ca.nu DESC", null);
            while (c.moveToNext()) {
                int category_nu = c.getInt(c.getColumnIndex("nu"));

                // The displayed count is capped at 99, so a sum of 150 becomes 99.
                int max_count = 99;
                int count = c.getInt(c.getColumnIndex("gcount"));
                if (count >= max_count) {
                    count = max_count;
                }
                currentCategory = new ListItem();
                currentCategory.setCount(count);
                currentCategory.setLabel(c.getString(c.getColumnIndex("categoryName")));
                currentCategory.setId(c.getInt(c.getColumnIndex("idCat")));

                categories.add(currentCategory);
            }
        } finally {
            c.close();
        }
    }

    /**
     * Returns selected from the last row of help, or 0 when the table is empty.
     */
    public int getHelpSelected() {
        int selected = 0;
        try {
            c = database.rawQuery("SELECT selected from help", null);
            while (c.moveToNext()) {
                selected = c.getInt(c.getColumnIndex("selected"));
            }
        } finally {
            c.close();
        }
        return selected;
    }

    /**
     * Takes the connection from SQLiteOpenHelper, which finds doit.db by name in the app's
     * database directory and may call onCreate on the first open.
     */
    public void openWritableDatabase() {
        database = getWritableDatabase();
    }
}
