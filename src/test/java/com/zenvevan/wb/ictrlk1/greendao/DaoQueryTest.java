/*
 * Runs the DAO queries the screens depend on directly against App's database, with each test
 * starting from empty tables. It covers the lookup of user 1 by id, boxes by MAC and by last time
 * descending, and buttons by box id, with the position matched as text and ordered as a number.
 */
package com.zenvevan.wb.ictrlk1.greendao;

import static org.junit.Assert.assertEquals;

import com.zenvevan.wb.ictrlk1.application.App;
import com.zenvevan.wb.ictrlk1.b.BlueBox;
import com.zenvevan.wb.ictrlk1.b.ControlButton;
import com.zenvevan.wb.ictrlk1.b.User;
import com.zenvevan.wb.ictrlk1.greendao.gen.BlueBoxDao;
import com.zenvevan.wb.ictrlk1.greendao.gen.ControlButtonDao;
import com.zenvevan.wb.ictrlk1.greendao.gen.DaoSession;
import com.zenvevan.wb.ictrlk1.greendao.gen.UserDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The queries the screens rest on, against the database App opens. */
@RunWith(RobolectricTestRunner.class)
public class DaoQueryTest {
    private final DaoSession session = App.getInstance().getDaoSession();

    @Test
    public void firstUserGetsIdOneAndIsFoundById() {
        User user = new User();
        user.setAgree(0);
        session.getUserDao().insert(user);
        // The query for id 1 finds the row only because the first insert into an empty table is
        // given id 1.
        List<User> users = session.getUserDao().queryBuilder().where(UserDao.Properties.Id.eq(1L)).list();
        assertEquals(1, users.size());
        assertEquals(0, users.get(0).getAgree());
    }

    @Test
    public void boxesAreFoundByMacAndListedNewestFirst() {
        session.getBlueBoxDao().insert(new BlueBox(null, "AA:00", "iCtrl-A", "A", "", 100L, 1));
        // A null background path is stored just like the empty ones. Last times 100, 300 and 200
        // go in out of order, so the descending sort must reorder the boxes into B, C, A.
        session.getBlueBoxDao().insert(new BlueBox(null, "BB:00", "iCtrl-B", "B", null, 300L, 2));
        session.getBlueBoxDao().insert(new BlueBox(null, "CC:00", "iCtrl-C", "C", "", 200L, 3));
        List<BlueBox> byMac = session.getBlueBoxDao().queryBuilder().where(BlueBoxDao.Properties.Mac.eq("CC:00")).list();
        assertEquals("iCtrl-C", byMac.get(0).getName());
        assertEquals(3, byMac.get(0).getPush());
        List<BlueBox> newest = session.getBlueBoxDao().queryBuilder().orderDesc(BlueBoxDao.Properties.LastTime).list();
        assertEquals("B", newest.get(0).getOtherName());
        assertEquals("C", newest.get(1).getOtherName());
        assertEquals("A", newest.get(2).getOtherName());
    }

    @Test
    public void buttonsAreFoundByBoxAndPositionGivenAsText() {
        ControlButtonDao dao = session.getControlButtonDao();
        // Box 7 gets positions 2 then 1 in that order, and box 8 also has a position 1, so the
        // filter must match both box and position.
        dao.insert(new ControlButton(null, "", 7, "iCtrl", "0", 2, "iCtrl"));
        dao.insert(new ControlButton(null, "", 7, "iCtrl", "3", 1, "iCtrl"));
        dao.insert(new ControlButton(null, "", 8, "iCtrl", "5", 1, "iCtrl"));
        // Position is compared with the text "1", and exactly one row of box 7 matches: the one
        // with image path 3.
        List<ControlButton> first = dao.queryBuilder().where(ControlButtonDao.Properties.controlId.eq(7L))
                .where(ControlButtonDao.Properties.position.eq("1")).list();
        assertEquals(1, first.size());
        assertEquals("3", first.get(0).getImagePath());
        // Ascending by position returns 1 before 2, although the position 2 row was inserted
        // first.
        List<ControlButton> all = dao.queryBuilder().where(ControlButtonDao.Properties.controlId.eq(7L))
                .orderAsc(ControlButtonDao.Properties.position).list();
        assertEquals(2, all.size());
        assertEquals(1, all.get(0).getPosition());
        assertEquals(2, all.get(1).getPosition());
    }
}
