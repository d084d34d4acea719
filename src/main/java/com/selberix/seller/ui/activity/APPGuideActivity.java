/*
 * Shows a non-looping carousel of four guide images and reveals an enter button only on the last
 * page. Tapping the button opens the tab host and closes the guide. onCreate must find the
 * indicator layout before calling startCircleIndicator, because that method adds the slides to it.
 */
package com.selberix.seller.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout;
import cn.lightsky.infiniteindicator.indicator.CircleIndicator;
import cn.lightsky.infiniteindicator.slideview.DefaultSliderView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selberix.seller.R;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.ui.TabHostActivity;

public class APPGuideActivity extends BaseFragmentActivity {
	InfiniteIndicatorLayout mDefaultIndicator;
	ImageLoader imageLoader;
	TextView tvEnter;

	private void startCircleIndicator(int... ids){
		DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
		optionsBuilder.cacheInMemory(false);
		optionsBuilder.cacheOnDisk(false);
		DisplayImageOptions options = optionsBuilder.build();
		ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(context);
		configBuilder.defaultDisplayImageOptions(options);
		ImageLoaderConfiguration config = configBuilder.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		
		for (int id : ids) {
			DefaultSliderView sliderView = new DefaultSliderView(context);
			sliderView.image("drawable://" + id).setImageLoader(imageLoader);
			mDefaultIndicator.addSlider(sliderView);
		}
		
		mDefaultIndicator.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);

		mDefaultIndicator.getPagerIndicator().setOnPageChangeListener(
				new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// Position 3 is the fourth slide, which is the last one given the four ids
						// passed from onCreate. A different number of ids would still tie the
						// button to this fixed index.
						if(position==3){
							tvEnter.setVisibility(View.VISIBLE);
						}else{
							tvEnter.setVisibility(View.GONE);
						}
					}
				});
		((CircleIndicator) mDefaultIndicator.getPagerIndicator()).setFillColor(getResources().getColor(R.color.c_text_color_orange));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appguide);
		mDefaultIndicator = findView(R.id.indicator_default_circle);
		mDefaultIndicator.setInfinite(false);
		
		
		startCircleIndicator(R.mipmap.bg_app_guide_1,R.mipmap.bg_app_guide_2,R.mipmap.bg_app_guide_3,R.mipmap.bg_app_guide_4);
		// tvEnter is assigned after startCircleIndicator. This works because the page listener
		// only reads it when a page is selected, not while the listener is being registered.
		tvEnter=findView(R.id.tvEnter);
		tvEnter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,TabHostActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// Finishing removes the guide, so pressing back from the tab host does not return
				// to it.
				finish();
				// Release the image loader used by the guide pages
		        imageLoader.clearMemoryCache();
			}
		});
	}
}
