/*
 * Replacement in stubs/ for BaseRecyclerViewAdapterHelper's BaseViewHolder, written from its
 * callers: a ViewHolder that looks up child views of its item by id.
 */
package com.chad.library.adapter.base.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View view) {
        super(view);
    }

    public <V extends View> V getView(int id) {
        return itemView.findViewById(id);
    }
}
