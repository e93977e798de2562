package app.gesture;

import android.view.MotionEvent;
import android.view.View;

/**
 * Base of the touch gesture handlers. Set a handler as a view's touch listener and every event of
 * that view reaches onHandle. States: 0 undetermined, 1 failed, 2 began, 4 active, 5 ended.
 * A failed or ended handler ignores the rest of its gesture and keeps its values; the first touch
 * of the next gesture resets it to 0 through onReset().
 */
public abstract class GestureHandler<T extends GestureHandler<T>> implements View.OnTouchListener {
    private int mState;
    private View mView;
    private boolean mShouldCancelWhenOutside;

    protected abstract void onHandle(MotionEvent event);

    /**
     * Clears the subclass's gesture values before the handler takes the next gesture.
     */
    protected void onReset() {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        mView = view;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mState != 0) {
            mState = 0;
            onReset();
        }
        if (mState == 1 || mState == 5) {
            return true;
        }
        if (mShouldCancelWhenOutside && (event.getX() < 0 || event.getY() < 0
                || event.getX() > view.getWidth() || event.getY() > view.getHeight())) {
            fail();
            return true;
        }
        onHandle(event);
        return true;
    }

    public int getState() {
        return mState;
    }

    public View getView() {
        return mView;
    }

    @SuppressWarnings("unchecked")
    public T setShouldCancelWhenOutside(boolean shouldCancelWhenOutside) {
        mShouldCancelWhenOutside = shouldCancelWhenOutside;
        return (T) this;
    }

    protected void begin() {
        if (mState == 0) {
            mState = 2;
        }
    }

    protected void activate() {
        if (mState == 0 || mState == 2) {
            mState = 4;
        }
    }

    /**
     * Ends an active gesture. A gesture that never became active was not recognised, so it fails.
     */
    protected void end() {
        if (mState == 4) {
            mState = 5;
        } else {
            fail();
        }
    }

    protected void fail() {
        if (mState != 5) {
            mState = 1;
        }
    }
}
