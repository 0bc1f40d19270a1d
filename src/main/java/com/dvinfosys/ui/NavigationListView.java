package com.dvinfosys.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.dvinfosys.adapter.NavigationListAdapter;
import com.dvinfosys.model.ChildModel;
import com.dvinfosys.model.HeaderModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer menu built in a chain: init, addHeaderModel for each group, build, then the listeners.
 * Exactly one header without children, or one child, is selected (shown bold) at a time.
 */
public class NavigationListView extends ExpandableListView {

    private Context context;
    private List<HeaderModel> listHeader = new ArrayList<>();
    private NavigationListAdapter adapter;

    public NavigationListView(Context context) {
        super(context);
    }

    public NavigationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationListView init(Context context) {
        this.context = context;
        listHeader = new ArrayList<>();
        return this;
    }

    public NavigationListView addHeaderModel(HeaderModel headerModel) {
        listHeader.add(headerModel);
        return this;
    }

    public NavigationListView build() {
        adapter = new NavigationListAdapter(context, listHeader);
        setAdapter(adapter);
        return this;
    }

    public NavigationListView addOnGroupClickListener(OnGroupClickListener listener) {
        setOnGroupClickListener(listener);
        return this;
    }

    public NavigationListView addOnChildClickListener(OnChildClickListener listener) {
        setOnChildClickListener(listener);
        return this;
    }

    /**
     * Selects a header without children. A header with children only expands, so the selection
     * stays where it is.
     */
    public void setSelected(int groupPosition) {
        if (!listHeader.get(groupPosition).isHasChild()) {
            setSelected(groupPosition, -1);
        }
    }

    /**
     * Selects the child, or the group itself when childPosition is -1, and clears every other one.
     */
    public void setSelected(int groupPosition, int childPosition) {
        for (int g = 0; g < listHeader.size(); g++) {
            HeaderModel headerModel = listHeader.get(g);
            headerModel.setSelected(g == groupPosition && childPosition == -1);
            List<ChildModel> children = headerModel.getChildModelList();
            for (int c = 0; c < children.size(); c++) {
                children.get(c).setSelected(g == groupPosition && c == childPosition);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public List<HeaderModel> getListHeader() {
        return listHeader;
    }
}
