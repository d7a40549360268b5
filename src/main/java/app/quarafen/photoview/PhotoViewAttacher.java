package app.quarafen.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.OverScroller;

import app.quarafen.photoview.gestures.GestureDetector;
import app.quarafen.photoview.gestures.OnGestureListener;
import app.quarafen.photoview.gestures.ScaleDragDetector;
import app.quarafen.photoview.log.LogManager;
import app.quarafen.photoview.log.Logger;

/**
 * Adds pinch zoom, drag and fling to a plain {@link ImageView}.
 * <p>
 * The ImageView is switched to {@link ScaleType#MATRIX}. Its image matrix is made of two parts:
 * <ul>
 * <li>the base matrix, which fits the whole drawable centred in the view (like FIT_CENTER), and
 * <li>the user matrix, holding the zoom (1x to 3x of the fitted size) and the drag offset.
 * </ul>
 * After every change the image is kept on screen: a side smaller than the view is centred, and a
 * larger side cannot be dragged past its edges.
 * <p>
 * Call {@link #update()} after the drawable of the ImageView is changed; it fits the new image and
 * resets the zoom.
 */
public class PhotoViewAttacher implements OnGestureListener, View.OnTouchListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    private static final String LOG_TAG = "PhotoViewAttacher";

    public static final float DEFAULT_MAX_SCALE = 3.0f;
    public static final float DEFAULT_MIN_SCALE = 1.0f;

    private final ImageView m_imageView;
    private final GestureDetector m_scaleDragDetector;

    private final Matrix m_baseMatrix = new Matrix();
    private final Matrix m_suppMatrix = new Matrix();
    private final Matrix m_drawMatrix = new Matrix();
    private final RectF m_displayRect = new RectF();
    private final float[] m_matrixValues = new float[9];

    // Last known position of the view, to notice size changes in onGlobalLayout
    private int m_viewTop, m_viewRight, m_viewBottom, m_viewLeft;

    private FlingRunnable m_currentFlingRunnable;

    public PhotoViewAttacher( ImageView imageView ) {
        m_imageView = imageView;

        imageView.setOnTouchListener( this );

        ViewTreeObserver observer = imageView.getViewTreeObserver();
        if ( observer != null ) {
            observer.addOnGlobalLayoutListener( this );
        }

        setImageViewScaleTypeMatrix( imageView );

        m_scaleDragDetector = new ScaleDragDetector( imageView.getContext() );
        m_scaleDragDetector.setOnGestureListener( this );

        update();
    }

    /**
     * Fits the current drawable to the view again and drops any zoom or drag.
     */
    public void update() {
        cancelFling();
        updateBaseMatrix( m_imageView.getDrawable() );
        resetMatrix();
    }

    /**
     * Zoom of the user matrix: 1 is the fitted size.
     */
    public float getScale() {
        m_suppMatrix.getValues( m_matrixValues );
        return m_matrixValues[Matrix.MSCALE_X];
    }

    @Override
    public void onDrag( float dx, float dy ) {
        // While two fingers pinch, only the scale moves the image.
        if ( m_scaleDragDetector.isScaling() ) {
            return;
        }

        log( String.format( "onDrag: dx: %.2f. dy: %.2f", dx, dy ) );

        RectF before = getDisplayRect();
        if ( before == null ) {
            return;
        }
        float oldLeft = before.left;
        float oldTop = before.top;

        m_suppMatrix.postTranslate( dx, dy );
        checkAndDisplayMatrix();

        // When the image cannot move any further (not zoomed, or already at its edge), a
        // scrolling parent may take over the gesture.
        RectF after = getDisplayRect();
        if ( after != null && Math.abs( after.left - oldLeft ) < 1f && Math.abs( after.top - oldTop ) < 1f ) {
            ViewParent parent = m_imageView.getParent();
            if ( parent != null ) {
                parent.requestDisallowInterceptTouchEvent( false );
            }
        }
    }

    @Override
    public void onFling( float startX, float startY, float velocityX, float velocityY ) {
        log( "onFling. sX: " + startX + " sY: " + startY + " Vx: " + velocityX + " Vy: " + velocityY );

        cancelFling();
        m_currentFlingRunnable = new FlingRunnable();
        if ( m_currentFlingRunnable.fling( getImageViewWidth(), getImageViewHeight(),
                (int) velocityX, (int) velocityY ) ) {
            m_imageView.postOnAnimation( m_currentFlingRunnable );
        } else {
            m_currentFlingRunnable = null;
        }
    }

    @Override
    public void onScale( float scaleFactor, float focusX, float focusY ) {
        log( String.format( "onScale: scale: %.2f. fX: %.2f. fY: %.2f", scaleFactor, focusX, focusY ) );

        float scale = getScale();
        if ( ( scale < DEFAULT_MAX_SCALE || scaleFactor < 1f ) && ( scale > DEFAULT_MIN_SCALE || scaleFactor > 1f ) ) {
            // The step is cut so the zoom stops exactly at the limit.
            if ( scale * scaleFactor > DEFAULT_MAX_SCALE ) {
                scaleFactor = DEFAULT_MAX_SCALE / scale;
            } else if ( scale * scaleFactor < DEFAULT_MIN_SCALE ) {
                scaleFactor = DEFAULT_MIN_SCALE / scale;
            }

            // The focus comes in view coordinates; the matrix works inside the padding.
            m_suppMatrix.postScale( scaleFactor, scaleFactor,
                    focusX - m_imageView.getPaddingLeft(), focusY - m_imageView.getPaddingTop() );
            checkAndDisplayMatrix();
        }
    }

    @Override
    public boolean onTouch( View v, MotionEvent ev ) {
        if ( m_imageView.getDrawable() == null ) {
            return false;
        }

        if ( ev.getActionMasked() == MotionEvent.ACTION_DOWN ) {
            // The image gets the gesture first; onDrag gives it back to a scrolling parent at an
            // edge. A running fling stops under the finger.
            ViewParent parent = v.getParent();
            if ( parent != null ) {
                parent.requestDisallowInterceptTouchEvent( true );
            }
            cancelFling();
        }

        return m_scaleDragDetector.onTouchEvent( ev );
    }

    @Override
    public void onGlobalLayout() {
        final int top = m_imageView.getTop();
        final int right = m_imageView.getRight();
        final int bottom = m_imageView.getBottom();
        final int left = m_imageView.getLeft();

        // The fit depends on the view size, so it is computed again when the view moves or
        // resizes. The user's zoom is kept, only pulled back inside the bounds.
        if ( top != m_viewTop || bottom != m_viewBottom || left != m_viewLeft || right != m_viewRight ) {
            updateBaseMatrix( m_imageView.getDrawable() );

            m_viewTop = top;
            m_viewRight = right;
            m_viewBottom = bottom;
            m_viewLeft = left;

            checkAndDisplayMatrix();
        }
    }

    private Matrix getDrawMatrix() {
        m_drawMatrix.set( m_baseMatrix );
        m_drawMatrix.postConcat( m_suppMatrix );
        return m_drawMatrix;
    }

    // Where the drawable lies on the view with the current matrix, or null without a drawable.
    private RectF getDisplayRect() {
        Drawable d = m_imageView.getDrawable();
        if ( d == null ) {
            return null;
        }
        m_displayRect.set( 0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight() );
        getDrawMatrix().mapRect( m_displayRect );
        return m_displayRect;
    }

    private void resetMatrix() {
        m_suppMatrix.reset();
        checkMatrixBounds();
        setImageViewMatrix( getDrawMatrix() );
    }

    private void checkAndDisplayMatrix() {
        if ( checkMatrixBounds() ) {
            setImageViewMatrix( getDrawMatrix() );
        }
    }

    /**
     * Moves the user matrix so the image stays on screen: centred on a side where it is smaller
     * than the view, and with no gap at the edges on a side where it is larger.
     */
    private boolean checkMatrixBounds() {
        final RectF rect = getDisplayRect();
        if ( rect == null ) {
            return false;
        }

        final float height = rect.height(), width = rect.width();
        final int viewHeight = getImageViewHeight();
        final int viewWidth = getImageViewWidth();
        float deltaX = 0, deltaY = 0;

        if ( height <= viewHeight ) {
            deltaY = ( viewHeight - height ) / 2 - rect.top;
        } else if ( rect.top > 0 ) {
            deltaY = -rect.top;
        } else if ( rect.bottom < viewHeight ) {
            deltaY = viewHeight - rect.bottom;
        }

        if ( width <= viewWidth ) {
            deltaX = ( viewWidth - width ) / 2 - rect.left;
        } else if ( rect.left > 0 ) {
            deltaX = -rect.left;
        } else if ( rect.right < viewWidth ) {
            deltaX = viewWidth - rect.right;
        }

        m_suppMatrix.postTranslate( deltaX, deltaY );
        return true;
    }

    // Fits the drawable centred into the view's content area.
    private void updateBaseMatrix( Drawable d ) {
        if ( d == null ) {
            return;
        }

        final float viewWidth = getImageViewWidth();
        final float viewHeight = getImageViewHeight();
        final int drawableWidth = d.getIntrinsicWidth();
        final int drawableHeight = d.getIntrinsicHeight();

        // Before the first layout the view has no size; onGlobalLayout fits it later.
        if ( viewWidth <= 0 || viewHeight <= 0 || drawableWidth <= 0 || drawableHeight <= 0 ) {
            m_baseMatrix.reset();
            return;
        }

        m_baseMatrix.reset();
        RectF src = new RectF( 0, 0, drawableWidth, drawableHeight );
        RectF dst = new RectF( 0, 0, viewWidth, viewHeight );
        m_baseMatrix.setRectToRect( src, dst, Matrix.ScaleToFit.CENTER );
    }

    private void setImageViewMatrix( Matrix matrix ) {
        setImageViewScaleTypeMatrix( m_imageView );
        m_imageView.setImageMatrix( matrix );
    }

    private static void setImageViewScaleTypeMatrix( ImageView imageView ) {
        if ( !ScaleType.MATRIX.equals( imageView.getScaleType() ) ) {
            imageView.setScaleType( ScaleType.MATRIX );
        }
    }

    private int getImageViewWidth() {
        return m_imageView.getWidth() - m_imageView.getPaddingLeft() - m_imageView.getPaddingRight();
    }

    private int getImageViewHeight() {
        return m_imageView.getHeight() - m_imageView.getPaddingTop() - m_imageView.getPaddingBottom();
    }

    private void cancelFling() {
        if ( m_currentFlingRunnable != null ) {
            m_currentFlingRunnable.cancelFling();
            m_currentFlingRunnable = null;
        }
    }

    private static void log( String msg ) {
        final Logger logger = LogManager.getLogger();
        if ( logger != null ) {
            logger.d( LOG_TAG, msg );
        }
    }

    /**
     * Lets the image glide on after a fling. The scroller runs in "scroll" coordinates (how far
     * the view is scrolled into the zoomed image), so a finger moving right scrolls left.
     */
    private class FlingRunnable implements Runnable {

        private final OverScroller m_scroller;
        private int m_currentX, m_currentY;

        FlingRunnable() {
            m_scroller = new OverScroller( m_imageView.getContext() );
        }

        void cancelFling() {
            m_scroller.forceFinished( true );
        }

        // Starts the fling; false if the image is no larger than the view, so nothing can move.
        boolean fling( int viewWidth, int viewHeight, int velocityX, int velocityY ) {
            final RectF rect = getDisplayRect();
            if ( rect == null ) {
                return false;
            }

            final int startX = Math.round( -rect.left );
            final int minX, maxX, minY, maxY;

            if ( viewWidth < rect.width() ) {
                minX = 0;
                maxX = Math.round( rect.width() - viewWidth );
            } else {
                minX = maxX = startX;
            }

            final int startY = Math.round( -rect.top );
            if ( viewHeight < rect.height() ) {
                minY = 0;
                maxY = Math.round( rect.height() - viewHeight );
            } else {
                minY = maxY = startY;
            }

            if ( minX == maxX && minY == maxY ) {
                return false;
            }

            m_currentX = startX;
            m_currentY = startY;
            m_scroller.fling( startX, startY, -velocityX, -velocityY, minX, maxX, minY, maxY, 0, 0 );
            return true;
        }

        @Override
        public void run() {
            if ( m_scroller.isFinished() ) {
                return;
            }

            if ( m_scroller.computeScrollOffset() ) {
                final int newX = m_scroller.getCurrX();
                final int newY = m_scroller.getCurrY();

                m_suppMatrix.postTranslate( m_currentX - newX, m_currentY - newY );
                checkAndDisplayMatrix();

                m_currentX = newX;
                m_currentY = newY;

                m_imageView.postOnAnimation( this );
            }
        }
    }

}
