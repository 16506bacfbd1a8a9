/*
 * Plain in-memory holder with no persistence annotations; every field starts null or 0 until set.
 */
package com.zenvevan.wb.ictrlk1.b;

/**
 * One banner entry, not stored: the image resource, the background file, the title, the box MAC
 * and the state that the current scan gave it.
 */
public class ImageInfo {
    /**
     * A drawable resource id; 0 means none was set.
     */
    private int srcImage;
    private String filePath;
    private String title;
    private String mac;
    /**
     * Free text; nothing here limits its values.
     */
    private String state;

    public int getSrcImage() {
        return srcImage;
    }

    public void setSrcImage(int srcImage) {
        this.srcImage = srcImage;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getTitle() {
        return title;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * String fields are quoted, so a null field prints as 'null' inside quotes.
     */
    @Override
    public String toString() {
        return "ImageInfo{srcImage=" + srcImage + ", filePath='" + filePath + "', title='" + title
                + "', mac='" + mac + "', state='" + state + "'}";
    }
}
