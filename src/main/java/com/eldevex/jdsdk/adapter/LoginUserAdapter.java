/*
 * Feeds a list of user names into a dropdown, one plain TextView per row.
 */
package com.eldevex.jdsdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 登录用户名下拉列表
 */
public class LoginUserAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The list is held by reference, so changes to it show after notifyDataSetChanged.
     */
    private List<String> mList;

    public LoginUserAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as its ID.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused as is; padding and text size are set only when a row is first
        // created.
        TextView tv = (TextView) view;
        if (tv == null) {
            tv = new TextView(mContext);
            tv.setPadding(30, 20, 30, 20);
            tv.setTextSize(16);
        }
        tv.setText(mList.get(i));
        return tv;
    }
}
