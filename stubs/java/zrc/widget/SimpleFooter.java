// Stands in for ZrcListView's SimpleFooter (zrc.widget): the load-more footer, a line of text after a circle in its circle colour.
package zrc.widget;

import android.content.Context;
import android.widget.TextView;

public class SimpleFooter extends TextView {
    public SimpleFooter(Context context) {
        super(context);
    }

    public void setCircleColor(int color) {
        setCompoundDrawablesWithIntrinsicBounds(SimpleHeader.circle(color, getTextSize()), null, null, null);
        setCompoundDrawablePadding((int) (getTextSize() / 2));
    }
}
