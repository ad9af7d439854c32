/*
 * Stand-in for com.bestpay.app.PaymentTask of the Bestpay (翼支付) SDK, which no package registry
 * serves. It takes no payment and never reports one: pay() hands the calling activity the activity
 * result of an unpaid payment (RESULT_CANCELED with a data intent), as the SDK's own payment screen
 * does when the user backs out.
 */
package com.bestpay.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class PaymentTask {

    /** Request code of the payment result. */
    public static final int REQUEST_CODE = 1000;

    private final Activity activity;

    public PaymentTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Delivers, on the main thread after the current message, onActivityResult(REQUEST_CODE,
     * RESULT_CANCELED, data) to the activity given to the constructor.
     */
    public void pay(String orderInfo) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod(
                            "onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, REQUEST_CODE, Activity.RESULT_CANCELED, new Intent());
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
