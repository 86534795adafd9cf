/*
 * Wraps one RecyclerView item view, keeping its context, a caller-given view type and a tag, and
 * registers itself as that view's tag. findView caches child lookups by id. The setters go through
 * it and return the holder for chaining.
 */
package com.obmevio.android.utility.support.holder;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmevio.android.utility.support.Tags;

/**
 * RecyclerView项视图布局持有者，提供视图动态查找
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> viewCache = new SparseArray<>();
    private int viewType;
    private View rootView;
    protected Context context;

    //标签
    private Tags.Tag tag;


    public RecyclerViewHolder(Context context, int viewType, View itemView, Tags.Tag tag) {
        super(itemView);
        this.context = context;
        this.viewType = viewType;
        this.tag = tag;
        this.rootView = itemView;
        // Lets code holding only the item view recover this holder; it replaces any tag already on
        // that view.
        itemView.setTag(this);
    }

    /**
     * 查找视图
     * @param viewId 资源id
     * @return
     */
    public <V extends View> V findView(int viewId) {
        View target = viewCache.get(viewId);

        // A miss searches the item view's tree; an id absent from the layout stores null, so it is
        // searched again on every call.
        if (target == null) {
            target = rootView.findViewById(viewId);
            viewCache.put(viewId, target);
        }

        // Unchecked cast: requesting the wrong view type fails with ClassCastException at the
        // caller's assignment.
        return (V) target;
    }



    /**
     * 获取布局视图类型，用于ViewHolder复用
     *
     * @return
     */
    public int getViewType() {
        // Returns the type given to the constructor, not one queried from the adapter.
        return viewType;
    }

    public View getRootView() {
        return rootView;
    }


    /**
     * @param listener 点击接口
     * @return RecyclerViewHolder
     */
    public RecyclerViewHolder setOnClickListener(View.OnClickListener listener) {
        rootView.setOnClickListener(listener);
        return this;
    }

    /**
     * 设置是否可见
     *
     * @param viewId    资源id
     * @param isVisible 是否可见
     * @return
     */
    public RecyclerViewHolder setVisible(int viewId, boolean isVisible) {
        // Hidden views use GONE, so they also give up their layout space.
        findView(viewId).setVisibility(isVisible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * 设置ImageView的显示图片资源
     *
     * @param id    ImageView资源id
     * @param resId 图片资源id
     */
    public RecyclerViewHolder setImageResource(int id, int resId) {
        ((ImageView) findView(id)).setImageResource(resId);
        return this;
    }

}
