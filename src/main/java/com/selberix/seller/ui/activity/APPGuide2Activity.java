/*
 * Shows a four-page swipeable guide of GIF images with a row of page indicators. initView builds
 * all page views up front, and a fixed adapter adds and removes those same views. onPageSelected
 * keeps the indicators in step and rewinds the last page's GIF whenever another page is selected.
 * When the last page's GIF finishes playing, the guide opens TabHostActivity and closes itself.
 */
package com.selberix.seller.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.selberix.seller.R;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.ui.TabHostActivity;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class APPGuide2Activity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {

    ViewPager viewPager;
    LinearLayout layoutIndicator;
    /**
     * Holds the pre-built page views in order. The adapter reads it by position, and
     * onPageSelected reaches the last page's GIF through it.
     */
    List list = new ArrayList();

    private void initView() {

        viewPager = (ViewPager) findView(R.id.viewPager);
        layoutIndicator = (LinearLayout) findView(R.id.layoutIndicator);

        // One LayoutParams instance is shared by all pages, each filling the pager.
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Must equal the length of resIds, or the loop reads past the array.
        final int count = 4;

        int resIds[] = new int[]{
                R.mipmap.bg_app_guide_2_1, R.mipmap.bg_app_guide_2_2, R.mipmap.bg_app_guide_2_3, R.mipmap.bg_app_guide_2_4};
        for (int i = 0; i < count; i++) {
            GifImageView imageView = new GifImageView(context);
            imageView.setImageResource(resIds[i]);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ScaleType.FIT_XY);
            imageView.setFreezesAnimation(true);
            if (i == count - 1) {
                // The last resource must decode to a GifDrawable, or this cast throws. Its
                // completion listener stops the animation and leaves the guide.
                final GifDrawable gifDrawable = (GifDrawable) imageView.getDrawable();
                gifDrawable.addAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationCompleted(int i) {
                        gifDrawable.stop();
                        forwardHomeActivity();
                    }
                });
            }
            list.add(imageView);
        }

        GuideViewPagerAdapter adapter = new GuideViewPagerAdapter(list, context);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
    }

    public void forwardHomeActivity() {
        Intent intent = new Intent(context, TabHostActivity.class);
        // CLEAR_TOP clears any activities above an existing TabHostActivity in the task, and
        // finish() removes the guide, so back does not return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        translucentStatusBar();
        setContentView(R.layout.activity_appguide2);
        initView();
        // The indicator row must already have at least one child. The pager reports no selection
        // for its first page, so indicator 0 is marked by hand here.
        layoutIndicator.getChildAt(0).setSelected(true);
    }

    /**
     * Serves the pre-built views instead of inflating new ones. instantiateItem returns the view
     * itself as the page key, which is why isViewFromObject compares by identity.
     */
    class GuideViewPagerAdapter extends PagerAdapter {

        private List mList;
        private Context mContext;

        public GuideViewPagerAdapter(List list, Context context) {
            mList = list;
            mContext = context;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = (View) mList.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) mList.get(position));
        }

    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        // count is the number of indicators, not pages, so the reset below assumes one indicator
        // per page.
        int count = layoutIndicator.getChildCount();
        View view;
        for (int j = 0; j < count; j++) {
            view = layoutIndicator.getChildAt(j);
            view.setSelected(i == j);
        }
        // Selecting any page but the last rewinds the last page's GIF, so it plays from the start
        // when that page is reached again. With 4 indicators, i=2 gives 3<4 and resets page 3,
        // while i=3 leaves it playing toward completion.
        if (i + 1 < count) {
            ((GifDrawable) ((GifImageView) list.get(count - 1)).getDrawable()).reset();
        }
    }
}
