package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the app store's purchase screen (see BillingService). It takes no payment: it
 * answers at once that the user canceled.
 */
public class PurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra(BillingService.RESPONSE_CODE, 1));
        finish();
    }
}
