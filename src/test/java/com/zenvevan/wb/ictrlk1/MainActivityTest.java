/*
 * Tests the main screen, with the app's service registered and BoxSimulator standing in for the
 * boxes. Once the location permission is held, the screen scans on its own, lists the boxes it
 * finds and shows the saved boxes in a banner. On a tap it connects and asks the box for its
 * position, and from the reply it saves the box and opens the control screen. The last tests cover
 * leaving the app by dialog or by pressing back twice, and a refused permission.
 */
package com.zenvevan.wb.ictrlk1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zenvevan.wb.ictrlk1.application.App;
import com.zenvevan.wb.ictrlk1.b.BlueBox;
import com.zenvevan.wb.ictrlk1.greendao.gen.BlueBoxDao;
import com.zenvevan.wb.ictrlk1.service.BluetoothService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.util.List;

/** The main screen: scanning, the saved boxes' banner, connecting, and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    /**
     * Rows inserted here are what the screen loads when opened; the tests take the database as
     * empty at the start.
     */
    private final BlueBoxDao boxDao = App.getInstance().getDaoSession().getBlueBoxDao();

    @Before
    public void setUp() {
        Host.registerService();
    }

    private MainActivity open() {
        // Granted before the screen is built so its permission check passes without a request.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what the screen posted while starting.
        BoxSimulator.idle();
        return main;
    }

    private static View listRow(MainActivity main, int position) {
        return Host.row(main, R.id.id_list, position);
    }

    private static int listed(MainActivity main) {
        // Counts the adapter's items rather than laid-out rows, so no layout is needed.
        return ((RecyclerView) main.findViewById(R.id.id_list)).getAdapter().getItemCount();
    }

    private static void clickBannerPage(MainActivity main, int position) {
        Host.bannerPage(main, position).performClick();
    }

    @Test
    public void scanListsEachICtrlBoxOnceAndTellsWhenItEnds() {
        MainActivity main = open();
        BoxSimulator.scanResult(MAC, "iCtrl-01");
        // A device with another name is not listed, and a repeat of the same mac adds no row.
        BoxSimulator.scanResult("AA:BB:CC:DD:EE:02", "Phone");
        BoxSimulator.scanResult(MAC, "iCtrl-01");
        assertEquals(1, listed(main));
        assertEquals("iCtrl-01", ((TextView) listRow(main, 0).findViewById(R.id.id_item_left)).getText().toString());
        // An unbonded box shows the NoConected string in its right column.
        assertEquals(main.getString(R.string.NoConected), ((TextView) listRow(main, 0).findViewById(R.id.id_item_right)).getText().toString());

        main.findViewById(R.id.search_blue).performClick();
        // A new search empties the list before any results come in.
        assertEquals(0, listed(main));
        // A bonded box in the recycled row does not keep the last row's status.
        shadowOf(BoxSimulator.device("AA:BB:CC:DD:EE:03")).setBondState(BluetoothDevice.BOND_BONDED);
        BoxSimulator.scanResult("AA:BB:CC:DD:EE:03", "iCtrl-03");
        assertEquals("", ((TextView) listRow(main, 0).findViewById(R.id.id_item_right)).getText().toString());
        main.findViewById(R.id.search_blue).performClick();
        // Moving the looper clock on by the scan time fires the end of the scan, which shows the
        // ReseachCompelete toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BluetoothService.SCAN_TIME));
        assertEquals(main.getString(R.string.ReseachCompelete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutSavedBoxesTheBannerShowsOnePlaceholder() throws Exception {
        MainActivity main = open();
        // With no saved box the banner has one page; its image must load, and a click only says
        // there is no saved box.
        assertEquals(1, Host.bannerPager(main).getAdapter().getCount());
        assertTrue(Host.imagesShown(Host.bannerPage(main, 0)));
        clickBannerPage(main, 0);
        assertEquals(main.getString(R.string.NoBlueBoxRe), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerShowsTheFiveNewestOfSevenBoxesAndConnectsOnlyWhenScanned() throws Exception {
        for (int i = 1; i <= 7; i++) {
            // Last times run from 1 to 7, so box7 is the newest.
            boxDao.insert(new BlueBox(null, "AA:BB:CC:DD:EE:0" + i, "iCtrl-0" + i, "box" + i, "", i, 1));
        }
        MainActivity main = open();
        // Only five pages are made, and box7's name is among the shown texts.
        assertEquals(5, Host.bannerPager(main).getAdapter().getCount());
        assertTrue(Host.texts(main).contains("box7"));
        assertTrue(Host.imagesShown(Host.bannerPage(main, 0), Host.bannerPage(main, 1)));

        clickBannerPage(main, 0);
        // Page 0 holds the newest box, which no scan has seen yet, so the click only shows
        // NoFindBlueDevice; once scanned, the same click opens one connection to it.
        assertEquals(main.getString(R.string.NoFindBlueDevice), ShadowToast.getTextOfLatestToast());
        BoxSimulator.scanResult("AA:BB:CC:DD:EE:07", "iCtrl-07");
        clickBannerPage(main, 0);
        assertEquals(1, shadowOf(BoxSimulator.device("AA:BB:CC:DD:EE:07")).getBluetoothGatts().size());
    }

    @Test
    public void tappingABoxConnectsSavesItAndOpensTheControlScreen() {
        MainActivity main = open();
        BoxSimulator.scanResult(MAC, "iCtrl-01");
        listRow(main, 0).performClick();
        // Tapping a row stops the scan, leaving no scan callback, and shows a loading dialog until
        // the link is made.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        BoxSimulator.connect(MAC);
        assertFalse(loading.isShowing());
        // Right after connecting, the app sends the position query.
        assertEquals("ff0381cc4d", BoxSimulator.lastWritten());
        BoxSimulator.notify("ff0e00" + "0000ff00ff00" + "00");

        List<BlueBox> saved = boxDao.loadAll();
        assertEquals(1, saved.size());
        assertEquals(MAC, saved.get(0).getMac());
        assertEquals("iCtrl-01", saved.get(0).getOtherName());
        // The push type comes from the reply: 0000ff00ff00 gave 1 here, and ffffff00ff00 gives 10
        // below.
        assertEquals(1, saved.get(0).getPush());
        assertTrue(saved.get(0).getLastTime() > 0);
        Intent control = shadowOf(main).getNextStartedActivity();
        assertEquals(Main2ActivityFragment.class.getName(), control.getComponent().getClassName());
        Bundle bundle = control.getBundleExtra("bundle");
        assertEquals(1, bundle.getInt("push"));
        assertEquals((long) saved.get(0).getId(), bundle.getLong("id"));

        // The closed control screen gets nothing more; a second box is saved and opened as the first.
        Robolectric.buildActivity(Main2ActivityFragment.class, control).setup().pause().stop().destroy();
        // The new search clears the list, so the second box is row 0.
        main.findViewById(R.id.search_blue).performClick();
        BoxSimulator.scanResult("AA:BB:CC:DD:EE:02", "iCtrl-02");
        listRow(main, 0).performClick();
        BoxSimulator.connect("AA:BB:CC:DD:EE:02");
        assertEquals("ff0381cc4d", BoxSimulator.lastWritten());
        BoxSimulator.notify("ff0e00" + "ffffff00ff00" + "00");
        BlueBox second = boxDao.queryBuilder().where(BlueBoxDao.Properties.Mac.eq("AA:BB:CC:DD:EE:02")).unique();
        assertEquals(10, second.getPush());
        bundle = shadowOf(main).getNextStartedActivity().getBundleExtra("bundle");
        assertEquals(10, bundle.getInt("push"));
        assertEquals((long) second.getId(), bundle.getLong("id"));
    }

    @Test
    public void aKnownBoxKeepsItsRowAndGetsTheNewTimeAndPushType() {
        // An existing row for the mac, with last time 5 and its own stored name.
        long id = boxDao.insert(new BlueBox(null, MAC, "iCtrl-01", "卧室", "", 5L, 1));
        MainActivity main = open();
        BoxSimulator.scanResult(MAC, "iCtrl-01");
        listRow(main, 0).performClick();
        BoxSimulator.connect(MAC);
        BoxSimulator.notify("ff0e00" + "ffffff00ff00" + "00");

        // Reconnecting updates the existing row instead of adding one: same id, newer time, name
        // kept.
        assertEquals(1, boxDao.loadAll().size());
        assertTrue(boxDao.load(id).getLastTime() > 5L);
        assertEquals("卧室", boxDao.load(id).getOtherName());
        Bundle bundle = shadowOf(main).getNextStartedActivity().getBundleExtra("bundle");
        assertEquals(10, bundle.getInt("push"));
        assertEquals(id, bundle.getLong("id"));

        // Frames too short to be read as a status change nothing.
        BoxSimulator.notify("ff");
        BoxSimulator.notify("ff0e00ffffff");
        assertEquals(1, boxDao.loadAll().size());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aFailedConnectAndADropAreTold() {
        MainActivity main = open();
        BoxSimulator.scanResult(MAC, "iCtrl-01");
        listRow(main, 0).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // A refused connection hides the loading dialog and shows the failure toast.
        BoxSimulator.refuse(MAC);
        assertFalse(loading.isShowing());
        assertEquals("蓝牙设备连接失败，请刷新后连接", ShadowToast.getTextOfLatestToast());

        // The row can be tapped again, and a drop after connecting shows disConnected.
        listRow(main, 0).performClick();
        BoxSimulator.connect(MAC);
        BoxSimulator.drop();
        assertEquals(main.getString(R.string.disConnected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitAsksFirstAndNoKeepsTheAppRunning() {
        MainActivity main = open();
        // imageButton is the exit button; it asks with the tishi title and the iscomeback message.
        main.findViewById(R.id.imageButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.tishi), ((TextView) dialog.findViewById(R.id.alert_title)).getText().toString());
        assertEquals(main.getString(R.string.iscomeback), ((TextView) dialog.findViewById(R.id.alert_msg)).getText().toString());
        dialog.findViewById(R.id.alert_negative).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity main = open();
        // The first press only shows againClickOut and keeps the screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.againClickOut), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The app ends its process after finishing; the exit is stopped here so the test can look.
        System.setSecurityManager(new SecurityManager() {
            // Left empty so every other check, including removing this manager in finally, is
            // allowed, and only exit is refused.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turns System.exit into an exception carrying the status, so the test survives
                // and can check that the status was 0.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Removed in finally so that code run later in the same JVM can exit normally.
            System.setSecurityManager(null);
        }
        // If the second press never calls exit, no exception is thrown and only this check
        // remains.
        assertTrue(main.isFinishing());
    }

    @Test
    public void aRefusedLocationPermissionOffersTheAppSettings() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = controller.get();
        // The request of onCreate is the one the user answers; onResume's is dropped while it shows.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        controller.start().resume().visible();
        // -1 is PackageManager.PERMISSION_DENIED.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        // Closing the system dialog resumes the screen, which does not ask again.
        ShadowActivity.PermissionsRequest last = shadowOf(main).getLastRequestedPermission();
        controller.pause().resume();
        // The same request object means no new request was made on the second resume.
        assertSame(last, shadowOf(main).getLastRequestedPermission());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.gosetting), ((TextView) dialog.findViewById(R.id.alert_msg)).getText().toString());
        dialog.findViewById(R.id.alert_positive).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The positive answer opens the system page of this app's details.
        assertEquals("package:com.zenvevan.wb.ictrlk1", settings.getDataString());
    }
}
