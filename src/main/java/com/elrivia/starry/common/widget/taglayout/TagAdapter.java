package com.elrivia.starry.common.widget.taglayout;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class TagAdapter<T> {

    private List<T> mTags;

    /**
     * 构造 method
     * @param datas 数据列表
     */
    public TagAdapter(List<T> datas) {
        // The list is kept by reference, not copied; later changes to it show up in getCount and
        // getItem.
        mTags = datas;
    }

    /**
     * 获得数据项数量
     */
    public int getCount() {
        return mTags.size();
    }

    /**
     * 获得数据项
     * @param position 数据项位置
     */
    public T getItem(int position) {
        return mTags.get(position);
    }

    /**
     * 获得数据项Id
     * @param position 数据项位置
     */
    public long getItemId(int position) {
        // The id is just the position, so ids change when items shift.
        return position;
    }

    /**
     * 获得数据项显示视图View
     * @param position 数据项位置
     * @param parent parent View
     */
    public abstract View getView(int position, @NotNull ViewGroup parent);
}
