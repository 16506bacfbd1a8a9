/*
 * greenDAO entity for one button row, tied to its box only through the controlId number. New
 * buttons use the empty constructor and setters; loaded rows come through the all-fields
 * constructor.
 */
package com.zenvevan.wb.ictrlk1.b;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One of the four preset buttons of a box (controlId is the BlueBox id, position 1 to 4): the
 * box position it drives to, its name and the index of its image, kept as text.
 */
@Entity
public class ControlButton {
    /**
     * Null until greenDAO inserts the row and assigns it.
     */
    @Id(autoincrement = true)
    private Long id;
    /**
     * Plain text, stored as given; nothing here checks its form or length.
     */
    private String location;
    /**
     * A plain column, not a greenDAO relation, so deleting a BlueBox does not delete its buttons,
     * and 0 means unset.
     */
    private long controlId;
    private String anotherName;
    /**
     * Holds the image index as text, for example "3", so readers must parse it back to an int.
     */
    private String imagePath;
    /**
     * Primitive, so an unset button reads 0, outside the 1 to 4 range.
     */
    private int position;
    private String name;

    public ControlButton(Long id, String location, long controlId, String anotherName,
                         String imagePath, int position, String name) {
        this.id = id;
        this.location = location;
        this.controlId = controlId;
        this.anotherName = anotherName;
        this.imagePath = imagePath;
        this.position = position;
        this.name = name;
    }

    public ControlButton() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLocation() {
        return this.location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getControlId() {
        return this.controlId;
    }

    public void setControlId(long controlId) {
        this.controlId = controlId;
    }

    public String getAnotherName() {
        return this.anotherName;
    }

    public void setAnotherName(String anotherName) {
        this.anotherName = anotherName;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
