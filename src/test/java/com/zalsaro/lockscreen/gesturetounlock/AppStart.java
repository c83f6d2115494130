/*
 * Robolectric test that starts the app the way the launcher would and prints each screen it
 * reaches. start resolves this package's launcher activity, builds it through show, then advances
 * the main looper by 1200 ms. If that first screen has started another activity by then, that one
 * is built and printed too. show prints the activity's simple class name, and printTexts walks its
 * decor view depth first, printing the non-empty text of each TextView inside visible branches.
 */
package com.zalsaro.lockscreen.gesturetounlock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start command (see README): starts the app the way Android's launcher would, under
 * Robolectric, and prints each screen it reaches with the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Finds the manifest's launcher activity; its class name is copied into the intent so show
        // can load the class by name.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(context, launcher.activityInfo.name);
        Activity screen = show(intent);
        // The splash waits 1200 ms before it opens the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        // Null when the first screen started nothing in that time, and then only one screen is
        // printed.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            show(next);
        }
    }

    private static Activity show(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs main-thread work posted during setup before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + type.getSimpleName());
        printTexts(activity.getWindow().getDecorView());
        return activity;
    }

    private static void printTexts(View view) {
        // A hidden view hides its whole subtree, so nothing below it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView subclasses such as buttons and edit fields are printed as well; empty texts are
        // skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
