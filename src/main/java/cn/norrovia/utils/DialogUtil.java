package cn.norrovia.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import cn.norrovia.base.NorroVia;

/**
 * The SDK's dialogs, built on AlertDialog on the main thread; a button click closes the dialog and
 * hands the button to its listener. DialogHelper is this class under another name.
 */
public class DialogUtil {
    private static final DialogUtil instance = new DialogUtil();

    protected DialogUtil() {
    }

    public static DialogUtil getInstance() {
        return instance;
    }

    public interface ClickListener {
        void onClick(View v);
    }

    /**
     * A two-button dialog: title, then the left and the right button with their listeners; an
     * empty button text takes the platform's cancel / OK label.
     */
    public void show(Context context, String title, String leftText, String rightText,
                     ClickListener leftListener, ClickListener rightListener) {
        if (context == null) {
            return;
        }
        showDialog(context, title, null,
                TextUtils.isEmpty(leftText) ? context.getString(android.R.string.cancel) : leftText, leftListener,
                TextUtils.isEmpty(rightText) ? context.getString(android.R.string.ok) : rightText, rightListener);
    }

    /**
     * A message with one button.
     */
    public void showAlert(Context context, String message, String buttonText, ClickListener listener) {
        showDialog(context, null, message, null, null, buttonText, listener);
    }

    public void showDialog(final Context context, final String title, final String message,
                           final String negativeText, final ClickListener negativeListener,
                           final String positiveText, final ClickListener positiveListener) {
        if (context == null) {
            return;
        }
        NorroVia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
                if (!TextUtils.isEmpty(title)) {
                    builder.setTitle(title);
                }
                if (!TextUtils.isEmpty(message)) {
                    builder.setMessage(message);
                }
                if (negativeText != null) {
                    builder.setNegativeButton(negativeText, click(negativeListener));
                }
                builder.setPositiveButton(positiveText, click(positiveListener));
                builder.show();
            }
        });
    }

    private static DialogInterface.OnClickListener click(final ClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(((AlertDialog) dialog).getButton(which));
                }
            }
        };
    }
}
