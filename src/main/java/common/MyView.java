package common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView of a story that reports a double tap to its DoubleTapInterface with the row position and
 * the two heart images. A single tap still reaches the view's click listener.
 */
public class MyView extends ImageView {

    private GestureDetector mGestureDetector;
    private DoubleTapInterface mDoubleTapInterface;
    private int mPosition;
    private ImageView mImgHeart;
    private ImageView mImgHeartOutline;

    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is needed for the detector to receive the rest of the
                // gesture; with false, no tap would be seen.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The click fires only once a double tap is ruled out, so it comes a short delay
                // after the tap.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The heart images are the ones from the latest setmDoubleTapInterface call.
                mDoubleTapInterface.doubleTap(mPosition, mImgHeart, mImgHeartOutline);
                return true;
            }
        });
    }

    /**
     * Sets who is told of a double tap and what it is told. A recycled row calls this again, which
     * replaces the earlier values.
     */
    public void setmDoubleTapInterface(DoubleTapInterface doubleTapInterface, int position, ImageView imgHeart,
                                       ImageView imgHeartOutline) {
        mDoubleTapInterface = doubleTapInterface;
        mPosition = position;
        mImgHeart = imgHeart;
        mImgHeartOutline = imgHeartOutline;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until a listener is set, the view uses the plain ImageView touch handling.
        if (mDoubleTapInterface == null) {
            return super.onTouchEvent(event);
        }
        // From then on, the detector's result replaces the ImageView's own touch handling.
        return mGestureDetector.onTouchEvent(event);
    }
}
