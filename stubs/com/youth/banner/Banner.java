/*
 * Stand-in for the banner view com.youth.banner.Banner (the library is not served), written from
 * MainActivity's calls: one page per item shown through the image loader, the current page's
 * title below it, page clicks reported by position, and an optional timed turn of the pages.
 */
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private final ViewPager pager;
    private final TextView titleView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> items = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private com.youth.banner.b.a_2 loader;
    private com.youth.banner.a.b_2 clickListener;
    private boolean autoPlay = true;
    private int delaySeconds = 3;
    private boolean showTitle;

    /**
     * The turn keeps firing while the pages are touched or dragged, and from the last page it goes
     * back to page 0, so the ViewPager scrolls back across every page. The library's Banner stops
     * its timer while a touch is down and loops its pages, so its turn always moves forward.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (items.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % items.size());
            }
            handler.postDelayed(this, delaySeconds * 1000L);
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setBackgroundColor(0x88000000);
        titleView.setTextColor(0xffffffff);
        titleView.setPadding(16, 8, 16, 8);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
    }

    /** The page transition. */
    public void a(ViewPager.PageTransformer transformer) {
        pager.setPageTransformer(true, transformer);
    }

    /** Whether the pages turn by themselves. */
    public void a(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void a(com.youth.banner.b.a_2 loader) {
        this.loader = loader;
    }

    /** Seconds between two automatic turns. */
    public void a(int delaySeconds) {
        this.delaySeconds = delaySeconds;
    }

    /** How many pages on each side are kept built. */
    public void b(int limit) {
        pager.setOffscreenPageLimit(limit);
    }

    public void a(List<?> items, List<String> titles) {
        this.items.clear();
        this.items.addAll(items);
        this.titles.clear();
        this.titles.addAll(titles);
    }

    public void a(com.youth.banner.a.b_2 listener) {
        this.clickListener = listener;
    }

    /** Whether the title line shows. */
    public void b(boolean showTitle) {
        this.showTitle = showTitle;
    }

    /** Builds the pages and starts. */
    public void a() {
        handler.removeCallbacks(turn);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView page = new ImageView(getContext());
                page.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (loader != null) {
                    loader.a(getContext(), items.get(position), page);
                }
                page.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.a(position);
                        }
                    }
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        showTitle(0);
        if (autoPlay) {
            handler.postDelayed(turn, delaySeconds * 1000L);
        }
    }

    private void showTitle(int position) {
        String title = position < titles.size() ? titles.get(position) : null;
        titleView.setText(title);
        titleView.setVisibility(showTitle && title != null ? VISIBLE : GONE);
    }
}
