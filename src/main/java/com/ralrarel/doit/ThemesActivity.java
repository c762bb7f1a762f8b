/*
 * Screen for choosing one of five color themes, where radio buttons 2 to 5 stay hidden and all
 * five stay disabled until the "themepack" item is owned. onCreate starts billing setup, whose
 * callback queries owned items; inventoryListener and purchaseListener set premium and call
 * refreshPremiumState to show or hide the purchase button, lock icons and radio buttons. A radio
 * click stores a theme index from 0 to 4 in default SharedPreferences and AppSettings, restarts
 * ReminderActivity and closes this screen. onResume re-checks the radio for the current theme and
 * colors the status bar.
 */
package com.ralrarel.doit;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ralrarel.doit.billing.IabHelper;
import com.ralrarel.doit.billing.IabResult;
import com.ralrarel.doit.billing.Inventory;
import com.ralrarel.doit.billing.Purchase;

/**
 * Allows the Lollipop-only setStatusBarColor call in onResume, which itself runs only after an
 * SDK_INT check.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ThemesActivity extends AppCompatActivity {
    /**
     * Index 0 to 4 of the clicked theme, matching r1 to r5 and the values syncThemeSelection reads
     * from AppSettings.getTheme.
     */
    int selectedTheme;

    /**
     * Rows, labels and three swatches (accent, primary, dark) per theme; the swatches are tinted
     * once in onCreate.
     */
    RelativeLayout seaGreenRow, purpleHazeRow, darkSkyRow, redTulipRow, chromeRow;
    TextView seaGreenLabel, purpleHazeLabel, darkSkyLabel, redTulipLabel, chromeLabel, extraThemesText;
    View seaAccent, seaPrimary, seaDark;
    View darkSkyAccent, darkSkyPrimary, darkSkyDark;
    View purpleHazeAccent, purpleHazePrimary, purpleHazeDark;
    View redTulipAccent, redTulipPrimary, redTulipDark;
    View chromeAccent, chromePrimary, chromeDark;
    RadioButton radioButton1, radioButton2, radioButton3, radioButton4, radioButton5;

    /**
     * Lock icons for themes 2 to 5, shown only while premium is false.
     */
    ImageView lockIcon2, lockIcon3, lockIcon4, lockIcon5;

    // In-app billing
    IabHelper iabHelper;
    Button purchaseButton;
    /**
     * Written only by the two billing listeners and read by refreshPremiumState.
     */
    boolean premium = false;
    boolean ready = false;


    /**
     * Logs the message at error level and also shows it to the user in a dialog through showAlert.
     */
    void reportError(String errorString) {
        android.util.Log.e("TrivialDrive", "DO IT Error: " + errorString);
        showAlert("Error: " + errorString);
    }

    boolean verifyPurchase(Purchase purchase) {
        // All purchases are treated as authentic
        String payload = purchase.getDeveloperPayload();
        return true;
    }

    /**
     * Builds and shows a dialog whose single OK button only dismisses it.
     */
    void showAlert(String message) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setNeutralButton("OK", null);
        android.util.Log.d("TrivialDrive", "Showing alert dialog: " + message);
        builder.create().show();
    }

    void setBusy(boolean busy) {
    }

    /**
     * When premium is false the purchase button, lock icons and extra-themes note show, radio
     * buttons 2 to 5 are hidden and all five are disabled; when true the reverse. Needs the view
     * fields bound in onCreate; called on every resume and from both billing listeners.
     */
    public void refreshPremiumState() {
        purchaseButton.setVisibility(premium ? View.GONE : View.VISIBLE);
        radioButton2.setVisibility(premium ? View.VISIBLE : View.GONE);
        radioButton3.setVisibility(premium ? View.VISIBLE : View.GONE);
        radioButton4.setVisibility(premium ? View.VISIBLE : View.GONE);
        radioButton5.setVisibility(premium ? View.VISIBLE : View.GONE);

        radioButton1.setEnabled(premium);
        radioButton2.setEnabled(premium);
        radioButton3.setEnabled(premium);
        radioButton4.setEnabled(premium);
        radioButton5.setEnabled(premium);

        lockIcon2.setVisibility(premium ? View.GONE : View.VISIBLE);
        lockIcon3.setVisibility(premium ? View.GONE : View.VISIBLE);
        lockIcon4.setVisibility(premium ? View.GONE : View.VISIBLE);
        lockIcon5.setVisibility(premium ? View.GONE : View.VISIBLE);

        extraThemesText.setVisibility(premium ? View.GONE : View.VISIBLE);
    }

    /**
     * Starts the store purchase of "themepack"; the result returns through onActivityResult with
     * request code 10001 and then reaches purchaseListener.
     */
    public void startPurchaseFlow() {
        Log.d("TrivialDrive", "Upgrade button clicked; launching purchase flow for upgrade.");
        setBusy(true);

        String payload = "";

        iabHelper.launchPurchaseFlow(this, "themepack", 10001, purchaseListener, payload);
    }

    // Called when the inventory query finishes
    IabHelper.OnInventoryQueryListener inventoryListener = new IabHelper.OnInventoryQueryListener() {
        @Override
        public void onInventoryQueryFinished(IabResult result, Inventory inventory) {
            Log.d("TrivialDrive", "Query inventory finished.");

            // Quit if the helper is gone.
            if (iabHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                reportError("Failed to query inventory: " + result);
                return;
            }

            Log.d("TrivialDrive", "Query inventory was successful.");

            // Premium only when the item is owned and verifyPurchase accepts it; a missing
            // purchase sets premium back to false.
            Purchase premiumPurchase = inventory.getPurchase("themepack");
            premium = (premiumPurchase != null && verifyPurchase(premiumPurchase));
            Log.d("TrivialDrive", "User is " + (premium ? "PREMIUM" : "NOT PREMIUM"));
            refreshPremiumState();
            setBusy(false);
            Log.d("TrivialDrive", "Initial inventory query finished; enabling main UI.");
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnPurchaseFinishedListener purchaseListener = new IabHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d("TrivialDrive", "Purchase finished: " + result + ", purchase: " + purchase);

            // Quit if the helper is gone.
            if (iabHelper == null) return;

            if (result.isFailure()) {
                reportError("Error purchasing: " + result);
                setBusy(false);
                return;
            }
            if (!verifyPurchase(purchase)) {
                reportError("Error purchasing. Authenticity verification failed.");
                setBusy(false);
                return;
            }

            Log.d("TrivialDrive", "Purchase successful.");

            // Only this SKU unlocks the themes; premium and the views change at once, with no new
            // inventory query.
            if (purchase.getSku().equals("themepack")) {
                Log.d("TrivialDrive", "Your purchase has been successful, enjoy new themes :).");
                showAlert("Thank you for upgrading to premium!");
                premium = true;
                refreshPremiumState();
                setBusy(false);
            }
        }
    };


    /**
     * Checks the radio for the saved theme and unchecks the rest; an index outside 0 to 4 leaves
     * every button as it was. Example: theme 3 checks radioButton4 only.
     */
    public void syncThemeSelection() {
        switch (AppSettings.getTheme()) {
            case 0:
                radioButton1.setChecked(true);
                radioButton2.setChecked(false);
                radioButton3.setChecked(false);
                radioButton4.setChecked(false);
                radioButton5.setChecked(false);
                break;

            case 1:
                radioButton1.setChecked(false);
                radioButton2.setChecked(true);
                radioButton3.setChecked(false);
                radioButton4.setChecked(false);
                radioButton5.setChecked(false);
                break;

            case 2:
                radioButton1.setChecked(false);
                radioButton2.setChecked(false);
                radioButton3.setChecked(true);
                radioButton4.setChecked(false);
                radioButton5.setChecked(false);
                break;

            case 3:
                radioButton1.setChecked(false);
                radioButton2.setChecked(false);
                radioButton3.setChecked(false);
                radioButton4.setChecked(true);
                radioButton5.setChecked(false);
                break;

            case 4:
                radioButton1.setChecked(false);
                radioButton2.setChecked(false);
                radioButton3.setChecked(false);
                radioButton4.setChecked(false);
                radioButton5.setChecked(true);
                break;
        }
    }

    /**
     * Gives results to the helper first so the purchase begun with request code 10001 can
     * complete; results it does not claim go to super. With no helper, nothing is handled, not
     * even by super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("TrivialDrive", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (iabHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("TrivialDrive", "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Read once per instance; onResume uses it to choose how the status bar is colored.
     */
    private final int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * The helper's setup is started before the views are found; refreshPremiumState, reached later
     * through the setup and inventory callbacks, relies on the view fields assigned further down
     * this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_themes);

        // Sanity checks on the key and package name
        String base64EncodedPublicKey = "YOUR_PLAY_LICENSE_KEY";
        if (base64EncodedPublicKey.contains("YOUR_PLAY_LICENSE_KEY")) {
        }

        // Stops the activity with a RuntimeException when the app's package name begins with
        // "com.example".
        if (getPackageName().startsWith("com.example")) {
            throw new RuntimeException("Please change the sample's package name! See README.");
        }

        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d("TrivialDrive", "Creating IAB helper.");
        // The helper gets this activity and the key string above and is used again by
        // startPurchaseFlow and onActivityResult.
        iabHelper = new IabHelper(this, base64EncodedPublicKey);

        // Enable debug logging.
        iabHelper.enableDebugLogging(true);

        // Start setup; the listener is called once setup completes.
        Log.d("TrivialDrive", "Starting setup.");
        iabHelper.startSetup(new IabHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(IabResult result) {
                Log.d("TrivialDrive", "Setup finished.");

                // A failed setup reports the error and skips the inventory query, so premium stays
                // false and the themes stay locked.
                if (!result.isSuccess()) {
                    reportError("Problem setting up in-app billing: " + result);
                    return;
                }

                // Quit if the helper is gone.
                if (iabHelper == null) return;

                // Query the items we own.
                Log.d("TrivialDrive", "Setup successful. Querying inventory.");
                // Results arrive in inventoryListener, which sets premium and refreshes the views.
                iabHelper.queryInventoryAsync(inventoryListener);
            }
        });

        extraThemesText = (TextView) findViewById(R.id.tvExtraThemes);

        seaGreenRow = (RelativeLayout) findViewById(R.id.relativeSeaGreen);
        purpleHazeRow = (RelativeLayout) findViewById(R.id.relativePurpleHaze);
        darkSkyRow = (RelativeLayout) findViewById(R.id.relativeDarkSky);
        redTulipRow = (RelativeLayout) findViewById(R.id.relativeRedTulip);
        chromeRow = (RelativeLayout) findViewById(R.id.relativeChrome);

        seaGreenLabel = (TextView) findViewById(R.id.tvSeaGreen);
        purpleHazeLabel = (TextView) findViewById(R.id.tvPurpleHaze);
        darkSkyLabel = (TextView) findViewById(R.id.tvDarkSky);
        redTulipLabel = (TextView) findViewById(R.id.tvRedTulip);
        chromeLabel = (TextView) findViewById(R.id.tvChrome);

        seaAccent = findViewById(R.id.seaAccent);
        seaPrimary = findViewById(R.id.seaPrimary);
        seaDark = findViewById(R.id.seaDark);

        darkSkyAccent = findViewById(R.id.darkSkyAccent);
        darkSkyPrimary = findViewById(R.id.darkSkyPrimary);
        darkSkyDark = findViewById(R.id.darkSkyDark);

        purpleHazeAccent = findViewById(R.id.purpleHazeAccent);
        purpleHazePrimary = findViewById(R.id.purpleHazePrimary);
        purpleHazeDark = findViewById(R.id.purpleHazeDark);

        redTulipAccent = findViewById(R.id.redTulipAccent);
        redTulipPrimary = findViewById(R.id.redTulipPrimary);
        redTulipDark = findViewById(R.id.redTulipDark);

        chromeAccent = findViewById(R.id.chromeAccent);
        chromePrimary = findViewById(R.id.chromePrimary);
        chromeDark = findViewById(R.id.chromeDark);

        // SRC_IN keeps each swatch background's shape and alpha but paints it in the theme's
        // color, so every row previews its accent, primary and dark colors.
        seaAccent.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorAccentTeal), PorterDuff.Mode.SRC_IN);
        seaPrimary.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        seaDark.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);

        darkSkyAccent.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorAccentDarkSky), PorterDuff.Mode.SRC_IN);
        darkSkyPrimary.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDarkSky), PorterDuff.Mode.SRC_IN);
        darkSkyDark.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDarkDarkSky), PorterDuff.Mode.SRC_IN);

        purpleHazeAccent.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorAccentPurpleHaze), PorterDuff.Mode.SRC_IN);
        purpleHazePrimary.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryPurpleHaze), PorterDuff.Mode.SRC_IN);
        purpleHazeDark.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDarkPurpleHaze), PorterDuff.Mode.SRC_IN);

        redTulipAccent.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorAccentRedTulip), PorterDuff.Mode.SRC_IN);
        redTulipPrimary.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryRedTulip), PorterDuff.Mode.SRC_IN);
        redTulipDark.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDarkRedTulip), PorterDuff.Mode.SRC_IN);

        chromeAccent.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorAccentChrome), PorterDuff.Mode.SRC_IN);
        chromePrimary.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryChrome), PorterDuff.Mode.SRC_IN);
        chromeDark.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDarkChrome), PorterDuff.Mode.SRC_IN);

        // Its click handler calls startPurchaseFlow; refreshPremiumState hides it once premium is
        // true.
        purchaseButton = (Button) findViewById(R.id.btnPurchase);

        // r1 to r5 map to theme indexes 0 to 4 both here and in syncThemeSelection.
        radioButton1 = (RadioButton) findViewById(R.id.r1);
        radioButton2 = (RadioButton) findViewById(R.id.r2);
        radioButton3 = (RadioButton) findViewById(R.id.r3);
        radioButton4 = (RadioButton) findViewById(R.id.r4);
        radioButton5 = (RadioButton) findViewById(R.id.r5);

        // Lock icons i2 to i5 cover themes 2 to 5; the first theme has none.
        lockIcon2 = (ImageView) findViewById(R.id.i2);
        lockIcon3 = (ImageView) findViewById(R.id.i3);
        lockIcon4 = (ImageView) findViewById(R.id.i4);
        lockIcon5 = (ImageView) findViewById(R.id.i5);

        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPurchaseFlow();
            }
        });


    }

    /**
     * Click handler for the five theme radios; the view is cast to RadioButton, so only radio
     * buttons may route here. checked is read before the manual setChecked calls, and each case
     * unchecks the other four itself. Example: a click on r3 stores 2 under "theme", sets
     * AppSettings to 2 and restarts ReminderActivity. A click that leaves the button unchecked
     * only updates the checks.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        final SharedPreferences.Editor edit = prefs.edit();


        switch (view.getId()) {
            case R.id.r1:
                radioButton1.setChecked(true);
                radioButton2.setChecked(false);
                radioButton3.setChecked(false);
                radioButton4.setChecked(false);
                radioButton5.setChecked(false);
                if (checked) {
                    selectedTheme = 0;
                    // apply writes the preference in the background; AppSettings is set next, so
                    // both hold the new index before ReminderActivity is started.
                    edit.putInt("theme", selectedTheme).apply();

                    AppSettings.setTheme(selectedTheme);

                    // setFlags replaces any earlier flags and addFlags adds CLEAR_TOP, so
                    // ReminderActivity starts with both NEW_TASK and CLEAR_TOP; finish then
                    // removes this screen so Back does not return to it.
                    Intent intent = new Intent(ThemesActivity.this, ReminderActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                break;
            //SAVE SELECTED THEME TO DEFAULT PREFERENCE
            //AND UPDATE APPSETTINGS VAR
            case R.id.r2:
                radioButton1.setChecked(false);
                radioButton2.setChecked(true);
                radioButton3.setChecked(false);
                radioButton4.setChecked(false);
                radioButton5.setChecked(false);
                if (checked) {
                    selectedTheme = 1;
                    edit.putInt("theme", selectedTheme).apply();

                    AppSettings.setTheme(selectedTheme);

                    Intent intent = new Intent(ThemesActivity.this, ReminderActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.r3:
                radioButton1.setChecked(false);
                radioButton2.setChecked(false);
                radioButton3.setChecked(true);
                radioButton4.setChecked(false);
                radioButton5.setChecked(false);
                if (checked) {
                    selectedTheme = 2;
                    edit.putInt("theme", selectedTheme).apply();

                    AppSettings.setTheme(selectedTheme);

                    Intent intent = new Intent(ThemesActivity.this, ReminderActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.r4:
                radioButton1.setChecked(false);
                radioButton2.setChecked(false);
                radioButton3.setChecked(false);
                radioButton4.setChecked(true);
                radioButton5.setChecked(false);
                if (checked) {
                    selectedTheme = 3;
                    edit.putInt("theme", selectedTheme).apply();

                    AppSettings.setTheme(selectedTheme);

                    Intent intent = new Intent(ThemesActivity.this, ReminderActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.r5:
                radioButton1.setChecked(false);
                radioButton2.setChecked(false);
                radioButton3.setChecked(false);
                radioButton4.setChecked(false);
                radioButton5.setChecked(true);
                if (checked) {
                    selectedTheme = 4;
                    edit.putInt("theme", selectedTheme).apply();

                    AppSettings.setTheme(selectedTheme);

                    Intent intent = new Intent(ThemesActivity.this, ReminderActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Runs on every return to the screen, so the checks and locks follow changes made elsewhere;
     * premium can still be false here until the inventory query has finished.
     */
    @Override
    public void onResume() {
        super.onResume();
        syncThemeSelection();
        refreshPremiumState();

        com.readystatesoftware.systembartint.SystemBarTintManager tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);

        //SET THE TINTMANAGER COLOR ON API 19
        if (sdkVersion == Build.VERSION_CODES.KITKAT) {
            // On API 19 only the tint manager colors the status bar, using the theme's dark
            // primary color.
            tintManager.setStatusBarTintColor(AppSettings.getPrimaryDarkColor());
        }

        // From API 21 the window colors the status bar itself with the same color.
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(AppSettings.getPrimaryDarkColor());
        }
    }
}
