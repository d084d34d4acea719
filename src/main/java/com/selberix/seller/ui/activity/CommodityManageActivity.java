/*
 * Manages a seller's commodities across two pager tabs, on sale (index 0) and sold out (index 1),
 * each a fragment. The header's right button toggles a batch-edit mode that shows an option bar.
 * It also tells the fragments, through EventBus messages carrying the current page index, to show
 * check boxes, select all, delete, or move items between the tabs. State shared across methods is
 * isEdit, the last selected tab, and the screen width used to size and slide the tab indicator.
 * Changing tabs, whether by tap or by swipe, leaves edit mode.
 */
package com.selberix.seller.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selberix.seller.R;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.ui.TabHostActivity;
import com.selberix.seller.ui.fragment.CommodityManageOnSaleFragment;
import com.selberix.seller.ui.fragment.CommodityManageSoldOutFragment;
import com.selberix.seller.ui.widget.HeaderView;
import com.selberix.seller.util.AppEnvironment;
import com.tencent.stat.StatService;

import de.greenrobot.event.EventBus;

public class CommodityManageActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private View vIndicator;
    private TextView tvOnSale, tvSoldOut;
    /**
     * Set in initIndicator; onPageSelected slides the indicator by half of this width.
     */
    private int screenWidth;
    /**
     * True while batch edit is on; only switchBatchEditLayout flips it.
     */
    private boolean isEdit = false;
    private Button btnOnSale, btnSoldOut, btnToDiscover;
    /**
     * Starts at 0, matching the tab shown first, so the initial switchTab(0) does not count as a
     * change.
     */
    private int lastIndex = 0; // 上一次所在的tab
    private CheckBox chkCheckAll;
    private LinearLayout layoutOptionBar;

    /**
     * 隐藏批量编辑菜单
     */
    private void hiddenBatchEdit() {
        layoutOptionBar.setVisibility(View.GONE);
        btnToDiscover.setVisibility(View.VISIBLE);
        // If the box was checked, unchecking it fires the change listener, which posts a
        // select-all message with false.
        this.chkCheckAll.setChecked(false);
    }

    /* 计算indicator的大小 */
    private void initIndicator() {
        screenWidth = AppEnvironment.getScreenSize(context)[0];
        // The indicator covers one of the two tabs, e.g. a 1080 px wide screen gives a 540 px
        // indicator.
        vIndicator.getLayoutParams().width = screenWidth / 2;

    }

    private void initListener() {
        this.viewPager.setOnPageChangeListener(this);
        // vIndicator and chkSelectAll have no case in onClick, so their clicks reach only the base
        // handler; the check box is handled by its change listener below.
        setOnClickListener(new int[]{R.id.vIndicator, R.id.tvSoldOutTab, R.id.tvOnSaleTab,
                R.id.btnOnSale, R.id.btnSoldOut, R.id.btnDel, R.id.chkSelectAll,
                R.id.btnToDiscover});
        // Fires for user taps and for any programmatic setChecked that changes the state, such as
        // from hiddenBatchEdit or setCheckAll.
        this.chkCheckAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onSelectAllClick(isChecked);
            }
        });
    }

    private void initView() {
        // Passing this as the header's click listener routes clicks on the right-hand Edit/Finish
        // text to onClick.
        getHeaderView().setCenterText(R.string.activity_commodity_manage)
                .setText(HeaderView.VIEW_RIGHT, R.string.edit).addBackIcon()
                .setOnClickListener(this);

        this.viewPager = (ViewPager) findViewById(R.id.viewPager);
        this.vIndicator = findViewById(R.id.vIndicator);

        this.tvOnSale = (TextView) findViewById(R.id.tvOnSaleTab);
        this.tvSoldOut = (TextView) findViewById(R.id.tvSoldOutTab);

        this.layoutOptionBar = (LinearLayout) findViewById(R.id.layoutOptionBar);

        // 批量操作
        this.btnToDiscover = (Button) findViewById(R.id.btnToDiscover);
        this.btnOnSale = (Button) findViewById(R.id.btnOnSale);
        this.btnSoldOut = (Button) findViewById(R.id.btnSoldOut);
        this.chkCheckAll = (CheckBox) findViewById(R.id.chkSelectAll);

        // The order of addTabInfo sets the page indices, on sale 0 and sold out 1, which are the
        // values checked in showBatchEditLayout, switchSelectedTab and onPageSelected.
        CommodityManageAdapter adapter = new CommodityManageAdapter(getSupportFragmentManager(), context);
        adapter.addTabInfo(CommodityManageOnSaleFragment.class, null);// 出售中
        adapter.addTabInfo(CommodityManageSoldOutFragment.class, null);// 已下架

        this.viewPager.setAdapter(adapter);
    }

    private void onBatchDelClick() {
        EventBus eventBus = EventBus.getDefault();
        // Each batch message carries the current page index and its own what code; delete is
        // addressed to both fragment classes.
        EventMessage message = new EventMessage(viewPager.getCurrentItem());
        message.what = 13303;
        message.sourceClass = getClass();
        message.targetClasses = new Class[]{CommodityManageOnSaleFragment.class,
                CommodityManageSoldOutFragment.class};
        eventBus.post(message);
    }

    private void onBatchOnSaleClick() {
        EventBus eventBus = EventBus.getDefault();
        EventMessage message = new EventMessage(viewPager.getCurrentItem());
        message.what = 13301;
        message.sourceClass = getClass();
        // Putting items on sale is addressed only to the sold-out fragment, the tab where the
        // option bar shows btnOnSale.
        message.targetClasses = new Class[]{CommodityManageSoldOutFragment.class};
        eventBus.post(message);
    }

    private void onBatchSoldOutClick() {
        EventBus eventBus = EventBus.getDefault();
        EventMessage message = new EventMessage(viewPager.getCurrentItem());
        message.what = 13302;
        message.sourceClass = getClass();
        // Taking items off sale is addressed only to the on-sale fragment, the tab where
        // btnSoldOut is visible.
        message.targetClasses = new Class[]{CommodityManageOnSaleFragment.class};
        eventBus.post(message);
    }


    private void onBtnToDiscoverClick() {
        EventBus eventBus = EventBus.getDefault();
        EventMessage message = new EventMessage(1006);
        message.what = TabHostActivity.EVENT_TYPE_TO_DISCOVER;
        message.sourceClass = getClass();
        message.targetClasses = new Class[]{TabHostActivity.class};
        // A sticky post is retained by EventBus, so it can still reach a TabHostActivity
        // subscriber that registers after this activity finishes.
        eventBus.postSticky(message);
        finish();
    }

    private void onRightViewClick() {
        switchBatchEditLayout();
    }

    void onSelectAllClick(boolean isCheck) {
        EventBus eventBus = EventBus.getDefault();
        // The select-all state is sent together with the page index to both fragment classes.
        EventMessage message = new EventMessage(viewPager.getCurrentItem(), isCheck);
        message.what = 13304;
        message.sourceClass = getClass();
        message.targetClasses = new Class[]{CommodityManageOnSaleFragment.class,
                CommodityManageSoldOutFragment.class};
        eventBus.post(message);
    }

    /**
     * 显示批量编辑菜单
     */
    private void showBatchEditLayout() {
        layoutOptionBar.setVisibility(View.VISIBLE);
        btnToDiscover.setVisibility(View.GONE);

        // Only the action that moves items off the current tab is offered: index 0 shows
        // take-off-sale and index 1 shows put-on-sale. Any other index leaves both buttons as they
        // were.
        int index = viewPager.getCurrentItem();
        if (index == 0) // 出售中
        {
            btnSoldOut.setVisibility(View.VISIBLE);
            btnOnSale.setVisibility(View.GONE);
        } else if (index == 1) // 已下架
        {
            btnSoldOut.setVisibility(View.GONE);
            btnOnSale.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 显示CheckBox
     *
     * @param show
     */
    private void showCheckBox(boolean show) {
        EventBus eventBus = EventBus.getDefault();
        // Sent on every edit toggle with the new isEdit value, so the fragments show or hide their
        // check boxes.
        EventMessage message = new EventMessage(viewPager.getCurrentItem(), show);
        message.what = 13300;
        message.sourceClass = getClass();
        message.targetClasses = new Class[]{CommodityManageOnSaleFragment.class,
                CommodityManageSoldOutFragment.class};
        eventBus.post(message);


    }

    /**
     * 切换 批量编辑 布局。 包括RightView text，批量菜单，
     */
    private void switchBatchEditLayout() {
        // The flip comes first so the branches below act on the new mode; e.g. tapping Edit while
        // false sets it true, shows the bar and labels the header "finish".
        isEdit = !isEdit;
        if (isEdit) {
            showBatchEditLayout();
            getHeaderView().setText(HeaderView.VIEW_RIGHT, getString(R.string.finish));
        } else if (!isEdit) {
            hiddenBatchEdit();
            getHeaderView().setText(HeaderView.VIEW_RIGHT, getString(R.string.edit));
        }

        // Runs in both branches, so the fragments always follow isEdit.
        showCheckBox(isEdit);
    }

    private void switchSelectedTab(int index) {
        switch (index) {
            case 0:
                this.tvOnSale.setSelected(true);
                this.tvSoldOut.setSelected(false);
                break;
            case 1:
                this.tvOnSale.setSelected(false);
                this.tvSoldOut.setSelected(true);
                break;
        }

        // One tab change can reach this method twice, from switchTab and again from
        // onPageSelected. Updating lastIndex here means only the first call leaves edit mode.
        // Example: while editing on tab 0, tapping tab 1 sets lastIndex to 1 and flips isEdit to
        // false once; the repeat call sees 1 == 1 and does nothing more.
        if (lastIndex != index) {
            lastIndex = index;

            // 切换tab时 退出编辑状态
            if (isEdit)
                switchBatchEditLayout();
        }
    }

    private void switchTab(int index) {
        // The pager moves first, so messages posted while leaving edit mode already carry the new
        // page index.
        this.viewPager.setCurrentItem(index);
        switchSelectedTab(index);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.btnToDiscover:
                onBtnToDiscoverClick();
                break;
            case R.id.tvOnSaleTab: // 出售中
                switchTab(0);
                break;
            case R.id.tvSoldOutTab: // 已下架
                switchTab(1);
                break;
            case R.id.btnOnSale: // 上架
                onBatchOnSaleClick();
                break;
            case R.id.btnSoldOut: // 下架
                onBatchSoldOutClick();
                break;
            case R.id.btnDel: // 删除
                onBatchDelClick();
                break;
            case R.id.rightView:
                onRightViewClick();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_manage);

        initView();
        initListener();
        // Marks the on-sale tab selected at start; initIndicator follows, so screenWidth is set
        // before any swipe animates the indicator.
        switchTab(0);
        initIndicator();
        StatService.trackCustomEvent(context, "goodsManagement");
    }

    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Any position other than 0 is treated as the sold-out tab.
     */
    public void onPageSelected(int position) {
        Animation animation;

        if (position == 0) // 出售中
        {
            // Slides from the right half back to x 0, e.g. from 540 to 0 on a 1080 px screen.
            // setFillAfter keeps the indicator at the end point, since the animation does not move
            // its layout.
            animation = new TranslateAnimation(screenWidth / 2, 0, 0, 0);
        } else // 已下架
        {
            animation = new TranslateAnimation(0, screenWidth / 2, 0, 0);
        }

        animation.setFillAfter(true);
        animation.setDuration(300);
        vIndicator.startAnimation(animation);
        switchSelectedTab(position);
    }

    /**
     * 设置 全选是否选中
     *
     * @param check
     */
    public void setCheckAll(boolean check) {
        // Setting a different state fires the check listener, which posts a select-all message for
        // the current page.
        chkCheckAll.setChecked(check);
    }
}
