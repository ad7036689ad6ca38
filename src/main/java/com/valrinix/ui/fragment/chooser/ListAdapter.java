package com.valrinix.ui.fragment.chooser;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.valrinix.ui.SelectableItem;

import java.util.ArrayList;

/**
 * Adapter over SelectableItems. The rows are built by an ItemModifier. Without multiSelect,
 * selecting an item clears the others. It is Parcelable only so it can travel in fragment
 * arguments.
 */
public class ListAdapter extends BaseAdapter implements Parcelable {

    private final ArrayList<SelectableItem> items;
    private final ItemModifier itemModifier;
    private final AdapterView.OnItemClickListener onItemClickListener;
    private final boolean checkBoxes;
    private final boolean multiSelect;

    /**
     * Must return a row view. It receives a null view when nothing is recycled.
     */
    public interface ItemModifier {
        @NonNull
        View convertItem(int position, @Nullable View view, @Nullable ViewGroup parent, ListAdapter listAdapter);
    }

    /**
     * Listener notified when an item is clicked, after its selection has been toggled.
     */
    public interface OnClickListener {
        void onItemClick(Context context, ListAdapter listAdapter, AdapterView<?> adapterView, View view, int position, long id, Object item);
    }

    public ListAdapter(ArrayList<SelectableItem> items, ItemModifier itemModifier, boolean checkBoxes, boolean multiSelect) {
        this(null, items, itemModifier, null, checkBoxes, multiSelect);
    }

    public ListAdapter(final Context context, ArrayList<SelectableItem> items, ItemModifier itemModifier, final OnClickListener onClickListener, boolean checkBoxes, boolean multiSelect) {
        this.items = items;
        this.itemModifier = itemModifier;
        this.checkBoxes = checkBoxes;
        this.multiSelect = multiSelect;

        final ListAdapter adapter = this;

        // A tap toggles the row; the caller's listener then sees the new selection state.
        onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelected(position, !items.get(position).isSelected());
                if (onClickListener != null)
                    onClickListener.onItemClick(context, adapter, parent, view, position, id, getItem(position));
            }
        };
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return itemModifier.convertItem(position, view, parent, this);
    }

    public ArrayList<SelectableItem> getItems() {
        return items;
    }

    public boolean hasCheckBoxes() {
        return checkBoxes;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setSelected(int position, boolean selected) {
        if (selected && !multiSelect)
            for (SelectableItem item : items)
                item.setSelected(false);
        items.get(position).setSelected(selected);
        // Redraws the list so checkboxes and highlights follow the change.
        notifyDataSetChanged();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing is written; the adapter is not restored from a parcel.
    }

    /**
     * createFromParcel always yields null.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ListAdapter createFromParcel(Parcel source) {
            return null;
        }

        @Override
        public ListAdapter[] newArray(int size) {
            return new ListAdapter[size];
        }
    };
}
