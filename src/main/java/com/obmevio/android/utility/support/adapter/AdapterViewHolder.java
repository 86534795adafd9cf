package com.obmevio.android.utility.support.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.obmevio.android.utility.support.Tags;

/**
 * 多视图布局持有者
 * <p>
 * <p><b>约束：</b></p>
 * 1.仅适用于AdapterView		<span style="color:red; font-size:18px">(例如:列表/宫格等)</span></br>
 * 2.仅一个全局ViewHolder		<span style="color:red; font-size:18px">(但可持有多个视图)</span></br>
 * <p>
 * <p><b>特性：</b></p>
 * 1.支持动态定位视图			<span style="color:red; font-size:18px">(通过{@link #findView(int)}返回并缓存指定资源id的视图)</span></br>
 *
 * @see BaseListAdapter
 **/

public class AdapterViewHolder {
    private SparseArray<View> viewCache = new SparseArray<>();
    private SparseArray<View> layoutViews = new SparseArray<>();

    protected int position;
    protected Context context;
    protected int layoutId;
    protected Tags.Tag tag;

    private View itemView;

    protected AdapterViewHolder() {
    }

    protected AdapterViewHolder(Context context, int position, ViewGroup parent, @LayoutRes int layoutId, Tags.Tag tag) {
        // layoutViews is new for every holder, so this lookup finds nothing and each constructed
        // holder inflates its own layout.
        itemView = layoutViews.get(layoutId);

        this.position = position;
        this.context = context;
        this.layoutId = layoutId;
        this.tag = tag;

        if (itemView == null) {
            layoutViews.put(layoutId, (itemView = LayoutInflater.from(context).inflate(layoutId, parent, false)));
            // The tag lets obtain recover this holder from a recycled convertView.
            itemView.setTag(this);
        }
    }

    /**
     * 获取ViewHolder：view为空或布局不同时新建，否则复用并更新位置
     *
     * @param context  Context
     * @param position 元素位置
     * @param view     可复用的视图
     * @param parent   父容器
     * @param layoutId 布局资源id
     * @param tag      标签
     * @return
     */
    public static AdapterViewHolder obtain(Context context, int position, View view, ViewGroup parent, @LayoutRes int layoutId, Tags.Tag tag) {
        if (view == null) {
            return new AdapterViewHolder(context, position, parent, layoutId, tag);
        }

        // Assumes any convertView passed here was created by this class. A tag of another type
        // throws ClassCastException.
        AdapterViewHolder holder = (AdapterViewHolder) view.getTag();

        // A recycled view of a different layout cannot be reused, so a fresh layout is inflated.
        if (holder.layoutId != layoutId) {
            return new AdapterViewHolder(context, position, parent, layoutId, tag);
        } else {
            holder.setPosition(position);
            return holder;
        }
    }

    /**
     * 获取默认视图
     *
     * @return
     */
    public View getDefaultView() {
        // Returns the entry with the smallest layout id. A holder only ever stores one layout, so
        // this is its item view.
        return layoutViews.valueAt(0);
    }

    /**
     * 获取指定布局资源id的布局视图
     *
     * @param layoutId 布局资源id
     * @return
     */
    public View getLayoutView(int layoutId) {
        return layoutViews.get(layoutId);
    }

    /**
     * 查找视图
     *
     * @param viewId 资源id
     * @return
     */
    public <V extends View> V findView(int viewId) {
        View target = viewCache.get(viewId);

        // The cache is per holder, which is valid because each holder is bound to one item view.
        if (target == null) {
            target = itemView.findViewById(viewId);
            viewCache.put(viewId, target);
        }

        // Unchecked cast. A wrong V fails with ClassCastException at the caller.
        return (V) target;
    }

    /**
     * 设置位置
     *
     * @param position 当前项位置
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 设置文本
     *
     * @param viewId 资源id
     * @param text   文本
     * @return
     */
    public AdapterViewHolder setText(int viewId, String text) {
        ((TextView) findView(viewId)).setText(text);
        return this;
    }

    /**
     * 设置是否可见
     *
     * @param viewId    资源id
     * @param isVisible
     * @return
     */
    public AdapterViewHolder setVisible(int viewId, boolean isVisible) {
        // GONE also removes the view from layout, unlike INVISIBLE.
        findView(viewId).setVisibility(isVisible ? View.VISIBLE : View.GONE);
        return this;
    }
}
