/*
 * Drives the box editor screen on Robolectric against the database App opens. setUp stores one box
 * with four buttons, and open builds the screen from an intent that carries that box. Each test
 * taps views, then checks both the widgets and the rows saved through the DAO session, and several
 * then open a new main screen to see that the change reaches it. Permissions are granted before
 * the screen is built, because building it without them makes it ask, as the last test shows.
 */
package com.zenvevan.wb.ictrlk1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvevan.wb.ictrlk1.Host;
import com.zenvevan.wb.ictrlk1.MainActivity;
import com.zenvevan.wb.ictrlk1.R;
import com.zenvevan.wb.ictrlk1.application.App;
import com.zenvevan.wb.ictrlk1.b.BlueBox;
import com.zenvevan.wb.ictrlk1.b.ControlButton;
import com.zenvevan.wb.ictrlk1.greendao.gen.DaoSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** The editor of a saved box: its buttons, its other name and its background photo. */
@RunWith(RobolectricTestRunner.class)
public class EditDeviceActivity2Test {
    /**
     * setUp's inserts and the assertions' reads share this one session, so reads see what the
     * screen itself saved.
     */
    private final DaoSession session = App.getInstance().getDaoSession();
    /**
     * Row id the DAO gave the stored box on insert; editIntent passes it so the screen loads this
     * box and its buttons.
     */
    private long boxId;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the folders of the first app it saw; each test has a new app.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // insert returns the new row id, which all four buttons below take as their box id. The
        // other name stored here is what the rename test expects to find in the name field.
        boxId = session.getBlueBoxDao().insert(new BlueBox(null, "AA:BB:CC:DD:EE:01", "iCtrl-01", "卧室", "", 1L, 1));
        // Positions 1 to 4 fix the row order. Image path "2" makes row 0 show book_on and have
        // choice_img2 preselected, while "0" gives row 1 the default radio drawable.
        session.getControlButtonDao().insert(new ControlButton(null, "", boxId, "起床", "2", 1, "iCtrl"));
        session.getControlButtonDao().insert(new ControlButton(null, "0000ff000000", boxId, "躺", "0", 2, "iCtrl"));
        session.getControlButtonDao().insert(new ControlButton(null, "", boxId, "iCtrl", "0", 3, "iCtrl"));
        session.getControlButtonDao().insert(new ControlButton(null, "", boxId, "iCtrl", "0", 4, "iCtrl"));
    }

    /**
     * push becomes the bundle's push type. With granted true, camera and storage are granted
     * before the activity is built, so it does not stop to ask. Idling the main looper lets posted
     * work, such as filling the list, run before the test looks at rows.
     */
    private EditDeviceActivity2 open(int push, boolean granted) {
        if (granted) {
            shadowOf(App.getInstance()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        EditDeviceActivity2 edit = Robolectric.buildActivity(EditDeviceActivity2.class, editIntent(push)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return edit;
    }

    /**
     * The screen reads everything from one bundle under the key bundle: the box id, the push type,
     * and a location text that a saved button choice takes on, as aChoiceIsSavedOnTheTappedButton
     * checks.
     */
    private Intent editIntent(int push) {
        Bundle bundle = new Bundle();
        bundle.putLong("id", boxId);
        bundle.putInt("push", push);
        bundle.putString("local", "0000ff00ff00");
        return new Intent(App.getInstance(), EditDeviceActivity2.class).putExtra("bundle", bundle);
    }

    /** A new main screen, with the location permission granted. */
    private static Activity openMain() throws Exception {
        Host.registerService();
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return Host.open(new Intent(App.getInstance(), MainActivity.class));
    }

    private static View row(Activity activity, int position) {
        return Host.row(activity, R.id.id_item_btncontrl, position);
    }

    /**
     * Drawables loaded from one resource share a constant state, so comparing constant states
     * tells which resource the row's image shows without comparing pixels.
     */
    private static void assertImage(Activity activity, View row, int resId) {
        ImageView image = (ImageView) row.findViewById(R.id.btn_img);
        assertEquals(ContextCompat.getDrawable(activity, resId).getConstantState(), image.getDrawable().getConstantState());
    }

    @Test
    public void showsTheBoxAndItsFourButtonsUnlessThePushTypeHasNone() {
        EditDeviceActivity2 edit = open(1, true);
        assertEquals(edit.getString(R.string.settings) + ":iCtrl-01", ((TextView) edit.findViewById(R.id.tv_bluename)).getText().toString());
        assertEquals(4, ((RecyclerView) edit.findViewById(R.id.id_item_btncontrl)).getAdapter().getItemCount());
        assertEquals("起床", ((TextView) row(edit, 0).findViewById(R.id.btn_name)).getText().toString());
        assertImage(edit, row(edit, 0), R.drawable.book_on);
        assertImage(edit, row(edit, 1), R.drawable.radio_button2_defalut);
        // With push type 20 the button list is hidden instead of filled.
        assertEquals(View.GONE, open(20, true).findViewById(R.id.id_item_btncontrl).getVisibility());
    }

    @Test
    public void aChoiceIsSavedOnTheTappedButton() {
        EditDeviceActivity2 edit = open(1, true);
        // Tapping row 0 opens the choice dialog prefilled from that button: its name, and the
        // image that matches image path 2 already selected.
        row(edit, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.choice_name);
        assertEquals("起床", name.getText().toString());
        assertTrue(dialog.findViewById(R.id.choice_img2).isSelected());
        // Picking image 4 and a new name, then confirming, must store image path "4", the new name
        // and the intent's location text on the button at position 1, and redraw row 0.
        dialog.findViewById(R.id.choice_img4).performClick();
        name.setText("看书");
        dialog.findViewById(R.id.choice_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Ordering by position makes get(0) the button at position 1, which is the one behind row
        // 0.
        ControlButton saved = session.getControlButtonDao().queryBuilder().orderAsc(com.zenvevan.wb.ictrlk1.greendao.gen.ControlButtonDao.Properties.position).list().get(0);
        assertEquals("4", saved.getImagePath());
        assertEquals("看书", saved.getAnotherName());
        assertEquals("0000ff00ff00", saved.getLocation());
        assertEquals("看书", ((TextView) row(edit, 0).findViewById(R.id.btn_name)).getText().toString());
        assertImage(edit, row(edit, 0), R.drawable.radio_cook_defalut);
    }

    @Test
    public void renameIsSavedAndTheBannerShowsIt() throws Exception {
        EditDeviceActivity2 edit = open(1, true);
        EditText name = (EditText) edit.findViewById(R.id.btn_blueboxnameset);
        assertEquals("卧室", name.getText().toString());
        name.setText("客厅");
        // The sure button stores the name field as the box's other name and shows the saved toast.
        // A main screen opened afterwards must list the new name.
        edit.findViewById(R.id.btn_contrl_sure).performClick();
        assertEquals("设置已保存", ShadowToast.getTextOfLatestToast());
        assertEquals("客厅", session.getBlueBoxDao().load(boxId).getOtherName());
        assertTrue(Host.texts(openMain()).contains("客厅"));
    }

    @Test
    public void aTakenPhotoIsCroppedCompressedAndSavedAsTheBackground() throws Exception {
        EditDeviceActivity2 edit = open(1, true);
        ShadowActivity shadow = shadowOf(edit);
        edit.findViewById(R.id.btn_blueimagchoice).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_chooser_capture).performClick();
        // No camera app answers here, so the test plays that part. It takes the file name from the
        // capture intent's output uri and writes a 1600 by 1200 JPEG under the external cache's
        // takephoto folder, where the screen looks for the shot.
        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri shot = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(edit.getExternalCacheDir(), "takephoto/" + shot.getLastPathSegment()), 1600, 1200);
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);

        // A good capture result must lead straight to a crop request with output width 600. The
        // test again writes the cropped 600 by 600 file itself, this time under iCtrl in external
        // storage, before reporting success.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(600, crop.intent.getIntExtra("outputX", 0));
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(Environment.getExternalStorageDirectory(), "iCtrl/" + cropped.getLastPathSegment()), 600, 600);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);

        // After the crop result, the box's background path names a compressed copy: its name ends
        // in _compress.jpg, and it is non-empty and at most 102400 bytes, although the crop file
        // was written at full quality. The editor's image and the first banner page of a new main
        // screen must both then show an image.
        File background = new File(session.getBlueBoxDao().load(boxId).getBackgroundPath());
        assertTrue(background.getName().endsWith("_compress.jpg"));
        assertTrue(background.length() > 0 && background.length() <= 102400);
        assertTrue(Host.imagesShown((ImageView) edit.findViewById(R.id.btn_blueimagchoice)));
        assertTrue(Host.imagesShown(Host.bannerPage(openMain(), 0)));
    }

    @Test
    public void cancelInTheChooserOnlyClosesIt() {
        EditDeviceActivity2 edit = open(1, true);
        edit.findViewById(R.id.btn_blueimagchoice).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.photo_chooser_cancel).performClick();
        assertFalse(chooser.isShowing());
        // Cancel starts no camera or gallery request and leaves the editor open.
        assertNull(shadowOf(edit).getNextStartedActivityForResult());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void backAndCancelCloseTheScreen() {
        EditDeviceActivity2 edit = open(1, true);
        edit.findViewById(R.id.settingbutton_back).performClick();
        assertTrue(edit.isFinishing());
        // A second screen is needed because the first is already finishing after back.
        edit = open(1, true);
        edit.findViewById(R.id.btn_contrl_no).performClick();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void refusedPermissionsAreToldAndNotAskedAgainOnResume() {
        // Built without granting anything, so the screen asks for its permissions during setup.
        ActivityController<EditDeviceActivity2> controller = Robolectric.buildActivity(EditDeviceActivity2.class, editIntent(1)).setup();
        EditDeviceActivity2 edit = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(edit).getLastRequestedPermission();
        // Both answers are -1, which is PackageManager.PERMISSION_DENIED, and must bring the power
        // toast.
        edit.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
        assertEquals(edit.getString(R.string.power), ShadowToast.getTextOfLatestToast());
        // A pause and resume must not start a new request, so the last request stays the very same
        // object.
        controller.pause().resume();
        assertSame(request, shadowOf(edit).getLastRequestedPermission());
    }

    /**
     * Writes a solid-colour JPEG of the given size at quality 100, creating missing parent folders
     * first. The photo test uses it for the files the camera and the crop step are expected to
     * leave.
     */
    private static void writeJpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
    }
}
