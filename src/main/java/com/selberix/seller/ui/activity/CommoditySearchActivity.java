/*
 * Searches commodities by keyword in a pull-to-refresh list of 20 per page. A search starts from
 * the keyboard's search action or the tvSearch button; both paths trim and check the text, store
 * it in keyword and reset page to 1. Pulls re-run the stored keyword rather than whatever is typed
 * now, and do nothing until a first search has stored one. Results are appended to adapter.items,
 * except page 1, which replaces them.
 */
package com.selberix.seller.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.adapter.SimpleCommodityAdapter;
import com.selberix.seller.model.Commodity;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 搜索商品
 */
public class CommoditySearchActivity extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, ResponseCallback {
    EditText etKeyword;
    /**
     * The last submitted keyword, null until the first search. Typing alone does not change it.
     */
    String keyword;
    /**
     * The next page to request; each non-empty response advances it.
     */
    protected int page = 1;
    PullToRefreshListView listView;
    SimpleCommodityAdapter adapter;

    private void initView() {
        etKeyword = (EditText) findView(R.id.etKeyword);
        etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes only the search action. Other editor actions return false and keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearchClick();
                    return true;
                }
                return false;
            }
        });
        listView = (PullToRefreshListView) findView(R.id.listView);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setAdapter(adapter = new SimpleCommodityAdapter(this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // parent的Adapter含列表头部，按position取即可
                Commodity commodity = (Commodity) parent.getAdapter().getItem(position);
                Intent intent = new Intent(context, CommodityDetail2Activity.class);
                // Uses commodity.id, which onResponse fills from item_id.
                intent.putExtra("itemId", commodity.id);
                startActivity(intent);
            }
        });
    }

    private void onSearchClick() {
        String text = etKeyword.getText().toString().trim();
        if (StringUtils.isEmpty(text)) {
            toast("请输入关键字");
            return;
        }
        // Hides the keyboard before the request, so the results are not covered.
        hideSoftInput();
        keyword = text;
        // A new keyword restarts at page 1, so the response clears the previous results first.
        page = 1;
        requestSearch();
    }

    private void requestSearch() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("keyword", keyword);
        params.put("page", String.valueOf(page));
        params.put("limit", "20");
        ApiClient.getWithQueryCallback(ApiEndpoint.Commodity_Search.getUrl(), params, ApiEndpoint.Commodity_Search.requestCode, this, getLoadingListener());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Only tvSearch is handled here; other clicks are left to the base class.
            case R.id.tvSearch:
                onSearchClick();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_search);
        getHeaderView().addBackIcon();
        getHeaderView().setCenterText("搜索");

        initView();
        // tvSearch clicks are routed to onClick above through the base class's setOnClickListener.
        setOnClickListener(R.id.tvSearch);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Page 1 again makes the response replace the current results rather than append to them.
        page = 1;
        refreshOrComplete();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshOrComplete();
    }

    /**
     * 还没有搜索过时不请求
     */
    private void refreshOrComplete() {
        if (StringUtils.isEmpty(keyword)) {
            // With no keyword nothing is requested, so the indicator must be ended here or it
            // would wait for a response that never comes.
            listView.onRefreshComplete();
        } else {
            requestSearch();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        listView.onRefreshComplete();
    }

    @Override
    public void onResponse(String response, int requestCode) {
        if (ApiEndpoint.Commodity_Search.requestCode == requestCode) {
            listView.onRefreshComplete();
            JSONObject jsonObject = JSON.parseObject(response);
            if (jsonObject.getIntValue("error") == 0) {
                // 第一页替换列表，以后的页追加
                if (page == 1) {
                    // Only page 1 clears the list; later pages keep the earlier rows and append to
                    // them.
                    adapter.items.clear();
                }
                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                // size is kept to decide below whether the page was empty.
                int size = jsonArray.size();
                for (int i = 0; i < size; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    Commodity commodity = new Commodity();
                    commodity.id = object.getString("item_id");
                    commodity.name = object.getString("item_name");
                    commodity.subName = object.getString("item_sub_name");
                    commodity.imageUrl = object.getString("item_pic");
                    commodity.price = object.getString("item_price");
                    commodity.comboCount = object.getIntValue("include_num");
                    commodity.overseasIcon = object.getString("item_place_full_ico");
                    commodity.promotionFlag = object.getIntValue("is_join_active");
                    adapter.items.add(commodity);
                }
                // An empty page behaves as in the category list: page 1 shows the no-data layout,
                // later pages toast, and page is not advanced.
                if (size == 0) {
                    if (page == 1) {
                        findViewById(R.id.layoutNoData).setVisibility(View.VISIBLE);
                    } else {
                        toast(getString(R.string.no_more_data));
                    }
                } else {
                    findViewById(R.id.layoutNoData).setVisibility(View.GONE);
                    page++;
                }
                // A single notify after the whole page has been added.
                adapter.notifyDataSetChanged();
            } else {
                toast(jsonObject.getString("msg"));
            }
        }
    }
}
