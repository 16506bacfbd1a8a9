/*
 * Stand-in for the banner image loader base that the app calls under the short name
 * com.youth.banner.b.a_2 (the library is not served): a(context, item, view) shows one item.
 */
package com.youth.banner.b;

import android.content.Context;
import android.widget.ImageView;

public abstract class a_2 {
    public abstract void a(Context context, Object path, ImageView imageView);
}
