/*
 * Lets the user pick a tag for a new post. One request made in onCreate fetches page 1 with a
 * limit of 200. The reply's tag names are appended to a list that the ArrayAdapter shows directly.
 * Tapping a row returns that name to the caller under "tag" with RESULT_OK.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发日记时选择标签，选中的标签名以"tag"返回
 */
public class SNSPostTagActivity extends BaseFragmentActivity implements ResponseCallback {

    ListView listView;
    /**
     * The ArrayAdapter is built on this same list, so names added here show up after
     * notifyDataSetChanged, and a row position is also an index into this list.
     */
    List<String> tags = new ArrayList<String>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sns_post_tag);
        getHeaderView().addBackIcon().setCenterText("添加标签");

        listView = findView(R.id.listView);
        listView.setAdapter(adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, tags));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result Intent carries only the tag name and no id.
                setResult(RESULT_OK, new Intent().putExtra("tag", tags.get(position)));
                finish();
            }
        });

        Map<String, String> params = new HashMap<String, String>();
        params.put("page", "1");
        // Only one page is requested, so tags past the first 200 never appear.
        params.put("limit", "200");
        ApiClient.getWithQuery(ApiEndpoint.User_Tag.getUrl(), params, ApiEndpoint.User_Tag.requestCode, this);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        if (ApiEndpoint.User_Tag.requestCode == requestCode) {
            JSONObject json = JSON.parseObject(response);
            if (json.getIntValue("error") == 0) {
                JSONArray list = json.getJSONObject("data").getJSONArray("list");
                // Names are appended in the order the server lists them; the request runs only
                // once, so nothing is added twice.
                for (int i = 0; i < list.size(); i++) {
                    tags.add(list.getJSONObject(i).getString("tag_name"));
                }
                adapter.notifyDataSetChanged();
            } else {
                toast(json.getString("msg"));
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
    }
}
