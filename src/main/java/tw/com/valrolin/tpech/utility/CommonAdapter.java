/*
 * Supplies ListView rows from a list it holds by reference. getView inflates the row layout only
 * when the recycled row carries no ViewHolder tag, then calls the subclass's bind with that row's
 * holder and the item. Callers change the list from getData() and then call updateData so the
 * ListView asks for rows again. ViewHolder caches each looked-up view by id, so bind can fetch
 * views on every recycle without searching the row again.
 */
package tw.com.valrolin.tpech.utility;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A ListView adapter that inflates one row layout per item and leaves the binding to bind.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected final Context mContext;
    private final List<T> mData;
    private final int mLayoutId;

    public CommonAdapter(Context context, List<T> data, int layoutId) {
        mContext = context;
        mData = data;
        mLayoutId = layoutId;
    }

    public abstract void bind(ViewHolder holder, T item);

    public List<T> getData() {
        return mData;
    }

    /** Rebinds the rows after the items in getData() changed. */
    public void updateData() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView never asks getItem for a row.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The tag check keeps a row tagged with something else from being cast to ViewHolder.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            // Passing the parent with attachToRoot false applies the row layout's own layout
            // params, and the ListView attaches the row itself.
            convertView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // bind runs for new and reused rows alike, so it must set every view it changes or a
        // recycled row keeps the values of its earlier item.
        bind(holder, getItem(position));
        return convertView;
    }

    /** Finds a row's views once and keeps them. */
    public static class ViewHolder {
        private final View mItemView;
        private final SparseArray<View> mViews = new SparseArray<>();

        public ViewHolder(View itemView) {
            mItemView = itemView;
        }

        public View getView(int id) {
            View view = mViews.get(id);
            // An id that finds no view stores null, so it is searched for again on every call.
            if (view == null) {
                view = mItemView.findViewById(id);
                mViews.put(id, view);
            }
            return view;
        }

        /**
         * Throws ClassCastException when the view is not a TextView, and NullPointerException when
         * the row has no view with that id.
         */
        public void setText(int id, String text) {
            ((TextView) getView(id)).setText(text);
        }
    }
}
