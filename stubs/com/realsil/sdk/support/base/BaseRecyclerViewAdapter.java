// Stand-in for the vendor support library's BaseRecyclerViewAdapter: a RecyclerView adapter over a list.
package com.realsil.sdk.support.base;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private List<T> mEntityList;

    public BaseRecyclerViewAdapter(Context context, List<T> list) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mEntityList = list;
    }

    public Context getContext() {
        return mContext;
    }

    public LayoutInflater getLayoutInflater() {
        return mLayoutInflater;
    }

    /** The entity at position, or null when there is none. */
    public T getEntity(int position) {
        if (mEntityList == null || position < 0 || position >= mEntityList.size()) {
            return null;
        }
        return mEntityList.get(position);
    }

    public void setEntityList(List<T> list) {
        mEntityList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mEntityList == null ? 0 : mEntityList.size();
    }
}
