/*
 * Posts sticky EventMessages, each addressed to a single fragment class, so a subscriber that
 * registers after the post still receives it. Each method sets its own what code and EventMessage
 * constructor argument and records the caller's sourceClass.
 */
package com.selberix.seller.util;

import com.selberix.seller.model.EventMessage;
import com.selberix.seller.ui.fragment.MineFragment;
import com.selberix.seller.ui.fragment.StoreFragment;

public final class FragmentEventPoster {
    public static void postMineFragmentEvent(Class sourceClass) {
        final EventMessage message = new EventMessage(1);
        message.what = 11643;
        message.sourceClass = sourceClass;
        message.targetClasses = new Class<?>[] { MineFragment.class };
        de.greenrobot.event.EventBus.getDefault().postSticky(message);
    }

    public static void postStoreFragmentEvent(Class sourceClass) {
        final EventMessage message = new EventMessage(0);
        message.what = 11703;
        message.sourceClass = sourceClass;
        message.targetClasses = new Class<?>[] { StoreFragment.class };
        de.greenrobot.event.EventBus.getDefault().postSticky(message);
    }
}
