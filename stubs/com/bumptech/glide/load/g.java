/*
 * Stand-in for the image transformation type that the app calls under the short name
 * com.bumptech.glide.load.g (no served jar holds that name): a Glide 3.7.0 bitmap transformation.
 */
package com.bumptech.glide.load;

import android.graphics.Bitmap;

public interface g extends Transformation<Bitmap> {
}
