// Stands in for the Ping++ payment activity (com.pingplusplus.android.PaymentActivity), which the app starts as
// <package>.wxapi.WXPayEntryActivity (a manifest activity-alias) with the charge JSON in the extra EXTRA_CHARGE.
// No payment client is here, so it answers unpaid at once: pay_result "fail" for a charge it cannot read, else
// "cancel", with error_msg and extra_msg. Only a test's own call, payNextCharge(), makes the next charge answer
// "success".
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {
    public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";
    private static boolean sPayNext;

    /** For tests only: the next charge this activity gets answers "success". */
    public static synchronized void payNextCharge() {
        sPayNext = true;
    }

    private static synchronized boolean takePayNext() {
        boolean pay = sPayNext;
        sPayNext = false;
        return pay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean pay = takePayNext();
        String charge = getIntent().getStringExtra(EXTRA_CHARGE);
        String result, error, extra;
        try {
            extra = new JSONObject(charge == null ? "" : charge).optString("channel");
            result = pay ? "success" : "cancel";
            error = pay ? "" : "no payment client for channel " + extra;
        } catch (JSONException e) {
            result = "fail";
            error = "invalid charge";
            extra = e.getMessage();
        }
        setResult(RESULT_OK, new Intent().putExtra("pay_result", result).putExtra("error_msg", error)
                .putExtra("extra_msg", extra));
        finish();
    }
}
