/*
 * Detector that takes MotionEvents, reports gestures to an OnGestureListener and exposes scaling
 * and dragging state.
 */
package app.quarafen.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent event);

    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener listener);

}
