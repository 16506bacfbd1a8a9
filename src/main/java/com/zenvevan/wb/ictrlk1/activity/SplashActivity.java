/*
 * Shows the splash layout, makes sure a User record exists, and after one second opens
 * DeclareActivity or MainActivity and closes itself. onCreate looks up the User with id 1. If one
 * is found, declared becomes true only when its agree value is 1; if none is found, a new User
 * with agree 0 is inserted and declared stays false. scheduleNavigation reads declared when the
 * timer fires.
 */
package com.zenvevan.wb.ictrlk1.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.zenvevan.wb.ictrlk1.MainActivity;
import com.zenvevan.wb.ictrlk1.R;
import com.zenvevan.wb.ictrlk1.application.App;
import com.zenvevan.wb.ictrlk1.b.User;
import com.zenvevan.wb.ictrlk1.greendao.gen.UserDao;
import com.zenvevan.wb.ictrlk1.d.ActivityLauncher;
import com.zenvevan.wb.ictrlk1.d.RxUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

public class SplashActivity extends AppCompatActivity {

    /**
     * False until onCreate finds the stored user with agree equal to 1.
     */
    private boolean declared;
    private long defaultUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        defaultUserId = 1;
        app = App.getInstance();
        userDao = app.getDaoSession().getUserDao();
        user = new User();
        userList = userDao.queryBuilder().where(UserDao.Properties.Id.eq(defaultUserId)).list();
        if (userList.size() > 0) {
            user = userList.get(0);
            if (user.getAgree() == 1) {
                declared = true;
            }
        } else {
            declared = false;
            user.setAgree(0);
            userDao.insert(user);
        }
        Log.d("SplashActivity", "onCreate: user" + user);
        scheduleNavigation();
    }

    /**
     * Sets a one-second timer, passed through RxUtils.ioToMainTransformer, and hands its
     * subscription to RxUtils.just. The callback starts DeclareActivity unless declared is true,
     * otherwise MainActivity, and finishes this activity either way.
     */
    private void scheduleNavigation() {
        RxUtils.just(
                Observable.timer(1000, TimeUnit.MILLISECONDS)
                        .compose(RxUtils.<Long>ioToMainTransformer())
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                onTimerFinished(aLong);
                            }

                            public void onTimerFinished(Long aLong) {
                                Log.d("SplashActivity", "call: x" + declared);
                                if (!declared) {
                                    ActivityLauncher.startActivity(SplashActivity.this, DeclareActivity.class);
                                    finish();
                                } else if (declared) {
                                    ActivityLauncher.startActivity(SplashActivity.this, MainActivity.class);
                                    finish();
                                }
                            }
                        })
        );
    }

    private App app;
    private UserDao userDao;
    private User user;
    private List<User> userList;
}
