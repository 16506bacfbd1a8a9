/*
 * Stand-in for the list adapter base that the app calls under the short name com.zhy.a.a.b_2
 * (the library is not served). Written from the app's callers: rows are built by a(parent, type),
 * bound by a(holder, position), and a click on a row goes to the listener set with a(listener).
 */
package com.zhy.a.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zhy.a.a.a.c;

import java.util.List;

public abstract class b_2<T> extends RecyclerView.Adapter<c> {
    protected List<T> datas;
    private a_2 listener;

    /** The row click listener: a is a click, b a long click. */
    public interface a_2 {
        void a(View view, RecyclerView.ViewHolder holder, int position);

        boolean b(View view, RecyclerView.ViewHolder holder, int position);
    }

    public b_2(List<T> datas) {
        this.datas = datas;
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public abstract c a(ViewGroup parent, int viewType);

    public abstract void a(c holder, int position);

    @Override
    public final c onCreateViewHolder(ViewGroup parent, int viewType) {
        final c holder = a(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.a(v, holder, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return listener != null && listener.b(v, holder, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public final void onBindViewHolder(c holder, int position) {
        a(holder, position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
