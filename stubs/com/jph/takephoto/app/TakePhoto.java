/*
 * Small stand-in for the (unserved) TakePhoto library (com.jph.takephoto), written from the app's
 * callers (EditDeviceActivity2). Only the members the app uses, plus what they need, are provided.
 */
package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

/**
 * Takes an image from the camera or the document picker, crops it and compresses it. Results go
 * to a {@link TakeResultListener}. The onPick* methods are the ones the permission proxy checks.
 */
public interface TakePhoto {

    /** Captures with the camera, then crops into outPutUri. */
    void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options);

    /** Picks an image document, then crops it into outPutUri. */
    void onPickFromDocumentsWithCrop(Uri outPutUri, CropOptions options);

    /** Compresses every result with config. */
    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    void setTakePhotoOptions(TakePhotoOptions options);

    /** Restores the pending state saved by onSaveInstanceState; null does nothing. */
    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    /** Must get every activity result; unknown request codes are ignored. */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /** Receives the outcome of a pick. */
    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
