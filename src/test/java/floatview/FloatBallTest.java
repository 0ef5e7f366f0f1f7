/*
 * Tests FloatBall on a real activity window. A ball view and a panel view, inflated from the SDK
 * layouts, start at (20, 100). They are then tapped, dragged, made non-draggable and dismissed
 * through synthetic touch events. Every touch or state change is followed by idling the main
 * looper, so posted layout-param and visibility updates land before the asserts. The last block
 * builds a second FloatBall with the same starting arguments. That ball appears where the first
 * was released, so the position outlives the dismissed instance.
 */
package floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.norrovia.R;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are the same instant. The x and y are view-local, so a move's
        // offset from the down point is the drag distance.
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The event is recycled after dispatch, so the view must not hold on to it.
        e.recycle();
        // Idling runs the work posted by the touch before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WindowManager.LayoutParams params(View v) {
        // The ball lives in a window, so its params are WindowManager.LayoutParams, whose x and y
        // are the window position.
        return (WindowManager.LayoutParams) v.getLayoutParams();
    }

    @Test
    public void ballShowsDragsSticksToEdgeKeepsPositionAndOpensPanel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View ballView = activity.getLayoutInflater().inflate(R.layout.ul_float_ball, null);
        View panelView = activity.getLayoutInflater().inflate(R.layout.ul_float_panel, null);
        // The starting x and y are 20 and 100, as the asserts that follow check.
        final FloatBall ball = new FloatBall(activity, ballView, panelView, 20, 100);
        ballView.setOnClickListener(v -> ball.showPanel());
        List<String> moves = new ArrayList<>();
        ball.setOnMoveListener((x, y) -> moves.add(x + "," + y));
        ball.showBall();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ballView.isAttachedToWindow());
        assertEquals(20, params(ballView).x);
        assertEquals(100, params(ballView).y);

        // A tap (no move) is a click: the game opens the panel, whose listener gets its views.
        touch(ballView, MotionEvent.ACTION_DOWN, 5, 5);
        touch(ballView, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(View.VISIBLE, panelView.getVisibility());
        List<String> ids = new ArrayList<>();
        List<View> views = new ArrayList<>();
        // The asserts below run without idling the looper. Setting a listener on an already open
        // panel therefore hands it the ids and bound views at once.
        ball.setPanelListener(new FloatPanel.PanelListener() {
            @Override
            public void onViewBound(String viewId, View view) {
                views.add(view);
            }

            @Override
            public void onIdsReady(List<String> viewIds) {
                ids.addAll(viewIds);
            }
        });
        assertTrue(ids.contains("ul_float_panel_content"));
        assertTrue(views.contains(panelView.findViewById(R.id.ul_float_panel_content)));
        // The panel is hidden after a looper idle, which turns it GONE.
        ball.hidePanel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, panelView.getVisibility());

        // Drag right and down; the release sticks it to the nearer (right) edge.
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        touch(ballView, MotionEvent.ACTION_DOWN, 5, 5);
        // Worked example: the finger moves W/2 right and 50 down from (5, 5). While dragging, x
        // goes from 20 to 20 + W/2 and y from 100 to 150.
        touch(ballView, MotionEvent.ACTION_MOVE, 5 + screenWidth / 2, 55);
        assertEquals(20 + screenWidth / 2, params(ballView).x);
        assertEquals(150, params(ballView).y);
        touch(ballView, MotionEvent.ACTION_UP, 5 + screenWidth / 2, 55);
        // On release, x snaps to screen width minus ball width, flush with the right edge, and y
        // stays 150. The move listener's last entry carries that final position.
        int edgeX = screenWidth - ballView.getWidth();
        assertEquals(edgeX, params(ballView).x);
        assertEquals(edgeX + ",150", moves.get(moves.size() - 1));
        // A drag, unlike a tap, leaves the panel hidden.
        assertEquals(View.GONE, panelView.getVisibility());

        // Not draggable: a move leaves it where it is.
        ball.setDraggable(false);
        touch(ballView, MotionEvent.ACTION_DOWN, 5, 5);
        // With dragging off, a 95-pixel move does not change x from edgeX.
        touch(ballView, MotionEvent.ACTION_MOVE, 100, 100);
        assertEquals(edgeX, params(ballView).x);
        touch(ballView, MotionEvent.ACTION_UP, 100, 100);

        // Dismiss detaches the ball's window, once the looper is idled.
        ball.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!ballView.isAttachedToWindow());

        // A new ball comes back at the kept position.
        View ballView2 = activity.getLayoutInflater().inflate(R.layout.ul_float_ball, null);
        // This constructor takes no panel. The ball appears at (edgeX, 150), not at the given (20,
        // 100), so the kept release position wins over the starting arguments.
        new FloatBall(activity, ballView2, 20, 100).showWindow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(edgeX, params(ballView2).x);
        assertEquals(150, params(ballView2).y);
    }
}
