/*
 * Reports a post. A list of fixed reasons fills an editable text field when a row is tapped, and
 * the user may then change the text. Submit posts the post id and the trimmed reason. The server
 * message is always shown, and the screen closes only when the reply's error is 0.
 */
package com.selberix.seller.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.R;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.DialogUtils;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 举报日记：选择或填写原因后提交，帖子id由"_postId"传入
 */
public class SNSReportActivity extends BaseFragmentActivity implements ResponseCallback {

    /**
     * Row positions in the list index into this array, and the chosen text is copied into the
     * field as it stands.
     */
    final String[] reasons = {"垃圾广告", "色情低俗", "违法信息", "人身攻击", "抄袭盗图"};

    /**
     * Read from the "_postId" extra and sent unchanged; this class does not check it.
     */
    String _postId;
    EditText etReason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sns_report);
        getHeaderView().addBackIcon().setCenterText("举报");

        _postId = getIntent().getStringExtra("_postId");
        etReason = findView(R.id.etReason);

        ListView listView = findView(R.id.listView);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, reasons));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 选中的原因填入输入框，可再修改
                etReason.setText(reasons[position]);
            }
        });

        setOnClickListener(R.id.btnSubmit);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btnSubmit) {
            // Trimmed first, so a reason of only spaces reaches isEmpty as an empty string.
            String reason = etReason.getText().toString().trim();
            if (StringUtils.isEmpty(reason)) {
                toast("请选择或填写举报原因");
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("post_id", _postId);
            params.put("reason", reason);
            ApiClient.post(ApiEndpoint.SNS_REPORT.getUrl(), params, ApiEndpoint.SNS_REPORT.requestCode, this);
            // The dialog is opened after the request is queued and closed in both response
            // callbacks.
            DialogUtils.showProgress(context, "请稍候");
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        if (ApiEndpoint.SNS_REPORT.requestCode == requestCode) {
            DialogUtils.dismissProgress();
            JSONObject json = JSON.parseObject(response);
            toast(json.getString("msg"));
            // On an error the screen stays open with the reason still filled in, so the user can
            // submit again.
            if (json.getIntValue("error") == 0) {
                finish();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Closes the dialog for any request code; SNS_REPORT is the only request this screen
        // makes.
        DialogUtils.dismissProgress();
    }
}
