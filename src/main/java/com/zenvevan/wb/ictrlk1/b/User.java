/*
 * greenDAO entity with a single flag column; the empty constructor serves new rows, the full one
 * loaded rows.
 */
package com.zenvevan.wb.ictrlk1.b;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * The app's user. Only the row with id 1 is used; agree is 1 once the declaration was accepted.
 */
@Entity
public class User {
    @Id(autoincrement = true)
    private Long id;
    /**
     * Primitive, so a new User reads 0, not yet accepted, until set to 1.
     */
    private int agree;

    public User(Long id, int agree) {
        this.id = id;
        this.agree = agree;
    }

    public User() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getAgree() {
        return this.agree;
    }

    public void setAgree(int agree) {
        this.agree = agree;
    }
}
