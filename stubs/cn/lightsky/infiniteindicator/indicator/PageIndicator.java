// Stand-in for InfiniteIndicator 1.0.x PageIndicator: the page dots under a ViewPager.
package cn.lightsky.infiniteindicator.indicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator {
    void setViewPager(ViewPager pager);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();
}
