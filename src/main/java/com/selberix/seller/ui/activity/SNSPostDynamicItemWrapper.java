/*
 * Pairs a row type (text, picture, header or footer, numbered 0 to 3) with the JSON object that
 * the row is drawn from.
 */
package com.selberix.seller.ui.activity;

import com.alibaba.fastjson.JSONObject;

class SNSPostDynamicItemWrapper {

    public static final int ITEM_TYPE_TEXT = 0;
    public static final int ITEM_TYPE_PIC = 1;
    public static final int ITEM_TYPE_HEADER = 2;
    public static final int ITEM_TYPE_FOOTER = 3;

    public int itemType;
    public JSONObject data;

    public SNSPostDynamicItemWrapper(int itemType, JSONObject data) {
        this.itemType = itemType;
        this.data = data;
    }
}
