/*
 * Stand-in for the one-layout list adapter that the app calls under the short name
 * com.zhy.a.a.a_2 (the library is not served). Written from the app's callers: every row is the
 * given layout and a(holder, item, position) fills it.
 */
package com.zhy.a.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zhy.a.a.a.c;

import java.util.List;

public abstract class a_2<T> extends b_2<T> {
    protected Context context;
    private final int layoutId;

    public a_2(Context context, int layoutId, List<T> datas) {
        super(datas);
        this.context = context;
        this.layoutId = layoutId;
    }

    protected abstract void a(c holder, T t, int position);

    @Override
    public c a(ViewGroup parent, int viewType) {
        return new c(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void a(c holder, int position) {
        a(holder, datas.get(position), position);
    }
}
