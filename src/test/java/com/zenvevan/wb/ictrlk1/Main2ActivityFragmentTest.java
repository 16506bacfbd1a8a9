/*
 * Tests the control screen of one saved box, with the app's real service connected to
 * BoxSimulator. setUp inserts the box, connects the service to it and accepts the link, so each
 * test begins connected. open then starts the screen with the box id and a push type. The tests
 * touch and click controls, check the frames the app wrote, and answer with notification frames.
 * They read the results from the database, the dialogs, and which of the two control fragments is
 * shown.
 */
package com.zenvevan.wb.ictrlk1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvevan.wb.ictrlk1.activity.EditDeviceActivity2;
import com.zenvevan.wb.ictrlk1.application.App;
import com.zenvevan.wb.ictrlk1.b.BlueBox;
import com.zenvevan.wb.ictrlk1.b.ControlButton;
import com.zenvevan.wb.ictrlk1.greendao.gen.ControlButtonDao;
import com.zenvevan.wb.ictrlk1.greendao.gen.DaoSession;
import com.zenvevan.wb.ictrlk1.service.BluetoothService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The control screen of a saved box, bound to the app's service and driving a simulated box. */
@RunWith(RobolectricTestRunner.class)
public class Main2ActivityFragmentTest {
    private static final String MAC = "AA:BB:CC:DD:EE:02";
    /**
     * Sent on releasing a held control and at the start of most other actions.
     */
    private static final String HALT = "ff0100";
    /**
     * Written when the app asks the box for its position; the replies used here are "ff0e00", a
     * 12-digit location and "00".
     */
    private static final String QUERY = "ff0381cc4d";
    private final DaoSession session = App.getInstance().getDaoSession();
    private BluetoothService service;
    private long boxId;

    @Before
    public void setUp() {
        BluetoothAdapter.getDefaultAdapter().enable();
        service = Host.registerService();
        // Saved with push type 1 and last time 1; the row id is kept to find the box's presets.
        boxId = session.getBlueBoxDao().insert(new BlueBox(null, MAC, "iCtrl-02", "卧室", "", 1L, 1));
        // service.connect starts the app's connectGatt, which BoxSimulator.connect then accepts.
        service.connect(MAC);
        BoxSimulator.connect(MAC);
    }

    private Main2ActivityFragment open(int push) {
        Bundle bundle = new Bundle();
        bundle.putLong("id", boxId);
        bundle.putInt("push", push);
        // The screen reads the id and push type from a bundle stored under the key "bundle".
        Intent intent = new Intent(App.getInstance(), Main2ActivityFragment.class).putExtra("bundle", bundle);
        Main2ActivityFragment screen = Robolectric.buildActivity(Main2ActivityFragment.class, intent).setup().get();
        BoxSimulator.idle();
        return screen;
    }

    private static MotionEvent event(int action) {
        long t = SystemClock.uptimeMillis();
        // Down time equals event time, at position (1, 1), with no meta state.
        return MotionEvent.obtain(t, t, action, 1, 1, 0);
    }

    /** Touches the view, lets the box take what was sent and returns the latest frame. */
    private static String touch(View view, int action) {
        view.dispatchTouchEvent(event(action));
        BoxSimulator.idle();
        // If the touch wrote nothing, the previous frame comes back again, so two equal results
        // cannot tell a repeated frame from no frame.
        return BoxSimulator.lastWritten();
    }

    private static View control(Activity screen, String tag, int id) {
        return screen.getFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
    }

    /** Tag of the one fragment shown in the control area ("doing" or "stop"). */
    private static String shown(Activity screen) {
        FragmentManager fm = screen.getFragmentManager();
        // Both tags are joined, so "doingstop" means both are shown and "" means neither;
        // comparing with one tag also checks that the other is hidden.
        return (fm.findFragmentByTag("doing").isHidden() ? "" : "doing")
                + (fm.findFragmentByTag("stop").isHidden() ? "" : "stop");
    }

    /** A touch on the bare screen clears the tabs; then the tab is checked again. */
    private static void recheck(Activity screen, View tab) {
        // Without clearing first, the click would land on a tab that is already checked.
        screen.onTouchEvent(event(MotionEvent.ACTION_DOWN));
        tab.performClick();
        BoxSimulator.idle();
    }

    private static void assertBackground(Activity screen, int resId, View view) {
        // Drawables from the same resource share a constant state, so this checks which resource
        // the background came from.
        assertEquals(ContextCompat.getDrawable(screen, resId).getConstantState(), view.getBackground().getConstantState());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private ControlButton row(int position) {
        // unique() throws when more than one preset matches, so each position must hold at most
        // one row.
        return session.getControlButtonDao().queryBuilder().where(ControlButtonDao.Properties.controlId.eq(boxId),
                ControlButtonDao.Properties.position.eq(position)).unique();
    }

    @Test
    public void holdingAMoveControlDrivesUntilReleased() {
        Main2ActivityFragment screen = open(1);
        int[] ids = {R.id.simple_up, R.id.simple_down, R.id.head_up_img, R.id.head_down_img, R.id.body_up_img, R.id.body_down_img};
        // Pressing sends ff01 followed by the control's code, so simple_up sends ff0102; releasing
        // sends HALT.
        String[] codes = {"02", "01", "21", "22", "11", "12"};
        for (int i = 0; i < ids.length; i++) {
            View button = control(screen, "doing", ids[i]);
            assertEquals("ff01" + codes[i], touch(button, MotionEvent.ACTION_DOWN));
            assertEquals(HALT, touch(button, MotionEvent.ACTION_UP));
        }
    }

    @Test
    public void aNewTabIsSetUpOnFirstCheckThenDrivesToItsPositionUntilStopped() {
        Main2ActivityFragment screen = open(1);
        View tab = screen.findViewById(R.id.simple_tab2);
        // radio_button2 is the background of a tab with no preset yet.
        assertBackground(screen, R.drawable.radio_button2, tab);
        tab.performClick();
        BoxSimulator.idle();
        // A tab with no preset asks the box for its position and opens the choice dialog instead
        // of driving.
        assertEquals(QUERY, BoxSimulator.lastWritten());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("iCtrl", text(dialog, R.id.choice_name));
        dialog.findViewById(R.id.choice_img4).performClick();
        ((EditText) dialog.findViewById(R.id.choice_name)).setText("做饭");
        dialog.findViewById(R.id.choice_sure).performClick();
        // The box may answer just after the choice was confirmed.
        BoxSimulator.notify("ff0e00" + "0000ff00ff00" + "00");
        assertFalse(dialog.isShowing());
        ControlButton saved = row(2);
        // The chosen picture is stored by its number, so choice_img4 becomes "4".
        assertEquals("4", saved.getImagePath());
        assertEquals("做饭", saved.getAnotherName());
        assertEquals("0000ff00ff00", saved.getLocation());
        assertBackground(screen, R.drawable.radio_cook_defalut, tab);
        assertEquals("doing", shown(screen));

        recheck(screen, tab);
        assertEquals("stop", shown(screen));
        // Checking a set-up tab shows the stop fragment and sends ff080011 followed by the stored
        // location.
        assertEquals("ff0800110000ff00ff00", BoxSimulator.lastWritten());
        View stop = control(screen, "stop", R.id.stopclickbtn);
        // Pressing stop halts at once and goes back to the doing fragment on the down, before the
        // up.
        assertEquals(HALT, touch(stop, MotionEvent.ACTION_DOWN));
        assertEquals("doing", shown(screen));
        assertEquals(HALT, touch(stop, MotionEvent.ACTION_UP));
        assertEquals("doing", shown(screen));

        // The box reports a stop, reaching the end, or (19 bytes) a status with the end appended.
        for (String frame : new String[]{"ff0501aafaffa4", "ff0501aafaee93", "ff0a01000000ff00ff000000" + "ff0501aafaeea8"}) {
            recheck(screen, tab);
            assertEquals("stop", shown(screen));
            BoxSimulator.notify(frame);
            // The frame is passed as the failure message, naming the report that did not end the
            // drive.
            assertEquals(frame, "doing", shown(screen));
        }

        // A position asked for by the settings control leaves the tab's preset alone.
        screen.findViewById(R.id.setting_btn).performClick();
        BoxSimulator.idle();
        BoxSimulator.notify("ff0e00" + "00001e00ff00" + "00");
        // The stored location stays 0000ff00ff00 although the new reply carried 00001e00ff00.
        assertEquals("0000ff00ff00", row(2).getLocation());
        recheck(screen, tab);
        assertEquals("ff0800110000ff00ff00", BoxSimulator.lastWritten());
    }

    @Test
    public void longPressReconfiguresASetUpTab() {
        // A preset at position 3 with picture 5 and a stored name, so the tab starts with a set-up
        // background.
        session.getControlButtonDao().insert(new ControlButton(null, "00000000ff00", boxId, "看电影", "5", 3, "iCtrl"));
        Main2ActivityFragment screen = open(1);
        View tab = screen.findViewById(R.id.simple_tab3);
        assertBackground(screen, R.drawable.radio_moive_default, tab);
        // The long press is handled and sends HALT at once; the position query follows only after
        // the looper runs.
        assertTrue(tab.performLongClick());
        assertEquals(HALT, BoxSimulator.lastWritten());
        BoxSimulator.idle();
        assertEquals(QUERY, BoxSimulator.lastWritten());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog opens on the stored picture and name.
        assertTrue(dialog.findViewById(R.id.choice_img5).isSelected());
        assertEquals("看电影", text(dialog, R.id.choice_name));

        dialog.findViewById(R.id.choice_img2).performClick();
        BoxSimulator.notify("ff0e00" + "0000ff000000" + "00");
        dialog.findViewById(R.id.choice_sure).performClick();
        // Together with the new-tab test, this shows that the first position reply after the query
        // is stored whether it comes before or after the confirm; this later reply does not
        // replace it.
        BoxSimulator.notify("ff0e00" + "00001e00ff00" + "00");
        ControlButton saved = row(3);
        assertEquals("2", saved.getImagePath());
        assertEquals("0000ff000000", saved.getLocation());
        assertBackground(screen, R.drawable.radio_book_default, tab);
        assertEquals("doing", shown(screen));
    }

    @Test
    public void flatButtonSendsTheFlatPositionOfThePushType() {
        Main2ActivityFragment screen = open(1);
        View flat = screen.findViewById(R.id.disconnct);
        // With push 1 the flat button drives like a tab and shows the stop fragment. With push 20
        // it sends another frame, stays on the doing fragment, and sends HALT on release.
        assertEquals("ff0800110000ff00ff00", touch(flat, MotionEvent.ACTION_DOWN));
        assertEquals("stop", shown(screen));

        screen = open(20);
        flat = screen.findViewById(R.id.disconnct);
        assertEquals("ff080011ffffff00ffff", touch(flat, MotionEvent.ACTION_DOWN));
        assertEquals("doing", shown(screen));
        assertEquals(HALT, touch(flat, MotionEvent.ACTION_UP));
    }

    @Test
    public void connectButtonDisconnectsAndClosesOnlyWhenConfirmed() {
        Main2ActivityFragment screen = open(1);
        View connect = screen.findViewById(R.id.connect_img);
        connect.performClick();
        // The click halts the box before asking.
        assertEquals(HALT, BoxSimulator.lastWritten());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.Isdisconnect), text(ask, R.id.alert_msg));
        ask.findViewById(R.id.alert_negative).performClick();
        assertFalse(ask.isShowing());
        assertFalse(screen.isFinishing());
        assertEquals(BluetoothService.STATE_CONNECTED, service.getConnectState());

        connect.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.alert_positive).performClick();
        assertEquals(BluetoothService.STATE_DISCONNECTED, service.getConnectState());
        assertTrue(screen.isFinishing());
        // No reconnect question follows a disconnect the user asked for.
        assertEquals(confirm, ShadowDialog.getLatestDialog());
    }

    @Test
    public void settingsOpenTheEditorOnceWithTheBoxPosition() {
        Main2ActivityFragment screen = open(3);
        screen.findViewById(R.id.setting_btn).performClick();
        assertEquals(HALT, BoxSimulator.lastWritten());
        BoxSimulator.idle();
        assertEquals(QUERY, BoxSimulator.lastWritten());
        // Frames too short to carry a position are passed over.
        BoxSimulator.notify("ff");
        BoxSimulator.notify("ff0e0000000000");
        assertNull(shadowOf(screen).getNextStartedActivity());
        String reply = "ff0e00" + "00000000ff00" + "00";
        BoxSimulator.notify(reply);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditDeviceActivity2.class.getName(), edit.getComponent().getClassName());
        Bundle bundle = edit.getBundleExtra("bundle");
        // The editor gets the box id, the screen's push type and the reported location under
        // "local".
        assertEquals(boxId, bundle.getLong("id"));
        assertEquals(3, bundle.getInt("push"));
        assertEquals("00000000ff00", bundle.getString("local"));
        BoxSimulator.notify(reply);
        // A second reply after the editor opened starts nothing more.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aLostOrFailedBoxOffersToReconnectToTheStoredMac() {
        Main2ActivityFragment screen = open(1);
        // The drop, status 8, brings up the reconnect question.
        BoxSimulator.drop();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.reConnected), text(ask, R.id.alert_msg));
        ask.findViewById(R.id.alert_positive).performClick();
        BoxSimulator.idle();
        // Accepting starts a second connectGatt to the stored mac, and the first GATT stays in the
        // list.
        assertEquals(2, shadowOf(BoxSimulator.device(MAC)).getBluetoothGatts().size());
        assertFalse(screen.isFinishing());

        // The failed reconnect asks again with a new dialog, and declining it closes the screen.
        BoxSimulator.refuse(MAC);
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(ask, again);
        assertEquals(screen.getString(R.string.reConnected), text(again, R.id.alert_msg));
        again.findViewById(R.id.alert_negative).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pushTypesWithoutPresetsHideTheTabs() {
        assertEquals(View.VISIBLE, open(1).findViewById(R.id.simple_radiogroup).getVisibility());
        for (int push : new int[]{10, 20, 30, 40}) {
            // Not visible covers both INVISIBLE and GONE.
            assertNotEquals(View.VISIBLE, open(push).findViewById(R.id.simple_radiogroup).getVisibility());
        }
    }
}
