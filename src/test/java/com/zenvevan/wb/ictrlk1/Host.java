/*
 * Static helpers for the parts of Android that a Robolectric test has to do itself. They register
 * the app's service binder, run the main looper while real time passes, and open activities. They
 * also lay out views so lists and pagers create their children, and read the texts a window shows.
 * All of them work on the main looper of the test's thread.
 */
package com.zenvevan.wb.ictrlk1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvevan.wb.ictrlk1.service.BluetoothService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Does the host's part that Android does and Robolectric leaves to the caller: binds the app's
 * service, waits out real-time timers, opens the activities the app starts.
 */
public final class Host {
    private Host() {
    }

    /** Creates the app's BluetoothService and hands its binder to bindService, as Android would. */
    public static BluetoothService registerService() {
        // Runs the service through create and registers its onBind result for the service's
        // component, so a later bindService for that component gets this instance's binder. Call
        // it before opening a screen that binds.
        BluetoothService service = Robolectric.buildService(BluetoothService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BluetoothService.class),
                service.onBind(new Intent()));
        return service;
    }

    /** Runs the main looper while real time passes, until the condition holds or 5 s are gone. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Uses real time rather than the looper clock because work finished on other threads, such
        // as image loading, needs wall time. Each round sleeps 20 ms, then runs what was posted
        // meanwhile.
        long deadline = System.currentTimeMillis() + 5000;
        // On timeout it returns without failing; callers check the condition again, as imagesShown
        // does, or get a null, as nextStarted does.
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until Glide has put a picture into each view, and tells whether it did. */
    public static boolean imagesShown(final ImageView... views) throws Exception {
        Callable<Boolean> shown = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ImageView view : views) {
                    if (view.getDrawable() == null) {
                        return false;
                    }
                }
                return true;
            }
        };
        waitUntil(shown);
        return shown.call();
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so a later call only sees
                // activities started after it.
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Opens the activity that the intent names, as Android would, and brings it to the front. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws ClassNotFoundException {
        // The intent must name its component; the class is loaded by name, and a missing class
        // throws.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs the whole start sequence up to a resumed, visible screen; the idle after it
        // runs what those callbacks posted.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The row view at position of the activity's list, laid out as a screen would. */
    public static View row(Activity activity, int listId, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        // A RecyclerView makes row views only at layout, so the list is measured and laid out at
        // 480 × 800 first. A position outside the laid-out rows has no holder and fails with a
        // NullPointerException.
        layOut(list, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Measures and lays out the view at the given size, as a screen would. */
    public static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** The pager of the main screen's banner. */
    public static ViewPager bannerPager(Activity main) {
        // The pager is taken as the first child of the banner view.
        return (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
    }

    /** The page at position of the main screen's banner, laid out as a screen would. */
    public static ImageView bannerPage(Activity main, int position) {
        ViewPager pager = bannerPager(main);
        layOut(pager, 480, 200);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A page sits one pager width per position, so at width 480 page 1 has left 480. Only
            // pages the pager has attached are found; any other position gives null.
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
                return (ImageView) pager.getChildAt(i);
            }
        }
        return null;
    }

    /** The texts of the shown TextViews (buttons included) of the activity's window. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, and empty texts are left out. The walk is
        // depth-first, so a parent's text comes before its children's.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
