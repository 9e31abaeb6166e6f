// Stand-in for the unserved SlideExpandableListView library: a list adapter that wraps another
// one and lets each row open and close its expandable area. The open rows are kept by position,
// so a recycled row view shows the state of the row it is bound to.
package com.tjerkw.slideexpandable.library;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.BitSet;

public abstract class AbstractSlideExpandableListAdapter extends BaseAdapter {

    public interface OnItemExpandCollapseListener {
        void onExpand(View itemView, int position);

        void onCollapse(View itemView, int position);
    }

    private final ListAdapter wrapped;
    private final BitSet openPositions = new BitSet();
    private OnItemExpandCollapseListener listener;

    public AbstractSlideExpandableListAdapter(ListAdapter wrapped) {
        this.wrapped = wrapped;
    }

    /** The view of a row that opens and closes the row when clicked. */
    protected abstract View getExpandToggleButton(View row);

    /** The view of a row that is shown while the row is open. */
    protected abstract View getExpandableView(View row);

    void setItemExpandCollapseListener(OnItemExpandCollapseListener listener) {
        this.listener = listener;
    }

    /** Opens a closed row or closes an open one, and tells the listener. */
    void toggle(View row, int position) {
        boolean open = !openPositions.get(position);
        openPositions.set(position, open);
        View expandable = getExpandableView(row);
        if (expandable != null)
            expandable.setVisibility(open ? View.VISIBLE : View.GONE);
        if (listener != null) {
            if (open)
                listener.onExpand(row, position);
            else
                listener.onCollapse(row, position);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View row = wrapped.getView(position, convertView, parent);
        View toggle = getExpandToggleButton(row);
        if (toggle != null) {
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggle(row, position);
                }
            });
        }
        View expandable = getExpandableView(row);
        if (expandable != null)
            expandable.setVisibility(openPositions.get(position) ? View.VISIBLE : View.GONE);
        return row;
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public boolean isEnabled(int position) {
        return wrapped.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        wrapped.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrapped.unregisterDataSetObserver(observer);
    }
}
