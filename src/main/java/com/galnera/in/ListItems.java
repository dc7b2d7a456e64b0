/*
 * The contract for category-list rows: each supplies its layout resource, a clickability flag and
 * a way to build its own view.
 */
package com.galnera.in;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 分类界面列表实体
 * 
 */
public interface ListItems {
    public int getLayout();
    public boolean isClickable();
    public View getView(Context context, View convertView, LayoutInflater inflater);
}
