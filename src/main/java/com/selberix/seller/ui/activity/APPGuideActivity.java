package com.selberix.seller.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.cw;
import android.view.View;
import android.widget.TextView;

import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout;
import cn.lightsky.infiniteindicator.b.g;
import cn.lightsky.infiniteindicator.b_2;
import cn.lightsky.infiniteindicator.indicator.CircleIndicator;

import com.c.a.b.d_2;
import com.c.a.b.e_2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.c.a.b.g_2;
import com.selberix.seller.R;
import com.selberix.seller.b.ImageLoaderConfigs;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.ui.TabHostActivity;

public class APPGuideActivity extends BaseFragmentActivity {
	InfiniteIndicatorLayout mDefaultIndicator;
	f_2 imageLoader;
	TextView tvEnter;

	private void startCircleIndicator(int... ids){
		e_2 optionsBuilder = ImageLoaderConfigs.newOptionsBuilder();
		optionsBuilder.h = false;
		optionsBuilder.i = false;
		d_2 options = optionsBuilder.a();
		com.c.a.b.i configBuilder = ImageLoaderConfigs.newConfigBuilder();
		configBuilder.j = options;
		g_2 config = configBuilder.a();
		imageLoader = f_2.a();
		imageLoader.a(config);
		
		for (int id : ids) {
			g g = new g(context);
			g.a("drawable://" + id).a = imageLoader;
			mDefaultIndicator.a(g);
		}
		
		mDefaultIndicator.setIndicatorPosition(b_2.Center_Bottom);

		mDefaultIndicator.getPagerIndicator().setOnPageChangeListener(
				new cw() {
					@Override
					public void onPageSelected(int position) {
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
		tvEnter=findView(R.id.tvEnter);
		tvEnter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,TabHostActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// Release the image loader used by the guide pages
		        imageLoader.b();
				imageLoader.b.n.b();
			}
		});
	}
}
