/*
 * Fragment that hands its layout to the base class and, on init, logs its two string arguments
 * "val1" and "val2" joined by a slash.
 */
package com.selberix.seller.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.selberix.seller.R;
import com.selberix.seller.ui.BaseFragment;
import com.selberix.seller.util.Ln;

@Deprecated
public class CommodityDetailSaleDescribeFragment extends BaseFragment
{
    public CommodityDetailSaleDescribeFragment()
    {
        super(R.layout.fragment_commodity_detail_sale_describe);
    }


    @Override
    public void onFragmentInit(Bundle savedInstanceState)
    {
        // The fragment must be created with an arguments bundle; without one getArguments()
        // returns null and this call throws.
        String val1 = getArguments().getString("val1");
        String val2 = getArguments().getString("val2");

        // A key missing from the bundle yields null, so the log then reads, for example,
        // "abc/null".
        Ln.e(val1 + "/" + val2);
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId()) {

        }
    }
}
