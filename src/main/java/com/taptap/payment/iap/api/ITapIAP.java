/*
 * Declares the in-app purchase contract: launching a billing flow for an Activity, finishing a
 * purchase, and querying product details or unfinished purchases. Only launchBillingFlow returns a
 * value, a TapPaymentResult, and it reports purchase updates through its listener. The other three
 * calls return nothing and deliver results only through their listener callbacks. Product type
 * strings are limited by ProductType to "subs" and "inapp".
 */
package com.taptap.payment.iap.api;

import android.app.Activity;

import com.taptap.payment.protocol.bean.TapPaymentResult;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ITapIAP {

    /**
     * Source retention under both Java and Kotlin makes this a compile-time hint only, so nothing
     * rejects other strings at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @kotlin.annotation.Retention(AnnotationRetention.SOURCE)
    @interface ProductType {
        @NotNull
        String SUBS = "subs";

        @NotNull
        String INAPP = "inapp";

        @NotNull
        Companion Companion = new Companion();

        /**
         * Companion repeats both values for Kotlin-style access, so changing one pair means
         * changing the other.
         */
        final class Companion {
            @NotNull
            public static final String INAPP = "inapp";
            @NotNull
            public static final String SUBS = "subs";

            private Companion() {
            }
        }
    }

    /**
     * Every parameter and the result are nullable, so implementations must cope with a missing
     * activity, params or listener.
     */
    @Nullable
    TapPaymentResult launchBillingFlow(
            @Nullable Activity activity,
            @Nullable BillingFlowParams params,
            @Nullable PurchaseUpdatedListener purchaseUpdatedListener
    );

    void finishPurchaseAsync(
            @Nullable FinishPurchaseParams params,
            @Nullable FinishPurchaseResponseListener listener
    );

    void queryProductDetailsAsync(
            @Nullable QueryProductDetailsParams params,
            @Nullable @ProductType String productType,
            @Nullable ProductDetailsResponseListener listener
    );

    void queryUnfinishedPurchaseAsync(
            @Nullable @ProductType String productType,
            @Nullable PurchasesResponseListener listener
    );
}
