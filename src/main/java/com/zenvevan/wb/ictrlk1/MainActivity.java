/*
 * Runs the home screen for finding and opening Bluetooth LE controller boxes. It binds
 * BluetoothService, lists scan results whose device name contains "iCtrl-", and fills a banner
 * with remembered boxes from the BlueBox table, newest first. Scans start when the service
 * connects, on resume and from the search button, and the service reports back through
 * scanCallback, which refreshes the list and marks banner entries whose MAC was seen. Tapping a
 * list row or a marked banner entry connects through the service. After services are discovered
 * the activity writes a fixed command and enables notifications; a notification then sets
 * pushType, records the box in the database and, gated by firstPower, opens Main2ActivityFragment
 * with the push type and row id.
 */
package com.zenvevan.wb.ictrlk1;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.a.a.b_2;
import com.clj.fastble.BleManager;
import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.data.ScanResult;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.hss01248.dialog.c_2;
import com.zenvevan.wb.ictrlk1.adapter.DeviceAdapter;
import com.zenvevan.wb.ictrlk1.adapter.GlideImageLoader;
import com.zenvevan.wb.ictrlk1.application.App;
import com.zenvevan.wb.ictrlk1.b.BlueBox;
import com.zenvevan.wb.ictrlk1.b.ImageInfo;
import com.zenvevan.wb.ictrlk1.greendao.gen.BlueBoxDao;
import com.zenvevan.wb.ictrlk1.greendao.gen.ControlButtonDao;
import com.zenvevan.wb.ictrlk1.greendao.gen.DaoSession;
import com.zenvevan.wb.ictrlk1.service.BluetoothService;
import com.zenvevan.wb.ictrlk1.view.AlertDialogBuilder;
import com.zenvevan.wb.ictrlk1.view.SpaceItemDecoration;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.functions.Action1;

/**
 * Description: 主界面activity
 */

public class MainActivity extends AppCompatActivity
{

    private static final String TAG = "MainActivity";

    private RecyclerView             recyclerView;
    private BluetoothService         bluetoothService;
    /**
     * Devices shown in the list. This same list instance is handed to DeviceAdapter, so each
     * change here is followed by notifyDataSetChanged. Banner taps also search it by address, so
     * only devices that onScanning added can be connected from the banner.
     */
    private List<ScanResult>         scanResults;
    private ImageButton              searchButton;
    private ImageButton              exitButton;
    private BleManager               bleManager;
    private DeviceAdapter            scanAdapter;
    private b_2                      permissions;
    private DaoSession               daoSession;
    private BlueBoxDao               blueBoxDao;
    private ControlButtonDao         controlButtonDao;
    private Banner                   banner;
    /**
     * Parallel to titles: index n of both lists belongs to banner page n, and the click listener
     * reads both with the same position. Each entry's state is cleared when a scan starts and set
     * to the marker string when its MAC is seen during that scan.
     */
    private ArrayList<ImageInfo>     images;
    /**
     * Row id of the box last recorded by the notify callback, passed on as "id" to the next
     * screen.
     */
    private long                     blueBoxId;
    private List<String>             titles;
    private boolean                  pendingConnect;
    /**
     * True while a connect should end by opening the control screen. It is set by onResume and by
     * both tap paths, and cleared right after that screen is started.
     */
    private boolean                  firstPower;
    /**
     * Box type taken from notification bytes: 1 to 4 from bytes 5 to 8, or 10, 20, 30 or 40 from
     * bytes 3 to 8. It stays 0 until the first frame that qualifies.
     */
    private int                      pushType;
    private boolean                  scanComplete;
    private boolean                  scanNotIdle;
    /**
     * Set once the user denies location; from then on onResume no longer asks again.
     */
    private boolean                  permissionRefused;
    private ProgressDialog           progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        scanComplete = true;
        bleManager = new BleManager(this);
        bleManager.enableBluetooth();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        firstPower = false;

        // bluetoothService is only assigned in onServiceConnected, so on a fresh activity it is
        // null and the bind happens here; onResume binds once more.
        if (bluetoothService == null)
        {
            bindBluetoothService();
        }
        scanNotIdle = true;
        // initViews must run before onResume because it creates scanResults, which onResume
        // clears. initDao must also run first, because initBanner in onResume queries blueBoxDao.
        initViews();
        initDao();
        initPermissions();
    }

    /**
     * Rebuilds the banner from the BlueBox table on every resume, ordered by LastTime descending.
     * An empty table yields one placeholder page with the default image and no MAC, and taps on it
     * are rejected. With more than six rows, only the first five are kept. Each real entry carries
     * its MAC and uses the box's other name as its title.
     */
    private void initBanner()
    {
        images = new ArrayList<>();
        titles = new ArrayList<>();
        banner = (Banner) findViewById(R.id.banner);
        List<BlueBox> blueBoxList = blueBoxDao.queryBuilder().orderDesc(BlueBoxDao.Properties.LastTime).list();
        boolean flag = false;
        if (blueBoxList.size() <= 0)
        {
            flag = true;
            Log.d(TAG, "initBanner: 进入另一个方法");
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.setSrcImage(R.drawable.model_img);
            images.add(imageInfo);
            // Both branches add the placeholder's own title, so titles keeps the same length as
            // images.
            if ("".equals(imageInfo.getTitle()))
            {
                titles.add("");
            } else
            {
                titles.add(imageInfo.getTitle());
            }
        }
        if (!flag)
        {
            if (blueBoxList.size() > 6)
            {
                List<BlueBox> boxes = new ArrayList<>();
                for (int i = 0; i < 5; i++)
                {
                    boxes.add(blueBoxList.get(i));
                }
                blueBoxList = boxes;
            }

            for (BlueBox box : blueBoxList)
            {
                Log.d(TAG, "initBanner: " + box.toString());
                ImageInfo imageInfo = new ImageInfo();
                String path = box.getBackgroundPath();
                String str = box.getOtherName();
                Log.d(TAG, "initBanner: title" + str);
                imageInfo.setMac(box.getMac());
                titles.add(str);
                // Both branches set the default drawable and differ only in the file path, which
                // is either empty or the stored background path.
                if ("".equals(path))
                {
                    imageInfo.setSrcImage(R.drawable.model_img);
                    imageInfo.setFilePath("");
                    images.add(imageInfo);
                    Log.d(TAG, "initBanner: 循环中添加bg为空" + imageInfo.toString());
                } else
                {
                    imageInfo.setFilePath(box.getBackgroundPath());
                    imageInfo.setSrcImage(R.drawable.model_img);
                    images.add(imageInfo);
                    Log.d(TAG, "initBanner: 循环中添加" + imageInfo.toString());
                }
            }
        }

        banner.a(com.youth.banner.b_2.g);
        banner.a(false);
        //设置图片加载器
        banner.a(new GlideImageLoader());
        banner.a(6);
        banner.b(5);
        // images and titles go in together and must stay the same length, because the click
        // handler indexes both with one position.
        banner.a(images, titles);
        //设置点击监听
        banner.a(new com.youth.banner.a.b_2()
        {
            // Handles a tap on banner page position. An entry without a MAC is the placeholder and
            // only shows a notice. An entry whose state is not the marker string was not seen in
            // the current scan, so the device is reported as not found. Otherwise it arms
            // firstPower and connects to every scan result whose address equals the entry's MAC.
            // Because scanResults holds only devices whose name contains "iCtrl-", a remembered
            // box seen under another name gets marked but receives no connect call.
            @Override
            public void a(int position)
            {
                scanNotIdle = false;
                Log.d(TAG, "OnBannerClick:images.get(position).toString():" + images.get(position).toString());
                ImageInfo info = images.get(position);
                String s = titles.get(position);
                Log.d(TAG, "OnBannerClick: s" + s);
                Log.d(TAG, "OnBannerClick: info" + info.toString());
                if (info.getMac() == null)
                {
                    Log.d(TAG, "OnBannerClick: 无效点击");
                    Toast.makeText(MainActivity.this, R.string.NoBlueBoxRe, Toast.LENGTH_SHORT).show();
                } else
                {
                    if (!"有效".equals(info.getState()))
                    {
                        Toast.makeText(MainActivity.this, R.string.NoFindBlueDevice, Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "OnBannerClick: 暂未搜索到该设备");
                    } else
                    {
                        firstPower = true;
                        pendingConnect = true;
                        bannerClick = true;
                        for (ScanResult r : scanResults)
                        {
                            if (r.getDevice().getAddress().equals(info.getMac()))
                            {
                                Log.d(TAG, "OnBannerClick: r" + r.toString());
                                bluetoothService.connect(r);
                            }
                        }
                    }
                    Log.d(TAG, "OnBannerClick: 有效点击");
                }
            }
        });
        banner.b(true);
        banner.a();
    }

    /**
     * On each resume it clears the found list, asks for location unless the user refused, arms
     * firstPower and restarts a scan if the service is already bound. On first start the bind from
     * onCreate has not reported back yet, so the scan begins in onServiceConnected instead.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        bindBluetoothService();
        scanResults.clear();
        scanNotIdle = true;
        if (!permissionRefused)
        {
            initPermissions();
        }
        firstPower = true;
        if (bluetoothService != null)
        {
            bluetoothService.startScan();
        }
        // initBanner creates new ImageInfo objects with empty state, so only scan results that
        // arrive after this call can mark the new entries.
        initBanner();
    }

    /**
     * Takes the DAOs from the application's shared session. blueBoxDao must be set before
     * initBanner or the notify callback uses it.
     */
    private void initDao()
    {
        daoSession = App.getInstance().getDaoSession();
        blueBoxDao = daoSession.getBlueBoxDao();
        controlButtonDao = daoSession.getControlButtonDao();
    }

    /**
     * Wires the search button to restart a scan, the exit button to a confirmation dialog, and the
     * device list to DeviceAdapter over scanResults.
     */
    private void initViews()
    {
        //搜索按钮
        searchButton = (ImageButton) findViewById(R.id.search_blue);
        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                scanNotIdle = true;
                if (bluetoothService != null)
                {
                    bluetoothService.startScan();
                }
            }
        });
        exitButton = (ImageButton) findViewById(R.id.imageButton);
        exitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new AlertDialogBuilder(MainActivity.this)
                        .builder()
                        .setTitle(MainActivity.this.getString(R.string.tishi))
                        .setMsg(MainActivity.this.getString(R.string.iscomeback))
                        .setCancelable(false)
                        .setPositiveButton(MainActivity.this.getString(R.string.chargeYes), new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Ends the process rather than only finishing this activity.
                                System.exit(0);
                            }
                        })
                        .setNegativeButton(MainActivity.this.getString(R.string.chargeNo), new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {

                            }
                        }).show();
            }
        });
        //设备列表展示
        recyclerView = (RecyclerView) findViewById(R.id.id_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpaceItemDecoration());
        //查询到的设备数据集
        scanResults = new ArrayList<>();
        //适配器
        scanAdapter = new DeviceAdapter(MainActivity.this, R.layout.item_recy, scanResults);
        scanAdapter.a(new com.zhy.a.a.b_2.a_2()
        {
            // A row tap stops scanning, then connects to the result at the tapped position. The
            // position indexes scanResults directly because the adapter was built over that list.
            // firstPower is armed only when the service is bound.
            @Override
            public void a(View view, RecyclerView.ViewHolder holder, int position)
            {
                Log.d(TAG, "onItemClick: " + position);
                if (bluetoothService != null)
                {
                    bluetoothService.stopScan();
                    bluetoothService.connect(scanResults.get(position));
                    firstPower = true;
                }
            }

            // Long presses are not consumed.
            @Override
            public boolean b(View view, RecyclerView.ViewHolder holder, int position)
            {
                return false;
            }
        });

        recyclerView.setAdapter(scanAdapter);
    }

    //服务
    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // The callback is registered before the first scan so that onStartScan and onScanning
            // reach this activity from the start.
            bluetoothService = ((BluetoothService.BluetoothBinder) service).getService();
            bluetoothService.setScanCallback(scanCallback);
            bluetoothService.startScan();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Set to null so the null checks elsewhere skip service calls after the service is
            // gone.
            bluetoothService = null;
        }
    };

    //服务回调
    private BluetoothService.ScanCallback scanCallback = new BluetoothService.ScanCallback()
    {
        // At the start of each scan it resets every banner entry's state and empties the list, so
        // only devices reported in the current scan count as reachable.
        @Override
        public void onStartScan()
        {
            for (ImageInfo imageInfo : images)
            {
                imageInfo.setState("");
            }
            scanResults.clear();
            scanNotIdle = true;
            Log.d(TAG, "onStartScan: ");
            scanAdapter.notifyDataSetChanged();
        }

        // Called for each reported result. The MAC check marks matching banner entries whatever
        // the device name is, while the list only takes devices whose name contains "iCtrl-". A
        // result already in the list by equals is not added twice, and unnamed devices are never
        // listed.
        @Override
        public void onScanning(ScanResult result)
        {
            Log.d(TAG, "onScanning: ");
            //对扫描到的设备进行筛选后串口显示
            BluetoothDevice device = result.getDevice();
            if (device != null)
            {
                Log.d(TAG, "onScanning: device" + device.toString());
                String name = device.getName();
                String mac = device.getAddress();
                //防止设备存在 没有设备名称的情况
                if (mac != null)
                {
                    for (ImageInfo imageInfo : images)
                    {
                        if (mac.equals(imageInfo.getMac()))
                        {
                            imageInfo.setState("有效");
                        }
                    }
                }

                if (name != null)
                {
                    Log.d(TAG, "onScanning: name+" + name);
                    if (name.contains("iCtrl-"))
                    {
                        if (!scanResults.contains(result))
                        {
                            scanResults.add(result);
                        }
                    }
                }
            }
            scanAdapter.notifyDataSetChanged();
        }

        @Override
        public void onScanComplete()
        {
            // scanComplete is only written here.
            scanComplete = true;

            Log.d(TAG, "onScanComplete: ");
            Toast.makeText(MainActivity.this, R.string.ReseachCompelete, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onConnecting()
        {
            Log.d(TAG, "onConnecting: ");
            c_2.a(MainActivity.this.getString(R.string.Isconnecting))
                    .a(24)
                    .a();
        }

        @Override
        public void onConnectFail()
        {
            scanNotIdle = true;

            Log.d(TAG, "onConnectFail: ");
            //让加载中动画消失
            c_2.c();
            Toast.makeText(MainActivity.this, "蓝牙设备连接失败，请刷新后连接", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onDisConnected()
        {
            scanNotIdle = true;
            Toast.makeText(MainActivity.this, R.string.disConnected, Toast.LENGTH_SHORT).show();
            Log.d(TAG, "onDisConnected: ");
            c_2.c();
        }

        // Runs once a connection's GATT services are found. It writes a fixed command to the write
        // characteristic and ignores the outcome, then enables notifications on NOTIFY_UUID.
        // Everything after that depends on the notify callback below.
        @Override
        public void onServicesDiscovered()
        {
            scanNotIdle = true;
            Log.d(TAG, "onServicesDiscovered: ");
            c_2.c();
            bluetoothService.write(BluetoothService.SERVICE_UUID,
                                                 BluetoothService.WRITE_UUID,
                                                 "ff0381cc4d",
                                                 new BleCharacterCallback()
                                                 {
                                                     @Override
                                                     public void onSuccess(BluetoothGattCharacteristic characteristic)
                                                     {

                                                     }

                                                     @Override
                                                     public void onFailure(BleException exception)
                                                     {

                                                     }

                                                     @Override
                                                     public void onInitiatedResult(boolean result)
                                                     {

                                                     }
                                                 });
            bluetoothService.enableNotify(BluetoothService.SERVICE_UUID,
                                                  BluetoothService.NOTIFY_UUID,
                                                  new BleCharacterCallback()
                                                  {
                                                      @Override
                                                      public void onSuccess(BluetoothGattCharacteristic characteristic)
                                                      {

                                                          //在连接成功后 开启特定的特征值 获取连接热点返回数据
                                                          String value = HexUtil.encodeHexStr(characteristic.getValue());
                                                          // An empty payload skips all handling, including the
                                                          // database update and the screen launch. The target
                                                          // patterns below are lowercased, so the comparisons
                                                          // are against lowercase hex text.
                                                          if (!"".equals(value))
                                                          {
                                                              // Splits the hex text into two-character bytes by
                                                              // inserting a space after each pair, working from
                                                              // the end back so the earlier insert positions stay
                                                              // valid. For "ab0ecd" the length is 3; inserts at 6,
                                                              // 4 and 2 give "ab 0e cd ", and split drops the
                                                              // trailing empty piece, leaving ab, 0e, cd.
                                                              StringBuilder buffer = new StringBuilder(value.replace(" ", ""));
                                                              int length = buffer.length() / 2;
                                                              for (int i = length; i > 0; i--)
                                                              {
                                                                  buffer.insert(i * 2, " ");
                                                              }
                                                              String[] valueArr = buffer.toString().split(" ");
                                                              // Only a frame whose second byte is 0e changes
                                                              // pushType. Any other frame leaves the value from an
                                                              // earlier notification or connection in place, and
                                                              // that value is then saved and passed on. This
                                                              // branch reads bytes up to index 8, so a frame of
                                                              // fewer than nine bytes counts as any other frame.
                                                              if (valueArr.length > 8 && "0e".equals(valueArr[1]))
                                                              {
                                                                  // Bytes 5 to 8 choose 1 to 4: ff00ff00 gives 1,
                                                                  // otherwise ff00 at bytes 5 and 6 gives 2, otherwise
                                                                  // ff00 at bytes 7 and 8 gives 3, and anything else
                                                                  // gives 4. For bytes 5 to 8 of ff 00 12 34 the
                                                                  // result is 2.
                                                                  if (Arrays.equals("FF00FF00".toLowerCase().toCharArray(),
                                                                                    (valueArr[5] +
                                                                                            valueArr[6] +
                                                                                            valueArr[7] +
                                                                                            valueArr[8]).toCharArray()))
                                                                  {
                                                                      pushType = 1;
                                                                  } else if (Arrays.equals("FF00".toLowerCase().toCharArray(),
                                                                                           (valueArr[5] +
                                                                                                   valueArr[6]).toCharArray()))
                                                                  {
                                                                      pushType = 2;
                                                                  } else if (Arrays.equals("FF00".toLowerCase().toCharArray(),
                                                                                           (valueArr[7] +
                                                                                                   valueArr[8]).toCharArray()))
                                                                  {
                                                                      pushType = 3;
                                                                  } else
                                                                  {
                                                                      pushType = 4;
                                                                  }
                                                                  // The four checks that follow read bytes 3 to 8 and
                                                                  // override the earlier result. Their patterns all
                                                                  // differ, so at most one applies. For bytes 3 to 8
                                                                  // of ff ff ff 00 ff 00, the first chain gives 1
                                                                  // because bytes 5 to 8 are ff00ff00, and the last
                                                                  // check turns it into 10.
                                                                  if (Arrays.equals("FFFFFFFFFFFF".toLowerCase().toCharArray(),
                                                                                    (valueArr[3] +
                                                                                            valueArr[4] +
                                                                                            valueArr[5] +
                                                                                            valueArr[6] +
                                                                                            valueArr[7] +
                                                                                            valueArr[8]).toCharArray())) //40
                                                                  {
                                                                      pushType = 40;
                                                                  }
                                                                  if (Arrays.equals("FFFFFF00FFFF".toLowerCase().toCharArray(),
                                                                                    (valueArr[3] +
                                                                                            valueArr[4] +
                                                                                            valueArr[5] +
                                                                                            valueArr[6] +
                                                                                            valueArr[7] +
                                                                                            valueArr[8]).toCharArray())) //20
                                                                  {
                                                                      pushType = 20;
                                                                  }
                                                                  if (Arrays.equals(
                                                                          "FFFFFFFFFF00".toLowerCase().toCharArray(), (valueArr[3] +
                                                                                  valueArr[4] +
                                                                                  valueArr[5] +
                                                                                  valueArr[6] +
                                                                                  valueArr[7] +
                                                                                  valueArr[8]).toCharArray())) //30
                                                                  {
                                                                      pushType = 30;
                                                                  }
                                                                  if (Arrays.equals("FFFFFF00FF00".toLowerCase().toCharArray(),
                                                                                    (valueArr[3] +
                                                                                            valueArr[4] +
                                                                                            valueArr[5] +
                                                                                            valueArr[6] +
                                                                                            valueArr[7] +
                                                                                            valueArr[8]).toCharArray())) //10
                                                                  {
                                                                      pushType = 10;
                                                                  }


                                                              }
                                                              // Looks up stored boxes by the MAC of the device the
                                                              // service is connected to.
                                                              List<BlueBox> blueBox = blueBoxDao
                                                                      .queryBuilder()
                                                                      .where(BlueBoxDao.Properties.Mac.eq(bluetoothService
                                                                                                                  .getMac()))
                                                                      .list();
                                                              BlueBox box = new BlueBox();
                                                              long l = System.currentTimeMillis();
                                                              if (blueBox.size() > 0)
                                                              {
                                                                  for (BlueBox b : blueBox)
                                                                  {
                                                                      String otherName = b.getOtherName();
                                                                      if ("".equals(otherName))
                                                                      {
                                                                          b.setOtherName(b.getName());
                                                                      } else
                                                                      {
                                                                          Log.d(TAG, "onSuccess: getothername不变");
                                                                      }
                                                                  }
                                                                  // The first matching row gets the current time as
                                                                  // LastTime, which puts it first in the banner order
                                                                  // on the next resume, and it supplies blueBoxId.
                                                                  BlueBox exist = blueBox.get(0);
                                                                  exist.setLastTime(l);
                                                                  blueBoxId = exist.getId();
                                                                  blueBoxDao.update(exist);
                                                              } else
                                                              {
                                                                  // A new row stores the current pushType and uses the
                                                                  // device name for both name fields. greenDAO fills
                                                                  // in the generated key on insert, so getId is read
                                                                  // only after the insert.
                                                                  box.setLastTime(l);
                                                                  box.setMac(bluetoothService.getMac());
                                                                  box.setName(bluetoothService.getName());
                                                                  box.setOtherName(bluetoothService.getName());
                                                                  box.setPush(pushType);
                                                                  blueBoxDao.insert(box);
                                                                  blueBoxId = box.getId();
                                                              }
                                                              // The next screen gets the push type and row id
                                                              // under "push" and "id", inside the "bundle" extra.
                                                              Bundle bundle = new Bundle();
                                                              bundle.putInt("push", pushType);
                                                              bundle.putLong("id", blueBoxId);
                                                              Log.d(TAG, "onSuccess: firstoo" + firstPower);
                                                              // Only the first qualifying notification after
                                                              // firstPower is armed opens the control screen. The
                                                              // flag is cleared before startActivity, so later
                                                              // notifications on the same connection still update
                                                              // the database but open nothing.
                                                              if (firstPower)
                                                              {
                                                                  Intent intent = new Intent(MainActivity.this,
                                                                                             Main2ActivityFragment.class);
                                                                  intent.putExtra("bundle", bundle);
                                                                  firstPower = false;
                                                                  startActivity(intent);
                                                              }
                                                          }
                                                      }

                                                      @Override
                                                      public void onFailure(BleException exception)
                                                      {
                                                          Log.d(TAG, "onFailure: 失败");
                                                      }

                                                      @Override
                                                      public void onInitiatedResult(boolean result)
                                                      {

                                                      }
                                                  });
        }
    };
    private boolean bannerClick;

    private void bindBluetoothService()
    {
        //后台服务
        Intent intent = new Intent(MainActivity.this, BluetoothService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the result arrives in
        // serviceConnection.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    private void unbindBluetoothService()
    {
        unbindService(serviceConnection);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        scanCallback = null;
        // Unbinds only while a service reference is held; calling unbindService for a connection
        // that is not bound throws IllegalArgumentException.
        if (bluetoothService != null)
        {
            unbindBluetoothService();
        }
    }

    private void initPermissions()
    {
        //获取权限检测
        Log.d(TAG, "initPower: ");
        // On Android 6 and later, fine location is required to get BLE scan results. The request
        // is built again on every onResume until the user refuses it, or closing the system
        // dialog would ask again.
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
        permissions = new b_2(this);
        permissions
                .b(perms)
                .subscribe(new Action1<Boolean>()
                {
                    @Override
                    public void call(Boolean granted)
                    {
                        // A refusal sets permissionRefused and shows a dialog that leads to the
                        // app's settings page; cancel only closes the dialog.
                        if (granted)
                        {
                            Log.d(TAG, "call: 权限通过");
                        } else
                        {
                            permissionRefused = true;
                            new AlertDialogBuilder(MainActivity.this)
                                    .builder()
                                    .setTitle(MainActivity.this.getString(R.string.tishi))
                                    .setMsg(MainActivity.this.getString(R.string.gosetting))
                                    .setCancelable(false)
                                    .setPositiveButton(MainActivity.this.getString(R.string.powersetting), new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            openAppSettings(MainActivity.this);
                                        }
                                    })
                                    .setNegativeButton(MainActivity.this.getString(R.string.Cancle), new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {

                                        }
                                    }).show();
                        }
                    }
                });
    }

    /**
     * On API 9 and later it opens the app details screen for this package. On API 8 and earlier it
     * opens the older settings activity with the package name passed as an extra. NEW_TASK is
     * added on both paths.
     */
    private void openAppSettings(Context context)
    {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO)
        {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is handled entirely here: super is not called for it, so handleBackPress alone
        // decides whether the app closes.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            handleBackPress();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    //按两次返回退出程序
    private long lastBackPressTime = 0;

    /**
     * Exits only after two back presses within 2000 ms. With lastBackPressTime at 0, the first
     * press's gap equals the current time, far above 2000, so it only shows the hint and stores
     * the time. A second press 1500 ms later falls into the else branch, which finishes and ends
     * the process; a press 2500 ms later just shows the hint again.
     */
    public void handleBackPress()
    {
        if (System.currentTimeMillis() - lastBackPressTime > 2000)
        {
            Toast.makeText(this, R.string.againClickOut, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else
        {
            finish();
            System.exit(0);
        }
    }
}
