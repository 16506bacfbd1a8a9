/*
 * Drives one stored controller: the intent bundle supplies a record id and push mode, greenDAO
 * supplies its MAC and ControlButton rows, and a bound BluetoothService carries commands and
 * notifications. Touches on the detail fragment, four tabs and flat button become sendCommand
 * calls. A detail fragment and a stop fragment share one container and are swapped as commands
 * start, and again as notification frames or the stop button end them. Each tab position 1 to 4
 * stores an image index and a location string; without a location, checking a tab queries the
 * device position through ChoiceDialog. bluetoothService stays null until onServiceConnected.
 */
package com.zenvevan.wb.ictrlk1;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.exception.BleException;
import com.zenvevan.wb.ictrlk1.activity.EditDeviceActivity2;
import com.zenvevan.wb.ictrlk1.application.App;
import com.zenvevan.wb.ictrlk1.b.BlueBox;
import com.zenvevan.wb.ictrlk1.b.ControlButton;
import com.zenvevan.wb.ictrlk1.d.HexFormatter;
import com.zenvevan.wb.ictrlk1.greendao.gen.BlueBoxDao;
import com.zenvevan.wb.ictrlk1.greendao.gen.ControlButtonDao;
import com.zenvevan.wb.ictrlk1.greendao.gen.DaoSession;
import com.zenvevan.wb.ictrlk1.service.BluetoothService;
import com.zenvevan.wb.ictrlk1.view.AlertDialogBuilder;
import com.zenvevan.wb.ictrlk1.view.ButtonChoiceListener;
import com.zenvevan.wb.ictrlk1.view.ChoiceDialog;
import com.zenvevan.wb.ictrlk1.view.DetailFragment;
import com.zenvevan.wb.ictrlk1.view.StopFragment;

import java.util.ArrayList;
import java.util.List;

import me.shihao.library.XRadioGroup;

public class Main2ActivityFragment extends AppCompatActivity {
    /**
     * The session and both DAOs come from App.getInstance() in initDatabase, which onCreate runs
     * before any tab code. Every ControlButton read and write in this class goes through
     * controlButtonDao.
     */
    private DaoSession daoSession;
    private BlueBoxDao blueBoxDao;
    private ControlButtonDao controlButtonDao;
    /**
     * For tab N, tabNResults keeps the last query for rows with controlId recordId and position N,
     * and tabNButton holds the first row of it. The check, dialog and long-press handlers read and
     * update tabNButton directly, so it has to be non-null before a tab is touched;
     * setupTabButtons inserts a row for each position left null. The queries rerun in initTabs,
     * onTabButtonSelected, onResume and each dialog choice, so these fields are replaced many
     * times over the activity's life.
     */
    private List<ControlButton> tab1Results;
    private ControlButton tab1Button;
    private List<ControlButton> tab2Results;
    private List<ControlButton> tab3Results;
    private ControlButton tab2Button;
    private ControlButton tab3Button;
    private List<ControlButton> tab4Results;
    private ControlButton tab4Button;
    /**
     * The dialog most recently opened by a tab check or a long press. The notification handler in
     * sendLocation passes each received position to it through setLocal whenever it is non-null.
     */
    private ChoiceDialog choiceDialog;
    /**
     * Listener for the dialog opened when a tab with no stored location is checked. The long-press
     * handlers build local listeners instead and do not touch this field.
     */
    private ButtonChoiceListener choiceCallback;
    private BluetoothService bluetoothService;
    private StopFragment.StopTouchListener stopTouchListener;
    /**
     * Destination of the next received position. sendLocation sets it to 0 for the settings button
     * or to 1 to 4 for a tab. The position handler always hands the position to the open dialog
     * first. After that it acts further on 0, which opens the device editor, and on 5, which
     * compares with expectedLocal; any other value ends there.
     */
    private int location;
    /**
     * Key of the BlueBox row, passed as 'id' in the intent bundle. It is loaded in initDatabase,
     * used as controlId in every ControlButton query and insert, and forwarded to
     * EditDeviceActivity2.
     */
    private long recordId;
    /**
     * Mode passed as 'push' in the intent bundle. Modes 10, 20, 30 and 40 hide the tab group, make
     * the flat button send "00" on release, and make unconsumed screen touches send "00". Modes 1
     * to 4 make the flat button show the stop fragment. The detail fragment receives the same
     * value as its own 'push' argument.
     */
    private int pushType;
    /**
     * Every ControlButton row of this record in ascending position, replaced as a whole each time
     * loadAllButtons runs.
     */
    private List<ControlButton> allButtons;
    private List<ImageButton> buttonList;
    /**
     * MAC address from the BlueBox row. The reconnect dialogs pass it to connect; when it is
     * empty, they finish the activity with a toast instead.
     */
    private String macAddress;
    /**
     * Set in onServiceConnected and cleared in onDestroy. The disconnect and connect-error
     * callbacks open their reconnect dialog only while it is true.
     */
    private boolean serviceBound;
    private FragmentManager fragmentManager;
    private DetailFragment detailFragment;
    private StopFragment stopFragment;
    private DetailFragment.DetailTouchListener detailTouchListener;
    /**
     * These fields are assigned by the generated ViewBinder when ButterKnife.bind runs in
     * onCreate, which is why they are package-visible rather than private. They are null before
     * that call.
     */
    @Bind(R.id.simple_tab1) RadioButton simpleTab1;
    @Bind(R.id.simple_tab2) RadioButton simpleTab2;
    @Bind(R.id.simple_tab3) RadioButton simpleTab3;
    @Bind(R.id.simple_tab4) RadioButton simpleTab4;

    @Bind(R.id.simple_radiogroup) XRadioGroup simpleRadiogroup;
    @Bind(R.id.connect_img) ImageButton connectImg;
    @Bind(R.id.setting_btn) ImageButton settingBtn;
    @Bind(R.id.disconnct) ImageButton flatButton;
    /**
     * Guards the settings position reply. The first reply with location 0 starts
     * EditDeviceActivity2 and clears the flag, so later replies do not open it again. onCreate and
     * onResume set it back to true.
     */
    private boolean shouldStartEdit;
    /**
     * The 12-character position last sent by the flat button. It is compared with incoming
     * positions when location is 5.
     */
    private String expectedLocal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2_fragment);
        ButterKnife.bind(this);
        // Requires a 'bundle' extra on the launching intent. Within it, a missing 'id' or 'push'
        // key reads as 0.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        recordId = bundle.getLong("id");
        pushType = bundle.getInt("push");
        Log.d("Main2ActivityFragment", "onCreate: push"+pushType);
        // Creates and adds both fragments. It must come before showDetailFragment, which uses
        // fragmentManager and the two fragment fields.
        setupFragments();
        showDetailFragment();
        shouldStartEdit = true;

        buttonList=new ArrayList<>();
        // Binding is asynchronous, so bluetoothService is still null for the rest of onCreate; it
        // is set only when onServiceConnected runs.
        bindBluetoothService();

        // Needs both the bound views and pushType, so it follows ButterKnife.bind and the bundle
        // read.
        updateRadioVisibility();

        initReserved();

        // Must come before initTabs, setupTabButtons and loadAllButtons, which all use
        // controlButtonDao. It also loads macAddress for later reconnects.
        initDatabase();
        // initTabs fills the tab fields and registers the check and long-press listeners.
        // setupTabButtons then inserts a row for any position still missing and draws all four
        // tabs.
        initTabs();
        setupClickListeners();
        setupTabButtons();
        loadAllButtons();
    }

    /**
     * 初始化碎片
     */
    private void setupFragments() {
        // Both fragments go into doing_content in one transaction, the stop fragment first and the
        // detail fragment after it. The showDetailFragment call later in onCreate hides the stop
        // one, so only detail is visible at start.
        fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        detailFragment = new DetailFragment();
        Bundle bundle = new Bundle();
        // The detail fragment gets the push mode as its 'push' argument. setArguments has to run
        // before the fragment is added.
        bundle.putInt("push",pushType);
        detailFragment.setArguments(bundle);

        stopFragment = new StopFragment();
        // Each control in the detail fragment sends its own command on ACTION_DOWN and clears the
        // tab selection, then sends "00" on ACTION_UP. The press commands are simple_up "02",
        // simple_down "01", head_up_img "21", head_down_img "22", body_up_img "11" and
        // body_down_img "12". Other actions, such as ACTION_MOVE, and other view ids send nothing.
        detailTouchListener = new DetailFragment.DetailTouchListener() {
            @Override
            public boolean onDetailTouch(View v, MotionEvent event) {
                Log.d("Main2ActivityFragment", "getDetailClick:aaa");
                switch (v.getId()) {
                    case R.id.simple_up:
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                bluetoothService.sendCommand("02", "");
                                Log.d("Main2ActivityFragment", "getDetailClick: 向下");
                                simpleRadiogroup.clearCheck();
                                break;
                            case MotionEvent.ACTION_UP:
                                Log.d("Main2ActivityFragment", "getDetailClick: 想上");
                                // Every release sends "00", the same command that the stop button,
                                // the settings button and connectImg send.
                                bluetoothService.sendCommand("00","");
                                break;
                        }
                        break;
                    case R.id.simple_down:
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                bluetoothService.sendCommand("01", "");
                                simpleRadiogroup.clearCheck();
                                Log.d("Main2ActivityFragment", "getDetailClick: 向下");
                                break;
                            case MotionEvent.ACTION_UP:
                                Log.d("Main2ActivityFragment", "getDetailClick: 想上");
                                bluetoothService.sendCommand("00","");
                                break;
                        }
                        break;
                    case R.id.head_up_img:
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                bluetoothService.sendCommand("21", "");
                                Log.d("Main2ActivityFragment", "getDetailClick: 向下");
                                simpleRadiogroup.clearCheck();
                                break;
                            case MotionEvent.ACTION_UP:
                                Log.d("Main2ActivityFragment", "getDetailClick: 想上");
                                bluetoothService.sendCommand("00","");
                                break;
                        }
                        break;
                    case R.id.head_down_img:
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                bluetoothService.sendCommand("22", "");
                                Log.d("Main2ActivityFragment", "getDetailClick: 向下");
                                simpleRadiogroup.clearCheck();
                                break;
                            case MotionEvent.ACTION_UP:
                                Log.d("Main2ActivityFragment", "getDetailClick: 想上");
                                bluetoothService.sendCommand("00","");
                                break;
                        }
                        break;
                    case R.id.body_up_img:
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                bluetoothService.sendCommand("11", "");
                                Log.d("Main2ActivityFragment", "getDetailClick: 向下");
                                simpleRadiogroup.clearCheck();
                                break;
                            case MotionEvent.ACTION_UP:
                                Log.d("Main2ActivityFragment", "getDetailClick: 想上");
                                bluetoothService.sendCommand("00","");
                                break;
                        }
                        break;
                    case R.id.body_down_img:
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                bluetoothService.sendCommand("12", "");
                                Log.d("Main2ActivityFragment", "getDetailClick: 向下");
                                simpleRadiogroup.clearCheck();
                                break;
                            case MotionEvent.ACTION_UP:
                                Log.d("Main2ActivityFragment", "getDetailClick: 想上");
                                bluetoothService.sendCommand("00","");
                                // body_down_img is the only control that also clears the tab
                                // selection on release.
                                simpleRadiogroup.clearCheck();
                                break;
                        }
                        break;
                }
                // Returns true for every event passed here, whether or not it sent a command.
                return true;
            }
        };
        // Both press and release on stopclickbtn send "00" and bring the detail fragment back;
        // only the press also clears the tab selection. Events from any other view id are answered
        // with true and do nothing.
        stopTouchListener = new StopFragment.StopTouchListener() {
            @Override
            public boolean onStopTouch(View v, MotionEvent event) {
                switch (v.getId()) {
                    case R.id.stopclickbtn:
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                simpleRadiogroup.clearCheck();
                                bluetoothService.sendCommand("00","");
                                showDetailFragment();
                                break;
                            case MotionEvent.ACTION_UP:
                                bluetoothService.sendCommand("00","");
                                showDetailFragment();
                                break;
                        }
                        break;
                }
                return true;
            }
        };

        // Listeners are attached before the fragments are committed. showDetailFragment attaches
        // detailTouchListener again each time it runs.
        stopFragment.setTouchListener(stopTouchListener);
        detailFragment.setTouchListener(detailTouchListener);
        transaction.add(R.id.doing_content, stopFragment, "stop");
        transaction.add(R.id.doing_content, detailFragment, "doing");

        // commit only schedules the transaction. The hide and show queued right after by
        // showDetailFragment in onCreate run after it, in order.
        transaction.commit();
    }

    /**
     * 设置显示的碎片
     */
    private void showDetailFragment() {

        // Sets the detail touch listener again, then hides the stop fragment and shows the detail
        // one in a single transaction. It is called from touch handlers, notification callbacks,
        // onCreate and onResume. A call while detail is already visible leaves the same state.
        detailFragment.setTouchListener(detailTouchListener);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(stopFragment).show(detailFragment);
        transaction.commit();


    }
    /**
     * Shown while a tab or flat position command runs. The stop button or a matching
     * notification frame switches back.
     */
    private void showStopFragment() {
        fragmentManager.beginTransaction().hide(detailFragment).show(stopFragment).commit();
    }

    private void loadAllButtons() {
        // Rows inserted later by setupTabButtons during onResume are not in allButtons until this
        // runs again.
        allButtons=controlButtonDao.queryBuilder().where(ControlButtonDao.Properties.controlId.eq(recordId)).orderAsc(ControlButtonDao.Properties.position).list();
    }

    public String getExpectedLocal() {
        return expectedLocal;
    }

    public void setExpectedLocal(String expectedLocal) {
        this.expectedLocal = expectedLocal;
    }

    /**
     * Callbacks registered through addTouchListener. Nothing in this class removes entries, so
     * each callback stays registered for the activity's lifetime.
     */
    private ArrayList<TouchCallback> touchListeners=new ArrayList<>();
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each registered callback sees every touch event before the views do. Its boolean result
        // is ignored, so no callback can keep the event from the normal dispatch in super. The
        // ACTION_DOWN log is written once per callback.
        for (TouchCallback st:touchListeners) {
            st.handleTouch(ev);
            if(ev.getAction()== MotionEvent.ACTION_DOWN){
                Log.d("Main2ActivityFragment", "dispatchTouchEvent: down");
            }
        }

        // super does the normal dispatch to views, and onTouchEvent below receives the touches no
        // view consumed.
        return super.dispatchTouchEvent(ev);
    }
    //接收Activity分发的触摸事件
    public interface TouchCallback {
        boolean handleTouch(MotionEvent ev);
    }
    //注册触摸事件回调
    public void addTouchListener(TouchCallback st){
        // Adding the same callback twice makes it run twice per event.
        touchListeners.add(st);
    }

    //初始化改变后的图片
    private void setupTabButtons() {


        // A null tab1Button means no row was found for position 1, either on first start in
        // initTabs or because onResume cleared the field. A new row for recordId and position 1 is
        // then inserted and drawn. Its image path is parsed as an int right away, so the value the
        // constructor gives it must be numeric.
        if (tab1Button == null) {
            tab1Button = new ControlButton(null, "", recordId, "iCtrl", "0", 1, "iCtrl");
            controlButtonDao.insert(tab1Button);

            // A freshly inserted row is drawn in the tab style without checking its location.
            applyTabBackground(simpleTab1, this, Integer.parseInt(tab1Button.getImagePath()), 1);
        } else {
            // An existing row is drawn by its stored image index: in the tab style when its
            // location is empty, in the default style when it has one. For example, image path "3"
            // gives radio_write without a location and radio_write_default with one.
            if ("".equals(tab1Button.getLocation())) {
                applyTabBackground(simpleTab1, this, Integer.parseInt(tab1Button.getImagePath()), 1);
            } else {
                applyDefaultTabBackground(simpleTab1, this, Integer.parseInt(tab1Button.getImagePath()), 1);
            }
        }

        // Positions 2, 3 and 4 repeat the same insert-or-draw step with their own fields and tab
        // views.
        if (tab2Button == null) {
            tab2Button = new ControlButton(null, "", recordId, "iCtrl", "0", 2, "iCtrl");
            controlButtonDao.insert(tab2Button);

            applyTabBackground(simpleTab2, this, Integer.parseInt(tab2Button.getImagePath()), 2);
        } else {
            if ("".equals(tab2Button.getLocation())) {
                applyTabBackground(simpleTab2, this, Integer.parseInt(tab2Button.getImagePath()), 2);
            } else {
                applyDefaultTabBackground(simpleTab2, this, Integer.parseInt(tab2Button.getImagePath()), 2);
            }
        }

        if (tab3Button == null) {
            tab3Button = new ControlButton(null, "", recordId, "iCtrl", "0", 3, "iCtrl");
            controlButtonDao.insert(tab3Button);

            applyTabBackground(simpleTab3, this, Integer.parseInt(tab3Button.getImagePath()), 3);
        } else {
            if ("".equals(tab3Button.getLocation())) {
                applyTabBackground(simpleTab3, this, Integer.parseInt(tab3Button.getImagePath()), 3);
            } else {
                applyDefaultTabBackground(simpleTab3, this, Integer.parseInt(tab3Button.getImagePath()), 3);
            }
        }
        if (tab4Button == null) {
            tab4Button = new ControlButton(null, "", recordId, "iCtrl", "0", 4, "iCtrl");
            controlButtonDao.insert(tab4Button);

            applyTabBackground(simpleTab4, this, Integer.parseInt(tab4Button.getImagePath()), 4);
        } else {
            if ("".equals(tab4Button.getLocation())) {
                applyTabBackground(simpleTab4, this, Integer.parseInt(tab4Button.getImagePath()), 4);
            } else {
                applyDefaultTabBackground(simpleTab4, this, Integer.parseInt(tab4Button.getImagePath()), 4);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached only for touches no view consumed. It always clears the tab selection. Once the
        // service is bound, it also sends "00" for push modes 10, 20, 30 and 40, while modes 1 to
        // 4 send nothing. The event still goes to the default handling afterwards.
        simpleRadiogroup.clearCheck();
        if(bluetoothService!=null){
            switch (pushType) {
                case 10:
                    bluetoothService.sendCommand("00","");
                    break;
                case 20:
                    bluetoothService.sendCommand("00","");
                    break;
            case 30:
                bluetoothService.sendCommand("00","");
                break;
            case 40:
                bluetoothService.sendCommand("00", "");
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Sends the tab's stored location with command "011", then re-reads all four tab rows and
     * redraws their backgrounds. For example, a tab whose stored location is "0000FF00FF00" sends
     * ("011", "0000FF00FF00"). It is called from the check listener after the stop fragment has
     * been shown.
     */
    private void onTabButtonSelected(ControlButton tabButton) {
        Log.d("Main2ActivityFragment", "onCheckedChanged: 发送其他的指令");
        Log.d("Main2ActivityFragment", "onCheckedChanged: button1.loc" + tabButton.toString());
        String loc = tabButton.getLocation();
        Log.d("Main2ActivityFragment", "onCheckedChanged: loc" + loc);
        bluetoothService.sendCommand("011", loc);
        // The re-read replaces tab1Results and tab1Button. When no row matches, the field keeps
        // its previous value and the tab is not redrawn. Positions 2 to 4 below follow the same
        // steps.
        tab1Results = controlButtonDao.queryBuilder().where(ControlButtonDao.Properties.controlId.eq(recordId)).where(ControlButtonDao.Properties.position.eq("1")).list();
        Log.d("Main2ActivityFragment", "init: " + tab1Results.toString());
        if (tab1Results != null && !tab1Results.isEmpty()) {
            tab1Button = tab1Results.get(0);

            // Redraws only when the image path is non-empty. A non-numeric path makes parseInt
            // throw NumberFormatException.
            if (!tab1Button.getImagePath().isEmpty()&&tab1Button != null && !tab1Button.getImagePath().equals("")) {
                if ("".equals(tab1Button.getLocation())) {
                    Log.d("Main2ActivityFragment", "initGroup: 这个是空的");
                    applyTabBackground(simpleTab1, this, Integer.parseInt(tab1Button.getImagePath()), 1);
                } else {
                    Log.d("Main2ActivityFragment", "initGroup: 这个位置是有值得");
                    applyDefaultTabBackground(simpleTab1, this, Integer.parseInt(tab1Button.getImagePath()), 1);
                }
                Log.d("Main2ActivityFragment", "init: btn1" + tab1Button.toString());
            }
        }


        tab2Results = controlButtonDao.queryBuilder().where(ControlButtonDao.Properties.controlId.eq(recordId)).where(ControlButtonDao.Properties.position.eq("2")).list();
        Log.d("Main2ActivityFragment", "init: " + tab2Results.toString());
        if (tab2Results != null && !tab2Results.isEmpty()) {
            tab2Button = tab2Results.get(0);

            if (!tab2Button.getImagePath().isEmpty()&&tab2Button != null && !tab2Button.getImagePath().equals("")) {
                if ("".equals(tab2Button.getLocation())) {
                    applyTabBackground(simpleTab2, this, Integer.parseInt(tab2Button.getImagePath()), 2);
                } else {
                    applyDefaultTabBackground(simpleTab2, this, Integer.parseInt(tab2Button.getImagePath()), 2);
                }
                Log.d("Main2ActivityFragment", "init: btn2" + tab2Button.toString());
            }
        }


        tab3Results = controlButtonDao.queryBuilder().where(ControlButtonDao.Properties.controlId.eq(recordId)).where(ControlButtonDao.Properties.position.eq("3")).list();
        Log.d("Main2ActivityFragment", "init: " + tab3Results.toString());
        if (tab3Results != null && !tab3Results.isEmpty()) {
            tab3Button = tab3Results.get(0);

            if (!tab3Button.getImagePath().isEmpty()&&tab3Button != null && !tab3Button.getImagePath().equals("")) {
                if ("".equals(tab3Button.getLocation())) {
                    applyTabBackground(simpleTab3, this, Integer.parseInt(tab3Button.getImagePath()), 3);
                } else {
                    applyDefaultTabBackground(simpleTab3, this, Integer.parseInt(tab3Button.getImagePath()), 3);
                }
                Log.d("Main2ActivityFragment", "init: btn3" + tab3Button.toString());
            }
        }

        tab4Results = controlButtonDao.queryBuilder().where(ControlButtonDao.Properties.controlId.eq(recordId)).where(ControlButtonDao.Properties.position.eq("4")).list();
        Log.d("Main2ActivityFragment", "init: " + tab4Results.toString());
        if (tab4Results != null && !tab4Results.isEmpty()) {
            tab4Button = tab4Results.get(0);

            if (!tab4Button.getImagePath().isEmpty()&&tab4Button != null && !tab4Button.getImagePath().equals("")) {
                if ("".equals(tab4Button.getLocation())) {
                    applyTabBackground(simpleTab4, this, Integer.parseInt(tab4Button.getImagePath()), 4);
                } else {
                    applyDefaultTabBackground(simpleTab4, this, Integer.parseInt(tab4Button.getImagePath()), 4);
                }
                Log.d("Main2ActivityFragment", "init: btn4" + tab4Button.toString());
            }
        }
    }

    private void initTabs() {

        // Reads the row for each position 1 to 4 and draws its tab, then installs the check
        // listener on the group and a long-press listener on each tab. Positions are matched as
        // the strings "1" to "4", and when several rows match a position only the first is kept. A
        // position with no row leaves its field as it was, which is null on first start until
        // setupTabButtons runs.
        tab1Results = controlButtonDao.queryBuilder().where(ControlButtonDao.Properties.controlId.eq(recordId)).where(ControlButtonDao.Properties.position.eq("1")).list();
        Log.d("Main2ActivityFragment", "init: " + tab1Results.toString());
        if (tab1Results != null && !tab1Results.isEmpty()) {
            tab1Button = tab1Results.get(0);

            if (!tab1Button.getImagePath().isEmpty()&&tab1Button != null && !tab1Button.getImagePath().equals("")) {
                if ("".equals(tab1Button.getLocation())) {
                    Log.d("Main2ActivityFragment", "initGroup: 这个是空的");
                    applyTabBackground(simpleTab1, this, Integer.parseInt(tab1Button.getImagePath()), 1);
                } else {
                    Log.d("Main2ActivityFragment", "initGroup: 这个位置是有值得");
                    applyDefaultTabBackground(simpleTab1, this, Integer.parseInt(tab1Button.getImagePath()), 1);
                }
                Log.d("Main2ActivityFragment", "init: btn1" + tab1Button.toString());
            }
        }


        tab2Results = controlButtonDao.queryBuilder().where(ControlButtonDao.Properties.controlId.eq(recordId)).where(ControlButtonDao.Properties.position.eq("2")).list();
        Log.d("Main2ActivityFragment", "init: " + tab2Results.toString());
        if (tab2Results != null && !tab2Results.isEmpty()) {
            tab2Button = tab2Results.get(0);

            if (!tab2Button.getImagePath().isEmpty()&&tab2Button != null && !tab2Button.getImagePath().equals("")) {
                if ("".equals(tab2Button.getLocation())) {
                    applyTabBackground(simpleTab2, this, Integer.parseInt(tab2Button.getImagePath()), 2);
                } else {
                    applyDefaultTabBackground(simpleTab2, this, Integer.parseInt(tab2Button.getImagePath()), 2);
                }
                Log.d("Main2ActivityFragment", "init: btn2" + tab2Button.toString());
            }
        }


        tab3Results = controlButtonDao.queryBuilder().where(ControlButtonDao.Properties.controlId.eq(recordId)).where(ControlButtonDao.Properties.position.eq("3")).list();
        Log.d("Main2ActivityFragment", "init: " + tab3Results.toString());
        if (tab3Results != null && !tab3Results.isEmpty()) {
            tab3Button = tab3Results.get(0);

            if (!tab3Button.getImagePath().isEmpty()&&tab3Button != null && !tab3Button.getImagePath().equals("")) {
                if ("".equals(tab3Button.getLocation())) {
                    applyTabBackground(simpleTab3, this, Integer.parseInt(tab3Button.getImagePath()), 3);
                } else {
                    applyDefaultTabBackground(simpleTab3, this, Integer.parseInt(tab3Button.getImagePath()), 3);
                }
                Log.d("Main2ActivityFragment", "init: btn3" + tab3Button.toString());
            }
        }

        tab4Results = controlButtonDao.queryBuilder().where(ControlButtonDao.Properties.controlId.eq(recordId)).where(ControlButtonDao.Properties.position.eq("4")).list();
        Log.d("Main2ActivityFragment", "init: " + tab4Results.toString());
        if (tab4Results != null && !tab4Results.isEmpty()) {
            tab4Button = tab4Results.get(0);

            if (!tab4Button.getImagePath().isEmpty()&&tab4Button != null && !tab4Button.getImagePath().equals("")) {
                if ("".equals(tab4Button.getLocation())) {
                    applyTabBackground(simpleTab4, this, Integer.parseInt(tab4Button.getImagePath()), 4);
                } else {
                    applyDefaultTabBackground(simpleTab4, this, Integer.parseInt(tab4Button.getImagePath()), 4);
                }
                Log.d("Main2ActivityFragment", "init: btn4" + tab4Button.toString());
            }
        }

        // Each tab case has three paths. Checked with an empty location: record the tab with
        // sendLocation, send the position query, and open a ChoiceDialog to pick the image and
        // name. Checked with a stored location: show the stop fragment and send that location. Not
        // checked: redraw the default style if a location is stored. For example, checking tab 2
        // with location "0000FF000000" shows the stop fragment and sends ("011", "0000FF000000").
        simpleRadiogroup.setOnCheckedChangeListener(new XRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(XRadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.simple_tab1:
                        if (simpleTab1.isChecked()) {
                            if ("".equals(tab1Button.getLocation())) {
                                // sendLocation must come first so that location is 1 when the
                                // device answers. The answer's position then reaches the dialog
                                // through setLocal.
                                sendLocation("0", 1);
                                // A new dialog replaces choiceDialog each time, prefilled with the
                                // row's stored name.
                                choiceDialog = ChoiceDialog.showDialog(getSupportFragmentManager());
                                choiceDialog.setName(tab1Button.getAnotherName());
                                choiceCallback = new ButtonChoiceListener() {
                                    @Override
                                    public void onChoice(int choice) {
                                        // The row is read again before saving, so the chosen index
                                        // is written to the current database row. The index is
                                        // stored as a decimal string, so choice 4 becomes image
                                        // path "4".
                                        tab1Results = controlButtonDao.queryBuilder().where(ControlButtonDao.Properties.controlId.eq(recordId)).where(ControlButtonDao.Properties.position.eq("1")).list();
                                        if (tab1Results != null && !tab1Results.isEmpty()) {
                                            tab1Button = tab1Results.get(0);
                                            tab1Button.setImagePath(choice + "");
                                            controlButtonDao.update(tab1Button);
                                        }

                                        // The tab is redrawn with the new choice in the style that
                                        // matches its location: tab style when none is stored,
                                        // default style otherwise. checkedId is the id captured
                                        // when this case ran, so the redraw targets this tab.
                                        if ("".equals(tab1Button.getLocation())) {
                                            setTabBackground(choice, simpleRadiogroup.findViewById(checkedId), 1);
                                        } else {
                                            setDefaultBackground(choice, simpleRadiogroup.findViewById(checkedId), 1);
                                        }

                                    }

                                    @Override
                                    public void onNameChanged(String name) {
                                        // The new name is saved to the same row immediately.
                                        tab1Button.setAnotherName(name);
                                        controlButtonDao.update(tab1Button);
                                    }

                                    @Override
                                    public void onLocalReceived(String local) {
                                        // The received position is saved even when it is empty,
                                        // but only a non-empty one switches the tab to its default
                                        // style. Once a position is saved, checking this tab sends
                                        // it instead of opening the dialog.
                                        tab1Button.setLocation(local);
                                        controlButtonDao.update(tab1Button);

                                        if (!"".equals(tab1Button.getLocation())) {
                                            setDefaultBackground(Integer.parseInt(tab1Button.getImagePath()), simpleTab1, 1);
                                        }
                                    }
                                };
                                choiceDialog.setChoiceListener(choiceCallback);

                            } else {
                                // Reached only when a location is stored, so a checked tab with a
                                // location always shows the stop fragment before its command is
                                // sent.
                                if (!tab1Button.getLocation().equals("")) {
                                    showStopFragment();
                                    Log.d("Main2ActivityFragment", "onCheckedChanged: clear的时候也会走吗");
                                    onTabButtonSelected(tab1Button);


                                }
                            }
                        } else {
                            // Runs when the listener reports this tab while it is not checked. A
                            // stored location restores the default style; an untaught tab is left
                            // as it was drawn.
                            Log.d("Main2ActivityFragment", "onCheckedChanged: 1");
                            if (!"".equals(tab1Button.getLocation())) {
                                setDefaultBackground(Integer.parseInt(tab1Button.getImagePath()), simpleTab1, 1);

                            }

                        }
                        break;
                    // Tab 2 follows the tab 1 flow for position 2. Its send branch also checks
                    // isChecked again before sending.
                    case R.id.simple_tab2:
                        if (simpleTab2.isChecked()) {

                            if ("".equals(tab2Button.getLocation())) {
                                sendLocation("0", 2);
                                choiceDialog = ChoiceDialog.showDialog(getSupportFragmentManager());
                                choiceDialog.setName(tab2Button.getAnotherName());

                                choiceCallback = new ButtonChoiceListener() {
                                    @Override
                                    public void onChoice(int choice) {
                                        // Same re-read, save and redraw as the tab 1 choice
                                        // handler, applied to the position 2 row.
                                        tab2Results = controlButtonDao.queryBuilder().where(ControlButtonDao.Properties.controlId.eq(recordId)).where(ControlButtonDao.Properties.position.eq("2")).list();
                                        if (tab2Results != null && !tab2Results.isEmpty()) {
                                            tab2Button = tab2Results.get(0);
                                            tab2Button.setImagePath(choice + "");
                                            controlButtonDao.update(tab2Button);
                                        }

                                        if ("".equals(tab2Button.getLocation())) {
                                            setTabBackground(choice, simpleRadiogroup.findViewById(checkedId), 2);
                                        } else {
                                            setDefaultBackground(choice, simpleRadiogroup.findViewById(checkedId), 2);
                                        }

                                    }

                                    @Override
                                    public void onNameChanged(String name) {
                                        tab2Button.setAnotherName(name);
                                        controlButtonDao.update(tab2Button);
                                    }

                                    @Override
                                    public void onLocalReceived(String local) {
                                        // As for tab 1, an empty position is still saved but
                                        // leaves the tab's style unchanged.
                                        tab2Button.setLocation(local);
                                        controlButtonDao.update(tab2Button);
                                        if (!"".equals(tab2Button.getLocation())) {
                                            setDefaultBackground(Integer.parseInt(tab2Button.getImagePath()), simpleTab2, 2);

                                        }
                                    }
                                };
                                choiceDialog.setChoiceListener(choiceCallback);
                            } else {

                                if (!tab2Button.getLocation().equals("") && simpleTab2.isChecked()) {
                                    showStopFragment();
                                    onTabButtonSelected(tab2Button);

                                }
                            }
                        } else {
                            Log.d("Main2ActivityFragment", "onCheckedChanged: 2");
                            if (!"".equals(tab2Button.getLocation())) {
                                setDefaultBackground(Integer.parseInt(tab2Button.getImagePath()), simpleTab2, 2);

                            }
                        }
                        break;
                    // Tab 3 follows the same flow for position 3, with the same extra isChecked
                    // test as tab 2.
                    case R.id.simple_tab3:
                        if (simpleTab3.isChecked()) {


                            if ("".equals(tab3Button.getLocation())) {
                                sendLocation("0", 3);
                                choiceDialog = ChoiceDialog.showDialog(getSupportFragmentManager());
                                choiceDialog.setName(tab3Button.getAnotherName());

                                choiceCallback = new ButtonChoiceListener() {
                                    @Override
                                    public void onChoice(int choice) {
                                        // Same re-read, save and redraw as for tab 1, applied to
                                        // the position 3 row.
                                        tab3Results = controlButtonDao.queryBuilder().where(ControlButtonDao.Properties.controlId.eq(recordId)).where(ControlButtonDao.Properties.position.eq("3")).list();
                                        if (tab3Results != null && !tab3Results.isEmpty()) {
                                            tab3Button = tab3Results.get(0);
                                            tab3Button.setImagePath(choice + "");
                                            controlButtonDao.update(tab3Button);
                                        }

                                        if ("".equals(tab3Button.getLocation())) {
                                            setTabBackground(choice, simpleRadiogroup.findViewById(checkedId), 3);
                                        } else {
                                            setDefaultBackground(choice, simpleRadiogroup.findViewById(checkedId), 3);
                                        }

                                    }

                                    @Override
                                    public void onNameChanged(String name) {
                                        tab3Button.setAnotherName(name);
                                        controlButtonDao.update(tab3Button);
                                    }

                                    @Override
                                    public void onLocalReceived(String local) {
                                        tab3Button.setLocation(local);
                                        controlButtonDao.update(tab3Button);
                                        if (!"".equals(tab3Button.getLocation())) {
                                            setDefaultBackground(Integer.parseInt(tab3Button.getImagePath()), simpleTab3, 3);
                                        }
                                    }
                                };
                                choiceDialog.setChoiceListener(choiceCallback);
                            } else {
                                if (!tab3Button.getLocation().equals("") && simpleTab3.isChecked()) {
                                    showStopFragment();
                                    onTabButtonSelected(tab3Button);

                                }
                            }
                        } else {

                            if (!"".equals(tab3Button.getLocation())) {
                                setDefaultBackground(Integer.parseInt(tab3Button.getImagePath()), simpleTab3, 3);

                            }
                            Log.d("Main2ActivityFragment", "onCheckedChanged: 3");


                        }
                        break;
                    // Tab 4 follows the tab 1 flow for position 4.
                    case R.id.simple_tab4:
                        if (simpleTab4.isChecked()) {

                            if ("".equals(tab4Button.getLocation())) {
                                sendLocation("0", 4);
                                choiceDialog = ChoiceDialog.showDialog(getSupportFragmentManager());
                                choiceDialog.setName(tab4Button.getAnotherName());

                                choiceCallback = new ButtonChoiceListener() {
                                    @Override
                                    public void onChoice(int choice) {
                                        // Same re-read, save and redraw as for tab 1, applied to
                                        // the position 4 row.
                                        tab4Results = controlButtonDao.queryBuilder().where(ControlButtonDao.Properties.controlId.eq(recordId)).where(ControlButtonDao.Properties.position.eq("4")).list();
                                        if (tab4Results != null && !tab4Results.isEmpty()) {
                                            tab4Button = tab4Results.get(0);
                                            tab4Button.setImagePath(choice + "");
                                            controlButtonDao.update(tab4Button);
                                        }

                                        if ("".equals(tab4Button.getLocation())) {
                                            setTabBackground(choice, simpleRadiogroup.findViewById(checkedId), 4);
                                        } else {
                                            setDefaultBackground(choice, simpleRadiogroup.findViewById(checkedId), 4);
                                        }

                                    }

                                    @Override
                                    public void onNameChanged(String name) {
                                        tab4Button.setAnotherName(name);
                                        controlButtonDao.update(tab4Button);
                                    }

                                    @Override
                                    public void onLocalReceived(String local) {
                                        tab4Button.setLocation(local);
                                        controlButtonDao.update(tab4Button);
                                        if (!"".equals(tab4Button.getLocation())) {
                                            setDefaultBackground(Integer.parseInt(tab4Button.getImagePath()), simpleTab4, 4);
                                        }
                                    }
                                };
                                choiceDialog.setChoiceListener(choiceCallback);
                            } else {
                                if (!tab4Button.getLocation().equals("")) {
                                    showStopFragment();
                                    onTabButtonSelected(tab4Button);

                                }
                            }
                        } else {

                            if (!"".equals(tab4Button.getLocation())) {
                                setDefaultBackground(Integer.parseInt(tab4Button.getImagePath()), simpleTab4, 4);

                            }
                            Log.d("Main2ActivityFragment", "onCheckedChanged: 4");


                        }
                        break;
                }
            }
        });

        // A long press re-teaches tab 1 whether or not a location is stored. It sends "00",
        // records id 1, queries the position, and opens a dialog preset with the stored name and
        // image index. Returning true marks the long press as handled, so no click follows it.
        simpleTab1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                bluetoothService.sendCommand("00","");
                sendLocation("0", 1);
                choiceDialog = ChoiceDialog.showDialog(getSupportFragmentManager());
                choiceDialog.setName(tab1Button.getAnotherName());
                // Integer.valueOf needs a numeric image path; an empty one throws
                // NumberFormatException here.
                choiceDialog.setChoice(Integer.valueOf(tab1Button.getImagePath()));

                ButtonChoiceListener choiceListener = new ButtonChoiceListener() {
                    @Override
                    public void onChoice(int choice) {
                        tab1Results = controlButtonDao.queryBuilder().where(ControlButtonDao.Properties.controlId.eq(recordId)).where(ControlButtonDao.Properties.position.eq("1")).list();
                        // get(0) needs a row for position 1, which setupTabButtons provides. The
                        // chosen index is then saved to that row.
                        tab1Button = tab1Results.get(0);
                        tab1Button.setImagePath(choice + "");
                        controlButtonDao.update(tab1Button);
                        Log.d("Main2ActivityFragment", "getChoice: button1" + tab1Button.toString());
                        if ("".equals(tab1Button.getLocation())) {
                            // v is the long-pressed tab view itself, so the redraw lands on
                            // simpleTab1.
                            setTabBackground(choice, v, 1);
                        } else {
                            setDefaultBackground(choice, v, 1);
                        }

                    }

                    @Override
                    public void onNameChanged(String name) {
                        tab1Button.setAnotherName(name);
                        controlButtonDao.update(tab1Button);
                    }

                    @Override
                    public void onLocalReceived(String local) {
                        tab1Button.setLocation(local);
                        controlButtonDao.update(tab1Button);
                        if (!"".equals(tab1Button.getLocation())) {
                            setDefaultBackground(Integer.parseInt(tab1Button.getImagePath()), simpleTab1, 1);
                        }
                    }
                };
                choiceDialog.setChoiceListener(choiceListener);
                Log.d("Main2ActivityFragment", "getChoice: button1" + tab1Button.toString());
                return true;
            }
        });
        // Long press on tab 2 runs the same steps as tab 1, for position 2.
        simpleTab2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                bluetoothService.sendCommand("00","");
                sendLocation("0", 2);
                choiceDialog = ChoiceDialog.showDialog(getSupportFragmentManager());
                choiceDialog.setName(tab2Button.getAnotherName());
                choiceDialog.setChoice(Integer.valueOf(tab2Button.getImagePath()));

                ButtonChoiceListener choiceListener = new ButtonChoiceListener() {
                    @Override
                    public void onChoice(int choice) {
                        // get(0) needs the position 2 row that setupTabButtons inserts when none
                        // exists.
                        tab2Results = controlButtonDao.queryBuilder().where(ControlButtonDao.Properties.controlId.eq(recordId)).where(ControlButtonDao.Properties.position.eq("2")).list();
                        tab2Button = tab2Results.get(0);
                        tab2Button.setImagePath(choice + "");
                        controlButtonDao.update(tab2Button);
                        if ("".equals(tab2Button.getLocation())) {
                            setTabBackground(choice, v, 2);
                        } else {
                            setDefaultBackground(choice, v, 2);
                        }

                    }

                    @Override
                    public void onNameChanged(String name) {
                        tab2Button.setAnotherName(name);
                        controlButtonDao.update(tab2Button);
                    }

                    @Override
                    public void onLocalReceived(String local) {
                        tab2Button.setLocation(local);
                        controlButtonDao.update(tab2Button);

                        if (!"".equals(tab2Button.getLocation())) {
                            setDefaultBackground(Integer.parseInt(tab2Button.getImagePath()), simpleTab2, 2);
                        }
                    }
                };
                choiceDialog.setChoiceListener(choiceListener);
                Log.d("Main2ActivityFragment", "getChoice: button2" + tab2Button.toString());
                return true;
            }
        });

        // Long press on tab 3 runs the same steps, for position 3.
        simpleTab3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                bluetoothService.sendCommand("00","");
                sendLocation("0", 3);
                choiceDialog = ChoiceDialog.showDialog(getSupportFragmentManager());
                choiceDialog.setName(tab3Button.getAnotherName());
                choiceDialog.setChoice(Integer.valueOf(tab3Button.getImagePath()));

                ButtonChoiceListener choiceListener = new ButtonChoiceListener() {
                    @Override
                    public void onChoice(int choice) {
                        // get(0) needs the position 3 row that setupTabButtons inserts when none
                        // exists.
                        tab3Results = controlButtonDao.queryBuilder().where(ControlButtonDao.Properties.controlId.eq(recordId)).where(ControlButtonDao.Properties.position.eq("3")).list();
                        tab3Button = tab3Results.get(0);
                        tab3Button.setImagePath(choice + "");
                        controlButtonDao.update(tab3Button);

                        if ("".equals(tab3Button.getLocation())) {
                            setTabBackground(choice, v, 3);
                        } else {
                            setDefaultBackground(choice, v, 3);
                        }

                    }

                    @Override
                    public void onNameChanged(String name) {
                        tab3Button.setAnotherName(name);
                        controlButtonDao.update(tab3Button);
                    }

                    @Override
                    public void onLocalReceived(String local) {
                        tab3Button.setLocation(local);
                        controlButtonDao.update(tab3Button);
                        if (!"".equals(tab3Button.getLocation())) {
                            setDefaultBackground(Integer.parseInt(tab3Button.getImagePath()), simpleTab3, 3);
                        }
                    }
                };
                choiceDialog.setChoiceListener(choiceListener);
                Log.d("Main2ActivityFragment", "getChoice: button3" + tab3Button.toString());
                return true;
            }
        });

        // Long press on tab 4 runs the same steps, for position 4.
        simpleTab4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                bluetoothService.sendCommand("00","");
                sendLocation("0", 4);
                choiceDialog = ChoiceDialog.showDialog(getSupportFragmentManager());
                choiceDialog.setName(tab4Button.getAnotherName());
                choiceDialog.setChoice(Integer.valueOf(tab4Button.getImagePath()));

                ButtonChoiceListener choiceListener = new ButtonChoiceListener() {
                    @Override
                    public void onChoice(int choice) {
                        // get(0) needs the position 4 row that setupTabButtons inserts when none
                        // exists.
                        tab4Results = controlButtonDao.queryBuilder().where(ControlButtonDao.Properties.controlId.eq(recordId)).where(ControlButtonDao.Properties.position.eq("4")).list();
                        tab4Button = tab4Results.get(0);
                        tab4Button.setImagePath(choice + "");
                        controlButtonDao.update(tab4Button);

                        if ("".equals(tab4Button.getLocation())) {
                            setTabBackground(choice, v, 4);
                        } else {
                            setDefaultBackground(choice, v, 4);
                        }

                    }

                    @Override
                    public void onNameChanged(String name) {
                        tab4Button.setAnotherName(name);
                        controlButtonDao.update(tab4Button);
                    }

                    @Override
                    public void onLocalReceived(String local) {
                        tab4Button.setLocation(local);
                        controlButtonDao.update(tab4Button);
                        if (!"".equals(tab4Button.getLocation())) {
                            setDefaultBackground(Integer.parseInt(tab4Button.getImagePath()), simpleTab4, 4);
                        }
                    }
                };
                choiceDialog.setChoiceListener(choiceListener);
                Log.d("Main2ActivityFragment", "getChoice: button4" + tab4Button.toString());
                return true;
            }
        });
    }
    //记录位置编号,number为"0"时发送查询指令并监听设备返回的位置
    private void sendLocation(String number, int id) {
        // The id is recorded first so the reply handler knows where the position belongs: 0 for
        // settings, 1 to 4 for tabs. Only number "0" writes the fixed query frame and subscribes
        // for replies. Any other value just records the id.
        location = id;
        Log.d("Main2ActivityFragment", "sendMessage: locationint" + location);
        if ("0".equals(number)) {
            // The query frame is written to WRITE_UUID with a callback whose three methods are
            // empty. Its outcome is seen only through the notification replies handled below.
            bluetoothService.write(BluetoothService.SERVICE_UUID, BluetoothService.WRITE_UUID, "ff0381cc4d",  new BleCharacterCallback() {
                @Override
                public void onSuccess(BluetoothGattCharacteristic characteristic) {

                }

                @Override
                public void onFailure(BleException exception) {
                }

                @Override
                public void onInitiatedResult(boolean result) {

                }
            });
            // Each "0" call registers a new notify callback on NOTIFY_UUID. Besides the end-frame
            // tests also done in registerNotifyCallback, this one reads positions out of the
            // replies.
            bluetoothService.enableNotify(BluetoothService.SERVICE_UUID, BluetoothService.NOTIFY_UUID, new BleCharacterCallback() {
                // Holds the position from the latest frame. It is reset to an empty string at the
                // start of each frame.
                private String local="";

                @Override
                public void onSuccess(BluetoothGattCharacteristic characteristic) {
                    Log.d("Main2ActivityFragment", "onSuccess: 这个是读到的消息");
                    local="";
                    byte[] value = characteristic.getValue();
                    // Empty frames are ignored completely.
                    if (value.length > 0) {
                        // splitHex splits the value into strings, and every index below counts
                        // those strings. The end-frame comparisons lowercase both sides.
                        String[] s = HexFormatter.splitHex(value);
                        for (
                                String s1:s
                                ) {
                            Log.d("Main2ActivityFragment", "onSuccess: s" + s1);
                        }
                        try {
                            // A 19-element frame is tested at its last seven elements, 12 to 18,
                            // against two fixed frames. Either match shows the detail fragment.
                            if (s.length == 19) {
                                String sdetail = s[12] + s[13] + s[14] + s[15] + s[16] + s[17] + s[18];
                                Log.d("Main2ActivityFragment", "onSuccess: sdetail" + sdetail);
                                if ("FF0501AAFAFFA4".toLowerCase().equals(sdetail.toLowerCase())) {
                                    Log.d("Main2ActivityFragment", "onSuccess: 19停止");
                                    showDetailFragment();
                                }else if("FF0501AAFAEEA8".toLowerCase().equals(sdetail.toLowerCase())){
                                    Log.d("Main2ActivityFragment", "onSuccess: 19停止2");
                                    showDetailFragment();
                                }
                            }


                            Log.d("Main2ActivityFragment", "onSuccess: s" + s[0] + s[1] + s[2] + s[3] + s[4] + s[5] + s[6]);
                            // Every frame is then tested at its first seven elements against two
                            // other fixed frames. A frame with fewer than seven elements makes
                            // s[6] throw, and the catch below also shows the detail fragment.
                            String sdetail = s[0] + s[1] + s[2] + s[3] + s[4] + s[5] + s[6];
                            if ("FF0501AAFAFFA4".toLowerCase().equals(sdetail.toLowerCase())) {
                                Log.d("Main2ActivityFragment", "onSuccess: 终止");
                                showDetailFragment();
                            } else if ("FF0501AAFAEE93".toLowerCase().equals(sdetail.toLowerCase())) {
                                Log.d("Main2ActivityFragment", "onSuccess: 到达终点");
                                showDetailFragment();
                            }
                        }catch (Exception e){
                            showDetailFragment();
                        }

                        // Outside the try block. A frame whose element 1 reads "0e" carries a
                        // position. Elements 3 to 8 are joined into local: six elements, 12
                        // characters, the same length as the positions the flat button sends, such as
                        // "0000FF00FF00". A frame of fewer than nine elements is passed over.
                        if (s.length > 8 && "0e".equals(s[1].toLowerCase())) {
                            local = s[3] + s[4] + s[5] + s[6] + s[7] + s[8];
                            Log.d("Main2ActivityFragment", "onSuccess: local" + local);
                            // choiceDialog is null until a tab check or a long press opens a
                            // dialog. After that it keeps the last dialog, which receives every
                            // later position.
                            if(choiceDialog!=null){
                                choiceDialog.setLocal(local);
                            }
                            // Positions recorded for tabs 1 to 4 end at the dialog handoff above;
                            // only 0 and 5 lead anywhere here.
                            switch (location) {
                                case 0:
                                    // Opens EditDeviceActivity2 with the record id, push mode and
                                    // received position in a 'bundle' extra. Only the first reply
                                    // after shouldStartEdit was set starts it. For example,
                                    // pressing the settings button sends the query with id 0, and
                                    // its reply opens the editor once, until onResume sets the
                                    // flag again.
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putLong("id",recordId);
                                    bundle.putInt("push",pushType);
                                    bundle.putString("local",local);
                                    intent.putExtra("bundle", bundle);
                                    intent.setClass(Main2ActivityFragment.this, EditDeviceActivity2.class);
                                    if(shouldStartEdit){
                                        shouldStartEdit = false;
                                        startActivity(intent);
                                    }

                                    break;
                                case 5:
                                    Log.d("Main2ActivityFragment", "onSuccess: 5"+getExpectedLocal());
                                    Log.d("Main2ActivityFragment", "onSuccess: 5local"+local);
                                    // This matches only when local is lowercase, because only the
                                    // expected value is lowercased. expectedLocal stays null until
                                    // the flat button has been pressed.
                                    if(getExpectedLocal().toLowerCase().equals(local)){
                                        Log.d("Main2ActivityFragment", "onSuccess: 相等");
                                        showDetailFragment();
                                    }
                                    break;
                            }


                        }
                    }

                }

                @Override
                public void onFailure(BleException exception) {
                }

                @Override
                public void onInitiatedResult(boolean result) {
                }


            });
        }
    }

    private void setupClickListeners() {
        connectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // connectImg first sends "00" and clears the tab selection, then asks for
                // confirmation in a dialog built with setCancelable(false). The negative button's
                // handler does nothing itself; the positive one disconnects the service and
                // finishes the activity.
                bluetoothService.sendCommand("00","");
                simpleRadiogroup.clearCheck();
                new AlertDialogBuilder(Main2ActivityFragment.this).builder().setTitle(getString(R.string.tishi)).setMsg(getString(R.string.Isdisconnect)).setCancelable(false).setNegativeButton(getString(R.string.chargeNo), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                        .setPositiveButton( getString(R.string.chargeYes), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bluetoothService.disconnect();
                                // After finish, onDestroy stops notifications and unbinds the
                                // service.
                                Main2ActivityFragment.this.finish();
                            }
                        }).show();
            }
        });
        // Each push mode has a fixed 12-character position that a press sends with "011" and
        // stores in expectedLocal; modes 1 to 4 also show the stop fragment first. A release sends
        // "00" only in modes 10 to 40, and other modes send nothing on either. For example, push 3
        // sends ("011", "00000000FF00") on press and nothing on release.
        flatButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        switch (pushType) {
                            case 1:
                                showStopFragment();
                                // expectedLocal is written before the command goes out, so it is
                                // already set when the reply is compared.
                                expectedLocal = "0000FF00FF00";
                                bluetoothService.sendCommand("011", "0000FF00FF00");
                                break;
                            case 2:
                                showStopFragment();
                                expectedLocal = "0000FF000000";
                                bluetoothService.sendCommand("011", "0000FF000000");
                                break;
                            case 3:
                                showStopFragment();
                                expectedLocal = "00000000FF00";
                                bluetoothService.sendCommand("011", "00000000FF00");
                                break;
                            case 4:
                                showStopFragment();
                                expectedLocal = "000000000000";
                                bluetoothService.sendCommand("011", "000000000000");
                                break;
                            case 10:
                                // Modes 10 to 40 leave the fragments as they are on press.
                                expectedLocal = "FFFFFF00FF00";
                                bluetoothService.sendCommand("011", "FFFFFF00FF00");
                                break;
                            case 20:
                                expectedLocal = "FFFFFF00FFFF";
                                bluetoothService.sendCommand("011", "FFFFFF00FFFF");
                                break;
                            case 30:
                                expectedLocal = "FFFFFFFFFF00";
                                bluetoothService.sendCommand("011", "FFFFFFFFFF00");
                                break;
                            case 40:
                                expectedLocal = "FFFFFFFFFFFF";
                                bluetoothService.sendCommand("011", "FFFFFFFFFFFF");
                                break;
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        switch (pushType) {
                            case 10:
                                bluetoothService.sendCommand("00","");
                                break;
                            case 20:
                                bluetoothService.sendCommand("00","");
                                break;
                            case 30:
                                bluetoothService.sendCommand("00","");
                                break;
                            case 40:
                                bluetoothService.sendCommand("00","");
                                break;
                        }
                        break;
                }

                // Returning false leaves the event to the button's own touch handling, so its
                // pressed state and click behaviour still run.
                return false;
            }
        });
        // Sends "00", then queries the position with id 0 so that the reply opens
        // EditDeviceActivity2, and finally clears the tab selection.
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bluetoothService.sendCommand("00","");
                sendLocation("0", 0);
                simpleRadiogroup.clearCheck();
            }
        });
    }


    /**
     * Forwards to setTabBackground with the image index i and the tab id.
     */
    private void applyTabBackground(View rb, Context context, int i, int id) {

        setTabBackground(i, rb, id);

    }

    /**
     * Forwards to setDefaultBackground with the image index i and the tab id.
     */
    private void applyDefaultTabBackground(View rb, Context context, int i, int id) {
        setDefaultBackground(i, rb, id);

    }

    /**
     * Draws a tab that has a stored location. Index 0 depends on the tab: ids 1 to 4 get their own
     * default drawable, and any other id gets radio_default_defalut. Indexes 1 to 6 ignore the id,
     * and any other index also falls back to radio_default_defalut. For example, index 0 on tab 3
     * gives radio_button3_defalut, and index 5 on any tab gives radio_moive_default.
     */
    private void setDefaultBackground(int i,View view,int id){
        switch (i) {
            case 0:

                switch (id) {
                    case 1:
                        view.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_button1_defalut));
                        break;
                    case 2:
                        view.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_button2_defalut));
                        break;
                    case 3:
                        view.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_button3_defalut));
                        break;
                    case 4:
                        view.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_button4_default));
                        break;
                    default:
                        view.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_default_defalut));
                        break;

                }

                break;
            case 1:
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_button1));
                break;
            case 2:
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_book_default));
                break;
            case 3:
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_write_default));
                break;
            case 4:
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_cook_defalut));
                break;
            case 5:
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_moive_default));
                break;
            case 6:
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_moon_default));
                break;
            default:
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_default_defalut));
                break;

        }

    }

    /**
     * Draws a tab with no stored location, using the same index scheme with the non-default
     * drawables. Index 0 on tabs 1 to 4 gives radio_button1 to radio_button4. Index 1, any unknown
     * index, and index 0 on any other id all give radio_default. For example, index 2 gives
     * radio_book.
     */
    private void setTabBackground(int i, View view, int id) {
        switch (i) {
            case 0:

                switch (id) {
                    case 1:
                        view.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_button1));
                        break;
                    case 2:
                        view.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_button2));
                        break;
                    case 3:
                        view.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_button3));
                        break;
                    case 4:
                        view.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_button4));
                        break;
                    default:
                        view.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_default));
                        break;
                }

                break;
            case 1:
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_default));
                break;
            case 2:
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_book));
                break;
            case 3:
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_write));
                break;
            case 4:
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_cook));
                break;
            case 5:
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_moive));
                break;
            case 6:
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_moon));
                break;
            default:
                view.setBackground(ContextCompat.getDrawable(this, R.drawable.radio_default));
                break;
        }

    }


//拿取蓝蓝表MAc地址

    private void initDatabase() {
        // Uses the App-wide DaoSession. The BlueBox loaded by recordId must exist, since getMac is
        // read from it directly. An empty MAC is only logged here; the reconnect dialogs check it
        // again.
        daoSession =App.getInstance().getDaoSession();
        blueBoxDao=daoSession.getBlueBoxDao();
        controlButtonDao =daoSession.getControlButtonDao();
        BlueBox blueBox =blueBoxDao.load(recordId);
        macAddress=blueBox.getMac();
        if("".equals(macAddress)){
            Log.d("Main2ActivityFragment", "initdb: mac地址为空");
        }
    }
    /**
     * Subscribes to NOTIFY_UUID to bring the detail fragment back when an end frame arrives. It
     * applies the same two frame tests as the handler in sendLocation but reads no positions. It
     * runs on service connect, on connect success, and on resume once the service is known.
     */
    private void registerNotifyCallback() {
        bluetoothService.enableNotify(BluetoothService.SERVICE_UUID, BluetoothService.NOTIFY_UUID, new BleCharacterCallback() {

            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                // Logs the array reference, not its bytes.
                Log.d("Main2ActivityFragment", "onSuccess: c"+characteristic.getValue());

                byte[] value = characteristic.getValue();
                if (value.length > 0) {
                    String[] s = HexFormatter.splitHex(value);
                    Log.d("Main2ActivityFragment", "onSuccess: s.length"+s.length);
                    for (
                            String s1:s
                            ) {
                        Log.d("Main2ActivityFragment", "onSuccess: s" + s1);
                    }
                    try {


                        // 19-element frames are tested at elements 12 to 18. Every frame is then
                        // tested at elements 0 to 6; a frame shorter than seven elements throws
                        // into the catch, which also shows the detail fragment.
                        if (s.length == 19) {
                            String sdetail = s[12] + s[13] + s[14] + s[15] + s[16] + s[17] + s[18];
                            Log.d("Main2ActivityFragment", "onSuccess: sdetail" + sdetail);
                            if ("FF0501AAFAFFA4".toLowerCase().equals(sdetail.toLowerCase())) {
                                Log.d("Main2ActivityFragment", "onSuccess: 19停止");
                                showDetailFragment();
                            } else if ("FF0501AAFAEEA8".toLowerCase().equals(sdetail.toLowerCase())) {
                                Log.d("Main2ActivityFragment", "onSuccess: 19停止2");
                                showDetailFragment();
                            }
                        }
                        Log.d("Main2ActivityFragment", "onSuccess: s" + s[0] + s[1] + s[2] + s[3] + s[4] + s[5] + s[6]);
                        String sdetail = s[0] + s[1] + s[2] + s[3] + s[4] + s[5] + s[6];
                        if ("FF0501AAFAFFA4".toLowerCase().equals(sdetail.toLowerCase())) {
                            Log.d("Main2ActivityFragment", "onSuccess: 终止");
                            showDetailFragment();
                        } else if ("FF0501AAFAEE93".toLowerCase().equals(sdetail.toLowerCase())) {
                            Log.d("Main2ActivityFragment", "onSuccess: 到达终点");
                            showDetailFragment();
                        }
                    }catch (Exception e){
                        showDetailFragment();
                    }

                }

            }


            @Override
            public void onFailure(BleException exception) {
            }

            @Override
            public void onInitiatedResult(boolean result) {
            }

        });
    }
    private boolean cancelNotify(){
        // Stops notifications on NOTIFY_UUID and returns true in every case.
        bluetoothService.stopNotify(BluetoothService.SERVICE_UUID, BluetoothService.NOTIFY_UUID);
        return true;

    }

    private void updateRadioVisibility() {
        // Push modes 10, 20, 30 and 40 make the tab group INVISIBLE, which keeps its layout space.
        // Other modes leave it as the layout sets it.
        switch (pushType) {
            case 10:
                simpleRadiogroup.setVisibility(View.INVISIBLE);
                break;
            case 20:
                simpleRadiogroup.setVisibility(View.INVISIBLE);
                break;
            case 30:
                simpleRadiogroup.setVisibility(View.INVISIBLE);
                break;
            case 40:
                simpleRadiogroup.setVisibility(View.INVISIBLE);

                break;
        }
    }

    private void initReserved() {

    }


    /**
     * Notifications stop before the disconnect. Stopping them, disconnect and unbind run only if the
     * service ever connected. serviceBound is cleared so late onDisConnected or onConnectError calls
     * skip their dialogs.
     */
    @Override
    protected void onDestroy() {
        Log.d("Main2ActivityFragment", "onDestroy: ");
        super.onDestroy();
        if (bluetoothService != null) {
            cancelNotify();
            bluetoothService.setCallback(null);
            bluetoothService.disconnect();
            unbindBluetoothService();
        }
        serviceBound = false;
        connectionCallback=null;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the service's binder to be a BluetoothBinder.
            bluetoothService = ((BluetoothService.BluetoothBinder) service).getService();
            serviceBound = true;
            // The callback is installed before notifications are registered, so connection events
            // after binding reach this activity.
            bluetoothService.setCallback(connectionCallback);
            registerNotifyCallback();
            Log.d("Main2ActivityFragment", "bindService: charaprop" + bluetoothService.getConnectState());

            // STATE_CONNECTED enables the flat button and the four tabs. STATE_DISCONNECTED only
            // logs, and other values change nothing.
            if (bluetoothService.getConnectState() == BluetoothService.STATE_DISCONNECTED) {
                Log.d("Main2ActivityFragment", "bindService: charaprop" + bluetoothService.getConnectState());

            } else if (bluetoothService.getConnectState() == BluetoothService.STATE_CONNECTED) {
                flatButton.setEnabled(true);
                simpleTab1.setEnabled(true);
                simpleTab2.setEnabled(true);
                simpleTab3.setEnabled(true);
                simpleTab4.setEnabled(true);


            }


        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("Main2ActivityFragment", "onServiceDisconnected: name" + name);
        }
    };
    /**
     * Both failure callbacks offer a reconnect only while bound and when getConnectState() is
     * STATE_DISCONNECTED. Declining finishes the activity. Accepting with an empty MAC finishes
     * with a toast; otherwise it connects to the stored MAC and binds again.
     */
    private BluetoothService.BluetoothCallback connectionCallback = new BluetoothService.BluetoothCallback() {


        @Override
        public void onDisConnected() {
            Log.d("Main2ActivityFragment", "onDisConnected: bluetoothService" + bluetoothService);
            Log.d("Main2ActivityFragment", "onDisConnected: istwowork" + serviceBound);

            // bluetoothService is non-null whenever serviceBound is true, because both are set
            // together in onServiceConnected.
            if (serviceBound) {
                Log.d("Main2ActivityFragment", "onDisConnected: charaprop" + bluetoothService.getConnectState());
                if (bluetoothService.getConnectState() == BluetoothService.STATE_DISCONNECTED) {
                    Log.d("Main2ActivityFragment", "onDisConnected:");
                    new AlertDialogBuilder(Main2ActivityFragment.this).builder().setTitle(getString(R.string.tishi)).setMsg(getString(R.string.reConnected)).setCancelable(false).setNegativeButton(getString(R.string.chargeNo), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("Main2ActivityFragment", "onClick: cancel");
                            Main2ActivityFragment.this.finish();
                        }
                    })
                            .setPositiveButton(getString(R.string.chargeYes), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // With an empty MAC there is nothing to reconnect to, so the
                                    // activity finishes and shows a toast. Otherwise connect is
                                    // called before the service is bound again.
                                    if ("".equals(macAddress)) {
                                        Main2ActivityFragment.this.finish();
                                        Toast.makeText(Main2ActivityFragment.this, getString(R.string.disConnected), Toast.LENGTH_SHORT).show();
                                    } else {
                                            bluetoothService.connect(macAddress);
                                            bindBluetoothService();
                                    }

                                }
                            }).show();

                }
            }
        }

        @Override
        public void onConnectError() {
            Log.d("Main2ActivityFragment", "onConnectError: ");
            // Offers the same reconnect dialog and choices as onDisConnected.
            if (serviceBound) {
                if (bluetoothService.getConnectState() == BluetoothService.STATE_DISCONNECTED) {
                    new AlertDialogBuilder(Main2ActivityFragment.this).builder().setTitle(getString(R.string.tishi)).setMsg(getString(R.string.reConnected)).setCancelable(false).setNegativeButton(getString(R.string.chargeNo), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("Main2ActivityFragment", "onClick: cancel");
                            Main2ActivityFragment.this.finish();
                        }
                    })
                            .setPositiveButton( getString(R.string.chargeYes), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if ("".equals(macAddress)) {
                                        Main2ActivityFragment.this.finish();
                                        Toast.makeText(Main2ActivityFragment.this, getString(R.string.disConnected), Toast.LENGTH_SHORT).show();
                                    } else {
                                        bluetoothService.connect(macAddress);
                                        bindBluetoothService();
                                    }

                                }
                            }).show();
                }
            }
        }


        @Override
        public void onConnectSuccess() {
            // Each successful connection registers a notification callback again.
            registerNotifyCallback();
        }


    };

    private void bindBluetoothService(){
        bindService(new Intent(Main2ActivityFragment.this, BluetoothService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }
    private void unbindBluetoothService() {
        unbindService(serviceConnection);
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms the editor launch, so a new settings reply can open EditDeviceActivity2 after
        // returning from it.
        shouldStartEdit = true;
        // bindService runs on every resume. If bluetoothService is still null, registration waits
        // for onServiceConnected instead of happening here.
        bindBluetoothService();
        if(bluetoothService!=null){
            registerNotifyCallback();
            Log.d("Main2ActivityFragment", "onResume: mynotify");
        }

        // Any stop fragment still showing from before is hidden on return.
        showDetailFragment();


        // Each position is re-read on resume. Unlike initTabs, an empty image path is set to "0"
        // before drawing. A position with no row has its field cleared, so setupTabButtons at the
        // end inserts a new row for it.
        tab1Results = controlButtonDao.queryBuilder().where(ControlButtonDao.Properties.controlId.eq(recordId)).where(ControlButtonDao.Properties.position.eq("1")).list();
        if (tab1Results != null && !tab1Results.isEmpty()) {
            tab1Button = tab1Results.get(0);

            if (!tab1Button.getImagePath().isEmpty()&&tab1Button != null && !tab1Button.getImagePath().equals("")) {
                if ("".equals(tab1Button.getLocation())) {
                    applyTabBackground(simpleTab1, this, Integer.parseInt(tab1Button.getImagePath()), 1);
                } else {
                    applyDefaultTabBackground(simpleTab1, this, Integer.parseInt(tab1Button.getImagePath()), 1);
                }
                Log.d("Main2ActivityFragment", "init: btn1" + tab1Button.toString());
            }else {
                // setImagePath changes only the loaded object; without controlButtonDao.update,
                // the database keeps the empty path.
                tab1Button.setImagePath("0");
                if ("".equals(tab1Button.getLocation())) {
                    applyTabBackground(simpleTab1, this, Integer.parseInt(tab1Button.getImagePath()), 1);
                } else {
                    applyDefaultTabBackground(simpleTab1, this, Integer.parseInt(tab1Button.getImagePath()), 1);
                }
            }
        }else{
            tab1Button=null;
        }


        // Positions 2 to 4 follow the same steps.
        tab2Results = controlButtonDao.queryBuilder().where(ControlButtonDao.Properties.controlId.eq(recordId)).where(ControlButtonDao.Properties.position.eq("2")).list();
        if (tab1Results != null && !tab2Results.isEmpty()) {
            tab2Button = tab2Results.get(0);

            if (!tab2Button.getImagePath().isEmpty()&&tab2Button != null && !tab2Button.getImagePath().equals("")) {
                if ("".equals(tab2Button.getLocation())) {
                    applyTabBackground(simpleTab2, this, Integer.parseInt(tab2Button.getImagePath()), 2);
                } else {
                    applyDefaultTabBackground(simpleTab2, this, Integer.parseInt(tab2Button.getImagePath()), 2);
                }
                Log.d("Main2ActivityFragment", "init: btn2" + tab2Button.toString());
            }else{
                tab2Button.setImagePath("0");
                if ("".equals(tab2Button.getLocation())) {
                    applyTabBackground(simpleTab2, this, Integer.parseInt(tab2Button.getImagePath()), 2);
                } else {
                    applyDefaultTabBackground(simpleTab2, this, Integer.parseInt(tab2Button.getImagePath()), 2);
                }
            }
        }else{
            tab2Button=null;
        }


        tab3Results = controlButtonDao.queryBuilder().where(ControlButtonDao.Properties.controlId.eq(recordId)).where(ControlButtonDao.Properties.position.eq("3")).list();
        if (tab3Results != null && !tab3Results.isEmpty()) {
            tab3Button = tab3Results.get(0);

            if (!tab3Button.getImagePath().isEmpty()&&tab3Button != null && !tab3Button.getImagePath().equals("")) {
                if ("".equals(tab3Button.getLocation())) {
                    applyTabBackground(simpleTab3, this, Integer.parseInt(tab3Button.getImagePath()), 3);
                } else {
                    applyDefaultTabBackground(simpleTab3, this, Integer.parseInt(tab3Button.getImagePath()), 3);
                }
                Log.d("Main2ActivityFragment", "init: btn3" + tab3Button.toString());
            }else{
                tab3Button.setImagePath("0");
                if ("".equals(tab3Button.getLocation())) {
                    applyTabBackground(simpleTab3, this, Integer.parseInt(tab3Button.getImagePath()), 3);
                } else {
                    applyDefaultTabBackground(simpleTab3, this, Integer.parseInt(tab3Button.getImagePath()), 3);
                }
            }
        }else{
            tab3Button=null;

        }

        tab4Results = controlButtonDao.queryBuilder().where(ControlButtonDao.Properties.controlId.eq(recordId)).where(ControlButtonDao.Properties.position.eq("4")).list();
        if (tab4Results != null && !tab4Results.isEmpty()) {
            tab4Button = tab4Results.get(0);

            if (!tab4Button.getImagePath().isEmpty()&&tab4Button != null && !tab4Button.getImagePath().equals("")) {
                if ("".equals(tab4Button.getLocation())) {
                    applyTabBackground(simpleTab4, this, Integer.parseInt(tab4Button.getImagePath()), 4);
                } else {
                    applyDefaultTabBackground(simpleTab4, this, Integer.parseInt(tab4Button.getImagePath()), 4);
                }
                Log.d("Main2ActivityFragment", "init: btn4" + tab4Button.toString());
            }else{
                tab4Button.setImagePath("0");
                if ("".equals(tab4Button.getLocation())) {
                    applyTabBackground(simpleTab4, this, Integer.parseInt(tab4Button.getImagePath()), 4);
                } else {
                    applyDefaultTabBackground(simpleTab4, this, Integer.parseInt(tab4Button.getImagePath()), 4);
                }
            }
        }else{
            tab4Button=null;
        }
        // Inserts rows for positions whose field was cleared above, then draws all four tabs once
        // more.
        setupTabButtons();


    }

}
