/*
 * Sets up a picture editing screen. onCreate loads the layout, titles the header with a back icon,
 * sets picPath, finds the RecyclerView and calls AppEnvironment.getScreenSize. onClick only passes
 * clicks on to the base class.
 */
package com.selberix.seller.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selberix.seller.R;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.util.AppEnvironment;

import java.io.File;

// 过滤图片
public class TempImageFilterEditActivity extends BaseFragmentActivity {
	File picFile;
	String picPath;
	RecyclerView recyclerView;
	ImageFilterAdapter imageFilterAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temp_imagefilter_edit);

		getHeaderView().setCenterText("编辑图片").addBackIcon();
		picPath = "/storage/emulated/0/com.selberix.seller/cache/photo/Photo20160222143413.jpg";
		recyclerView = (RecyclerView) findView(R.id.recyclerView);


		AppEnvironment.getScreenSize(context);
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		v.getId();
	}

}
