/*
 * Small stand-in for the (unserved) TakePhoto library (com.jph.takephoto), written from the app's
 * callers (EditDeviceActivity2). Only the members the app uses, plus what they need, are provided.
 */
package com.jph.takephoto.model;

/**
 * What takeSuccess and takeFail get: the image, or null when there is none.
 */
public class TResult {
    /**
     * Holds only one image, unlike TakePhoto's TResult, which keeps a list.
     */
    private final TImage image;

    private TResult(TImage image) {
        this.image = image;
    }

    public static TResult of(TImage image) {
        return new TResult(image);
    }

    public TImage getImage() {
        return image;
    }
}
