package com.ralrarel.doit;

/**
 * The app's shared settings and state. Every value is static and lives as long as the process;
 * the activities and fragments set each one from the stored preferences or from what the user
 * does, before the others read it.
 */
public class AppSettings {

    /**
     * Theme index 0 to 4, from the "theme" preference.
     */
    static int theme;
    /**
     * Colours of the current theme, published by ReminderActivity on each resume.
     */
    static int primaryColor, primaryDarkColor, accentColor;
    /**
     * Times are shown as 12-hour ("time_format" preference); the pickers then run in 12-hour
     * mode, so twentyFourHourMode is kept as its opposite.
     */
    static boolean twelveHourFormat, twentyFourHourMode;
    /**
     * Id of the task, and of the note, whose alarm fired last or which was added last.
     */
    static int currentTaskId, noteId;
    /**
     * Id of the note whose editor is open; its new alarm is keyed by it.
     */
    static int reminderNoteId;
    /**
     * True while the category panel is open: the add dialog then adds a category, and
     * DatabaseHelper.getCategorySequence reads the category sequence instead of the grocery one.
     */
    static boolean listMode;
    /**
     * Position of the selected category in the category panel; kept in the help table.
     */
    static int selectedPosition;
    /**
     * The category drag: set once a row has moved, and the two ends of its last step.
     */
    static boolean reordering;
    static int fromPosition, lastPosition;
    /**
     * The task, note and grocery drags: each is set once a row has moved, so the drop stores the
     * new order.
     */
    static boolean dragging, notesReordered, groceriesReordered;
    static boolean sortAscending;
    static int currentItem;
    static boolean notificationsEnabled;
    static boolean navigationBarThemed;
    static boolean dayFirst;
    static boolean portrait;
    static boolean orderChanged;
    static boolean autoSort;

    public static int getTheme() {
        return theme;
    }

    public static void setTheme(int theme) {
        AppSettings.theme = theme;
    }

    public static int getPrimaryColor() {
        return primaryColor;
    }

    public static void setPrimaryColor(int primaryColor) {
        AppSettings.primaryColor = primaryColor;
    }

    public static int getPrimaryDarkColor() {
        return primaryDarkColor;
    }

    public static void setPrimaryDarkColor(int primaryDarkColor) {
        AppSettings.primaryDarkColor = primaryDarkColor;
    }

    public static int getAccentColor() {
        return accentColor;
    }

    public static void setAccentColor(int accentColor) {
        AppSettings.accentColor = accentColor;
    }

    public static boolean isTwelveHourFormat() {
        return twelveHourFormat;
    }

    public static void setTwelveHourFormat(boolean twelveHourFormat) {
        AppSettings.twelveHourFormat = twelveHourFormat;
    }

    public static boolean isTwentyFourHourMode() {
        return twentyFourHourMode;
    }

    public static void setTwentyFourHourMode(boolean twentyFourHourMode) {
        AppSettings.twentyFourHourMode = twentyFourHourMode;
    }

    public static int getCurrentTaskId() {
        return currentTaskId;
    }

    public static void setCurrentTaskId(int currentTaskId) {
        AppSettings.currentTaskId = currentTaskId;
    }

    public static int getNoteId() {
        return noteId;
    }

    public static void setNoteId(int noteId) {
        AppSettings.noteId = noteId;
    }

    public static int getReminderNoteId() {
        return reminderNoteId;
    }

    public static void setReminderNoteId(int reminderNoteId) {
        AppSettings.reminderNoteId = reminderNoteId;
    }

    public static boolean isListMode() {
        return listMode;
    }

    public static void setListMode(boolean listMode) {
        AppSettings.listMode = listMode;
    }

    public static int getSelectedPosition() {
        return selectedPosition;
    }

    public static void setSelectedPosition(int selectedPosition) {
        AppSettings.selectedPosition = selectedPosition;
    }

    public static boolean isReordering() {
        return reordering;
    }

    public static void setReordering(boolean reordering) {
        AppSettings.reordering = reordering;
    }

    public static int getFromPosition() {
        return fromPosition;
    }

    public static void setFromPosition(int fromPosition) {
        AppSettings.fromPosition = fromPosition;
    }

    public static int getLastPosition() {
        return lastPosition;
    }

    public static void setLastPosition(int lastPosition) {
        AppSettings.lastPosition = lastPosition;
    }

    public static boolean isDragging() {
        return dragging;
    }

    public static void setDragging(boolean dragging) {
        AppSettings.dragging = dragging;
    }

    public static boolean isNotesReordered() {
        return notesReordered;
    }

    public static void setNotesReordered(boolean notesReordered) {
        AppSettings.notesReordered = notesReordered;
    }

    public static boolean isGroceriesReordered() {
        return groceriesReordered;
    }

    public static void setGroceriesReordered(boolean groceriesReordered) {
        AppSettings.groceriesReordered = groceriesReordered;
    }

    public static boolean isSortAscending() {
        return sortAscending;
    }

    public static void setSortAscending(boolean sortAscending) {
        AppSettings.sortAscending = sortAscending;
    }

    public static int getCurrentItem() {
        return currentItem;
    }

    public static void setCurrentItem(int currentItem) {
        AppSettings.currentItem = currentItem;
    }

    public static boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public static void setNotificationsEnabled(boolean notificationsEnabled) {
        AppSettings.notificationsEnabled = notificationsEnabled;
    }

    public static boolean isNavigationBarThemed() {
        return navigationBarThemed;
    }

    public static void setNavigationBarThemed(boolean navigationBarThemed) {
        AppSettings.navigationBarThemed = navigationBarThemed;
    }

    public static boolean isDayFirst() {
        return dayFirst;
    }

    public static void setDayFirst(boolean dayFirst) {
        AppSettings.dayFirst = dayFirst;
    }

    public static void setPortrait(boolean portrait) {
        AppSettings.portrait = portrait;
    }

    public static void setOrderChanged(boolean orderChanged) {
        AppSettings.orderChanged = orderChanged;
    }

    public static void setAutoSort(boolean autoSort) {
        AppSettings.autoSort = autoSort;
    }
}
