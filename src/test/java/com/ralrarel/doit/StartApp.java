/*
 * Launches the app's launcher activity under Robolectric, resolving it the way a home screen
 * would. It then prints the tab titles, the title of the shown tab, and every visible non-empty
 * text in that tab's fragment view. Last, it draws the window's decor view into a bitmap and
 * writes it to target/start.png. Any failure while drawing or writing is caught and printed, so it
 * does not fail the test.
 */
package com.ralrarel.doit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a launcher would (mvn -B test -Dtest=StartApp) and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // get(0) takes the first activity that matches the launcher intent for this package; if
        // none matches, get throws and the test fails here.
        ResolveInfo info = context.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(context, info.activityInfo.name);
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and are laid out before the lookups below.
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Started " + info.activityInfo.name);

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        System.out.println("Shown tab: " + pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        // The cast assumes the pager's adapter is a FragmentPagerAdapter; getItem gives the
        // fragment at the current position, and its view is the tree that gets printed.
        printTexts(((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView());

        View root = activity.getWindow().getDecorView();
        try {
            // Bitmap.createBitmap throws when the width or height is zero, for example if the
            // decor view was never laid out; that lands in the catch below.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } catch (Throwable noGraphics) {
            System.out.println("No screenshot: " + noGraphics);
        }
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited depth-first in child order, so texts print in layout-tree
            // order.
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
