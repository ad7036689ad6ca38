package com.valrinix.ui;

import java.util.ArrayList;

/**
 * A group of an expandable chooser: the object it stands for, which names it, and its items.
 */
public class SelectableItemGroup {

    private Object groupObject;
    private ArrayList<SelectableItem> selectableItems = new ArrayList<>();

    public void setGroupObject(Object groupObject) {
        this.groupObject = groupObject;
    }

    public ArrayList<SelectableItem> getSelectableItems() {
        return selectableItems;
    }

    public void setSelectableItems(ArrayList<SelectableItem> selectableItems) {
        this.selectableItems = selectableItems;
    }

    @Override
    public String toString() {
        return String.valueOf(groupObject);
    }
}
