/*
 * Stand-in for the banner library's constants that the app calls under the short name
 * com.youth.banner.b_2 (the library is not served). Written from the app's caller, which passes
 * g to Banner.a: a page transition.
 */
package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

public class b_2 {
    /** Pages fade and shrink a little as they slide out. */
    public static final ViewPager.PageTransformer g = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(View page, float position) {
            float offset = Math.min(1f, Math.abs(position));
            page.setAlpha(1f - offset * 0.5f);
            page.setScaleX(1f - offset * 0.1f);
            page.setScaleY(1f - offset * 0.1f);
        }
    };
}
