/*
 * Checks the guide screen, a pager of three picture pages with one dot per page. The dot of the
 * current page takes the dot drawable and the rest take dot_empty. Reaching the last page starts
 * MainActivity and finishes the guide.
 */
package com.zenvevan.wb.ictrlk1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvevan.wb.ictrlk1.Host;
import com.zenvevan.wb.ictrlk1.MainActivity;
import com.zenvevan.wb.ictrlk1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The guide: one page a picture, the dot of the shown page highlighted, the last page leads on. */
@RunWith(RobolectricTestRunner.class)
public class LaucherActivityTest {
    @Test
    public void dotsFollowThePagesAndTheLastPageOpensMain() throws Exception {
        LaucherActivity guide = Robolectric.buildActivity(LaucherActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpage);
        LinearLayout dots = (LinearLayout) guide.findViewById(R.id.llPoint);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertHighlighted(guide, dots, 0);

        // Jumping without smooth scroll makes the page change, and with it the dot update, happen
        // at once.
        pager.setCurrentItem(1, false);
        assertHighlighted(guide, dots, 1);
        // The pager adds page views only after a layout pass. With page 1 current and the default
        // offscreen limit of one, pages 0, 1 and 2 are all attached, so all three pictures can be
        // checked.
        Host.layOut(pager, 480, 800);
        assertEquals(3, pager.getChildCount());
        assertTrue(Host.imagesShown((ImageView) pager.getChildAt(0), (ImageView) pager.getChildAt(1), (ImageView) pager.getChildAt(2)));
        assertFalse(guide.isFinishing());

        // Landing on the last page is itself what starts the main screen; no button is tapped.
        pager.setCurrentItem(2, false);
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    /**
     * An equal constant state means the same drawable resource, so each dot is checked against the
     * one it should show.
     */
    private static void assertHighlighted(LaucherActivity guide, LinearLayout dots, int index) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            int expected = i == index ? R.drawable.dot : R.drawable.dot_empty;
            assertEquals(ContextCompat.getDrawable(guide, expected).getConstantState(),
                    dots.getChildAt(i).getBackground().getConstantState());
        }
    }
}
