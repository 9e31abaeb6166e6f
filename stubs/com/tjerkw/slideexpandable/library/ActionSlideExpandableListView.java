// Stand-in for the unserved SlideExpandableListView library: a ListView whose adapter is wrapped
// so that each row's expandable_toggle_button opens and closes that row's expandable area.
package com.tjerkw.slideexpandable.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyranor.radio.coca_cola.fm_cl.R;

public class ActionSlideExpandableListView extends ListView {

    private AbstractSlideExpandableListAdapter expandableAdapter;
    private AbstractSlideExpandableListAdapter.OnItemExpandCollapseListener toggleListener;

    public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Rows here open and close by switching visibility at once, whereas the library's adapter
        // slides them open and shut with an animation.
        expandableAdapter = adapter == null ? null : new AbstractSlideExpandableListAdapter(adapter) {
            @Override
            protected View getExpandToggleButton(View row) {
                return row.findViewById(R.id.expandable_toggle_button);
            }

            @Override
            protected View getExpandableView(View row) {
                return row.findViewById(R.id.expandable);
            }
        };
        if (expandableAdapter != null)
            expandableAdapter.setItemExpandCollapseListener(toggleListener);
        super.setAdapter(expandableAdapter);
    }

    /** A click on a row opens or closes it, as its toggle button does. */
    public void enableExpandOnItemClick() {
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (expandableAdapter != null)
                    expandableAdapter.toggle(view, position);
            }
        });
    }

    public void setItemToggleListenerListView(AbstractSlideExpandableListAdapter.OnItemExpandCollapseListener listener) {
        toggleListener = listener;
        if (expandableAdapter != null)
            expandableAdapter.setItemExpandCollapseListener(listener);
    }
}
