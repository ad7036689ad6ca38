package com.valrinix.ui;

/**
 * A row of an input list: the object it is about, which names it, and the text typed for it.
 */
public class InputItem {

    private Object object;
    private CharSequence value;

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public CharSequence getValue() {
        return value;
    }

    public void setValue(CharSequence value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(object);
    }
}
