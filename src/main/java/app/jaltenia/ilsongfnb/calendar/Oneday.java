package app.jaltenia.ilsongfnb.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * One cell of CalendarDialog: either a weekday header ("일".."토") or a date. It draws its own
 * background, the day number and, under it, the activity text ("오늘" etc.). CalendarDialog sets
 * the touch listeners and calls setSelected, so this view only has to draw its state.
 */
public class Oneday extends View {

	private int m_year;
	private int m_month;		// Calendar.MONTH 기준(0 = 1월)
	private int m_day;
	private int m_dayOfWeek;	// Calendar.DAY_OF_WEEK 기준(1 = 일요일 ... 7 = 토요일)

	private String m_textDay = "";		//날짜(1,2,3...) 또는 요일
	private String m_textActcnt = "";	//내용("오늘" 등)

	// Sizes and paddings are given in dp-like units and multiplied by the screen density. The
	// padding of the day text is added to a small default top margin, so a negative value moves
	// the number up.
	private int m_textDaySize = 18;
	private int m_textDayTopPadding = 0;
	private int m_textActcntSize = 12;
	private int m_textActcntTopPadding = 4;

	private Paint m_textDayPaint;
	private Paint m_textActcntPaint;
	private Paint m_bgDayPaint;
	private Paint m_bgTodayPaint;
	private Paint m_bgSelectedDayPaint;
	private Paint m_bgActcntPaint;
	private Paint m_linePaint;

	private float m_density;
	private RectF m_rect = new RectF();

	/**
	 * Set by CalendarDialog for the cell of today's date, which is then drawn on the today
	 * background.
	 */
	public boolean isToday = false;

	public Oneday(Context context) {
		super(context);
		m_density = context.getResources().getDisplayMetrics().density;
		if (m_density <= 0)
			m_density = 1;

		m_textDayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_textDayPaint.setColor(Color.BLACK);
		m_textDayPaint.setTextAlign(Paint.Align.CENTER);
		m_textDayPaint.setFakeBoldText(true);

		m_textActcntPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_textActcntPaint.setColor(Color.BLACK);
		m_textActcntPaint.setTextAlign(Paint.Align.CENTER);

		m_bgDayPaint = new Paint();
		m_bgDayPaint.setColor(Color.WHITE);
		m_bgDayPaint.setStyle(Paint.Style.FILL);

		m_bgTodayPaint = new Paint();
		m_bgTodayPaint.setColor(Color.LTGRAY);
		m_bgTodayPaint.setStyle(Paint.Style.FILL);

		m_bgSelectedDayPaint = new Paint();
		m_bgSelectedDayPaint.setColor(Color.rgb(0, 162, 232));
		m_bgSelectedDayPaint.setStyle(Paint.Style.FILL);

		m_bgActcntPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_bgActcntPaint.setColor(Color.rgb(251, 247, 176));
		m_bgActcntPaint.setStyle(Paint.Style.FILL);

		m_linePaint = new Paint();
		m_linePaint.setColor(Color.GRAY);
		m_linePaint.setStyle(Paint.Style.STROKE);
		m_linePaint.setStrokeWidth(1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (width <= 0 || height <= 0)
			return;

		// 배경: 선택 > 오늘 > 기본 순서
		Paint bg = m_bgDayPaint;
		if (isSelected())
			bg = m_bgSelectedDayPaint;
		else if (isToday)
			bg = m_bgTodayPaint;
		canvas.drawRect(0, 0, width, height, bg);

		// 칸 구분선(오른쪽, 아래)
		canvas.drawLine(width - 1, 0, width - 1, height, m_linePaint);
		canvas.drawLine(0, height - 1, width, height - 1, m_linePaint);

		boolean hasAct = m_textActcnt != null && m_textActcnt.length() > 0;
		float margin = 4 * m_density;
		float dayTop = margin + m_textDayTopPadding * m_density;
		float daySize = m_textDaySize * m_density;
		float actTop = hasAct ? m_textActcntTopPadding * m_density : 0;
		float actSize = hasAct ? m_textActcntSize * m_density : 0;

		// When the texts do not fit in the cell (e.g. the 35 pixel header row on a dense screen),
		// everything is scaled down so both lines stay inside the cell.
		float total = Math.max(dayTop, 0) + daySize + (hasAct ? actTop + actSize + margin : margin);
		if (total > height) {
			float factor = height / total;
			dayTop *= factor;
			daySize *= factor;
			actTop *= factor;
			actSize *= factor;
		}

		float dayBaseline = dayTop + daySize;
		if (m_textDay != null && m_textDay.length() > 0) {
			m_textDayPaint.setTextSize(daySize);
			// The selected cell is drawn with white text on the selection colour.
			int color = m_textDayPaint.getColor();
			if (isSelected())
				m_textDayPaint.setColor(Color.WHITE);
			canvas.drawText(m_textDay, width / 2f, dayBaseline, m_textDayPaint);
			m_textDayPaint.setColor(color);
		}

		if (hasAct) {
			m_textActcntPaint.setTextSize(actSize);
			float actBaseline = dayBaseline + actTop + actSize;
			if (actBaseline > height - 2)
				actBaseline = height - 2;
			float textWidth = m_textActcntPaint.measureText(m_textActcnt);
			float pad = 3 * m_density;
			float left = Math.max(1, width / 2f - textWidth / 2f - pad);
			float right = Math.min(width - 2, width / 2f + textWidth / 2f + pad);
			m_rect.set(left, actBaseline - actSize - pad / 2f, right, actBaseline + pad);
			canvas.drawRoundRect(m_rect, pad, pad, m_bgActcntPaint);
			canvas.drawText(m_textActcnt, width / 2f, actBaseline, m_textActcntPaint);
		}
	}

	public void setYear(int year) {
		m_year = year;
	}

	public int getYear() {
		return m_year;
	}

	public void setMonth(int month) {
		m_month = month;
	}

	public int getMonth() {
		return m_month;
	}

	public void setDay(int day) {
		m_day = day;
	}

	public int getDay() {
		return m_day;
	}

	public void setDayOfWeek(int dayOfWeek) {
		m_dayOfWeek = dayOfWeek;
	}

	public int getDayOfWeek() {
		return m_dayOfWeek;
	}

	public void setTextDay(String textDay) {
		m_textDay = textDay;
		invalidate();
	}

	public String getTextDay() {
		return m_textDay;
	}

	public void setTextActCnt(String textActcnt) {
		m_textActcnt = textActcnt;
		invalidate();
	}

	public void setTextDaySize(int size) {
		m_textDaySize = size;
		invalidate();
	}

	public void setTextDayColor(int color) {
		m_textDayPaint.setColor(color);
		invalidate();
	}

	public void setTextDayTopPadding(int padding) {
		m_textDayTopPadding = padding;
		invalidate();
	}

	public void setTextActcntSize(int size) {
		m_textActcntSize = size;
		invalidate();
	}

	public void setTextActcntColor(int color) {
		m_textActcntPaint.setColor(color);
		invalidate();
	}

	public void setTextActcntTopPadding(int padding) {
		m_textActcntTopPadding = padding;
		invalidate();
	}

	public void setBgDayPaint(int color) {
		m_bgDayPaint.setColor(color);
		invalidate();
	}

	public void setBgTodayPaint(int color) {
		m_bgTodayPaint.setColor(color);
		invalidate();
	}

	public void setBgSelectedDayPaint(int color) {
		m_bgSelectedDayPaint.setColor(color);
		invalidate();
	}

	public void setBgActcntPaint(int color) {
		m_bgActcntPaint.setColor(color);
		invalidate();
	}
}
