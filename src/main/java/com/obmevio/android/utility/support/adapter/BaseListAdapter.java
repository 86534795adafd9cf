package com.obmevio.android.utility.support.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.LayoutRes;

import com.obmevio.android.utility.support.Tags;

import java.util.List;

/**
 * 一个泛型的AdapterView包装器
 * <p><b>依赖：</b>{@link AdapterViewHolder}</p>
 * <p><b>约束：</b>仅支持{@link List}类型的数据源</p>
 * <p><b>特性：</b>1.支持多视图类型	2.支持给item加标签</p>
 *
 * @param <T> 数据源元素类型
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> items;
    /**
     * Holds layout resource ids, not adapter view-type numbers.
     */
    protected int[] viewTypes;

    protected LayoutInflater inflater;

    /**
     * 构造一个列表适配器
     *
     * @param ctx       Context
     * @param items     数据源，必须是{@link List}类型
     * @param viewTypes 视图布局资源id
     */
    public BaseListAdapter(Context ctx, List<T> items, @LayoutRes int... viewTypes) {
        super();
        this.context = ctx;
        // The list is kept by reference, so callers that change it must call notifyDataSetChanged.
        this.items = items;
        this.viewTypes = viewTypes;
        this.inflater = LayoutInflater.from(ctx);
    }

    /**
     * 用于判断数据源元素位于{@link BaseListAdapter#viewTypes}中的指定下标{@link Integer}
     *
     * <p>注意：该方法的返回值必须是{@link BaseListAdapter#viewTypes}中指定的一个下标，否则会抛出数组下标越界异常</p>
     *
     * @param position 元素位置
     * @param item     元素
     * @return
     */
    public int getViewTypeIndex(int position, T item) {
        // The default picks the first layout id in viewTypes.
        return 0;
    }

    /**
     * 用于判断数据源的元素类型，如果为单视图布局可以不重写使用默认实现，否则需要重写该方法判断元素类型，从而返回正确的视图布局id
     *
     * @param position 元素位置
     * @param item     元素
     * @return 元素布局id
     */
    public int getViewTypeOf(int position, T item) {
        // Used only when no layout ids were given. The result is inflated as a layout id, so 0
        // must be overridden in that case.
        return 0;
    }

    /**
     * 获取Item的标签
     *
     * @return
     */
    public Tags.Tag getItemTag() {
        return null;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow items when the list changes.
        return position;
    }

    /**
     * 视图绑定回调
     *
     * @param holder   当前持有视图的ViewHolder
     * @param position 元素位置
     * @param item     元素
     */
    public abstract void bindView(AdapterViewHolder holder, int position, T item);

    /**
     * getViewTypeCount is not overridden, so convertView may come from a different layout. obtain
     * compares layout ids and inflates anew on a mismatch.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int viewType = getViewType(position);
        AdapterViewHolder holder = AdapterViewHolder.obtain(context, position, convertView, parent, viewType, getItemTag());
        bindView(holder, position, items.get(position));
        // Returns the holder's view for this layout, which may differ from convertView.
        return holder.getLayoutView(viewType);
    }

    private int getViewType(int position) {
        if (viewTypes != null && viewTypes.length != 0) {
            return viewTypes[getViewTypeIndex(position, items.get(position))];
        }

        return getViewTypeOf(position, items.get(position));
    }
}
