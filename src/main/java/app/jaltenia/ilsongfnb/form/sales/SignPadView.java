package app.jaltenia.ilsongfnb.form.sales;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Signature pad used by DrawSignPadActivity. Every finger stroke is added to one Path, drawn in
 * black on a white pad. isEmpty() stays true until the first touch on the pad.
 */
public class SignPadView extends View {

	private static final float STROKE_WIDTH = 6f;
	/** Moves shorter than this (in pixels) are merged into the next one. */
	private static final float TOUCH_TOLERANCE = 2f;

	private Paint m_paint;
	private Path m_path;
	private float m_lastX;
	private float m_lastY;
	private boolean m_signed = false;

	public SignPadView(Context context) {
		super(context);
		init();
	}

	public SignPadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		m_path = new Path();
		
		m_paint = new Paint();
		m_paint.setAntiAlias(true);
		m_paint.setColor(Color.BLACK);
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeJoin(Paint.Join.ROUND);
		m_paint.setStrokeCap(Paint.Cap.ROUND);
		m_paint.setStrokeWidth(STROKE_WIDTH);
		
		setBackgroundColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(m_path, m_paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A scrolling parent must not take the stroke away from the pad.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			m_path.moveTo(x, y);
			// A tap leaves a dot, so it counts as drawing.
			m_path.lineTo(x + 0.1f, y + 0.1f);
			m_lastX = x;
			m_lastY = y;
			m_signed = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(x - m_lastX) >= TOUCH_TOLERANCE || Math.abs(y - m_lastY) >= TOUCH_TOLERANCE) {
				m_path.quadTo(m_lastX, m_lastY, (x + m_lastX) / 2, (y + m_lastY) / 2);
				m_lastX = x;
				m_lastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			m_path.lineTo(x, y);
			break;
		default:
			return false;
		}
		
		invalidate();
		return true;
	}

	/**
	 * Erases every stroke; the pad counts as empty again.
	 */
	public void clear() {
		m_path.reset();
		m_signed = false;
		invalidate();
	}

	public boolean isEmpty() {
		return !m_signed;
	}

	/**
	 * Returns the pad as a bitmap of the view's size, strokes in black on white, or null while
	 * the view has not been laid out yet.
	 */
	public Bitmap getSignBitmap() {
		if (getWidth() <= 0 || getHeight() <= 0) {
			return null;
		}
		
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		canvas.drawPath(m_path, m_paint);
		return bitmap;
	}
}
