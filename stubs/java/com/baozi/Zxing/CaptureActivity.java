// Stands in for the QR scanner's CaptureActivity (com.baozi.Zxing). There is no camera here: it scans nothing and
// answers at once as cancelled. A scan result (extra "result") reaches the app only as a test delivers it to the
// caller's onActivityResult.
package com.baozi.Zxing;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
