/*
 * Shows a flat list of commodity category names, fetched once when the screen is created. Tapping
 * a row opens CommodityListProxyActivity with that category's id, and its name as the title. ids
 * and names are parallel lists filled together in onResponse. The ArrayAdapter wraps names itself,
 * so notifyDataSetChanged shows the new data without building a new adapter.
 */
package com.selberix.seller.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品分类，点击进入分类下的商品列表
 */
public class CommodityCategory2Activity extends BaseFragmentActivity implements ResponseCallback {
    /**
     * Kept index-aligned with names, because entry i of both comes from the same JSON object. The
     * click handler relies on this to pair a row position with its id.
     */
    List<String> ids = new ArrayList<String>();
    List<String> names = new ArrayList<String>();
    ArrayAdapter<String> adapter;

    private void initView() {
        ListView listView = (ListView) findView(R.id.listView);
        // Wraps the names list directly, so onResponse mutates it in place instead of replacing
        // it.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The target screen uses "title" for its header and "id" to page through that
                // category.
                Intent intent = new Intent(context, CommodityListProxyActivity.class);
                intent.putExtra("id", ids.get(position));
                intent.putExtra("title", names.get(position));
                startActivity(intent);
            }
        });
    }

    private void requestCategory() {
        // Sends no query parameters. The base class's loading listener shows progress while the
        // request runs.
        ApiClient.getWithQueryCallback(ApiEndpoint.Commodity_Category.getUrl(), null, ApiEndpoint.Commodity_Category.requestCode, this, getLoadingListener());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_category2);
        getHeaderView().addBackIcon();
        getHeaderView().setCenterText("分类");

        initView();
        requestCategory();
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
    }

    @Override
    public void onResponse(String response, int requestCode) {
        if (ApiEndpoint.Commodity_Category.requestCode == requestCode) {
            JSONObject jsonObject = JSON.parseObject(response);
            if (jsonObject.getIntValue("error") == 0) {
                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                // Both lists are cleared before refilling, so a repeated response replaces rows
                // instead of duplicating them.
                ids.clear();
                names.clear();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    ids.add(object.getString("id"));
                    names.add(object.getString("name"));
                }
                adapter.notifyDataSetChanged();
            } else {
                toast(jsonObject.getString("msg"));
            }
        }
    }
}
