package floatview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * A small window over the activity, placed at the given offsets from its top left corner. When
 * draggable it follows the finger; on release it attaches to the nearer side edge when set, and
 * the last position is kept (stored under the tag) when set.
 */
public class FloatWindow {
    private static final String PREFS = "ul_float_window";

    private Activity activity;
    private View contentView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private String tag = "floatWindow";
    private boolean attachToEdge;
    private boolean keepPosition;
    private boolean draggable = true;
    private boolean showing;
    private OnMoveListener onMoveListener;

    public FloatWindow(Activity activity, int layoutId, int width, int height, int offsetX, int offsetY) {
        this(activity, activity.getLayoutInflater().inflate(layoutId, null), width, height, offsetX, offsetY);
    }

    public FloatWindow(Activity activity, View contentView, int width, int height, int offsetX, int offsetY) {
        this.activity = activity;
        this.contentView = contentView;
        this.windowManager = activity.getWindowManager();
        params = new WindowManager.LayoutParams(width, height,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = offsetX;
        params.y = offsetY;
        contentView.setOnTouchListener(new DragListener());
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setAttachToEdge(boolean attachToEdge) {
        this.attachToEdge = attachToEdge;
    }

    public void setKeepPosition(boolean keepPosition) {
        this.keepPosition = keepPosition;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setOnMoveListener(OnMoveListener onMoveListener) {
        this.onMoveListener = onMoveListener;
    }

    /**
     * Adds the window over the activity, at the kept position when there is one.
     */
    public void showWindow() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showing) {
                    return;
                }
                if (keepPosition) {
                    SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
                    params.x = prefs.getInt(tag + "_x", params.x);
                    params.y = prefs.getInt(tag + "_y", params.y);
                }
                params.token = activity.getWindow().getDecorView().getWindowToken();
                windowManager.addView(contentView, params);
                showing = true;
            }
        });
    }

    /**
     * Shows the window with the ball visible.
     */
    public void showBall() {
        showWindow();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contentView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void dismiss() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showing) {
                    windowManager.removeViewImmediate(contentView);
                    showing = false;
                }
            }
        });
    }

    private void moveTo(int x, int y) {
        params.x = x;
        params.y = y;
        if (showing) {
            windowManager.updateViewLayout(contentView, params);
        }
        if (onMoveListener != null) {
            onMoveListener.onMove(x, y);
        }
    }

    private class DragListener implements View.OnTouchListener {
        private float downX;
        private float downY;
        private int startX;
        private int startY;
        private boolean moved;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = params.x;
                    startY = params.y;
                    moved = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) (event.getRawX() - downX);
                    int dy = (int) (event.getRawY() - downY);
                    if (draggable && (moved || Math.abs(dx) > 5 || Math.abs(dy) > 5)) {
                        moved = true;
                        moveTo(startX + dx, startY + dy);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!moved) {
                        v.performClick();
                        return true;
                    }
                    if (attachToEdge) {
                        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
                        int width = v.getWidth();
                        moveTo(params.x + width / 2 < screenWidth / 2 ? 0 : screenWidth - width, params.y);
                    }
                    if (keepPosition) {
                        activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE).edit()
                                .putInt(tag + "_x", params.x).putInt(tag + "_y", params.y).apply();
                    }
                    return true;
                default:
                    return false;
            }
        }
    }

    public interface OnMoveListener {
        void onMove(int x, int y);
    }
}
