package com.valrinix.ui.fragment.inputlist;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valrinix.ui.InputItem;

import java.util.ArrayList;

/**
 * Adapter over InputItems. The rows are built by an ItemModifier. It is Parcelable only so it can
 * travel in fragment arguments.
 */
public class ListAdapter extends BaseAdapter implements Parcelable {

  private final ArrayList<InputItem> items;
  private final ItemModifier itemModifier;

  /**
   * Must return a row view. It receives a null view when nothing is recycled.
   */
  public interface ItemModifier {
    @NonNull
    View convertItem(int position, @Nullable View convertView, @Nullable ViewGroup parent, ListAdapter listAdapter);
  }

  public ListAdapter(ArrayList<InputItem> items, ItemModifier itemModifier) {
    this.items = items;
    this.itemModifier = itemModifier;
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
  public View getView(int position, View convertView, ViewGroup parent) {
    return itemModifier.convertItem(position, convertView, parent, this);
  }

  public ArrayList<InputItem> getItems() {
    return items;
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
