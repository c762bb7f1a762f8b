/*
 * Hosts three swipeable pages (tasks, lists and notes fragments) in a ViewPager tied to a
 * TabLayout, under a colour theme chosen from stored preferences. onCreate reads the "theme"
 * preference and applies the matching style before inflating the layout, opens DatabaseHelper and
 * puts it into the launching Intent as "baza", builds the pager and then the tabs, and reopens the
 * page saved in "current_item". Selecting a tab writes its position back to "current_item".
 * onResume resolves the theme's primary, dark and accent colours, stores them in preferences and
 * AppSettings for other screens, and tints the status and navigation bars.
 */
package com.ralrarel.doit;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ReminderActivity extends AppCompatActivity {

    /**
     * Opened in onCreate and closed in onDestroy; in between it is also stored in this activity's
     * Intent under the extra "baza".
     */
    public DatabaseHelper database;
    /**
     * Written by both onTabSelected and onTabUnselected, so it holds the position from whichever
     * of those callbacks ran last.
     */
    public int currentTab = 0;

    static {
        // Runs once when the class loads, before any instance inflates its layout, so vector
        // drawables referenced from resources can be loaded through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    EditText editText;
    SharedPreferences preferences;
    TabLayout tabLayout;
    ViewPager viewPager;
    FloatingActionButton fab;
    private final int sdkInt = android.os.Build.VERSION.SDK_INT;
    AppBarLayout appBarLayout;
    private TabPagerAdapter pagerAdapter;
    int defaultTheme;
    /**
     * Built during construction, before onCreate, so the same three fragment instances already
     * exist when setupViewPager hands this list to the adapter.
     */
    private final List<Fragment> fragments = createFragments();
    Toolbar toolbar;
    FirebaseAnalytics firebaseAnalytics;
    int primaryDarkColor;
    int accentColor;
    int primaryColor;
    /**
     * Created in onCreate before setupTabs runs; the tab listener reuses this one editor for every
     * write, so it must be assigned before any tab can be selected.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Static, so it holds the view from the most recently created instance and is shared by all
     * code that reads ReminderActivity.bgLikeView.
     */
    static View bgLikeView;

    /**
     * resolveAttribute with resolveRefs true follows a colour reference to its final value, so
     * data holds the ARGB int. The two methods below work the same way for colorPrimary and
     * colorAccent.
     */
    public static int resolvePrimaryDarkColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimaryDark, value, true);
        return value.data;
    }

    public static int resolvePrimaryColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    public static int resolveAccentColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
        return value.data;
    }

    /**
     * Must run after setupViewPager, since it reads this.viewPager; setupWithViewPager creates one
     * tab per adapter page, titled by getPageTitle.
     */
    private void setupTabs() {
        tabLayout = (TabLayout) this.findViewById(R.id.tabLayout);
        assert tabLayout != null;
        tabLayout.setupWithViewPager(this.viewPager);

        // Relies on TabLayout's child layout: child 0 holds one ViewGroup per tab, and every
        // TextView inside each of them gets the font from FontUtils.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(FontUtils.getTypeface(ReminderActivity.this));
                }
            }
        }

        // Extending ViewPagerOnTabSelectedListener and calling super keeps the pager switching to
        // the tapped tab while this subclass also records the position.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(this.viewPager) {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {

                super.onTabSelected(tab);

                ReminderActivity.this.currentTab = tab.getPosition();

                // Only positions 0 to 2 are stored, matching the three pages. commit writes
                // synchronously; for example, selecting the notes tab stores 2, and the next
                // onCreate passes that to setCurrentItem.
                if (ReminderActivity.this.currentTab == 0) {
                    prefsEditor.putInt("current_item", 0);
                    prefsEditor.commit();
                }
                if (ReminderActivity.this.currentTab == 1) {
                    prefsEditor.putInt("current_item", 1);
                    prefsEditor.commit();
                }
                if (ReminderActivity.this.currentTab == 2) {
                    prefsEditor.putInt("current_item", 2);
                    prefsEditor.commit();
                }

            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {

                ReminderActivity.this.currentTab = tab.getPosition();

            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Swaps ViewPager's private scroller for FixedDurationScroller through reflection, then
     * attaches the adapter with all three pages.
     */
    private void setupViewPager() {
        this.viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        // setup scrolling speed

        try {
            final DecelerateInterpolator sInterpolator =
                    new DecelerateInterpolator(1.0f);

            // If the private field mScroller does not exist or cannot be set, the exception is
            // swallowed and the pager keeps its default scroller and speed. The interpolator
            // factor of 1.0f gives the plain ease-out curve.
            final Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);

            final FixedDurationScroller durationScroller
                    = new FixedDurationScroller(viewPager.getContext(),
                    sInterpolator);
            scroller.set(viewPager, durationScroller);

        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
        }

        // The page count 3 is passed apart from the list; getItem indexes the list, so the count
        // must not exceed the list's size.
        this.pagerAdapter = new TabPagerAdapter(this.getSupportFragmentManager(), this.fragments, 3);

        // With three pages, a limit of 2 keeps every page's fragment alive from any position: from
        // page 0, pages 1 and 2 are both within two steps.
        viewPager.setOffscreenPageLimit(2);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });
    }

    /**
     * The order here sets the tab order and must match the titles returned by getPageTitle for
     * positions 0, 1 and 2.
     */
    private List<Fragment> createFragments() {
        final List<Fragment> fList = new ArrayList<>();

        fList.add(FragTask.newInstance("f1"));
        fList.add(GroceryFragment.newInstance("f2"));
        fList.add(FragNote.newInstance("f3"));

        return fList;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        // The value from super is ignored; the activity always reports the event as consumed to
        // its caller.
        super.dispatchTouchEvent(event);
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView, or the inflated views would take their
        // attributes from the manifest theme.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = preferences.edit();
        // defaultTheme is never assigned, so an absent "theme" key falls back to 0, which picks
        // AppTheme. A stored value outside 0 to 4 matches no branch and leaves the manifest theme
        // in place.
        AppSettings.setTheme(preferences.getInt("theme", defaultTheme));
        if (AppSettings.getTheme() == 0) {
            setTheme(R.style.AppTheme);
        }
        if (AppSettings.getTheme() == 1) {
            setTheme(R.style.AppThemePurpleHaze);
        }
        if (AppSettings.getTheme() == 2) {
            setTheme(R.style.AppThemeBlue);
        }
        if (AppSettings.getTheme() == 3) {
            setTheme(R.style.AppThemeGreen);
        }
        if (AppSettings.getTheme() == 4) {
            setTheme(R.style.AppThemeChrome);
        }
        setContentView(R.layout.activity_reminder);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        database = new DatabaseHelper(this, getFilesDir().getAbsolutePath());
        // A failed open ends activity creation with an Error rather than continuing without a
        // database.
        try {
            database.openDatabase();
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }
        // Stores the helper in this activity's own Intent under "baza", where code that reads
        // getIntent() extras can fetch it.
        getIntent().putExtra("baza", database);
        bgLikeView = findViewById(R.id.vBgLike);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.editText = (EditText) this.findViewById(R.id.editText);
        this.appBarLayout = (AppBarLayout) this.findViewById(R.id.appBarLayout);
        // Order matters: setupTabs needs the pager built, and setCurrentItem needs the adapter
        // attached.
        this.setupViewPager();
        this.setupTabs();
        // The saved page, 0 if none was stored, is cached in AppSettings and then shown.
        AppSettings.setCurrentItem(preferences.getInt("current_item", 0));
        viewPager.setCurrentItem(AppSettings.getCurrentItem());
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.reminder, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        database.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_settings) {
            Intent settingsIntent = new Intent(this, SettingsActivity.class);
            this.startActivity(settingsIntent);
        } else if (itemId == R.id.action_themes) {
            Intent themesIntent = new Intent(this, ThemesActivity.class);
            this.startActivity(themesIntent);
        }

        // Returning false lets the framework continue its normal handling of the item; the chosen
        // activity has already been started by then.
        return false;
    }

    /**
     * Does not call super, so no view or fragment state is written into outState for a later
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Colours come from the theme applied in onCreate. They are written with apply and read
        // back at once; apply updates the in-memory preferences immediately, so the reads return
        // the values just put.
        primaryColor = resolvePrimaryColor(this);
        accentColor = resolveAccentColor(this);
        primaryDarkColor = resolvePrimaryDarkColor(this);
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        android.content.SharedPreferences.Editor editor = defaultPrefs.edit();
        editor.putInt("primary_color", primaryColor);
        editor.putInt("primary_dark_color", primaryDarkColor);
        editor.putInt("accent_color", accentColor);
        editor.apply();
        primaryColor = defaultPrefs.getInt("primary_color", primaryColor);
        primaryDarkColor = defaultPrefs.getInt("primary_dark_color", primaryDarkColor);
        accentColor = defaultPrefs.getInt("accent_color", accentColor);
        // AppSettings holds these for other screens; SettingsActivity colours its toolbar and
        // status bar from them.
        AppSettings.setPrimaryColor(primaryColor);
        AppSettings.setPrimaryDarkColor(primaryDarkColor);
        AppSettings.setAccentColor(accentColor);
        // On KitKat the status bar is tinted through SystemBarTintManager; from Lollipop on, the
        // window's own status bar colour is set instead.
        com.readystatesoftware.systembartint.SystemBarTintManager systemBarTint = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
        systemBarTint.setStatusBarTintEnabled(true);
        systemBarTint.setNavigationBarTintEnabled(true);
        if (sdkInt == Build.VERSION_CODES.KITKAT) {
            systemBarTint.setStatusBarTintColor(resolvePrimaryDarkColor(this));
        }

        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(resolvePrimaryDarkColor(this));
        }

        // With pref_navigationbar on, the theme index picks an accent colour, e.g. theme 2 gives
        // colorAccentDarkSky; an index outside 0 to 4, or the option off, gives black.
        // SettingsActivity repeats this mapping, so both must change together.
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            if (defaultPrefs.getBoolean("pref_navigationbar", false)) {
                switch (AppSettings.getTheme()) {
                    case 0:
                        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAccentTeal));
                        break;
                    case 1:
                        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAccentPurpleHaze));
                        break;
                    case 2:
                        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAccentDarkSky));
                        break;
                    case 3:
                        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAccentRedTulip));
                        break;
                    case 4:
                        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAccentChrome));
                        break;
                    default:
                        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
                        break;
                }
            } else {
                getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Serves the fragments list in order; getCount returns the page count given to the
     * constructor, not the list size.
     */
    private class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        private final List<Fragment> fragments;
        final int pageCount;

        public TabPagerAdapter(final FragmentManager fm, final List<Fragment> fragments, final int pageCount) {
            super(fm);
            this.fragments = fragments;
            this.pageCount = pageCount;
        }

        @Override
        public Fragment getItem(final int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.pageCount;
        }

        /**
         * Positions 0 to 2 give the upper-cased tasks, lists and notes strings; any other position
         * returns an empty title.
         */
        @Override
        public CharSequence getPageTitle(final int position) {
            String title = "";

            switch (position) {
                case 0:
                    title = ReminderActivity.this.getResources().getString(R.string.tasks).toUpperCase();
                    break;

                case 1:
                    title = ReminderActivity.this.getResources().getString(R.string.lists).toUpperCase();
                    break;

                case 2:
                    title = ReminderActivity.this.getResources().getString(R.string.notes).toUpperCase();
                    break;
            }

            return title;
        }
    }
}
