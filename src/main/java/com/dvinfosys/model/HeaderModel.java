/*
 * Describes one drawer group: a title, an icon resource, flags for children, newness and
 * selection, and a list of ChildModel rows. The shorter constructors chain to the five-argument
 * one, so they default hasChild, isNew and isSelected to false. hasChild is stored apart from the
 * list. NavigationListView reads it to decide whether a click on the group selects it.
 */
package com.dvinfosys.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * One drawer group. A resource of -1 means no icon; children are added with addChildModel.
 */
public class HeaderModel {

    private String title;
    private int resource;
    private boolean hasChild;
    private boolean isNew;
    private boolean isSelected;
    private boolean isCartBudget;
    private int indicatorResource = -1;
    private int cartBudgetTextColor = Color.BLACK;
    private List<ChildModel> childModelList = new ArrayList<>();

    public HeaderModel(String title, int resource) {
        this(title, resource, false);
    }

    public HeaderModel(String title, int resource, boolean hasChild) {
        this(title, resource, hasChild, false, false);
    }

    public HeaderModel(String title, int resource, boolean hasChild, boolean isNew, boolean isSelected) {
        this.title = title;
        this.resource = resource;
        this.hasChild = hasChild;
        this.isNew = isNew;
        this.isSelected = isSelected;
    }

    /**
     * Returns this, so children can be chained onto a constructor call. A duplicate is appended
     * again. hasChild is not changed here, so a group with children should be built with hasChild
     * true.
     */
    public HeaderModel addChildModel(ChildModel childModel) {
        childModelList.add(childModel);
        return this;
    }

    public String getTitle() {
        return title;
    }

    public int getResource() {
        return resource;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isCartBudget() {
        return isCartBudget;
    }

    public int getIndicatorResource() {
        return indicatorResource;
    }

    public int getCartBudgetTextColor() {
        return cartBudgetTextColor;
    }

    /**
     * Returns the list itself, so NavigationListView can walk it and reset every child's flag, and
     * adding to it changes this group.
     */
    public List<ChildModel> getChildModelList() {
        return childModelList;
    }
}
