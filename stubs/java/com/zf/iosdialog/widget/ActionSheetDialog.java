// Stands in for the iOS-style ActionSheetDialog (com.zf.iosdialog.widget): a dialog at the bottom of the screen
// with one button per sheet item, in the item's colour, and a cancel button; a tap on an item closes the sheet and
// tells the item's listener. Its views are built in code under the library's ids (lLayout_content, txt_cancel).
package com.zf.iosdialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zf.iosdialog.R;

public class ActionSheetDialog {
    public enum SheetItemColor {
        Blue(0xff037bff);

        final int color;

        SheetItemColor(int color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        /** which: the item's index, in the order the items were added. */
        void onClick(int which);
    }

    private final Context mContext;
    private Dialog mDialog;
    private LinearLayout mItems;

    public ActionSheetDialog(Context context) {
        mContext = context;
    }

    public ActionSheetDialog builder() {
        mItems = new LinearLayout(mContext);
        mItems.setId(R.id.lLayout_content);
        mItems.setOrientation(LinearLayout.VERTICAL);
        mItems.setBackgroundColor(Color.WHITE);
        TextView cancel = button("取消", Color.DKGRAY, v -> mDialog.cancel());
        cancel.setId(R.id.txt_cancel);
        cancel.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams gap = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        gap.topMargin = (int) (8 * mContext.getResources().getDisplayMetrics().density);
        LinearLayout sheet = new LinearLayout(mContext);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.addView(mItems);
        sheet.addView(cancel, gap);

        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(sheet);
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    private TextView button(String text, int color, View.OnClickListener listener) {
        TextView button = new TextView(mContext);
        int padding = (int) (14 * mContext.getResources().getDisplayMetrics().density);
        button.setPadding(0, padding, 0, padding);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(18);
        button.setTextColor(color);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        final int which = mItems.getChildCount();
        mItems.addView(button(text, color.color, v -> {
            mDialog.dismiss();
            listener.onClick(which);
        }));
        return this;
    }

    public void show() {
        mDialog.show();
    }
}
