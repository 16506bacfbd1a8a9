/*
 * Runs the first screens against a fresh database. The splash screen chooses between the
 * declaration and the main screen from user 1's agree flag. The declaration screen saves agreement
 * and moves on only once its box is checked. Each test seeds user 1 itself, except the first,
 * where the splash screen must create it.
 */
package com.zenvevan.wb.ictrlk1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.Button;

import com.zenvevan.wb.ictrlk1.Host;
import com.zenvevan.wb.ictrlk1.MainActivity;
import com.zenvevan.wb.ictrlk1.R;
import com.zenvevan.wb.ictrlk1.application.App;
import com.zenvevan.wb.ictrlk1.b.User;
import com.zenvevan.wb.ictrlk1.greendao.gen.UserDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Splash and declaration: the first start, accepting, declining, and the start after accepting. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    private final UserDao userDao = App.getInstance().getDaoSession().getUserDao();

    @Test
    public void freshInstallSavesUserOneAndOpensTheDeclaration() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing was inserted beforehand, so this row with agree 0 can only have come from the
        // splash screen.
        User user = userDao.load(1L);
        assertEquals(0, user.getAgree());
        Intent next = Host.nextStarted(splash);
        assertEquals(DeclareActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void acceptedUserGoesStraightToTheMainScreen() throws Exception {
        // The first insert into a fresh table gets id 1, the row the splash screen reads; agree 1
        // sends it straight to MainActivity.
        userDao.insert(new User(null, 1));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = Host.nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void confirmNeedsTheBoxCheckedThenSavesAndOpensMain() throws Exception {
        userDao.insert(new User(null, 0));
        DeclareActivity declare = Robolectric.buildActivity(DeclareActivity.class).setup().get();
        Button confirm = (Button) declare.findViewById(R.id.declare_true);
        // Confirming with the box unchecked only shows the Checkbox toast: the screen stays open
        // and agree stays 0.
        confirm.performClick();
        assertEquals(declare.getString(R.string.Checkbox), ShadowToast.getTextOfLatestToast());
        assertFalse(declare.isFinishing());
        assertEquals(0, userDao.load(1L).getAgree());

        // Each tap toggles the box and the confirm background: checked shows btn_save, and
        // unchecked shows btn_cancle. Three taps leave it checked, so the confirm below goes
        // through.
        declare.findViewById(R.id.declare_check).performClick();
        assertSame(declare, confirm.getBackground(), R.drawable.btn_save);
        declare.findViewById(R.id.declare_check).performClick();
        assertSame(declare, confirm.getBackground(), R.drawable.btn_cancle);
        declare.findViewById(R.id.declare_check).performClick();

        confirm.performClick();
        // Agreement is written to user 1 before the main screen is started.
        assertEquals(1, userDao.load(1L).getAgree());
        Intent next = Host.nextStarted(declare);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(declare.isFinishing());
    }

    @Test
    public void cancelFinishesAndLeavesTheAgreement() {
        userDao.insert(new User(null, 0));
        DeclareActivity declare = Robolectric.buildActivity(DeclareActivity.class).setup().get();
        declare.findViewById(R.id.declare_check).performClick();
        // Cancel ignores the checked box: it finishes without saving agree and without starting
        // any screen.
        declare.findViewById(R.id.declare_cancel).performClick();
        assertTrue(declare.isFinishing());
        assertEquals(0, userDao.load(1L).getAgree());
        assertNull(shadowOf(declare).getNextStartedActivity());
    }

    /**
     * Compares constant states, which drawables from one resource share, to tell which resource
     * the button shows.
     */
    private static void assertSame(DeclareActivity activity, Drawable shown, int resId) {
        assertEquals(ContextCompat.getDrawable(activity, resId).getConstantState(), shown.getConstantState());
    }
}
