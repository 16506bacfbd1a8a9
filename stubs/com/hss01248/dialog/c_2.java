/*
 * Stand-in for the loading dialog that the app calls under the short name
 * com.hss01248.dialog.c_2 (the library is not served). Written from the app's callers: a(msg)
 * builds the dialog for the activity in front, a(size) sets the text size, a() shows it and c()
 * dismisses the one showing. init(app) lets it follow the activities as they come to the front.
 */
package com.hss01248.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class c_2 {
    private static Activity front;
    private static Dialog showing;

    private final String message;
    private float textSize = 16;

    private c_2(String message) {
        this.message = message;
    }

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                front = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (front == activity) {
                    front = null;
                }
            }
        });
    }

    public static c_2 a(String message) {
        return new c_2(message);
    }

    public c_2 a(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public Dialog a() {
        c();
        if (front == null || front.isFinishing()) {
            return null;
        }
        LinearLayout content = new LinearLayout(front);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(40, 40, 40, 40);
        content.addView(new ProgressBar(front));
        TextView text = new TextView(front);
        text.setText(message);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        text.setPadding(30, 0, 0, 0);
        content.addView(text);
        showing = new Dialog(front);
        showing.setCancelable(false);
        showing.setContentView(content);
        showing.show();
        return showing;
    }

    public static void c() {
        if (showing != null && showing.isShowing()) {
            showing.dismiss();
        }
        showing = null;
    }
}
