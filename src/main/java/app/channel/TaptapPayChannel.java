/*
 * Pays an order through the TapTap payment SDK after the player has signed in. doPayAfterLogin
 * turns the order fee into a CNY price and builds a checkout payment carrying the SDK order id,
 * the channel name, the product name and the extra data. It then reports the outcome through the
 * base class's onPaySuccess, onPayError or onPayFailure. The created and in-process events are
 * only logged.
 */
package app.channel;

import android.app.Activity;

import cn.norrovia.base.Logger;

import com.taptap.payment.core.api.TapTapPayment;
import com.taptap.payment.core.api.TapTapPaymentAutodebitKt;
import com.taptap.payment.core.api.TapTapPaymentListener;
import com.taptap.payment.core.api.bean.TapTapPayInfoBean;
import com.taptap.payment.protocol.bean.PaymentBusinessType;
import com.taptap.payment.protocol.bean.PaymentMethodBean;
import com.taptap.payment.protocol.bean.TapTapTransaction;
import com.taptap.payment.protocol.error.PaymentException;

import java.math.BigDecimal;

import online.Order;
import online.OrderInfo;

/**
 * TapTap支付渠道，通过TapTap支付SDK支付，注册"taptap"支付方法。
 * 计费点价格单位为分；支付方式不在支付SDK的方式表中，由服务器侧完成支付。
 */
public class TaptapPayChannel extends PayChannelBase {

    public TaptapPayChannel(Activity activity, LoginChannelBase loginChannel) {
        // The channel name is the login channel's "taptap", so both channels register under one
        // method name.
        super(activity, loginChannel, TaptapLoginChannel.CHANNEL, "", "", 0);
    }

    @Override
    public void init() {
    }

    @Override
    public void doPayAfterLogin(String sdkOrderId, OrderInfo orderInfo, String extraData, final Order order) {
        // The fee is in fen and movePointLeft(2) gives yuan. For example, a fee of 600 becomes
        // 6.00 and a fee of 648 becomes 6.48, kept as an exact decimal.
        TapTapTransaction.Price price = new TapTapTransaction.Price(new BigDecimal(orderInfo.getFee()).movePointLeft(2), "CNY");
        TapTapPayInfoBean payInfo = new TapTapPayInfoBean(activity, null, sdkOrderId, PaymentBusinessType.DEFAULT, channel,
                PaymentMethodBean.Type.CHECKOUT_PAYMENT, null, null, price, orderInfo.getProductName(), extraData);
        // pay is a Kotlin extension on TapTapPayment, so Java calls it statically and passes the
        // INSTANCE singleton as the first argument.
        TapTapPaymentAutodebitKt.pay(TapTapPayment.INSTANCE, payInfo, new TapTapPaymentListener() {
            @Override
            public void onCreated(TapTapTransaction transaction) {
                // Created and in-process events change nothing about the order; they only leave a
                // log line with the transaction id.
                Logger.info(getClass().getName(), "doPayAfterLogin.onCreated:" + transaction.getTransactionId());
            }

            @Override
            public void onProcess(TapTapTransaction transaction) {
                Logger.info(getClass().getName(), "doPayAfterLogin.onProcess:" + transaction.getTransactionId());
            }

            @Override
            public void onSuccess(TapTapTransaction transaction) {
                // Only this success event completes the order; the two events above it do not.
                onPaySuccess(order);
            }

            @Override
            public void onFailure(TapTapTransaction transaction, PaymentException exception) {
                // 未创建交易即失败为支付接口错误，其余为支付失败
                if (transaction == null) {
                    onPayError(order, exception.getMessage());
                } else {
                    onPayFailure(order, exception.getMessage());
                }
            }
        });
    }
}
