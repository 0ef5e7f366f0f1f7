/*
 * Puts a full-screen panel view into the activity's content, hidden; the view is either given
 * directly or inflated from a layout name. It then records the resource entry names of every view
 * in the panel that carries an app id. A listener gets those names and the matching views once,
 * when it is set. Showing and hiding are posted to the UI thread and only toggle visibility, so
 * the view stays attached.
 */
package floatview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.norrovia.utils.ResourceIds;

import java.util.ArrayList;
import java.util.List;

public class FloatPanel {
    private Activity activity;
    private View panelView;
    private String layoutName;
    private PanelListener listener;
    private List<String> viewIds;

    public FloatPanel(Activity activity, View panelView) {
        this.activity = activity;
        this.panelView = panelView;
        this.viewIds = new ArrayList<>();
        // Requires a non-null view, since inflatePanel adds it to the content and sets its
        // visibility.
        inflatePanel();
    }

    public FloatPanel(Activity activity, String layoutName) {
        this.activity = activity;
        this.layoutName = layoutName;
        this.viewIds = new ArrayList<>();
        inflatePanel();
    }

    public void hidePanel() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (panelView != null) {
                    panelView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void dismissPanel() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (panelView != null) {
                    panelView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void inflatePanel() {
        // A given view wins over the layout name; the name is used only when no view was passed.
        if (panelView == null && layoutName != null) {
            panelView = activity.getLayoutInflater().inflate(
                    ResourceIds.getLayoutId(activity, layoutName), null);
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Runs on the caller's thread, unlike show and hide, so the constructors must be called on
        // the UI thread.
        activity.addContentView(panelView, params);
        panelView.setVisibility(View.GONE);
        collectViewIds(panelView);
    }

    /**
     * Lists the names of the ids that the panel's views carry, for the listener.
     */
    private void collectViewIds(View view) {
        // Only the app's own resource ids have names (generated ids and NO_ID don't).
        if ((view.getId() >>> 24) == 0x7f) {
            viewIds.add(activity.getResources().getResourceEntryName(view.getId()));
        }
        // Walks depth-first, each parent before its children, so names come in layout order; an id
        // used twice is listed twice.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectViewIds(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public void setListener(PanelListener listener) {
        this.listener = listener;
        // A null listener is stored without any callbacks.
        if (listener != null) {
            // The panel's own list is passed, not a copy.
            listener.onIdsReady(viewIds);
            for (String viewId : viewIds) {
                // Each name is turned back into an id and looked up with findViewById, which
                // returns the first match, so a repeated id binds the same view each time.
                listener.onViewBound(viewId, panelView.findViewById(
                        ResourceIds.getViewId(activity, viewId)));
            }
        }
    }

    public void showPanel() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (panelView != null) {
                    // Re-attaches the view if it was removed from its parent after inflatePanel
                    // added it.
                    if (panelView.getParent() == null) {
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        activity.addContentView(panelView, params);
                    }
                    panelView.setVisibility(View.VISIBLE);
                    // Raises the panel above content views added after it.
                    panelView.bringToFront();
                }
            }
        });
    }

    public interface PanelListener {
        void onViewBound(String viewId, View view);

        void onIdsReady(List<String> viewIds);
    }
}
