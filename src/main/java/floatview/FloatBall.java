/*
 * Wraps a FloatWindow that shows a floating ball and, optionally, a FloatPanel, built either from
 * ready views or from layout names. The constructors that take a panel chain to the ball-only ones
 * first, so the window exists before the panel is made from the same activity. Every public method
 * forwards to the window or the panel and does nothing when that part is absent, as the panel is
 * in ball-only instances.
 */
package floatview;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import cn.norrovia.utils.ResourceIds;

public class FloatBall {
    private View ballView;
    private Activity activity;
    private FloatWindow floatWindow;
    private FloatPanel panel;
    private int offsetX;
    private int offsetY;
    private String floatLayoutName;
    private View panelView;
    private String panelLayoutName;

    public FloatBall(Activity activity, View ballView, View panelView,
                     int offsetX, int offsetY) {
        // Sets the activity and creates the window before the panel, which reads this.activity.
        this(activity, ballView, offsetX, offsetY);
        this.panelView = panelView;
        panel = new FloatPanel(this.activity, panelView);
    }

    /**
     * Leaves panel null, so the panel methods on this instance do nothing.
     */
    public FloatBall(Activity activity, View ballView,
                     int offsetX, int offsetY) {
        this.activity = activity;
        this.ballView = ballView;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        initFloatWindow(ballView);
    }

    public FloatBall(Activity activity, String floatLayoutName,
                     String panelLayoutName, int offsetX, int offsetY) {
        this(activity, floatLayoutName, offsetX, offsetY);
        this.panelLayoutName = panelLayoutName;
        panel = new FloatPanel(this.activity, panelLayoutName);
    }

    public FloatBall(Activity activity, String floatLayoutName,
                     int offsetX, int offsetY) {
        this.activity = activity;
        this.floatLayoutName = floatLayoutName;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        initFloatWindowFromLayout(floatLayoutName);
    }

    /**
     * Removes the ball window but only hides the panel; the panel view stays in the activity's
     * content.
     */
    public void dismiss() {
        if (floatWindow != null) {
            floatWindow.dismiss();
        }
        if (panel != null) {
            panel.hidePanel();
        }
    }

    public FloatWindow getFloatWindow() {
        return floatWindow;
    }

    public FloatPanel getPanel() {
        return panel;
    }

    public void showWindow() {
        if (floatWindow != null) {
            floatWindow.showWindow();
        }
    }

    /**
     * Same effect as the panel part of dismiss: FloatPanel.dismissPanel and hidePanel both just
     * set the view to GONE.
     */
    public void hidePanel() {
        if (panel != null) {
            panel.dismissPanel();
        }
    }

    private void initFloatWindow(View ballView) {
        floatWindow = new FloatWindow(activity, ballView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                offsetX, offsetY);
        floatWindow.setTag("floatBall");
        // These three settings are repeated in initFloatWindowFromLayout, so both methods must be
        // kept in step.
        floatWindow.setAttachToEdge(true);
        floatWindow.setKeepPosition(true);
    }

    private void initFloatWindowFromLayout(String floatLayoutName) {
        // The layout name is resolved to a resource id through ResourceIds; only that id is passed
        // to FloatWindow.
        floatWindow = new FloatWindow(activity,
                ResourceIds.getLayoutId(activity, floatLayoutName),
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                offsetX, offsetY);
        floatWindow.setTag("floatBall");
        floatWindow.setAttachToEdge(true);
        floatWindow.setKeepPosition(true);
    }

    public void setDraggable(boolean draggable) {
        if (floatWindow != null) {
            floatWindow.setDraggable(draggable);
        }
    }

    public void setOnMoveListener(FloatWindow.OnMoveListener listener) {
        if (floatWindow != null) {
            floatWindow.setOnMoveListener(listener);
        }
    }

    public void setPanelListener(FloatPanel.PanelListener listener) {
        // Setting a listener delivers the panel's id names and views to it straight away, not
        // later.
        if (panel != null) {
            panel.setListener(listener);
        }
    }

    public void showBall() {
        if (floatWindow != null) {
            floatWindow.showBall();
        }
    }

    public void showPanel() {
        if (panel != null) {
            panel.showPanel();
        }
    }
}
