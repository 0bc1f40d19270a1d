/*
 * Holds one child row's title, fixed at construction, and a selection flag that NavigationListView
 * rewrites so only the chosen child is marked.
 */
package com.dvinfosys.model;

/**
 * One child row of a drawer group.
 */
public class ChildModel {

    private String title;
    private boolean isSelected;

    public ChildModel(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
