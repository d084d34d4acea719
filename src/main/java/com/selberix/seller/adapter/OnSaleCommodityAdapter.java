/*
 * Shows on-sale Commodity rows with a selection check box and an option icon, and tracks the
 * selection. checkedIds maps each checked commodity's unItemId to its row position; getView and
 * CommodityCheckListener keep it current, and allChecked makes rows bound later start checked.
 * checkBoxes holds the check box last bound at each position, so setAllChecked and
 * setOptionVisibility can change visible rows in place. Methods that change items leave notifying
 * the list to the caller.
 */
package com.selberix.seller.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selberix.seller.R;
import com.selberix.seller.model.Commodity;
import com.selberix.seller.util.ImageLoaderConfig;
import com.selberix.seller.util.PriceCalculator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class OnSaleCommodityAdapter extends BaseAdapter {

    /**
     * Copied into EventMessage.what by CommodityOptionClickListener; nothing in this class reads
     * it.
     */
    public int sourceType;

    public List<Commodity> items = new ArrayList<Commodity>();

    private Context context;

    private SparseArray<CheckBox> checkBoxes = new SparseArray<CheckBox>();

    /**
     * Package-private for CommodityCheckListener; keyed by unItemId, so two items sharing an id
     * share one entry and one stored position.
     */
    Map<String, Integer> checkedIds = new HashMap<String, Integer>();

    private int optionVisibility = View.GONE;

    boolean allChecked = false;

    public OnSaleCommodityAdapter(Context context) {
        this.context = context;
    }

    private Commodity getModelAt(int position) {
        return items.get(position);
    }

    /**
     * Positions come out in HashMap iteration order, which is not row order.
     */
    private int[] getCheckedIdArray() {
        int[] ids = new int[checkedIds.size()];
        int i = 0;
        for (Map.Entry<String, Integer> checkedId : checkedIds.entrySet()) {
            ids[i++] = checkedId.getValue();
        }
        return ids;
    }


    /**
     * Clears allChecked so that rows bound later are not checked automatically. The removed item
     * leaves checkedIds, and the positions stored for the rows below it move up by one.
     */
    public final void removeItem(int position) {
        // ArrayList.remove throws on an out-of-range position before the map is touched, and
        // returns the commodity whose id is dropped.
        checkedIds.remove(items.remove(position).unItemId);
        // For example, after removing position 2, a checked entry at 4 becomes 3 and one at 1
        // stays as is.
        for (Map.Entry<String, Integer> checkedId : checkedIds.entrySet()) {
            if (checkedId.getValue() > position) {
                checkedId.setValue(checkedId.getValue() - 1);
            }
        }
        allChecked = false;
    }

    public final void addItems(List<Commodity> commodities) {
        items.addAll(commodities);
    }

    /**
     * Each setChecked that changes a box fires CommodityCheckListener, which adds or removes that
     * row's id. The map is then rebuilt or cleared from items so rows never bound count too, e.g.
     * 5 items with 3 bound rows still give 5 checked ids.
     */
    public final void setAllChecked(boolean allChecked) {
        this.allChecked = allChecked;
        for (int i = 0; i < checkBoxes.size(); i++) {
            final CheckBox checkBox = checkBoxes.valueAt(i);
            checkBox.setChecked(allChecked);
        }
        if (allChecked) {
            for (int i = 0; i < items.size(); i++) {
                checkedIds.put(items.get(i).unItemId, i);
            }
        } else {
            checkedIds.clear();
        }
    }

    public final String[] getCheckedKeys() {
        String ids[] = new String[checkedIds.size()];
        int i = 0;
        for (Map.Entry<String, Integer> checkedId : checkedIds.entrySet()) {
            ids[i++] = checkedId.getKey();
        }
        return ids;
    }

    /**
     * Keeps each row whose index is not a stored checked position, so the stored positions must
     * match current indices; e.g. 4 items with positions 1 and 3 checked leave items 0 and 2.
     */
    public final void removeCheckedItems() {
        List<Commodity> list = new LinkedList<Commodity>();
        for (int i = 0; i < items.size(); i++) {
            final int[] checkedIdArray = getCheckedIdArray();
            boolean isChecked = false;
            for (int checkedId : checkedIdArray) {
                if (checkedId == i) {
                    isChecked = true;
                    break;
                }
            }
            if (!isChecked) {
                list.add(items.get(i));
            }
        }
        items.clear();
        if (list.size() > 0) {
            addItems(list);
        }
        checkedIds.clear();
        allChecked = false;
    }

    /**
     * Hiding with View.GONE also unchecks the boxes, which through CommodityCheckListener drops
     * their ids and clears allChecked.
     */
    public final void setOptionVisibility(int optionVisibility) {
        this.optionVisibility = optionVisibility;
        for (int i = 0; i < checkBoxes.size(); i++) {
            final View view = checkBoxes.valueAt(i);
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.chkSelect);
            checkBox.setVisibility(optionVisibility);
            if (optionVisibility == View.GONE) {
                checkBox.setChecked(false);
            }
        }
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return getModelAt(position);
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_commodity_manage_onsale_item, null);
        }
        Commodity commodity = getModelAt(position);
        TextView tvCommodityDescribe = (TextView) ViewUtils.findCachedView(convertView, R.id.tvCommodityDescribe);
        TextView tvInventory = (TextView) ViewUtils.findCachedView(convertView, R.id.tvInventory);
        TextView tvPrice = (TextView) ViewUtils.findCachedView(convertView, R.id.tvPrice);
        TextView tvProfit = (TextView) ViewUtils.findCachedView(convertView, R.id.tvProfit);
        ImageView ivCommodityPic = (ImageView) ViewUtils.findCachedView(convertView, R.id.ivCommodityPic);
        ImageView ivCommodityType = (ImageView) ViewUtils.findCachedView(convertView, R.id.ivCommodityType);
        CheckBox chkSelect = (CheckBox) ViewUtils.findCachedView(convertView, R.id.chkSelect);
        ImageView ivOption = (ImageView) ViewUtils.findCachedView(convertView, R.id.ivOption);
        tvCommodityDescribe.setText(commodity.itemName);
        tvInventory.setText(context.getString(R.string.commodity_inventory_value_format, commodity.itemNum));
        tvPrice.setText(context.getString(R.string.currency_sign_format, PriceCalculator.formatFenToYuan(commodity.itemPrice)));
        ivOption.setOnClickListener(new CommodityOptionClickListener(this, position, commodity));
        // The new listener is attached before setChecked below, so a state change there is
        // reported for this row's commodity and position, not the previously bound one.
        chkSelect.setOnCheckedChangeListener(new CommodityCheckListener(this, commodity, position));
        ImageLoaderConfig.getImageLoader().displayImage(commodity.itemPic, ivCommodityPic);
        if (commodity.saleType == 1) {
            ivCommodityType.setBackgroundResource(R.mipmap.ic_commodity_self);
            tvProfit.setVisibility(View.GONE);
        } else if (commodity.saleType == 0) {
            ivCommodityType.setBackgroundResource(R.mipmap.ic_commodity_proxy);
            tvProfit.setVisibility(View.VISIBLE);
            tvProfit.setText(context.getString(R.string.profit_format, PriceCalculator.formatFenToYuan(commodity.itemPriceFee)));
        }
        chkSelect.setVisibility(optionVisibility);
        // An id already checked stays checked; any other row follows allChecked and the map is
        // updated to match, e.g. with allChecked true a newly bound row is added at its position.
        if (checkedIds.get(commodity.unItemId) != null) {
            chkSelect.setChecked(true);
        } else {
            chkSelect.setChecked(allChecked);
            if (allChecked) {
                checkedIds.put(commodity.unItemId, position);
            } else {
                checkedIds.remove(commodity.unItemId);
            }
        }
        checkBoxes.put(position, chkSelect);
        return convertView;
    }

}
