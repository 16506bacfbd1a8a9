/*
 * Builds an explicit Intent for cls and starts it from context, so callers should pass an
 * Activity.
 */
package com.zenvevan.wb.ictrlk1.d;

import android.content.Context;
import android.content.Intent;

/**
 * Opens a screen of the app by its class.
 */
public class ActivityLauncher {
    public static void startActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }
}
