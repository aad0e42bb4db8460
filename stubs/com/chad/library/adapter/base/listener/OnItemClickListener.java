/*
 * Replacement in stubs/ for BaseRecyclerViewAdapterHelper's OnItemClickListener, written from its
 * callers: told the adapter, the clicked item view and its adapter position.
 */
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface OnItemClickListener {
    void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
}
