/*
 * Stand-in for the disk cache choice that the app calls under the short name
 * com.bumptech.glide.load.b.b_2 (no served jar holds that name); it names Glide 3.7.0's strategy.
 */
package com.bumptech.glide.load.b;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public enum b_2 {
    ALL(DiskCacheStrategy.ALL);

    public final DiskCacheStrategy strategy;

    b_2(DiskCacheStrategy strategy) {
        this.strategy = strategy;
    }
}
