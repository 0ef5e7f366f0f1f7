/*
 * Carries one pending payment across the login step by holding the pay channel, the order data and
 * the caller's PayCallback. On login success it posts a PayAfterLoginTask to the main thread,
 * which continues with doPayAfterLogin. On failure the login message becomes the order's failure.
 */
package app.channel;

import cn.norrovia.base.Logger;
import cn.norrovia.base.NorroVia;

import common.Callback;

import online.LoginCredentials;
import online.Order;
import online.OrderInfo;
import online.PayCallback;

public class PayLoginCallback implements Callback<LoginCredentials> {
    public final PayChannelBase payChannel;
    public final String sdkOrderId;
    public final OrderInfo orderInfo;
    public final String extra;
    public final Order order;
    public final PayCallback callback;

    public PayLoginCallback(PayChannelBase payChannel, String sdkOrderId, OrderInfo orderInfo, String extra, Order order, PayCallback callback) {
        this.payChannel = payChannel;
        this.sdkOrderId = sdkOrderId;
        this.orderInfo = orderInfo;
        this.extra = extra;
        this.order = order;
        this.callback = callback;
    }

    @Override
    public void onSuccess(LoginCredentials data) {
        Logger.info(this.getClass().getName(), "doPay.doLoginWrapper.success:登录成功开始调起支付");
        NorroVia.runOnMainThread(new PayAfterLoginTask(this));
    }

    @Override
    public void fail(String message) {
        // The login message is passed unchanged as the payment failure reason.
        if (callback != null)
            callback.onFailure(order, message);
    }
}
