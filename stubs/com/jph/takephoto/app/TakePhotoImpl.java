/*
 * Small stand-in for the (unserved) TakePhoto library (com.jph.takephoto), written from the app's
 * callers (EditDeviceActivity2). Only the members the app uses, plus what they need, are provided.
 */
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * TakePhoto on top of the system camera, document picker and crop activity.
 * <p>
 * Flow: the camera writes into a temp file (or the picked document is copied into one), the
 * system crop activity ("com.android.camera.action.CROP") crops that into the caller's output
 * Uri, and the cropped file is then compressed into "&lt;name&gt;_compress.jpg" next to it.
 * Temp files live in a "takephoto" folder of the external cache dir (internal cache dir when
 * there is none). On API 24+ files are handed to other apps as FileProvider Uris with the
 * authority "&lt;package name&gt;.fileprovider". Compression runs synchronously on the calling
 * thread, so no progress dialog is shown.
 */
public class TakePhotoImpl implements TakePhoto {
    /** Request codes for startActivityForResult (lower 16 bits, as FragmentActivity needs). */
    public static final int REQUEST_CAPTURE = 1001;
    public static final int REQUEST_PICK_DOCUMENT = 1002;
    public static final int REQUEST_CROP = 1003;
    /** The system crop action. */
    public static final String ACTION_CROP = "com.android.camera.action.CROP";

    private static final String KEY_OUT_URI = "takephoto.outPutUri";
    private static final String KEY_CROP = "takephoto.cropOptions";
    private static final String KEY_TEMP_FILE = "takephoto.tempFile";
    private static final String KEY_COMPRESS = "takephoto.compressConfig";
    private static final String KEY_OPTIONS = "takephoto.options";
    private static final String TEMP_FOLDER = "takephoto";
    private static final int START_QUALITY = 90;
    private static final int MIN_QUALITY = 10;

    private final Activity activity;
    private final TakeResultListener listener;
    private CompressConfig compressConfig;
    private boolean showCompressDialog;
    private TakePhotoOptions takePhotoOptions;
    /** Pending state of the running pick. */
    private Uri outPutUri;
    private CropOptions cropOptions;
    private File tempFile;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        deleteTempFile();
        tempFile = newTempFile("capture_");
        if (tempFile == null) {
            listener.takeFail(TResult.of(null), "无法创建临时文件");
            return;
        }
        Uri captureUri = shareableUri(tempFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            intent.setClipData(ClipData.newRawUri("output", captureUri));
        }
        startForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    public void onPickFromDocumentsWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        deleteTempFile();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startForResult(intent, REQUEST_PICK_DOCUMENT);
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        this.compressConfig = config;
        // The flag is stored but never read here, whereas TakePhoto shows a progress dialog while
        // compressing when it is true.
        this.showCompressDialog = showCompressDialog;
    }

    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
        this.takePhotoOptions = options;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        outPutUri = savedInstanceState.getParcelable(KEY_OUT_URI);
        cropOptions = (CropOptions) savedInstanceState.getSerializable(KEY_CROP);
        String tempPath = savedInstanceState.getString(KEY_TEMP_FILE);
        tempFile = tempPath == null ? null : new File(tempPath);
        compressConfig = (CompressConfig) savedInstanceState.getSerializable(KEY_COMPRESS);
        takePhotoOptions = (TakePhotoOptions) savedInstanceState.getSerializable(KEY_OPTIONS);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_OUT_URI, outPutUri);
        outState.putSerializable(KEY_CROP, cropOptions);
        outState.putString(KEY_TEMP_FILE, tempFile == null ? null : tempFile.getPath());
        outState.putSerializable(KEY_COMPRESS, compressConfig);
        outState.putSerializable(KEY_OPTIONS, takePhotoOptions);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CAPTURE:
                if (checkStepResult(resultCode)) {
                    onCaptured();
                }
                break;
            case REQUEST_PICK_DOCUMENT:
                if (checkStepResult(resultCode)) {
                    onDocumentPicked(data == null ? null : data.getData());
                }
                break;
            case REQUEST_CROP:
                if (checkStepResult(resultCode)) {
                    onCropped();
                }
                break;
            default:
        }
    }

    /** Reports cancel or failure for a step that did not return RESULT_OK; true means go on. */
    private boolean checkStepResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            return true;
        }
        deleteTempFile();
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.takeCancel();
        } else {
            listener.takeFail(TResult.of(null), "操作失败，结果码: " + resultCode);
        }
        return false;
    }

    private void onCaptured() {
        if (tempFile == null || !tempFile.isFile() || tempFile.length() == 0) {
            deleteTempFile();
            listener.takeFail(TResult.of(null), "没有拍到照片");
            return;
        }
        startCrop(shareableUri(tempFile));
    }

    private void onDocumentPicked(Uri picked) {
        if (picked == null) {
            listener.takeFail(TResult.of(null), "没有选择图片");
            return;
        }
        // The picked document is copied into an own file, so the crop activity reads it through
        // this app's FileProvider and needs no grant from the picker.
        tempFile = newTempFile("pick_");
        if (tempFile == null || !copy(picked, tempFile)) {
            deleteTempFile();
            listener.takeFail(TResult.of(null), "无法读取所选图片: " + picked);
            return;
        }
        startCrop(shareableUri(tempFile));
    }

    /** Starts the system crop activity from source into outPutUri. */
    private void startCrop(Uri source) {
        if (outPutUri == null) {
            deleteTempFile();
            listener.takeFail(TResult.of(null), "没有裁剪输出位置");
            return;
        }
        Uri target = shareableUri(outPutUri);
        Intent intent = new Intent(ACTION_CROP);
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        if (cropOptions != null && cropOptions.getOutputX() > 0 && cropOptions.getOutputY() > 0) {
            intent.putExtra("aspectX", cropOptions.getOutputX());
            intent.putExtra("aspectY", cropOptions.getOutputY());
            intent.putExtra("outputX", cropOptions.getOutputX());
            intent.putExtra("outputY", cropOptions.getOutputY());
        }
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, target);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ClipData clip = ClipData.newRawUri("crop", source);
            clip.addItem(new ClipData.Item(target));
            intent.setClipData(clip);
        }
        startForResult(intent, REQUEST_CROP);
    }

    private void onCropped() {
        deleteTempFile();
        File cropped = croppedFile();
        if (cropped == null || !cropped.isFile() || cropped.length() == 0) {
            listener.takeFail(TResult.of(null), "没有得到裁剪后的图片");
            return;
        }
        if (compressConfig == null) {
            listener.takeSuccess(TResult.of(TImage.of(cropped.getPath(), null)));
            return;
        }
        File compressed = compressTarget(cropped);
        try {
            compress(cropped, compressed, compressConfig);
        } catch (IOException e) {
            compressed.delete();
            listener.takeFail(TResult.of(TImage.of(cropped.getPath(), null)), "压缩失败: " + e.getMessage());
            return;
        }
        listener.takeSuccess(TResult.of(TImage.of(cropped.getPath(), compressed.getPath())));
    }

    /** The crop output as a file: the file itself for file:// Uris, otherwise a temp copy. */
    private File croppedFile() {
        if (outPutUri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(outPutUri.getScheme())) {
            return new File(outPutUri.getPath());
        }
        File copy = newTempFile("crop_");
        if (copy == null || !copy(outPutUri, copy)) {
            return null;
        }
        return copy;
    }

    /** "&lt;name&gt;_compress.jpg" next to the cropped file, or in the temp folder if that is not writable. */
    private File compressTarget(File cropped) {
        String name = cropped.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        File folder = cropped.getParentFile();
        if (folder == null || !folder.canWrite()) {
            folder = tempFolder();
        }
        return new File(folder, base + "_compress.jpg");
    }

    /**
     * Writes source as a JPEG into target with the longest side at most config's maxPixel and the
     * file at most maxSize bytes. The quality is lowered in steps of 10 down to 10; if that is
     * still too big, the image is shrunk to 3/4 and encoded again.
     */
    static void compress(File source, File target, CompressConfig config) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("无法读取图片 " + source);
        }
        int maxPixel = config.getMaxPixel() > 0 ? config.getMaxPixel() : Integer.MAX_VALUE;
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        int sampleSize = 1;
        while (longest / (sampleSize * 2) >= maxPixel) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        if (bitmap == null) {
            throw new IOException("无法解码图片 " + source);
        }
        bitmap = fit(bitmap, maxPixel);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = START_QUALITY;
        while (true) {
            out.reset();
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IOException("JPEG 编码失败");
            }
            if (config.getMaxSize() <= 0 || out.size() <= config.getMaxSize()) {
                break;
            }
            if (quality > MIN_QUALITY) {
                quality = Math.max(MIN_QUALITY, quality - 10);
            } else if (bitmap.getWidth() > 1 || bitmap.getHeight() > 1) {
                bitmap = fit(bitmap, Math.max(1, Math.max(bitmap.getWidth(), bitmap.getHeight()) * 3 / 4));
            } else {
                break;
            }
        }
        File folder = target.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        OutputStream file = new FileOutputStream(target);
        try {
            out.writeTo(file);
        } finally {
            file.close();
        }
    }

    /** Scales bitmap down so its longest side is at most maxPixel, keeping the aspect ratio. */
    private static Bitmap fit(Bitmap bitmap, int maxPixel) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longest = Math.max(width, height);
        if (longest <= maxPixel) {
            return bitmap;
        }
        int newWidth = Math.max(1, (int) ((long) width * maxPixel / longest));
        int newHeight = Math.max(1, (int) ((long) height * maxPixel / longest));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /** Copies the content behind uri into target; false on any failure. */
    private boolean copy(Uri uri, File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                return false;
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return target.length() > 0;
        } catch (IOException | SecurityException e) {
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }

    private File tempFolder() {
        File root = activity.getExternalCacheDir();
        if (root == null) {
            root = activity.getCacheDir();
        }
        File folder = new File(root, TEMP_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /** A new, not yet existing file "&lt;prefix&gt;&lt;millis&gt;.jpg" in the temp folder, or null. */
    private File newTempFile(String prefix) {
        File folder = tempFolder();
        if (!folder.isDirectory()) {
            return null;
        }
        File file = new File(folder, prefix + System.currentTimeMillis() + ".jpg");
        if (file.exists()) {
            file.delete();
        }
        return file;
    }

    private void deleteTempFile() {
        if (tempFile != null) {
            tempFile.delete();
            tempFile = null;
        }
    }

    /** The Uri another app gets for file: a FileProvider Uri on API 24+, else a file:// Uri. */
    private Uri shareableUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /** Like shareableUri(File) for file:// Uris the FileProvider covers; other Uris stay as they are. */
    private Uri shareableUri(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return shareableUri(new File(uri.getPath()));
            } catch (IllegalArgumentException e) {
                // Not under a FileProvider path: hand over the file:// Uri itself.
                return uri;
            }
        }
        return uri;
    }

    private void startForResult(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            deleteTempFile();
            listener.takeFail(TResult.of(null), "没有可以处理该操作的应用");
        }
    }
}
