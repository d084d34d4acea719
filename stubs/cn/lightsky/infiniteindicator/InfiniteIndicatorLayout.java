// Stand-in for InfiniteIndicator 1.0.x InfiniteIndicatorLayout: a RelativeLayout holding a
// ViewPager that shows the added sliders' views, with a CircleIndicator over it. Auto-scroll
// moves one page every 2.5 s on the main looper; at the last page it goes back to the first when
// infinite (the default), and stops otherwise.
package cn.lightsky.infiniteindicator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import cn.lightsky.infiniteindicator.indicator.CircleIndicator;
import cn.lightsky.infiniteindicator.indicator.PageIndicator;
import cn.lightsky.infiniteindicator.slideview.BaseSliderView;

public class InfiniteIndicatorLayout extends RelativeLayout {
    public enum IndicatorPosition {
        Center, Center_Bottom, Right_Bottom, Left_Bottom, Center_Top, Right_Top, Left_Top
    }

    private static final long INTERVAL = 2500;
    private final List<BaseSliderView> sliders = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ViewPager pager;
    private final CircleIndicator indicator;
    private boolean infinite = true, scrolling;

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return sliders.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = sliders.get(position).getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    };

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            int n = sliders.size(), i = pager.getCurrentItem() + 1;
            if (n > 0) {
                if (i >= n && !infinite) {
                    scrolling = false;
                    return;
                }
                pager.setCurrentItem(i % n);
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public InfiniteIndicatorLayout(Context context) {
        this(context, null);
    }

    public InfiniteIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(adapter);
        indicator = new CircleIndicator(context);
        addView(indicator);
        indicator.setViewPager(pager);
        setIndicatorPosition(IndicatorPosition.Center_Bottom);
    }

    public void addSlider(BaseSliderView slider) {
        sliders.add(slider);
        adapter.notifyDataSetChanged();
        indicator.notifyDataSetChanged();
    }

    public List<BaseSliderView> getSliders() {
        return sliders;
    }

    public ViewPager getViewPager() {
        return pager;
    }

    public PageIndicator getPagerIndicator() {
        return indicator;
    }

    public void setInfinite(boolean infinite) {
        this.infinite = infinite;
    }

    public void startAutoScroll() {
        if (scrolling) return;
        scrolling = true;
        handler.postDelayed(next, INTERVAL);
    }

    public void stopAutoScroll() {
        scrolling = false;
        handler.removeCallbacks(next);
    }

    public boolean isAutoScrolling() {
        return scrolling;
    }

    public void setIndicatorPosition(IndicatorPosition position) {
        String name = position.name();
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(name.endsWith("Top") ? ALIGN_PARENT_TOP : ALIGN_PARENT_BOTTOM);
        lp.addRule(name.startsWith("Left") ? ALIGN_PARENT_LEFT : name.startsWith("Right") ? ALIGN_PARENT_RIGHT : CENTER_HORIZONTAL);
        indicator.setLayoutParams(lp);
    }
}
