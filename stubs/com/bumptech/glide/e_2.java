/*
 * Stand-in for the image loader entry that the app calls under the short name
 * com.bumptech.glide.e_2 (no served jar holds that name). Written from the app's callers, it
 * hands the work on to Glide 3.7.0: a(activity) or b(context), then a(model) to load, optional
 * transformations and disk cache choice, and a(imageView) to show it.
 */
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.g;

public class e_2 {
    private final RequestManager manager;

    private e_2(RequestManager manager) {
        this.manager = manager;
    }

    public static e_2 a(Activity activity) {
        return new e_2(Glide.with(activity));
    }

    public static e_2 b(Context context) {
        return new e_2(Glide.with(context));
    }

    public Request a(Object model) {
        return new Request(manager.load(model));
    }

    /** One load under way. */
    public static class Request {
        private final DrawableRequestBuilder<?> builder;

        Request(DrawableRequestBuilder<?> builder) {
            this.builder = builder;
        }

        public Request a(g[] transformations) {
            builder.bitmapTransform(transformations);
            return this;
        }

        public Request a(com.bumptech.glide.load.b.b_2 strategy) {
            builder.diskCacheStrategy(strategy.strategy);
            return this;
        }

        public void a(ImageView view) {
            builder.into(view);
        }
    }
}
