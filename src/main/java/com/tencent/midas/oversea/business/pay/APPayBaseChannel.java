package com.tencent.midas.oversea.business.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.tencent.midas.oversea.newapi.params.BillingFlowParams;

import org.json.JSONObject;

/**
 * A pay channel. The pay flow that hosts it hands it the order, the view and UIHandler with
 * setUp, then calls init, prePay, pay, handleActivityResult and postPay in turn; the channel
 * answers each step with a message to UIHandler (what: the code, arg1: the error code, obj: the
 * payload).
 */
public abstract class APPayBaseChannel {
    protected Model mModel;
    protected View mView;
    protected Handler UIHandler;

    /** The order being paid. */
    public static class Model {
        private final String billNo;
        private final BillingFlowParams request;
        private String provideSdkRet;

        public Model(String billNo, BillingFlowParams request) {
            this.billNo = billNo;
            this.request = request;
        }

        public String getBillNo() {
            return billNo;
        }

        public BillingFlowParams getRequest() {
            return request;
        }

        /** The result of providing the goods, a JSON string once the order has been provided. */
        public String getProvideSdkRet() {
            return provideSdkRet;
        }

        public void setProvideSdkRet(String provideSdkRet) {
            this.provideSdkRet = provideSdkRet;
        }
    }

    /** The screen the pay flow runs on. */
    public interface View {
        Activity getActivity();
    }

    public void setUp(Model model, View view, Handler handler) {
        mModel = model;
        mView = view;
        UIHandler = handler;
    }

    /** Ends the flow: no answer reaches the host after this. */
    public void dispose() {
        UIHandler = null;
    }

    public abstract void init();

    public abstract void prePay();

    public abstract void pay(Activity act, JSONObject para);

    public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void postPay();

    protected abstract String getProductType();

    protected abstract boolean needShowSucc();

    protected abstract boolean isSdkProvide();

    /** Adds the channel's own fields to the extra data sent with the order. */
    protected abstract JSONObject addChannelExtra(JSONObject json);
}
