package com.valrinix.ui;

/**
 * A value in a chooser and whether the user has selected it. It shows as its value.
 */
public class SelectableItem {

    private final Object value;
    private boolean selected;

    public SelectableItem(Object value, boolean selected) {
        this.value = value;
        this.selected = selected;
    }

    public Object getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
