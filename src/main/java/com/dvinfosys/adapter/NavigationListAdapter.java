/*
 * Adapts a list of HeaderModel groups, each holding a list of ChildModel items, to an expandable
 * list, with one row layout for groups and another for children. The list passed to the
 * constructor is kept by reference and read on every call, so counts and rows follow its current
 * contents. Group and child ids are just their positions, which matches hasStableIds returning
 * false. Row views are inflated only when no recycled view is offered, and each call resets every
 * styled property so a reused row keeps no state from the item it last showed.
 */
package com.dvinfosys.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dvinfosys.R;
import com.dvinfosys.model.ChildModel;
import com.dvinfosys.model.HeaderModel;

import java.util.List;

public class NavigationListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<HeaderModel> listHeader;

    public NavigationListAdapter(Context context, List<HeaderModel> listHeader) {
        this.context = context;
        this.listHeader = listHeader;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Throws if either position is out of range; the list view only asks for child positions
        // below what getChildrenCount reports for that group.
        List<ChildModel> childModels = (listHeader.get(groupPosition)).getChildModelList();
        return childModels.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildModel childModel = (ChildModel) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item, null);
        }

        TextView txtListChildHeader = convertView.findViewById(R.id.lblListItem);
        txtListChildHeader.setText(childModel.getTitle());

        // Both branches set the typeface because a recycled row may still be bold from an earlier
        // selected child.
        if (childModel.isSelected()) {
            txtListChildHeader.setTypeface(null, Typeface.BOLD);
        } else {
            txtListChildHeader.setTypeface(null, Typeface.NORMAL);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Any exception, such as a null child list or a group position past the end, yields zero
        // children, so such a header shows nothing when expanded instead of failing.
        try {
            return (listHeader.get(groupPosition)).getChildModelList().size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return listHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        HeaderModel headerModel = (HeaderModel) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }
        RelativeLayout groupLayout = convertView.findViewById(R.id.layout_group);
        TextView lblListHeader = convertView.findViewById(R.id.lblListHeader);
        ImageView groupIndicator = convertView.findViewById(R.id.ivGroupIndicator);
        ImageView iconMenu = convertView.findViewById(R.id.icon_menu);
        TextView isNew = convertView.findViewById(R.id.is_new);

        lblListHeader.setText(headerModel.getTitle());
        // -1 marks a header with no icon; the icon view is hidden so it does not keep a recycled
        // row's image.
        if (headerModel.getResource() != -1) {
            iconMenu.setBackgroundResource(headerModel.getResource());
            iconMenu.setVisibility(View.VISIBLE);
        } else {
            iconMenu.setVisibility(View.GONE);
        }

        // Headers with children always use the normal typeface and show the expand indicator; only
        // childless headers show their selection in bold.
        if (headerModel.isHasChild()) {
            lblListHeader.setTypeface(null, Typeface.NORMAL);
            groupIndicator.setVisibility(View.VISIBLE);
        } else {
            groupIndicator.setVisibility(View.GONE);
            if (headerModel.isSelected()) {
                lblListHeader.setTypeface(null, Typeface.BOLD);
            } else {
                lblListHeader.setTypeface(null, Typeface.NORMAL);
            }
        }

        if (headerModel.isNew()) {
            // Clears any background left from a recycled row before the optional indicator
            // resource is applied below.
            isNew.setBackgroundResource(0);
            // In this case the expand indicator is hidden again even if the branch above made it
            // visible, and a background is set only when an indicator resource other than -1 is
            // given.
            if (headerModel.isCartBudget()) {
                groupIndicator.setVisibility(View.GONE);
                if (headerModel.getIndicatorResource() != -1) {
                    isNew.setBackgroundResource(headerModel.getIndicatorResource());
                }
            }
            isNew.setTextColor(headerModel.getCartBudgetTextColor());
            isNew.setVisibility(View.VISIBLE);
        } else {
            isNew.setVisibility(View.GONE);
        }

        // Only the indicator's image depends on the expanded state, for example ic_remove while
        // expanded; its visibility was already decided above.
        if (isExpanded) {
            groupIndicator.setImageResource(R.drawable.ic_remove);
        } else {
            groupIndicator.setImageResource(R.drawable.ic_add);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
