/*
 * Recognizes a pinch gesture by feeding events to the platform ScaleGestureDetector and
 * multiplying its per-step factors into a cumulative scale. The first event in state 0 resets the
 * scale to 1, creates the detector, takes the touch slop as the activation distance and calls
 * begin(). The listener records the starting span and activates from state 2 once the span has
 * moved by at least the slop. In state 4 the gesture ends when fewer than two pointers remain;
 * otherwise an ACTION_UP fails it, and onReset clears the detector and values.
 */
package app.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

public class ScaleGestureHandler extends GestureHandler<ScaleGestureHandler> {

    private ScaleGestureDetector mScaleDetector;
    private float mSpanSinceStartThreshold;
    private float mStartingSpan;
    private double mScaleFactor;
    private double mVelocity;

    public ScaleGestureHandler() {
        setShouldCancelWhenOutside(false);
    }

    @Override
    protected void onHandle(MotionEvent event) {
        final int state = getState();
        if (state == 0) {
            final Context context = getView().getContext();
            mVelocity = 0f;
            mScaleFactor = 1;
            mScaleDetector = new ScaleGestureDetector(context, mScaleListener);
            // Touch slop scaled for the display, used as the minimum span change before
            // activation.
            mSpanSinceStartThreshold =
                    ViewConfiguration.get(context).getScaledTouchSlop();
            begin();
        }
        if (mScaleDetector != null) {
            mScaleDetector.onTouchEvent(event);
        }
        // On ACTION_POINTER_UP, getPointerCount still includes the lifting pointer, so one is
        // subtracted; lifting one of two fingers gives 1 and ends an active gesture.
        int numPointers =
                event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
                        ? event.getPointerCount() - 1
                        : event.getPointerCount();
        // The state is read again because the detector may have activated the handler.
        if (getState() == 4 && numPointers < 2) {
            end();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            fail();
        }
    }

    @Override
    protected void onReset() {
        mScaleDetector = null;
        mVelocity = 0f;
        mScaleFactor = 1;
    }

    public float getFocusX() {
        return mScaleDetector == null ? Float.NaN : mScaleDetector.getFocusX();
    }

    public float getFocusY() {
        return mScaleDetector == null ? Float.NaN : mScaleDetector.getFocusY();
    }

    public double getScale() {
        return mScaleFactor;
    }

    public double getScaleVelocity() {
        return mVelocity;
    }

    private ScaleGestureDetector.OnScaleGestureListener mScaleListener =
            new ScaleGestureDetector.OnScaleGestureListener() {

                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    final double prevScaleFactor = mScaleFactor;
                    // Factors compound across steps, so steps of 1.1 and then 1.2 give 1.32.
                    mScaleFactor *= detector.getScaleFactor();
                    final long timeDelta = detector.getTimeDelta();
                    if (timeDelta > 0) {
                        mVelocity = (mScaleFactor - prevScaleFactor) / timeDelta;
                    }
                    // For example, with a slop of 16 and a starting span of 200, a current span of
                    // 217 differs by 17 and activates the handler when the state is 2.
                    if (Math.abs(mStartingSpan - detector.getCurrentSpan())
                            >= mSpanSinceStartThreshold) {
                        if (getState() == 2) {
                            activate();
                        }
                    }
                    return true;
                }

                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    // Records the span against which later onScale calls measure movement.
                    mStartingSpan = detector.getCurrentSpan();
                    return true;
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                    // NO-OP
                }
            };
}
