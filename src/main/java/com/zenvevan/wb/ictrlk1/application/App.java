/*
 * Sets up process-wide state in onCreate: the static instance, one greenDAO session over ictrl.db
 * that other code reaches through getInstance().getDaoSession(), and the c_2.init call.
 */
package com.zenvevan.wb.ictrlk1.application;

import android.app.Application;

import com.hss01248.dialog.c_2;
import com.zenvevan.wb.ictrlk1.greendao.gen.DaoMaster;
import com.zenvevan.wb.ictrlk1.greendao.gen.DaoSession;

/**
 * The application: opens the one greenDAO database when the app starts and hands the loading
 * dialog the activities as they come to the front.
 */
public class App extends Application {
    /**
     * Null until onCreate runs, which is before any activity or service of the app is created.
     */
    private static App instance;
    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // greenDAO's DevOpenHelper creates the tables on first open and drops and recreates them
        // when the schema version changes.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "ictrl.db");
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        c_2.init(this);
    }

    public static App getInstance() {
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
