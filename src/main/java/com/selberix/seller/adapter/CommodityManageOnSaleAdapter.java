/*
 * Binds a seller's commodities into rows with a selection checkbox and an option button, and
 * tracks which rows are checked for batch actions. Checked rows live in checkedCommodityMap, keyed
 * by unItemId with the row position as the value. The checkbox listeners, selectAll, the bind-time
 * defaults and both remove methods all edit this map and must keep its positions in line with
 * list. lastCheckBoxVisibility and lastCheckBoxChecked carry the current mode to rows bound later,
 * while chkArr holds bound checkboxes so that on-screen rows can be changed at once. Option taps
 * leave as EventBus events.
 */
package com.selberix.seller.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selberix.seller.R;
import com.selberix.seller.model.Commodity;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.ui.fragment.CommodityManageOnSaleFragment;
import com.selberix.seller.ui.fragment.CommodityManageSoldOutFragment;
import com.selberix.seller.util.ImageLoaderUtil;
import com.selberix.seller.util.PriceCalculator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CommodityManageOnSaleAdapter extends BaseAdapter {

    private List<Commodity> list = new ArrayList<Commodity>();
    /**
     * Checkboxes keyed by the position they were last bound at, so that setCheckBoxVisibility and
     * selectAll can reach rows already on screen.
     */
    private SparseArray<CheckBox> chkArr = new SparseArray<CheckBox>();
    private Context context;

    /**
     * Maps the unItemId of each checked row to its position; rows that share an unItemId share one
     * entry, and only the last position put is kept.
     */
    private Map<String, Integer> checkedCommodityMap = new HashMap<String, Integer>();
    private int eventType;

    /**
     * With these defaults a fresh adapter shows no checkboxes and has nothing selected.
     */
    private int lastCheckBoxVisibility = View.GONE;
    private boolean lastCheckBoxChecked = false;

    public CommodityManageOnSaleAdapter(Context context) {
        this.context = context;
    }

    /**
     * 获取被选中删除的商品ID集合
     *
     * @return
     */
    public String[] getCheckedCommodityIds() {
        // The order follows HashMap iteration, not list order; the array is empty when nothing is
        // checked.
        String[] idsArr = new String[checkedCommodityMap.size()];
        int i = 0;
        for (Map.Entry<String, Integer> entry : checkedCommodityMap.entrySet()) {
            idsArr[i++] = entry.getKey();
        }
        return idsArr;
    }

    /**
     * 获取被选中删除的商品位置集合
     *
     * @return
     */
    private int[] getCheckedCommodityPosition() {
        // Walks the map the same way as getCheckedCommodityIds but returns the stored positions
        // instead.
        int[] idsArr = new int[checkedCommodityMap.size()];
        int i = 0;
        for (Map.Entry<String, Integer> entry : checkedCommodityMap.entrySet()) {
            idsArr[i++] = entry.getValue();
        }
        return idsArr;
    }

    /**
     * 单个删除
     *
     * @param position
     */
    public void removeCheckedCommodity(int position) {

        // The removed item leaves the map, and the positions stored for the rows below it move
        // up by one.
        checkedCommodityMap.remove(list.remove(position).unItemId);
        // Example: with {A:1, B:4} checked, removing position 2 leaves A at 1 and moves B to 3;
        // removing an unchecked row leaves the map's entries unchanged apart from this shift.
        for (Map.Entry<String, Integer> entry : checkedCommodityMap.entrySet()) {
            if (entry.getValue() > position) {
                entry.setValue(entry.getValue() - 1);
            }
        }

        //还原状态
        lastCheckBoxChecked = false;

    }

    /**
     * 多个删除
     */
    public void removeCheckedCommodity() {

        /**
         * 选中的要删除的项，本身位置不变，位置代表的数据是变的，所以删除操作，不能在一个循环中进行
         * 所以采取解决方式为，将不需要删除的数据重新组装一份新集合，清空老集合，装入新集合
         */

        List<Commodity> unSoldOutList = new LinkedList<Commodity>();

        //遍历原集合
        for (int i = 0; i < list.size(); i++) {

            boolean isFind = false;

            // The positions are read from the map on every pass, and index i is kept only if no
            // checked position equals it. Example: five rows with positions 1 and 3 checked keep
            // rows 0, 2 and 4, in order.
            int[] arrPosition = getCheckedCommodityPosition();

            //遍历要删除的集合和原集合，没有要删除的，那就是不需要删除的，对其要组装到新集合里面
            for (int position : arrPosition) {
                if (position == i) {
                    isFind = true;
                    break;
                }
            }

            if (!isFind) {
                unSoldOutList.add(list.get(i));
            }

        }

        // The list is cleared and refilled so the field keeps the same instance that getList
        // handed out; setList appends, so this clear has to come first.
        list.clear();

        if (unSoldOutList.size() > 0) {
            setList(unSoldOutList);
        }

        //清空被选中删除的Commodity map
        clearCheckedCommodity();

        //还原状态
        lastCheckBoxChecked = false;

    }

    private void clearCheckedCommodity() {
        checkedCommodityMap.clear();
    }

    /**
     * onOptionClick copies this value into each EventMessage, so it needs to be set before rows
     * can be tapped.
     */
    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public List<Commodity> getList() {
        return list;
    }

    /**
     * Appends to the current list and never clears it.
     */
    public void setList(List<Commodity> list) {
        this.list.addAll(list);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Commodity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflated with no parent, so the root's own layout params are not applied; recycled
            // rows skip this.
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_commodity_manage_onsale_item, null);
        }

        final Commodity commodity = getItem(position);

        TextView tvCommodityDescribe = ViewUtils.findCachedView(convertView, R.id.tvCommodityDescribe);
        TextView tvInventory = ViewUtils.findCachedView(convertView, R.id.tvInventory);
        TextView tvPrice = ViewUtils.findCachedView(convertView, R.id.tvPrice);
        TextView tvProfit = ViewUtils.findCachedView(convertView, R.id.tvProfit);

        ImageView ivCommodityPic = ViewUtils.findCachedView(convertView, R.id.ivCommodityPic);
        ImageView ivCommodityType = ViewUtils.findCachedView(convertView, R.id.ivCommodityType);
        CheckBox chkSelect = ViewUtils.findCachedView(convertView, R.id.chkSelect);
        ImageView ivOption = ViewUtils.findCachedView(convertView, R.id.ivOption);

        tvCommodityDescribe.setText(commodity.name);
        tvInventory.setText(context.getString(R.string.commodity_inventory_value_format, commodity.inventory));
        tvPrice.setText(context.getString(R.string.price_value_format, PriceCalculator.formatFenToYuan(commodity.price)));

        //设置Item事件监听
        ivOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this bind's position and commodity, so the event describes the row as it
                // was last bound.
                onOptionClick(v, position, commodity);
            }
        });

        //checkbox 事件监听
        chkSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    // Checking records the row's current position, and removeCheckedCommodity
                    // later removes rows by that position.
                    checkedCommodityMap.put(commodity.unItemId, position);
                } else {
                    checkedCommodityMap.remove(commodity.unItemId);
                    // Once a row is unchecked, rows bound later no longer follow select-all.
                    lastCheckBoxChecked = false;
                }

            }
        });

        ImageLoaderUtil.getImageLoader().displayImage(commodity.bannerThumbnail, ivCommodityPic);

        // Only saleType 1 and saleType 0 set the type icon and the profit line.
        if (commodity.saleType == 1) {//自卖
            ivCommodityType.setBackgroundResource(R.mipmap.ic_commodity_self);
            tvProfit.setVisibility(View.GONE);
        } else if (commodity.saleType == 0) {//代销
            ivCommodityType.setBackgroundResource(R.mipmap.ic_commodity_proxy);
            tvProfit.setVisibility(View.VISIBLE);
            tvProfit.setText(context.getString(R.string.profit_format, PriceCalculator.formatFenToYuan(commodity.profit)));
        }

        // Checkbox visibility follows the mode last set by setCheckBoxVisibility.
        chkSelect.setVisibility(lastCheckBoxVisibility);

        //设置默认选中状态
        if (checkedCommodityMap.get(commodity.unItemId) != null) {
            chkSelect.setChecked(true);
        } else {
            // A row not yet in the map follows select-all: with lastCheckBoxChecked true it is
            // checked and added, otherwise unchecked and removed, so rows that scroll into view
            // after selectAll(true) join the selection.
            chkSelect.setChecked(lastCheckBoxChecked);
            if (lastCheckBoxChecked) {
                checkedCommodityMap.put(commodity.unItemId, position);
            } else {
                checkedCommodityMap.remove(commodity.unItemId);
            }
        }
        // Stores this checkbox under the position just bound, for setCheckBoxVisibility and
        // selectAll.
        chkArr.put(position, chkSelect);

        return convertView;
    }

    private void onOptionClick(View v, int position, Commodity commodity) {

        // Posted on the default EventBus with eventType, this class as the source and both
        // fragment classes as targets; the message carries the clicked view, the position and the
        // commodity.
        EventBus.getDefault()
                .post(new EventMessage(v, position, commodity)
                        .setEventType(eventType)
                        .setEventSrc(getClass())
                        .setEventTarget(CommodityManageOnSaleFragment.class
                                , CommodityManageSoldOutFragment.class
                        )
                );

    }

    public void setCheckBoxVisibility(int visibility) {
        // Stored first so rows bound later match. The cached rows change now, and hiding them also
        // unchecks them, which makes their listeners remove them from the map.
        lastCheckBoxVisibility = visibility;
        for (int i = 0; i < chkArr.size(); i++) {
            CheckBox checkBox = (CheckBox) chkArr.valueAt(i).findViewById(R.id.chkSelect);
            checkBox.setVisibility(visibility);
            if (visibility == View.GONE) {
                checkBox.setChecked(false);
            }
        }
    }

    public void selectAll(boolean isChecked) {

        // Set first so that rows bound afterwards follow this choice.
        lastCheckBoxChecked = isChecked;

        for (int i = 0; i < chkArr.size(); i++) {
            CheckBox chk = chkArr.valueAt(i);
            chk.setChecked(isChecked);
        }

        // The map is rebuilt from the whole list rather than only the visible rows, so off-screen
        // items are included under their list index; false empties it.
        if (isChecked) {
            for (int i = 0; i < list.size(); i++) {
                checkedCommodityMap.put(list.get(i).unItemId, i);
            }
        } else {
            checkedCommodityMap.clear();
        }


    }
}
