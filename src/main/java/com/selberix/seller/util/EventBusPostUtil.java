package com.selberix.seller.util;

import com.selberix.seller.model.EventMessage;
import com.selberix.seller.ui.fragment.MineFragment;
import com.selberix.seller.ui.fragment.StoreFragment;

import de.greenrobot.event.EventBus;

/**
 * 统一EventBus消息管理
 */
public final class EventBusPostUtil {

    /**
     * 更新user缓存信息,该缓存影响的Fragment有：mineFragment
     */
    public static void refreshUserCache(Class src) {
        //更新user缓存信息,该缓存影响的Target：mineFragment
        EventBus.getDefault().postSticky(new EventMessage(1)
                .setEventType(11643).setEventSrc(src).setEventTarget(MineFragment.class));
    }

    /**
     * 更新店铺信息
     */
    public static void refreshStoreInfo(Class src) {
        // Posted sticky, so a subscriber that registers after this call still receives it. A newer
        // sticky EventMessage replaces this one, including one from refreshUserCache.
        EventBus.getDefault().postSticky(new EventMessage(0)
                .setEventType(11703).setEventSrc(src)
                .setEventTarget(StoreFragment.class));
    }
}
