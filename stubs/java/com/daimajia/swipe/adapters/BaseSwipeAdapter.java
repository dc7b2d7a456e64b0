// Stands in for AndroidSwipeLayout's BaseSwipeAdapter (com.daimajia.swipe.adapters): rows are made by generateView and bound by fillValues on every getView.
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class BaseSwipeAdapter extends BaseAdapter {
    /** The id of the SwipeLayout inside a row. */
    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView == null ? generateView(position, parent) : convertView;
        fillValues(position, row);
        return row;
    }
}
