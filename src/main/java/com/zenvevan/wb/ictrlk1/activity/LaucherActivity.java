/*
 * Shows a three-page guide in a ViewPager with a row of dots, and moves on to MainActivity once
 * the last page is selected. onCreate sets the layout, binds viewPage and llPoint through
 * ButterKnife, builds one ImageView per entry of pageImageIds and adds one dot per entry. The page
 * listener then keeps the filled dot on the selected page. The adapter hands back the same
 * prebuilt views, so the pages, the dots and pageImageIds must stay the same length.
 */
package com.zenvevan.wb.ictrlk1.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenvevan.wb.ictrlk1.MainActivity;
import com.zenvevan.wb.ictrlk1.R;
import com.zenvevan.wb.ictrlk1.d.ActivityLauncher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LaucherActivity extends AppCompatActivity {

    /**
     * Filled by ButterKnife.bind in onCreate and cleared by ButterKnife.unbind in onDestroy, so it
     * is null outside that span.
     */
    @Bind(R.id.viewpage)
    ViewPager viewPage;
    @Bind(R.id.llPoint)
    LinearLayout llPoint;
    /**
     * Prebuilt page views, one per image, reused by the adapter rather than recreated.
     */
    private List<View> pageViews = new ArrayList<View>();
    private ArrayList<Integer> pageImageIds = new ArrayList<Integer>(Arrays.asList(R.drawable.guide_page1, R.drawable.guide_page2, R.drawable.guide_page3));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Lollipop on, content is laid out under the status and navigation bars, and both
        // bars are made transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager
                    .LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_laucher);
        ButterKnife.bind(this);
        initPages();
        initIndicators();
        viewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
                // With three images this is index 2. Selecting the last page starts MainActivity
                // and closes the guide at once.
                if (position == pageImageIds.size() - 1) {
                    ActivityLauncher.startActivity(LaucherActivity.this, MainActivity.class);
                    finish();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    private void initPages() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // Each page is a full-size ImageView stretched with FIT_XY, with its image loaded by Glide
        // using full disk caching.
        for (int i = 0; i < pageImageIds.size(); i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(params);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(this)
                    .load(pageImageIds.get(i))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(iv);

            pageViews.add(iv); // 每一个页面的view
        }

        //现在咱们来为ViewPager设置一个adapter，注意，这是每个ViewPager都必须的，这是把咱们的ImageView
        //添加进ViewPager的关键
        ViewPagerAdapter vpa = new ViewPagerAdapter(pageViews);
        viewPage.setAdapter(vpa);
    }


    /**
     * Rebuilds the dot row with one dot per image, each after the first set 10 pixels from the one
     * before. All dots start empty except the first, which marks page 0 at the start.
     */
    private void initIndicators() {
        llPoint.removeAllViews();
        for (int i = 0; i < pageImageIds.size(); i++) {
            LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i < 1) {
                margin.setMargins(0, 0, 0, 0);
            } else {
                margin.setMargins(10, 0, 0, 0);
            }
            ImageView point = new ImageView(this);
            point.setLayoutParams(margin);
            llPoint.addView(point);
            point.setBackgroundResource(R.drawable.dot_empty);
        }
        if (llPoint.getChildCount() > 0) {
            llPoint.getChildAt(0).setBackgroundResource(R.drawable.dot);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //当页面被选中时调用
    private void updateIndicator(int index) {//当前停留的pag位置


        // Fills the dot at index and empties all the others. llPoint must hold one child per
        // image, or getChildAt returns null.
        for (int i = 0; i < pageImageIds.size(); i++) {
            if (i == index) {
                llPoint.getChildAt(index).setBackgroundResource(R.drawable.dot);
            } else {
                llPoint.getChildAt(i).setBackgroundResource(R.drawable.dot_empty);
            }

        }
    }


    /**
     * Serves the given views by position. instantiateItem adds the stored view and returns it as
     * the page key, so isViewFromObject compares by identity and destroyItem removes that same
     * view.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        //界面列表
        private List<View> views;

        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        //获得size
        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        //销毁Item
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        //实例化Item
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
