package com.fentato.xncity.adapter;

import android.content.Context;

import com.fentato.xncity.bean.FastNewsBean;

import java.util.List;

/**
 * A company's news rows: the same rows as MainFragmentListAdapter.
 */
public class CompanyFragmentListAdapter extends MainFragmentListAdapter {

    public CompanyFragmentListAdapter(Context context, List<FastNewsBean.MytestBean> list) {
        super(context, list);
    }
}
