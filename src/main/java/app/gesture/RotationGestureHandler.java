/*
 * Recognizes a rotation gesture by feeding each MotionEvent to a RotationDetector and adding up
 * its angle deltas. The first event in state 0 resets the totals, creates the detector and calls
 * begin(). The listener then accumulates the rotation, derives angular velocity and calls
 * activate() once the total reaches five degrees while in state 2. ACTION_UP ends the gesture if
 * it was in state 4 and fails it otherwise, and onReset drops the detector so the next gesture
 * starts fresh.
 */
package app.gesture;

import android.view.MotionEvent;

public class RotationGestureHandler extends GestureHandler<RotationGestureHandler> {
    private double rotation;

    private RotationDetector mRotationDetector;
    private double mVelocity;

    public RotationGestureHandler() {
        setShouldCancelWhenOutside(false);
    }

    @Override
    protected void onHandle(MotionEvent event) {
        final int currentState = getState();

        if (currentState == 0) {
            mVelocity = 0;
            rotation = 0;
            mRotationDetector = new RotationDetector(mRotationListener);
            begin();
        }

        if (mRotationDetector != null) {
            mRotationDetector.onTouchEvent(event);
        }

        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (currentState == 4) {
                end();
            } else {
                fail();
            }
        }
    }

    @Override
    protected void onReset() {
        mRotationDetector = null;
        mVelocity = 0;
        rotation = 0;
    }

    /**
     * NaN means no gesture is being tracked.
     */
    public float getFocusX() {
        return mRotationDetector == null ? Float.NaN : mRotationDetector.getFocusX();
    }

    public float getFocusY() {
        return mRotationDetector == null ? Float.NaN : mRotationDetector.getFocusY();
    }

    public double getAngle() {
        return rotation;
    }

    public double getAngularVelocity() {
        return mVelocity;
    }

    private RotationDetector.RotationListener mRotationListener =
            new RotationDetector.RotationListener() {

                @Override
                public boolean onRotation(RotationDetector detector) {
                    final double prevRotation = rotation;
                    rotation += detector.getDeltaAngle();
                    final long timeDelta = detector.getTimeDelta();
                    if (timeDelta > 0) {
                        // Velocity is the angle change per unit of the detector's time delta; a
                        // zero delta keeps the previous value instead of dividing by zero.
                        mVelocity = (rotation - prevRotation) / timeDelta;
                    }

                    // Math.PI / 36 radians is 5 degrees, about 0.087. For example, deltas of 0.05
                    // and then 0.04 sum to 0.09 and activate on the second call.
                    if (Math.abs(rotation) >= Math.PI / 36 && getState() == 2) {
                        activate();
                    }

                    return true;
                }

                @Override
                public boolean onRotationBegin(RotationDetector detector) {
                    return true;
                }

                @Override
                public void onRotationEnd(RotationDetector detector) {
                    end();
                }
            };
}
