/*
 * Stand-in ad SDK (see ATSDK): the plain placeholder view every shown ad is. A solid block that
 * reports a click when tapped, with a close button ("ad_close": takes the view off the screen, then
 * reports the close) and, for rewarded ads, a button that finishes the video ("ad_reward").
 * Not the real SDK.
 */
package com.anythink.core.api;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

public class StandInAdView extends FrameLayout {

    public StandInAdView(Context context, String placementId, final Runnable onClick, final Runnable onClose,
                         final Runnable onReward) {
        super(context);
        setBackgroundColor(Color.rgb(255, 200, 0));
        setContentDescription("ad:" + placementId);
        setMinimumHeight(100);
        setMinimumWidth(300);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.run();
            }
        });
        addButton(context, "X", "ad_close", Gravity.TOP | Gravity.END, new Runnable() {
            @Override
            public void run() {
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(StandInAdView.this);
                }
                onClose.run();
            }
        });
        if (onReward != null) {
            addButton(context, "OK", "ad_reward", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, onReward);
        }
    }

    private void addButton(Context context, String text, String name, int gravity, final Runnable action) {
        Button button = new Button(context);
        button.setText(text);
        button.setContentDescription(name);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        });
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
    }
}
