/*
 * After the device finishes booting, opens the app database from the files directory and has it
 * schedule alarms again for the stored tasks and notes, so reminders set before the restart are
 * registered again.
 */
package com.ralrarel.doit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class BootReceiver extends BroadcastReceiver { // Boot Receiver for Alarm Rescheduling
    DatabaseHelper database;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Any other broadcast action is ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            database = new DatabaseHelper(context, context.getFilesDir().getAbsolutePath());
            try {
                database.openDatabase();
            } catch (IOException error) {
                // A failed open is rethrown as an Error, so no alarms are scheduled.
                throw new Error("Unable to create database");
            } // Set alarms for tasks and notes in database
            database.scheduleTaskAlarms();
            database.scheduleNoteAlarms();
        }
    }
}
