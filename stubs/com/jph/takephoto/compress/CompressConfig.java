/*
 * Small stand-in for the (unserved) TakePhoto library (com.jph.takephoto), written from the app's
 * callers (EditDeviceActivity2). Only the members the app uses, plus what they need, are provided.
 */
package com.jph.takephoto.compress;

import java.io.Serializable;

/**
 * Limits for compressing a taken image: the longest side in pixels and the file size in bytes.
 */
public class CompressConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    private int maxSize = 100 * 1024;
    private int maxPixel = 1200;

    private CompressConfig() {
    }

    /** Largest allowed file size in bytes. */
    public int getMaxSize() {
        return maxSize;
    }

    /** Largest allowed length of the longest side in pixels. */
    public int getMaxPixel() {
        return maxPixel;
    }

    public static class Builder {
        private final CompressConfig config = new CompressConfig();

        public Builder setMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            config.maxPixel = maxPixel;
            return this;
        }

        public CompressConfig create() {
            return config;
        }
    }
}
