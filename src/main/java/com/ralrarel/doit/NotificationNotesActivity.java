/*
 * Full-screen reminder for a note, following the same flow as the task reminder but with the
 * activity_notes_notification layout. It plays a sound, shows the "extra" text, and offers dismiss
 * or snooze. Snooze replaces the action buttons with four delay buttons (5, 15, 30 and 60 minutes)
 * that animate in. Each one stores the new time in the note row for AppSettings' note id, hands it
 * to FragNote.scheduleAlarm and finishes. onDestroy releases the media player and the database
 * opened in onCreate.
 */
package com.ralrarel.doit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.Calendar;

public class NotificationNotesActivity extends AppCompatActivity { // NotificationActivity

    /**
     * Default message, which survives only when the intent has no extras bundle.
     */
    String messageText = "Sam";
    private final int sdkVersion = Build.VERSION.SDK_INT;
    FloatingActionButton dismissButton, snoozeButton;
    Button button5, button15, button30, button60;
    LinearLayout actionButtonLayout, snoozeOptionsLayout;
    TextView notificationText;
    /**
     * Written by whichever delay button is tapped: current epoch milliseconds plus the chosen
     * delay.
     */
    long snoozeTime;
    private DatabaseHelper database;
    private MediaPlayer mediaPlayer;

    /**
     * Staggers the snooze buttons: child i starts after 50 + 90 × i ms and grows and fades in over
     * 400 ms. For example i = 2 starts at 230 ms and is fully shown at 630 ms. Children that are
     * not Buttons get no animation but still advance i.
     */
    private void animateSnoozeOptions() {
        for (int i = 0; i < snoozeOptionsLayout.getChildCount(); ++i) {
            int visibilityDelay = 50;
            int visibilityDuration = 400;
            int viewPause = 90;
            int viewDelay = visibilityDelay + viewPause * i;
            if (snoozeOptionsLayout.getChildAt(i) instanceof Button) {
                // Resetting scale and alpha to zero first hides each button until its own delay
                // has passed.
                snoozeOptionsLayout.getChildAt(i).setScaleY(0);
                snoozeOptionsLayout.getChildAt(i).setScaleX(0);
                snoozeOptionsLayout.getChildAt(i).setAlpha(0);
                snoozeOptionsLayout.getChildAt(i).animate()
                        .setStartDelay(viewDelay)
                        .setDuration(visibilityDuration)
                        .scaleY(1).scaleX(1).alpha(1).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) { } @Override
                    public void onAnimationStart(Animator animator) { } }).start();
            }
        }
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes_notification);
        Bundle extra = getIntent().getExtras();
        database = new DatabaseHelper(this, getFilesDir().getAbsolutePath());
        try {
            // Failure to open is rethrown as an Error, stopping onCreate here.
            database.openDatabase();
        } catch (IOException error) {
            throw new Error("Unable to create database");
        }
        if (extra != null) {
            // With extras present but no "extra" key, getString gives null, which overrides the
            // default text.
            messageText = extra.getString("extra");
        } if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) { // set status bar color
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.textlight));
        }
        dismissButton = (FloatingActionButton)findViewById(R.id.fabDismiss);
        snoozeButton = (FloatingActionButton)findViewById(R.id.fabSnooze);
        button5 = (Button)findViewById(R.id.btn5); button15 = (Button)findViewById(R.id.btn15); button30 = (Button)findViewById(R.id.btn30); button60 = (Button)findViewById(R.id.btn60);
        actionButtonLayout = (LinearLayout)findViewById(R.id.linear2fab);
        snoozeOptionsLayout = (LinearLayout)findViewById(R.id.linear4fab);
        notificationText = (TextView)findViewById(R.id.tvNotificationText);
        // Playback begins on creation; the player is freed only in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.notifcustom); mediaPlayer.start();
        assert notificationText != null;
        notificationText.setText(messageText);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish(); } });
        snoozeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action buttons leave the layout and the delay row is shown first, so the
                // staggered animation plays on visible views.
                actionButtonLayout.setVisibility(View.GONE);
                snoozeOptionsLayout.setVisibility(View.VISIBLE);
                animateSnoozeOptions();
            }
        });
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: now = 2,000,000 ms plus 5 × 60000 = 300,000 gives 2,300,000 ms, which
                // is both written to the note row and passed to the alarm. Every delay product
                // fits in an int, the largest being 3,600,000.
                snoozeTime = System.currentTimeMillis();
                int snoozeMultiplier = 60000 * 5;
                snoozeTime += snoozeMultiplier;
                final long finalTimeInMili = Long.parseLong(Long.toString(snoozeTime));
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(finalTimeInMili);
                // The note row update and the alarm both happen before finish, because finishing
                // leads to onDestroy closing the database.
                String dateInserter = "UPDATE note SET date='" + snoozeTime + "' WHERE id='" + AppSettings.getNoteId() + "'"; // update database with alarm time
                database.runChecked(dateInserter); // alarm schedule call
                FragNote.scheduleAlarm(snoozeTime, AppSettings.getNoteId());
                finish();
            }
        });
        button15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { snoozeTime = System.currentTimeMillis();
                // Identical steps with 15 × 60000 = 900,000 ms added.
                int snoozeMultiplier = 60000 * 15;
                snoozeTime += snoozeMultiplier;
                final long finalTimeInMili = Long.parseLong(Long.toString(snoozeTime));
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(finalTimeInMili);
                String dateInserter = "UPDATE note SET date='" + snoozeTime + "' WHERE id='" + AppSettings.getNoteId() + "'"; // update database with alarm time
                database.runChecked(dateInserter);
                FragNote.scheduleAlarm(snoozeTime, AppSettings.getNoteId());
                finish();
            }
        });
        button30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snoozeTime = System.currentTimeMillis();
                // Thirty minutes is 1,800,000 ms.
                int snoozeMultiplier = 60000 * 30;
                snoozeTime += snoozeMultiplier;
                final long finalTimeInMili = Long.parseLong(Long.toString(snoozeTime));
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(finalTimeInMili);
                String dateInserter = "UPDATE note SET date='" + snoozeTime + "' WHERE id='" + AppSettings.getNoteId() + "'"; // update database with alarm time
                database.runChecked(dateInserter);
                FragNote.scheduleAlarm(snoozeTime, AppSettings.getNoteId());
                finish();
            }
        });
        button60.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snoozeTime = System.currentTimeMillis();
                // Sixty minutes is 3,600,000 ms.
                int snoozeMultiplier = 60000 * 60;
                snoozeTime += snoozeMultiplier;
                final long finalTimeInMili = Long.parseLong(Long.toString(snoozeTime));
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(finalTimeInMili);
                String dateInserter = "UPDATE note SET date='" + snoozeTime + "' WHERE id='" + AppSettings.getNoteId() + "'";
                database.runChecked(dateInserter);
                FragNote.scheduleAlarm(snoozeTime, AppSettings.getNoteId());
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismiss and snooze finish the screen, so its sound and database close with it.
        mediaPlayer.release();
        // Closes the database held by the helper's database field.
        database.database.close();
        super.onDestroy();
    }
}
