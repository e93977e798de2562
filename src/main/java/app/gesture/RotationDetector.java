package app.gesture;

import android.view.MotionEvent;

/**
 * Follows the line between the first two pointers of a gesture and reports how far it turns.
 * Angles are in radians, positive clockwise on screen (the sense of View#setRotation).
 */
public class RotationDetector {

    public interface RotationListener {

        /**
         * Called on each move of the two pointers. Returning false keeps the turn so far, and the
         * next call reports it summed with the next move.
         */
        boolean onRotation(RotationDetector detector);

        /**
         * Called when the second pointer goes down. Returning false ignores the pair.
         */
        boolean onRotationBegin(RotationDetector detector);

        /**
         * Called when one of the two pointers goes up.
         */
        void onRotationEnd(RotationDetector detector);
    }

    private final RotationListener mListener;
    private final int[] mPointerIds = new int[2];
    private boolean mInProgress;
    private double mPrevAngle;
    private double mCurrAngle;
    private long mPrevTime;
    private long mCurrTime;
    private float mFocusX;
    private float mFocusY;

    public RotationDetector(RotationListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        final int pointerId = event.getPointerId(event.getActionIndex());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInProgress = false;
                mPointerIds[0] = pointerId;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!mInProgress) {
                    mPointerIds[1] = pointerId;
                    track(event);
                    mPrevAngle = mCurrAngle;
                    mPrevTime = mCurrTime;
                    mInProgress = mListener.onRotationBegin(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mInProgress) {
                    track(event);
                    if (mListener.onRotation(this)) {
                        mPrevAngle = mCurrAngle;
                        mPrevTime = mCurrTime;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mInProgress && (pointerId == mPointerIds[0] || pointerId == mPointerIds[1])) {
                    mInProgress = false;
                    // The pointer left down becomes the first of the next pair.
                    mPointerIds[0] = pointerId == mPointerIds[0] ? mPointerIds[1] : mPointerIds[0];
                    mListener.onRotationEnd(this);
                }
                break;
        }
        return true;
    }

    private void track(MotionEvent event) {
        final int first = event.findPointerIndex(mPointerIds[0]);
        final int second = event.findPointerIndex(mPointerIds[1]);
        final float x0 = event.getX(first);
        final float y0 = event.getY(first);
        final float x1 = event.getX(second);
        final float y1 = event.getY(second);
        mFocusX = (x0 + x1) / 2;
        mFocusY = (y0 + y1) / 2;
        mCurrAngle = Math.atan2(y1 - y0, x1 - x0);
        mCurrTime = event.getEventTime();
    }

    /**
     * Radians turned since the last event the listener took. A step across the -PI/PI seam is
     * taken the short way round.
     */
    public double getDeltaAngle() {
        double delta = mCurrAngle - mPrevAngle;
        if (delta > Math.PI) {
            delta -= 2 * Math.PI;
        } else if (delta <= -Math.PI) {
            delta += 2 * Math.PI;
        }
        return delta;
    }

    /**
     * Milliseconds since the last event the listener took.
     */
    public long getTimeDelta() {
        return mCurrTime - mPrevTime;
    }

    public float getFocusX() {
        return mFocusX;
    }

    public float getFocusY() {
        return mFocusY;
    }
}
