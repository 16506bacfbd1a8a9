/*
 * greenDAO entity for a remembered box. greenDAO generates its DAO and table from the annotated
 * fields. The all-fields constructor serves rows read from the table, and the empty one serves new
 * objects filled through setters.
 */
package com.zenvevan.wb.ictrlk1.b;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A saved box: its MAC and name, the other name and background image the user gave it, the time
 * of the last connection and the push type read from the box.
 */
@Entity
public class BlueBox {
    /**
     * Null for a box not yet inserted; greenDAO fills it on insert because of autoincrement.
     */
    @Id(autoincrement = true)
    private Long id;
    private String mac;
    private String name;
    private String otherName;
    private String backgroundPath;
    /**
     * Primitive, so a stored row never holds null here and a new box starts at 0.
     */
    private long lastTime;
    /**
     * Primitive like lastTime: 0 until a value read from the box is set.
     */
    private int push;

    /**
     * Takes every column in field order, which is how a loaded row becomes an object.
     */
    public BlueBox(Long id, String mac, String name, String otherName, String backgroundPath,
                   long lastTime, int push) {
        this.id = id;
        this.mac = mac;
        this.name = name;
        this.otherName = otherName;
        this.backgroundPath = backgroundPath;
        this.lastTime = lastTime;
        this.push = push;
    }

    public BlueBox() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMac() {
        return this.mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOtherName() {
        return this.otherName;
    }

    public void setOtherName(String otherName) {
        this.otherName = otherName;
    }

    public String getBackgroundPath() {
        return this.backgroundPath;
    }

    public void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
    }

    public long getLastTime() {
        return this.lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public int getPush() {
        return this.push;
    }

    public void setPush(int push) {
        this.push = push;
    }
}
