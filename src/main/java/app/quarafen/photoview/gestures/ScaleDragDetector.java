package app.quarafen.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import app.quarafen.photoview.log.LogManager;
import app.quarafen.photoview.log.Logger;

/**
 * A {@link GestureDetector} built on {@link ScaleGestureDetector} for pinch zoom, with its own
 * tracking of one active pointer for drags and flings.
 * <ul>
 * <li>A pinch calls {@link OnGestureListener#onScale} with the step factor and the focus point.
 * <li>A move of the active pointer starts a drag once it passes the touch slop; from then on every
 * move calls {@link OnGestureListener#onDrag} with the change since the last event.
 * <li>Lifting the last finger after a fast drag calls {@link OnGestureListener#onFling} with the
 * finger's velocity in pixels per second (positive to the right and down).
 * </ul>
 * When the active pointer is lifted while others stay down, another one takes over from its own
 * position, so ending a pinch does not make the image jump.
 */
public class ScaleDragDetector implements GestureDetector {

    private static final String LOG_TAG = "ScaleDragDetector";
    private static final int INVALID_POINTER_ID = -1;

    private final ScaleGestureDetector m_scaleDetector;
    private final float m_touchSlop;
    private final float m_minimumVelocity;

    private OnGestureListener m_listener;
    private VelocityTracker m_velocityTracker;
    private int m_activePointerId = INVALID_POINTER_ID;
    private float m_lastTouchX;
    private float m_lastTouchY;
    private boolean m_isDragging;

    public ScaleDragDetector( Context context ) {
        final ViewConfiguration configuration = ViewConfiguration.get( context );
        m_touchSlop = configuration.getScaledTouchSlop();
        m_minimumVelocity = configuration.getScaledMinimumFlingVelocity();

        m_scaleDetector = new ScaleGestureDetector( context, new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScale( ScaleGestureDetector detector ) {
                float scaleFactor = detector.getScaleFactor();

                // A zero span can give an unusable factor; the step is skipped and retried.
                if ( Float.isNaN( scaleFactor ) || Float.isInfinite( scaleFactor ) ) {
                    return false;
                }

                if ( m_listener != null ) {
                    m_listener.onScale( scaleFactor, detector.getFocusX(), detector.getFocusY() );
                }
                return true;
            }

            @Override
            public boolean onScaleBegin( ScaleGestureDetector detector ) {
                return true;
            }

            @Override
            public void onScaleEnd( ScaleGestureDetector detector ) {
                // The scale is applied step by step in onScale, so nothing is left to do here.
            }
        } );
    }

    @Override
    public void setOnGestureListener( OnGestureListener listener ) {
        m_listener = listener;
    }

    @Override
    public boolean isScaling() {
        return m_scaleDetector.isInProgress();
    }

    @Override
    public boolean isDragging() {
        return m_isDragging;
    }

    @Override
    public boolean onTouchEvent( MotionEvent ev ) {
        try {
            m_scaleDetector.onTouchEvent( ev );
        } catch ( IllegalArgumentException e ) {
            // Some devices send pointer indexes that are out of range during multi touch.
            log( "Ignoring a broken multi touch event", e );
        }

        switch ( ev.getActionMasked() ) {
            case MotionEvent.ACTION_DOWN:
                m_activePointerId = ev.getPointerId( 0 );
                m_velocityTracker = VelocityTracker.obtain();
                m_velocityTracker.addMovement( ev );
                m_lastTouchX = ev.getX();
                m_lastTouchY = ev.getY();
                m_isDragging = false;
                break;

            case MotionEvent.ACTION_MOVE: {
                final int index = getActivePointerIndex( ev );
                final float x = ev.getX( index );
                final float y = ev.getY( index );
                final float dx = x - m_lastTouchX;
                final float dy = y - m_lastTouchY;

                if ( !m_isDragging ) {
                    m_isDragging = Math.sqrt( ( dx * dx ) + ( dy * dy ) ) >= m_touchSlop;
                }

                if ( m_isDragging ) {
                    if ( m_listener != null ) {
                        m_listener.onDrag( dx, dy );
                    }
                    m_lastTouchX = x;
                    m_lastTouchY = y;

                    if ( m_velocityTracker != null ) {
                        m_velocityTracker.addMovement( ev );
                    }
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = ev.getActionIndex();
                if ( ev.getPointerId( pointerIndex ) == m_activePointerId ) {
                    // The active pointer went up: another one takes over from where it is.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    m_activePointerId = ev.getPointerId( newPointerIndex );
                    m_lastTouchX = ev.getX( newPointerIndex );
                    m_lastTouchY = ev.getY( newPointerIndex );
                }
                break;
            }

            case MotionEvent.ACTION_UP:
                if ( m_isDragging && m_velocityTracker != null ) {
                    final int index = getActivePointerIndex( ev );
                    m_lastTouchX = ev.getX( index );
                    m_lastTouchY = ev.getY( index );

                    m_velocityTracker.addMovement( ev );
                    m_velocityTracker.computeCurrentVelocity( 1000 );

                    final float vX = m_velocityTracker.getXVelocity( m_activePointerId );
                    final float vY = m_velocityTracker.getYVelocity( m_activePointerId );

                    if ( Math.max( Math.abs( vX ), Math.abs( vY ) ) >= m_minimumVelocity && m_listener != null ) {
                        m_listener.onFling( m_lastTouchX, m_lastTouchY, vX, vY );
                    }
                }
                endGesture();
                break;

            case MotionEvent.ACTION_CANCEL:
                endGesture();
                break;
        }

        return true;
    }

    // Index of the active pointer in this event, or the first pointer if it is gone.
    private int getActivePointerIndex( MotionEvent ev ) {
        final int index = ev.findPointerIndex( m_activePointerId );
        return index >= 0 ? index : 0;
    }

    private void endGesture() {
        m_activePointerId = INVALID_POINTER_ID;
        m_isDragging = false;
        if ( m_velocityTracker != null ) {
            m_velocityTracker.recycle();
            m_velocityTracker = null;
        }
    }

    private static void log( String msg, Throwable tr ) {
        final Logger logger = LogManager.getLogger();
        if ( logger != null ) {
            logger.w( LOG_TAG, msg, tr );
        }
    }

}
