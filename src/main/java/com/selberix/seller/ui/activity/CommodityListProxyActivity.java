/*
 * Pages through the commodities of one category, whose id comes from the intent, in a
 * pull-to-refresh list of 20 per request. page holds the next page to request: pull-down resets it
 * to 1, pull-up reuses it, and each non-empty response advances it by one. Tapping a row opens
 * CommodityDetail2Activity for that commodity's itemId.
 */
package com.selberix.seller.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.adapter.CommodityListProxyAdapter;
import com.selberix.seller.model.Commodity;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类或类型下的商品列表，可添加到橱窗
 */
public class CommodityListProxyActivity extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, ResponseCallback {
    /**
     * The category id from the intent, sent with every page request.
     */
    String id;
    /**
     * The next page to fetch, not the one on screen, starting at 1.
     */
    protected int page = 1;
    PullToRefreshListView listView;
    CommodityListProxyAdapter adapter;

    private void initView() {
        listView = (PullToRefreshListView) findView(R.id.listView);
        // BOTH enables pull-down refresh and pull-up loading, which arrive in the two
        // OnRefreshListener2 methods below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setAdapter(adapter = new CommodityListProxyAdapter(this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // parent的Adapter含列表头部，按position取即可
                Commodity commodity = (Commodity) parent.getAdapter().getItem(position);
                Intent intent = new Intent(context, CommodityDetail2Activity.class);
                intent.putExtra("itemId", commodity.itemId);
                startActivity(intent);
            }
        });
    }

    private void requestList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("page", String.valueOf(page));
        // Fixed page size of 20 items.
        params.put("limit", "20");
        ApiClient.getWithQueryCallback(ApiEndpoint.Commodity_Category_List.getUrl(), params, ApiEndpoint.Commodity_Category_List.requestCode, this, getLoadingListener());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_list_proxy);
        getHeaderView().addBackIcon();
        getHeaderView().setCenterText(getIntent().getStringExtra("title"));

        id = getIntent().getStringExtra("id");
        initView();
        requestList();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resetting to 1 makes onResponse clear the current rows before adding the fresh first
        // page.
        page = 1;
        requestList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Requests whatever page holds, which the last non-empty response already advanced.
        requestList();
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Ends the refresh indicator on failure too, so the list can be pulled again; page is left
        // unchanged.
        listView.onRefreshComplete();
    }

    @Override
    public void onResponse(String response, int requestCode) {
        if (ApiEndpoint.Commodity_Category_List.requestCode == requestCode) {
            listView.onRefreshComplete();
            JSONObject jsonObject = JSON.parseObject(response);
            if (jsonObject.getIntValue("error") == 0) {
                // 第一页替换列表，以后的页追加
                if (page == 1) {
                    adapter.getList().clear();
                }
                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                // Builds the page's items into a new list, which is then handed to the adapter
                // through setList.
                List<Commodity> list = new ArrayList<Commodity>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    Commodity commodity = new Commodity();
                    commodity.itemId = object.getString("item_id");
                    commodity.name = object.getString("item_name");
                    commodity.bannerThumbnail = object.getString("item_pic");
                    commodity.price = object.getString("item_price");
                    commodity.profit = object.getString("item_price_fee");
                    commodity.include_num = object.getIntValue("include_num");
                    commodity.haitao = object.getIntValue("is_haitao");
                    commodity.item_place_full_ico = object.getString("item_place_full_ico");
                    commodity.isProxyed = object.getIntValue("is_uned");
                    list.add(commodity);
                }
                // On an empty page, page 1 shows the no-data layout and later pages toast "no more
                // data". Either way page is not advanced, so the next pull-up asks for the same
                // page again.
                if (list.isEmpty()) {
                    if (page == 1) {
                        findViewById(R.id.layoutNoData).setVisibility(View.VISIBLE);
                    } else {
                        toast(getString(R.string.no_more_data));
                    }
                } else {
                    findViewById(R.id.layoutNoData).setVisibility(View.GONE);
                    // Example: the first load with page 1 returns 20 items and sets page to 2, so
                    // the next pull-up fetches page 2.
                    page++;
                }
                adapter.setList(list);
                adapter.notifyDataSetChanged();
            } else {
                toast(jsonObject.getString("msg"));
            }
        }
    }
}
