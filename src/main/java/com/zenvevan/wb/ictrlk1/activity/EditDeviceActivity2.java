/*
 * Edits one stored device: its display name, its background image and the settings of its control
 * buttons. onCreate reads the device id, push type and local path from the Intent's "bundle"
 * extra. It then loads the BlueBox and its ControlButtons by position, and keeps the first four
 * buttons in fields that the row dialog reads and its callbacks reassign. Photos go through the
 * TakePhoto instance made first in onCreate; its permission checks pass through invoke and
 * onRequestPermissionsResult, and takeSuccess shows and saves the compressed image. Button edits
 * and the background are saved as they happen, but the name is saved only by the sure button.
 */
package com.zenvevan.wb.ictrlk1.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.zenvevan.wb.ictrlk1.R;
import com.zenvevan.wb.ictrlk1.adapter.RadioAdapter;
import com.zenvevan.wb.ictrlk1.application.App;
import com.zenvevan.wb.ictrlk1.b.BlueBox;
import com.zenvevan.wb.ictrlk1.b.ControlButton;
import com.zenvevan.wb.ictrlk1.greendao.gen.BlueBoxDao;
import com.zenvevan.wb.ictrlk1.greendao.gen.ControlButtonDao;
import com.zenvevan.wb.ictrlk1.view.ButtonChoiceListener;
import com.zenvevan.wb.ictrlk1.view.ChoiceDialog;
import com.zenvevan.wb.ictrlk1.view.PhotoChooserDialog;
import com.zenvevan.wb.ictrlk1.view.SpaceItemDecoration;

import java.io.File;
import java.util.List;

import rx.functions.Action1;

public class EditDeviceActivity2 extends AppCompatActivity implements TakePhoto.TakeResultListener, InvokeListener {
    private static String logTag = "EditDeviceActivity";
    /**
     * Read from the "push" key of the incoming bundle; the values 10, 20, 30 and 40 hide the
     * button list.
     */
    private int pushtype;
    /**
     * Read from the "local" key and handed to every ChoiceDialog that a row opens.
     */
    private String localpath;
    private Button cancelButton;
    private Button sureButton;
    private ImageView blueImageView;
    private RadioAdapter buttonAdapter;

    private ChoiceDialog pickerDialog;
    private LinearLayoutManager layoutManager;
    /**
     * ControlButtons of this device in ascending position; the adapter shows this same list, and
     * the dialog callbacks edit its elements in place.
     */
    private List<ControlButton> controlButtons;
    private RecyclerView itemRecycler;
    private EditText nameEdit;
    private ImageButton backButton;
    private String deviceName;

    private TextView titleText;
    private long deviceId;
    /**
     * The first four entries of controlButtons. They are the same objects as the list elements, so
     * an edit made through either one stays in step.
     */
    private ControlButton firstControlButton;
    private ControlButton secondControlButton;
    private ControlButton thirdControlButton;
    private ControlButton fourthControlButton;
    private ButtonChoiceListener buttonEditListener;
    private ControlButtonDao controlButtonDao;
    private BlueBoxDao blueBoxDao;
    /**
     * blueBox is the record edited and saved here; device is a second load of the same id, used
     * only for the title.
     */
    private BlueBox blueBox;
    private BlueBox device;
    /**
     * Created lazily by getTakePhoto. onCreate calls that before anything else, so later code
     * reads the field directly.
     */
    private TakePhoto takePhoto;
    /**
     * Kept by invoke when a TakePhoto call must wait for permissions, and handed back to
     * PermissionManager in onRequestPermissionsResult.
     */
    private InvokeParam invokeParam;
    /**
     * Where the next capture or crop is written: a fresh timestamped .jpg under the iCtrl folder
     * of external storage, with imageUri as its file Uri.
     */
    private File tempImageFile;
    /**
     * Set once the permission request reports a refusal; after that, onResume stops asking.
     */
    private boolean permissionsRefused;

    private Uri imageUri;

    private PhotoChooserDialog photoChooser;
    private RecyclerView btnControlList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // TakePhoto gets the saved state before super.onCreate. Creating it here also sets the
        // field that onActivityResult and openPhotoChooser use without a null check.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_device);
        // The starting Intent must carry a "bundle" extra, whose id, push and local keys fill the
        // fields below; a missing id key reads as 0.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        deviceId = bundle.getLong("id");
        pushtype = bundle.getInt("push");
        localpath = bundle.getString("local");
        Log.d(logTag, "onCreate: id,:" + deviceId + "push:" + pushtype + "local" + localpath);
        // Runs after setContentView, so the list view can already be found.
        updateButtonListVisibility();
        controlButtonDao = App.getInstance().getDaoSession().getControlButtonDao();
        blueBoxDao = App.getInstance().getDaoSession().getBlueBoxDao();
        // A BlueBox row must exist for deviceId, since the next lines call methods on the loaded
        // object.
        blueBox = blueBoxDao.load(deviceId);
        Log.d(logTag, "onCreate: bluebox" + blueBox.toString());
        device = blueBoxDao.load(deviceId);
        Log.d(logTag, "onCreate:   device.getName()" + device.getName());
        titleText = (TextView) findViewById(R.id.tv_bluename);
        titleText.setText(getString(R.string.settings) + ":" + device.getName());
        // Only buttons whose controlId matches the device are taken, in ascending position, so
        // index 0 is the button with the lowest position.
        controlButtons = controlButtonDao.queryBuilder().where(ControlButtonDao.Properties.controlId.eq(deviceId)).
                orderAsc(ControlButtonDao.Properties.position).list();
        for (ControlButton controlButton : controlButtons) {
            Log.d(logTag, "onCreate: Contrlbutton" + controlButton.toString());
        }
        // The device needs at least four buttons; with fewer, one of these get calls throws
        // IndexOutOfBoundsException.
        firstControlButton = controlButtons.get(0);
        secondControlButton = controlButtons.get(1);
        thirdControlButton = controlButtons.get(2);
        fourthControlButton = controlButtons.get(3);

        initViews();
    }

    /**
     * Hides the button list for push types 10, 20, 30 and 40; any other value leaves the
     * visibility the layout gives it. It looks up the same view id that initViews fills later.
     */
    private void updateButtonListVisibility() {
        btnControlList = (RecyclerView) findViewById(R.id.id_item_btncontrl);
        switch (pushtype) {
            case 10:
                btnControlList.setVisibility(View.GONE);
                break;
            case 20:
                btnControlList.setVisibility(View.GONE);
                break;
            case 30:
                btnControlList.setVisibility(View.GONE);
                break;
            case 40:
                btnControlList.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Prepares a new output file and its Uri, applies options and compression to takePhoto, then
     * shows a PhotoChooserDialog. Item 0 captures with the camera and item 1 picks a document,
     * both cropped into imageUri; item 2 only closes the dialog. The outcome arrives later in
     * takeSuccess, takeFail or takeCancel. Example: a currentTimeMillis of 1234 gives <external
     * storage>/iCtrl/1234.jpg.
     */
    private void openPhotoChooser() {

        // folderName is declared below this method, but as an instance field initializer it is
        // already set when this runs.
        tempImageFile = new File(Environment.getExternalStorageDirectory(),
                "/" + folderName + "/" + System.currentTimeMillis() + ".jpg");
        // Creates the iCtrl folder, with any missing parents, the first time it is needed.
        if (!tempImageFile.getParentFile().exists()) {
            tempImageFile.getParentFile().mkdirs();
        }
        imageUri = Uri.fromFile(tempImageFile);
        configureTakePhoto(takePhoto);
        int size = 102400;
        int width = 800;
        // Compression is limited to a max size of 102400 and a max pixel value of 800; because it
        // is on, takeSuccess reads the compressed path.
        CompressConfig config = new CompressConfig.Builder().setMaxSize(size).setMaxPixel(width).create();
        takePhoto.onEnableCompress(config, true);
        photoChooser = new PhotoChooserDialog(this);
        photoChooser.showChooser(this);

        // The item listener is attached only after showChooser returns.
        photoChooser.setOnItemClickListener(new PhotoChooserDialog.PhotoChooserListener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (position) {
                    case 0:
                        takePhoto.onPickFromCaptureWithCrop(imageUri, buildCropOptions());
                        photoChooser.closeChooser();
                        break;
                    case 1:
                        takePhoto.onPickFromDocumentsWithCrop(imageUri, buildCropOptions());
                        photoChooser.closeChooser();
                        break;
                    case 2:
                        photoChooser.closeChooser();
                        break;
                    default:
                }
            }
        });
    }

    private final String folderName = "iCtrl";


    /**
     * Tells TakePhoto to use its own gallery when picking.
     */
    private void configureTakePhoto(TakePhoto takePhoto) {
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        builder.setWithOwnGallery(true);
        takePhoto.setTakePhotoOptions(builder.create());
    }


    /**
     * 获取TakePhoto实例
     */
    public TakePhoto getTakePhoto() {
        // The proxy from TakePhotoInvocationHandler routes each TakePhoto call through invoke on
        // this activity, which checks permissions first. TakePhotoImpl reports results back
        // through this activity's takeSuccess, takeFail and takeCancel.
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    private final String tempImgFileName = "localTempImgFileName";

    @Override
    protected void onResume() {
        super.onResume();
        // Permissions are requested on every resume, so a permission revoked while the screen was
        // away is asked for again. After a refusal they are not, or closing the system dialog
        // would ask again.
        if (!permissionsRefused) {
            requestPermissions();
        }

    }

    /**
     * Fills the button list, wires the row callback and the back, cancel, sure and image views,
     * and shows the saved name and background. It needs controlButtons, the four button fields,
     * blueBox and both DAOs as set by onCreate.
     */
    private void initViews() {
        itemRecycler = (RecyclerView) findViewById(R.id.id_item_btncontrl);
        buttonAdapter = new RadioAdapter(this, R.layout.item_btn2, controlButtons);
        itemRecycler.setAdapter(buttonAdapter);
        layoutManager = new LinearLayoutManager(this);
        itemRecycler.setLayoutManager(layoutManager);
        itemRecycler.addItemDecoration(new SpaceItemDecoration());
        // When the adapter calls a for a row, a new ChoiceDialog is shown, primed with that row's
        // stored choice and name, and given a listener that writes each change back; b always
        // returns false.
        buttonAdapter.a(new com.zhy.a.a.b_2.a_2() {
            @Override
            public void a(View view, RecyclerView.ViewHolder holder, final int position) {
                // Each call makes a new dialog and a new listener, replacing pickerDialog and
                // buttonEditListener.
                pickerDialog = ChoiceDialog.showDialog(getSupportFragmentManager());
                pickerDialog.setLocal(localpath);
                final ControlButton controlButton = controlButtons.get(position);
                // Writes the row's current state to the database before any edit is made.
                controlButtonDao.update(controlButton);
                // Only rows 0 to 3 are primed; any later row opens the dialog with no preset
                // choice or name.
                switch (position) {
                    case 0:
                        // The image path holds a number as text, as onChoice writes it
                        // (buttonID + ""). Anything else, including an empty string, makes
                        // parseInt throw NumberFormatException.
                        pickerDialog.setChoice(Integer.parseInt(firstControlButton.getImagePath()));
                        pickerDialog.setName(firstControlButton.getAnotherName());
                        break;
                    case 1:
                        pickerDialog.setChoice(Integer.parseInt(secondControlButton.getImagePath()));
                        pickerDialog.setName(secondControlButton.getAnotherName());
                        break;
                    case 2:
                        pickerDialog.setChoice(Integer.parseInt(thirdControlButton.getImagePath()));
                        pickerDialog.setName(thirdControlButton.getAnotherName());
                        break;
                    case 3:
                        pickerDialog.setChoice(Integer.parseInt(fourthControlButton.getImagePath()));
                        pickerDialog.setName(fourthControlButton.getAnotherName());
                        break;
                }
                // Each callback edits the element at the captured position, saves it, reassigns
                // the matching field and redraws the list. Example: onChoice(7) on row 2 stores
                // "7" as the third button's image path, and the next open of that row passes 7 to
                // setChoice.
                buttonEditListener = new ButtonChoiceListener() {
                    @Override
                    public void onChoice(int buttonID) {
                        ControlButton controlButton1 = controlButtons.get(position);
                        controlButton1.setImagePath(buttonID + "");
                        controlButtonDao.update(controlButton1);
                        switch (position) {
                            case 0:
                                firstControlButton = controlButton1;
                                buttonAdapter.notifyDataSetChanged();
                                break;
                            case 1:
                                secondControlButton = controlButton1;
                                buttonAdapter.notifyDataSetChanged();
                                break;
                            case 2:
                                thirdControlButton = controlButton1;
                                buttonAdapter.notifyDataSetChanged();
                                break;
                            case 3:
                                fourthControlButton = controlButton1;
                                buttonAdapter.notifyDataSetChanged();
                                break;
                        }

                    }

                    // Same steps as onChoice, except that the new name goes into anotherName.
                    @Override
                    public void onNameChanged(String name) {
                        ControlButton controlButton1 = controlButtons.get(position);
                        controlButton1.setAnotherName(name);
                        controlButtonDao.update(controlButton1);
                        switch (position) {
                            case 0:
                                firstControlButton = controlButton1;
                                buttonAdapter.notifyDataSetChanged();
                                break;
                            case 1:
                                secondControlButton = controlButton1;
                                buttonAdapter.notifyDataSetChanged();
                                break;
                            case 2:
                                thirdControlButton = controlButton1;
                                buttonAdapter.notifyDataSetChanged();
                                break;
                            case 3:
                                fourthControlButton = controlButton1;
                                buttonAdapter.notifyDataSetChanged();
                                break;
                        }
                    }

                    // Same steps again, storing the received text as the button's location.
                    @Override
                    public void onLocalReceived(String info) {
                        ControlButton controlButton1 = controlButtons.get(position);
                        controlButton1.setLocation(info);
                        controlButtonDao.update(controlButton1);
                        switch (position) {
                            case 0:
                                firstControlButton = controlButton1;
                                buttonAdapter.notifyDataSetChanged();
                                break;
                            case 1:
                                secondControlButton = controlButton1;
                                buttonAdapter.notifyDataSetChanged();
                                break;
                            case 2:
                                thirdControlButton = controlButton1;
                                buttonAdapter.notifyDataSetChanged();
                                break;
                            case 3:
                                fourthControlButton = controlButton1;
                                buttonAdapter.notifyDataSetChanged();
                                break;
                        }
                    }
                };
                // The listener is handed over after the dialog has already been shown.
                pickerDialog.setChoiceListener(buttonEditListener);
            }

            @Override
            public boolean b(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        // Back and cancel both close the screen without saving the name field; image and button
        // changes were already saved when they were made.
        backButton = (ImageButton) findViewById(R.id.settingbutton_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nameEdit = (EditText) findViewById(R.id.btn_blueboxnameset);
        blueImageView = (ImageView) findViewById(R.id.btn_blueimagchoice);
        // Only a non-null, non-empty background path is loaded. If its file is gone, the
        // model_img drawable is shown instead.
        if (blueBox != null) {
            nameEdit.setText(blueBox.getOtherName());
            // The empty check comes first; "".equals(null) is false, so a null path also skips
            // loading.
            if (!"".equals(blueBox.getBackgroundPath()) && blueBox.getBackgroundPath() != null) {
                String currentPath = blueBox.getBackgroundPath();
                Log.d(logTag, "initView: nowbluepath" + currentPath);

                if (!"".equals(currentPath)) {
                    try {
                        if (!new File(currentPath).exists()) {
                            // A missing file is turned into an exception so that the catch below
                            // shows the default picture.
                            throw new Resources.NotFoundException(currentPath);
                        }
                        Uri uri = Uri.fromFile(new File(currentPath));
                        Glide.with(this)
                                .load(uri)
                                .bitmapTransform(new a.a.a.a.a_2(this, 15, 0))
                                .into(blueImageView);
                    } catch (Resources.NotFoundException e) {
                        Glide.with(this)
                                .load(R.drawable.model_img)
                                .bitmapTransform(new a.a.a.a.a_2(this, 15, 0))
                                .into(blueImageView);
                    }
                }

            }
        }
        blueImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotoChooser();
            }
        });
        cancelButton = (Button) findViewById(R.id.btn_contrl_no);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sureButton = (Button) findViewById(R.id.btn_contrl_sure);
        // Saves only the typed name, as the BlueBox's otherName, and confirms with a toast; the
        // screen stays open.
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceName = nameEdit.getText().toString();
                blueBox.setOtherName(deviceName);
                blueBoxDao.update(blueBox);
                Toast.makeText(EditDeviceActivity2.this, "设置已保存", Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * Every result goes to takePhoto first, so it can finish a capture, pick or crop that it
     * started.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        takePhoto.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the chosen image in blueImageView and saves its path as the BlueBox background right
     * away. A null path only shows a toast and saves nothing.
     */
    private void displayImage(final String imagePath) {
        if (imagePath != null) {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //如果在Android7.0以上,使用FileProvider获取Uri
                uri = FileProvider.getUriForFile(EditDeviceActivity2.this, "com.zenvevan.wb.ictrlk1.fileprovider",
                        (new File(imagePath)));
                Log.d(logTag, "displayImage: uri" + uri);
            } else {
                //否则使用Uri.fromFile(file)方法获取Uri
                uri = Uri.fromFile(new File(imagePath));
            }
            Glide.with(this)
                    .load(uri)
                    .bitmapTransform(new a.a.a.a.a_2(this, 15, 0))
                    .into(blueImageView);
            // The plain file path is stored, not the content Uri; this is what initViews later
            // checks with File.exists.
            blueBox.setBackgroundPath(imagePath);
            blueBoxDao.update(blueBox);
        } else {
            Toast.makeText(this, "failed to get image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both chooser items crop to a 600 by 600 output, with TakePhoto's own crop turned off.
     */
    private CropOptions buildCropOptions() {
        CropOptions.Builder builder = new CropOptions.Builder();
        builder.setOutputX(600).setOutputY(600);
        builder.setWithOwnCrop(false);
        return builder.create();

    }

    /**
     * Passes the storage-write and camera permissions to the b call and reacts to each Boolean it
     * emits. True only logs; false sets permissionsRefused and shows the R.string.power toast.
     */
    private void requestPermissions() {
        //申请SD卡读写和相机权限
        new com.a.a.b_2(this)
                .b(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(new Action1<Boolean>() {

                    @Override
                    public void call(Boolean granted) {
                        onPermissionResult(granted);
                    }

                    public void onPermissionResult(Boolean aBoolean) {//参数说明：aBoolean的值是true，或false，分别代表允许，禁止
                        if (aBoolean) {
                            Log.d(logTag, "call: 权限通过");
                            //申请SD卡读写和相机权限通过

                        } else {
                            Log.d(logTag, "call: 权限不通过");
                            permissionsRefused = true;
                            Toast.makeText(EditDeviceActivity2.this,
                                    R.string.power, Toast.LENGTH_SHORT).show();

                        }
                    }
                });
    }

    /**
     * TakePhoto saves its state before super, so that onCreate can restore it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Maps the system result to a permission type and lets PermissionManager settle the call held
     * in invokeParam.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    /**
     * Reads the compressed path, which is present because openPhotoChooser turns compression on.
     */
    @Override
    public void takeSuccess(TResult result) {
        String path = result.getImage().getCompressPath();
        displayImage(path);
        Log.d(logTag, "takeSuccess：" + result.getImage().getCompressPath());//压缩之后的图片路径
        Log.d(logTag, "takeSuccess: " + result.getImage().getOriginalPath());//原图的路径
    }

    @Override
    public void takeFail(TResult result, String msg) {
        Log.d(logTag, "takeFail:" + msg);
    }

    @Override
    public void takeCancel() {
        Log.d(logTag, getResources().getString(R.string.msg_operation_canceled));
    }

    /**
     * Checks the permissions needed by the TakePhoto method being invoked. On WAIT the call is
     * kept in invokeParam until onRequestPermissionsResult.
     */
    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission
                (TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }
}
