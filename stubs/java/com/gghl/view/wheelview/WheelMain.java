// Stands in for the date wheel WheelMain (com.gghl.view.wheelview). The app only declares a field of this type
// (MyInfoActivity picks dates with the platform's DatePicker) and calls none of its members, so it has none.
package com.gghl.view.wheelview;

public class WheelMain {
}
