/*
 * Robolectric tests for the rotation and scale gesture handlers. Each handler is installed as the
 * touch listener of a 1000 by 1000 view, and synthetic finger events are dispatched to it. The
 * helpers build the events: turned and apart give two-finger positions, twoFingers puts fingers
 * down and moves them, and liftSecond releases them. The tests then check the handler's getState
 * values and measured angle or scale.
 */
package app.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GestureHandlerTest {
    /**
     * Pointer down and pointer up for pointer index 1: the action code with the index shifted into
     * its bits, i.e. the second finger.
     */
    private static final int POINTER_DOWN =
            MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    private static final int POINTER_UP =
            MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

    private View view;
    private GestureHandler<?> handler;
    /**
     * Advanced 20 ms before every event, so event times strictly increase across the whole test.
     */
    private long time;

    @Before
    public void setUp() {
        view = new View(RuntimeEnvironment.getApplication());
        // Laid out so every touch point, all within 0 to 1000, falls inside the view's bounds.
        view.layout(0, 0, 1000, 1000);
    }

    @Test
    public void rotation() {
        RotationGestureHandler rotation = new RotationGestureHandler();
        use(rotation);
        // From 180 to 210 degrees the line between the fingers crosses the -PI/PI seam.
        twoFingers(turned(180), turned(210));
        // The measured turn is 30 degrees, PI/6, rather than a jump of nearly a full circle at the
        // seam.
        assertEquals(4, rotation.getState());
        assertEquals(Math.PI / 6, rotation.getAngle(), 1e-3);
        assertEquals(5, liftSecond(turned(210)));

        // A 3-degree turn is measured as 3 degrees yet ends in a different state, and lifting the
        // fingers gives state 1 rather than 5.
        twoFingers(turned(0), turned(3));
        assertEquals(2, rotation.getState());
        assertEquals(Math.toRadians(3), rotation.getAngle(), 1e-3);
        assertEquals(1, liftSecond(turned(3)));
    }

    @Test
    public void scale() {
        ScaleGestureHandler scale = new ScaleGestureHandler();
        use(scale);
        // The finger span grows from 400 to 600, so the scale ends above 1; the reverse run ends
        // below 1.
        twoFingers(apart(400), apart(500), apart(600));
        assertEquals(4, scale.getState());
        assertTrue(scale.getScale() > 1);
        assertEquals(5, liftSecond(apart(600)));

        twoFingers(apart(600), apart(500), apart(400));
        assertEquals(4, scale.getState());
        assertTrue(scale.getScale() < 1);
        assertEquals(5, liftSecond(apart(400)));

        // A one-finger tap leaves the scale handler in state 1.
        touch(MotionEvent.ACTION_DOWN, 500, 500);
        touch(MotionEvent.ACTION_UP, 500, 500);
        assertEquals(1, scale.getState());
    }

    private void use(GestureHandler<?> gestureHandler) {
        handler = gestureHandler;
        view.setOnTouchListener(gestureHandler);
    }

    /**
     * Two points 200 px either side of the centre along the given angle; e.g. 180 degrees gives dx
     * -200, dy about 0, so the points (700,500) and (300,500).
     */
    private static float[] turned(double degrees) {
        float dx = (float) (200 * Math.cos(Math.toRadians(degrees)));
        float dy = (float) (200 * Math.sin(Math.toRadians(degrees)));
        return new float[] {500 - dx, 500 - dy, 500 + dx, 500 + dy};
    }

    /**
     * Two points on the horizontal centre line, span apart; e.g. 400 gives x 300 and 700.
     */
    private static float[] apart(float span) {
        return new float[] {500 - span / 2, 500, 500 + span / 2, 500};
    }

    /**
     * Puts two fingers down at the first points and moves them through the rest.
     */
    private void twoFingers(float[]... steps) {
        // The first down event carries only the first finger; the pointer-down event then carries
        // both.
        touch(MotionEvent.ACTION_DOWN, steps[0][0], steps[0][1]);
        touch(POINTER_DOWN, steps[0]);
        for (int i = 1; i < steps.length; i++) {
            touch(MotionEvent.ACTION_MOVE, steps[i]);
        }
    }

    /**
     * Lifts the second finger, then the first; returns the state after the first lift.
     */
    private int liftSecond(float[] at) {
        // The state is read right after the second finger lifts; the final up must leave it
        // unchanged.
        touch(POINTER_UP, at);
        int state = handler.getState();
        touch(MotionEvent.ACTION_UP, at[0], at[1]);
        assertEquals(state, handler.getState());
        return state;
    }

    private void touch(int action, float... xy) {
        // One pointer per x,y pair; ids 0 and 1 match the pointer indexes the action constants
        // refer to.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        time += 20;
        // Down time 0, no meta or button state, precision 1 on both axes, device 0, no edge flags,
        // touchscreen source, no flags.
        MotionEvent event = MotionEvent.obtain(0, time, action, count, properties, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled once the dispatch has returned.
        event.recycle();
    }
}
