/*
 * Full-screen reminder for a task. It plays a sound, shows the text passed in the "extra" intent
 * extra, and offers dismiss or snooze. Tapping snooze swaps the two action buttons for four delay
 * buttons (5, 15, 30 and 60 minutes) and animates them in. Picking one writes the new time into
 * the task row for AppSettings' current task id, asks FragTask to schedule an alarm for it, and
 * finishes. The database opened in onCreate and the media player are held until onDestroy releases
 * both.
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

public class NotificationActivity extends AppCompatActivity { // NotificationActivity
    /**
     * Default message, kept only when the intent carries no extras at all.
     */
    String messageText = "Sam";
    private final int sdkVersion = Build.VERSION.SDK_INT;
    FloatingActionButton dismissButton, snoozeButton;
    Button button5, button15, button30, button60;
    LinearLayout actionButtonLayout, snoozeOptionsLayout;
    TextView notificationText;
    /**
     * Shared by the four delay buttons; holds the absolute wake-up time in epoch milliseconds.
     */
    long snoozeTime;
    private DatabaseHelper database;
    private MediaPlayer mediaPlayer;

    /**
     * Pops in each Button child of the snooze row one after another: child i waits 50 + 90 × i ms,
     * then scales and fades from 0 to full over 400 ms, so the fourth child (i = 3) starts at 320
     * ms and ends at 720 ms. Non-Button children are skipped but still count toward i.
     */
    private void animateSnoozeOptions() {
        for (int i = 0; i < snoozeOptionsLayout.getChildCount(); ++i) {
            int visibilityDelay = 50;
            int visibilityDuration = 400;
            int viewPause = 90;
            int viewDelay = visibilityDelay + viewPause * i;
            if (snoozeOptionsLayout.getChildAt(i) instanceof Button) {
                // Starting at zero scale and alpha keeps each button invisible until its delayed
                // animation begins.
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
        setContentView(R.layout.activity_notification);
        Bundle extra = getIntent().getExtras();
        database = new DatabaseHelper(this, getFilesDir().getAbsolutePath());
        try {
            // An IOException is rethrown as an Error, so nothing below runs.
            database.openDatabase();
        } catch (IOException error) {
            throw new Error("Unable to create database");
        }
        if (extra != null) {
            // getString returns null when the bundle has no "extra" key, and that null replaces
            // the default text.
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
        // The sound starts as soon as the screen is created and is only released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.notifcustom); mediaPlayer.start();
        assert notificationText != null; notificationText.setText(messageText);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish(); } });
        snoozeButton.setOnClickListener(new View.OnClickListener() {
            // The delay row is made visible before animating, since the animation only scales and
            // fades views that are already shown.
            @Override public void onClick(View view) { actionButtonLayout.setVisibility(View.GONE); snoozeOptionsLayout.setVisibility(View.VISIBLE);
                animateSnoozeOptions();
            } }); button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with the clock at 1,000,000 ms, adding 5 × 60000 = 300,000 gives a
                // stored and scheduled time of 1,300,000 ms. The int product stays well in range;
                // the largest, 60 × 60000, is 3,600,000.
                snoozeTime = System.currentTimeMillis();
                int snoozeMultiplier = 60000 * 5;
                snoozeTime += snoozeMultiplier;
                final long finalTimeInMili = Long.parseLong(Long.toString(snoozeTime));
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(finalTimeInMili);
                // The row is updated and the alarm scheduled before finish, whose onDestroy closes
                // the database.
                String dateInserter = "UPDATE task SET date='" + snoozeTime + "' WHERE id='" + AppSettings.getCurrentTaskId() + "'"; // Update database with alarm time
                database.runChecked(dateInserter); // Alarm schedule call
                FragTask.scheduleAlarm(snoozeTime, AppSettings.getCurrentTaskId());
                finish();
            }
        }); button15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { snoozeTime = System.currentTimeMillis();
                // Same steps as the 5-minute button, adding 15 × 60000 = 900,000 ms.
                int snoozeMultiplier = 60000 * 15;
                snoozeTime += snoozeMultiplier;
                final long finalTimeInMili = Long.parseLong(Long.toString(snoozeTime));
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(finalTimeInMili);
                String dateInserter = "UPDATE task SET date='" + snoozeTime + "' WHERE id='" + AppSettings.getCurrentTaskId() + "'"; // update database with alarm time
                database.runChecked(dateInserter);
                FragTask.scheduleAlarm(snoozeTime, AppSettings.getCurrentTaskId());
                finish();
            }
        }); button30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snoozeTime = System.currentTimeMillis();
                // Thirty minutes adds 1,800,000 ms.
                int snoozeMultiplier = 60000 * 30;
                snoozeTime += snoozeMultiplier;
                final long finalTimeInMili = Long.parseLong(Long.toString(snoozeTime));
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(finalTimeInMili);
                String dateInserter = "UPDATE task SET date='" + snoozeTime + "' WHERE id='" + AppSettings.getCurrentTaskId() + "'"; // update database with alarm time
                database.runChecked(dateInserter);
                FragTask.scheduleAlarm(snoozeTime, AppSettings.getCurrentTaskId());
                finish();
            }
        }); button60.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snoozeTime = System.currentTimeMillis();
                // Sixty minutes adds 3,600,000 ms.
                int snoozeMultiplier = 60000 * 60;
                snoozeTime += snoozeMultiplier;
                final long finalTimeInMili = Long.parseLong(Long.toString(snoozeTime));
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(finalTimeInMili);
                String dateInserter = "UPDATE task SET date='" + snoozeTime + "' WHERE id='" + AppSettings.getCurrentTaskId() + "'"; // update database with alarm time
                database.runChecked(dateInserter);
                FragTask.scheduleAlarm(snoozeTime, AppSettings.getCurrentTaskId());
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismiss and snooze finish the screen, so its sound and database close with it.
        mediaPlayer.release();
        // Closes the helper's database field directly.
        database.database.close();
        super.onDestroy();
    }
}
