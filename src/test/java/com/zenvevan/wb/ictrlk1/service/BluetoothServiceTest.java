/*
 * Exercises BluetoothService with BoxSimulator answering as the box. setUp enables the adapter,
 * starts the service, and installs a scan callback and a connection callback that both append to
 * one event list, so each test can check the exact order of what the service reported. Tests drive
 * the service to scan, connect, enable notify or send, then make BoxSimulator respond, idling the
 * main looper where timing matters.
 */
package com.zenvevan.wb.ictrlk1.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;

import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.data.ScanResult;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.zenvevan.wb.ictrlk1.BoxSimulator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceTest {
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    /**
     * Events from both callbacks land here in arrival order. The two disconnect callbacks are told
     * apart as disconnected and lost.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Keeps every scan result, so a test can hand the first one to connect.
     */
    private final List<ScanResult> found = new ArrayList<>();
    private BluetoothService service;

    @Before
    public void setUp() {
        // Enabled before the service is created, so the service starts with Bluetooth already on.
        BluetoothAdapter.getDefaultAdapter().enable();
        service = Robolectric.setupService(BluetoothService.class);
        service.setScanCallback(new BluetoothService.ScanCallback() {
            public void onStartScan() { events.add("start"); }
            public void onScanning(ScanResult r) { found.add(r); events.add("found " + r.getDevice().getName()); }
            public void onScanComplete() { events.add("complete"); }
            public void onConnecting() { events.add("connecting"); }
            public void onConnectFail() { events.add("fail"); }
            public void onDisConnected() { events.add("disconnected"); }
            public void onServicesDiscovered() { events.add("discovered"); }
        });
        service.setCallback(new BluetoothService.BluetoothCallback() {
            public void onDisConnected() { events.add("lost"); }
            public void onConnectError() { events.add("error"); }
            public void onConnectSuccess() { events.add("success"); }
        });
    }

    /** Records the frames one notify callback receives. */
    private static BleCharacterCallback recorder(final List<String> frames) {
        return new BleCharacterCallback() {
            // Frames are kept as hex text and failures by their code, so the lists compare as
            // plain strings.
            public void onSuccess(BluetoothGattCharacteristic c) { frames.add(HexUtil.encodeHexStr(c.getValue())); }
            public void onFailure(BleException e) { frames.add("failure " + e.getCode()); }
            public void onInitiatedResult(boolean result) { }
        };
    }

    /**
     * Brings the service to a connected box, then clears the events, so a test sees only what
     * follows the connection.
     */
    private void connectBox() {
        service.startScan();
        BoxSimulator.scanResult(MAC, "iCtrl-01");
        service.connect(found.get(0));
        BoxSimulator.connect(MAC);
        events.clear();
    }

    @Test
    public void scanReportsBoxThenCompletesAfterScanTime() {
        service.startScan();
        BoxSimulator.scanResult(MAC, "iCtrl-01");
        assertEquals(Arrays.asList("start", "found iCtrl-01"), events);
        // Idling one millisecond short of SCAN_TIME must add nothing, and the last millisecond
        // must bring exactly one complete, so the scan ends exactly SCAN_TIME after it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BluetoothService.SCAN_TIME - 1));
        assertEquals(2, events.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("complete", events.get(2));
        assertEquals(3, events.size());
    }

    @Test
    public void connectedBoxGetsFramesAndNotifiesLastCallbackOnly() {
        service.startScan();
        BoxSimulator.scanResult(MAC, "iCtrl-01");
        service.connect(found.get(0));
        BoxSimulator.connect(MAC);
        // connect reports connecting and discovered through the scan callback, and only after that
        // success through the connection callback; the connect state is then 1.
        assertEquals(Arrays.asList("start", "found iCtrl-01", "connecting", "discovered", "success"), events);
        assertEquals(1, service.getConnectState());

        List<String> first = new ArrayList<>();
        List<String> last = new ArrayList<>();
        service.enableNotify(BluetoothService.SERVICE_UUID, BluetoothService.NOTIFY_UUID, recorder(first));
        // A second enableNotify on the same characteristic replaces the first callback: a frame
        // from the box reaches only last, and first stays empty.
        service.enableNotify(BluetoothService.SERVICE_UUID, BluetoothService.NOTIFY_UUID, recorder(last));
        service.sendCommand("011", "0000FF00FF00");
        BoxSimulator.idle();
        // The bytes the service wrote through the box's first GATT client must equal this fixed
        // frame.
        byte[] written = shadowOf(shadowOf(BoxSimulator.device(MAC)).getBluetoothGatts().get(0)).getLatestWrittenBytes();
        assertEquals("ff0800110000ff00ff00", HexUtil.encodeHexStr(written));

        BoxSimulator.notify("ff0e010000ff00ff00");
        assertTrue(first.isEmpty());
        assertEquals(Arrays.asList("ff0e010000ff00ff00"), last);
    }

    @Test
    public void dropReportsDisconnect() {
        connectBox();
        BoxSimulator.drop();
        // A dropped link reports disconnected to the scan callback before lost to the connection
        // callback, and the connect state becomes 2.
        assertEquals(Arrays.asList("disconnected", "lost"), events);
        assertEquals(2, service.getConnectState());
    }
}
