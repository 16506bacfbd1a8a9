/*
 * Stand-in for the list row holder that the app calls under the short name com.zhy.a.a.a.c (the
 * adapter library is not served). Written from the app's callers: a(id, text) sets a TextView's
 * text and a(id, resId) an ImageView's image.
 */
package com.zhy.a.a.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class c extends RecyclerView.ViewHolder {
    public c(View itemView) {
        super(itemView);
    }

    public c a(int viewId, String text) {
        ((TextView) itemView.findViewById(viewId)).setText(text);
        return this;
    }

    public c a(int viewId, int resId) {
        ((ImageView) itemView.findViewById(viewId)).setImageResource(resId);
        return this;
    }
}
