// Stands in for ZrcListView's SimpleHeader (zrc.widget): the refresh header, a line of text in its text colour after a circle in its circle colour.
package zrc.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.widget.TextView;

public class SimpleHeader extends TextView {
    public SimpleHeader(Context context) {
        super(context);
    }

    public void setCircleColor(int color) {
        setCompoundDrawablesWithIntrinsicBounds(circle(color, getTextSize()), null, null, null);
        setCompoundDrawablePadding((int) (getTextSize() / 2));
    }

    static Drawable circle(int color, float size) {
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(color);
        circle.setIntrinsicWidth((int) size);
        circle.setIntrinsicHeight((int) size);
        return circle;
    }
}
