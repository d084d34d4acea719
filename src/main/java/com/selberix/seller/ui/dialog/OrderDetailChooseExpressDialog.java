/*
 * Fetches a list of express carriers from the Order_Express endpoint, shows them in a list dialog,
 * and posts the one the user taps to OrderDetailActivity over EventBus. onCreateDialog builds the
 * dialog hidden, starts the request and shows a progress indicator. onResponse fills list, binds
 * an ExpressAdapter over it and only then makes the window visible; a server error or a failed
 * request dismisses the dialog instead. The list field is shared: onResponse fills it and
 * onItemClick reads the tapped row from it. A click can only follow a successful response, because
 * the item click listener is attached there.
 */
package com.selberix.seller.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.adapter.ViewUtils;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.ui.activity.OrderDetailActivity;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.DialogUtils;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.ResponseCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择物流
 */

public class OrderDetailChooseExpressDialog extends DialogFragment implements AdapterView.OnItemClickListener, ResponseCallback {

    private ListView listViewCategory;

    /**
     * Raw list of Express rows. It stays null until a successful response, and each successful
     * response replaces it with a new list that the adapter also holds.
     */
    private List list;

    // 请求物流
    private void requestData() {
        // 请求物流接口
        ApiClient.getWithQuery(ApiEndpoint.Order_Express.getUrl(), null, ApiEndpoint.Order_Express.requestCode, this);
        // The progress indicator goes up after the request is sent. onErrorResponse takes it down,
        // and so does onResponse when the request code matches.
        DialogUtils.showProgress(getActivity(), getString(R.string.loading));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogCustomWidth);
        dialog.setContentView(R.layout.listview_single_dialog);
        // Touching outside the dialog cancels it, even while it is still hidden and the request is
        // pending.
        dialog.setCanceledOnTouchOutside(true);

        // 退出按钮
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 设置列表
        listViewCategory = (ListView) dialog.findViewById(R.id.listView);

        // 首先不显示布局, 等获取数据之后再显示
        dialog.getWindow().getDecorView().setVisibility(View.GONE);

        // 请求物流数据
        requestData();

        // The dialog is returned with its decor view GONE. If the request fails, the dialog is
        // dismissed without ever having been shown.
        return dialog;
    }

    //请求失败
    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {

        DialogUtils.dismissProgress();
        // Without this dismiss, the fragment would stay attached as an invisible dialog, because
        // only a successful response makes it visible.
        dismiss();

    }

    //请求选取物流
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes list directly, in the same order the adapter draws rows. The row ids
        // are ignored, since getItemId reports 0 for every row.
        Express express = (Express) list.get(position);

        // The event carries the chosen carrier's type, name and icon in that order, tagged what
        // 15001, and is addressed to OrderDetailActivity through targetClasses.
        EventMessage message = new EventMessage(express.type, express.name, express.icon);
        message.sourceClass = getClass();
        message.what = 15001;
        message.targetClasses = new Class[]{OrderDetailActivity.class};
        EventBus.getDefault().post(message);
        dismiss();
    }

    //请求待处理物流成功
    @Override
    public void onResponse(String body, int requestCode) {
        // Replies for any other request code are ignored entirely, including leaving the progress
        // indicator up.
        if (ApiEndpoint.Order_Express.requestCode == requestCode) {
            JSONObject responseJson = JSON.parseObject(body);

            // A nonzero error field means the server refused. Its msg is toasted and the dialog
            // closes without ever being shown.
            if (responseJson.getIntValue("error") != 0) {
                Toast.makeText(getActivity(), responseJson.getString("msg"), Toast.LENGTH_SHORT).show();
                dismiss();
            } else {
                // 物流列表请求成功
                list = new ArrayList<Express>();
                // Each element of data becomes one Express in the same order. For example, three
                // objects give three rows, with express_type, express_name and express_ico mapped
                // to type, name and icon.
                JSONArray jsonArray = responseJson.getJSONArray("data");
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    list.add(new Express(jsonObject.getString("express_type"), jsonObject.getString("express_name"), jsonObject.getString("express_ico")));
                }

                listViewCategory.setAdapter(new ExpressAdapter(getActivity(), list));
                // The click listener is attached only here, so rows can't be tapped before list
                // exists.
                listViewCategory.setOnItemClickListener(this);

                // 请求成功才显示布局
                getDialog().getWindow().getDecorView().setVisibility(View.VISIBLE);
            }

            // This runs for both the error branch and the success branch of a matching reply.
            DialogUtils.dismissProgress();
        }
    }


    /**
     * Plain holder for one carrier row as read from the response.
     */
    class Express {
        public String type;
        public String name;
        public String icon;

        public Express(String type, String name, String icon) {
            this.type = type;
            this.name = name;
            this.icon = icon;
        }
    }


    /**
     * Adapter over the same list instance that onItemClick reads, so a row's position maps to the
     * same Express in both places.
     */
    class ExpressAdapter extends BaseAdapter {

        private Context context;
        private List list;

        public ExpressAdapter(Context context, List list) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Express getItem(int position) {
            return (Express) list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so callers must use position rather than id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // A row layout is inflated only when there is no recycled view to reuse.
                convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_textview_icon_single_line, null);
            }

            // Both child views are looked up on every call, recycled or not, so a reused row is
            // fully rewritten with the current position's name and icon.
            TextView tvName = (TextView) ViewUtils.findCachedView(convertView, R.id.textView);
            ImageView ivIcon = (ImageView) ViewUtils.findCachedView(convertView, R.id.ivIcon);

            Express express = getItem(position);

            tvName.setText(express.name);
            // The icon URL is handed to the shared image loader, which fills ivIcon.
            ImageLoaderConfig.getImageLoader().displayImage(express.icon, ivIcon);

            return convertView;
        }
    }
}
