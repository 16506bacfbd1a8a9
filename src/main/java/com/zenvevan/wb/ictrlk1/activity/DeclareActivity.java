/*
 * Shows a declaration screen for the stored user with id 1 and records that user's agreement. The
 * check box state only changes the confirm button's background. Confirm with the box checked sets
 * the user's agree flag to 1, writes it through UserDao, then after a one-second timer opens
 * MainActivity and finishes, but only when PreferenceHelper reports a first run. Cancel just
 * finishes the screen.
 */
package com.zenvevan.wb.ictrlk1.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zenvevan.wb.ictrlk1.MainActivity;
import com.zenvevan.wb.ictrlk1.R;
import com.zenvevan.wb.ictrlk1.application.App;
import com.zenvevan.wb.ictrlk1.b.User;
import com.zenvevan.wb.ictrlk1.d.ActivityLauncher;
import com.zenvevan.wb.ictrlk1.d.PreferenceHelper;
import com.zenvevan.wb.ictrlk1.d.RxUtils;
import com.zenvevan.wb.ictrlk1.greendao.gen.UserDao;
import com.zenvevan.wb.ictrlk1.view.SmoothCheckBox;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

public class DeclareActivity extends AppCompatActivity {
    private Button cancelButton;
    private Button confirmButton;
    private SmoothCheckBox checkBox;
    private App app;
    private UserDao userDao;
    private List<User> users;
    private User user;
    private long userId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_declare);
        // The screen always acts on the user record with id 1.
        userId=1;
        app=App.getInstance();
        userDao=app.getDaoSession().getUserDao();

        users=userDao.queryBuilder().where(UserDao.Properties.Id.eq(userId)).list();
        // If no user with id 1 exists, get(0) throws IndexOutOfBoundsException and onCreate fails;
        // with several matches the first one is used.
        user=users.get(0);
        cancelButton= (Button) findViewById(R.id.declare_cancel);
        confirmButton= (Button) findViewById(R.id.declare_true);
        checkBox= (SmoothCheckBox) findViewById(R.id.declare_check);
        // The box starts unchecked, so nothing counts as agreed until the user ticks it.
        checkBox.setChecked(false,true);
        checkBox.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                // The background only signals state: btn_save when checked, btn_cancle when not.
                if(isChecked){
                    confirmButton.setBackground(ContextCompat.getDrawable(DeclareActivity.this, R.drawable.btn_save));
                }else{
                    confirmButton.setBackground(ContextCompat.getDrawable(DeclareActivity.this, R.drawable.btn_cancle));
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                finish();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box is read at click time, so agreement is stored only if it is checked
                // then; otherwise a short Toast with the Checkbox string appears and nothing is
                // written.
                if(checkBox.isChecked()){
                    user.setAgree(1);
                    // Writing before navigating means the stored flag is already 1 when the
                    // delayed navigation runs.
                    userDao.update(user);
                    navigateToMain();
                }else{
                    Toast.makeText(DeclareActivity.this,R.string.Checkbox,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void navigateToMain() {
        // Waits 1000 ms with Observable.timer, routes the stream through
        // RxUtils.ioToMainTransformer and hands the resulting subscription to RxUtils.just.
        RxUtils.just(Observable.timer(1000L, TimeUnit.MILLISECONDS)
                .compose(RxUtils.<Long>ioToMainTransformer())
                .subscribe(new Action1<Long>(){
                    @Override
                    public void call(Long tick){
                        // checkFirstRun ignores the emitted value.
                        checkFirstRun(tick);
                    }

                    public void checkFirstRun(Long i) {
                        // When isFirstRun is false nothing happens after the delay: the screen
                        // stays open with the agreement already saved.
                        if (PreferenceHelper.isFirstRun(DeclareActivity.this)) {
                            ActivityLauncher.startActivity(DeclareActivity.this, MainActivity.class);
                            // Finishing after the launch takes this screen off the back stack, so
                            // Back from MainActivity does not return here.
                            finish();
                        }
                    }
                })
        );
    }
}
