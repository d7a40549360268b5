package app.jaltenia.ilsongfnb.graph;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.SalesCardListData;
import app.jaltenia.ilsongfnb.SalesListData;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Draws the rows loaded by a sales screen as a line graph, one point per row in list order. The
 * caller passes the rows under "items" (SalesListData or SalesCardListData), the period type
 * under "day" (1, 2 month; 3, 4 single day), and the flags "card" (card rows: net card sales are
 * drawn, otherwise net sales) and "headq" (rows are stores: the store name is shown under each
 * point, otherwise the row's date). No request is sent; only the passed rows are drawn.
 */
public class LineGraphActivity extends MyBaseActivity {

	private int m_day;
	private boolean m_card;
	private boolean m_headq;
	private ArrayList<String> m_labels = new ArrayList<String>();
	private ArrayList<Long> m_values = new ArrayList<Long>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.line_graph);

		Intent intent = getIntent();
		m_day = intent.getIntExtra("day", 2);
		m_card = intent.getBooleanExtra("card", false);
		m_headq = intent.getBooleanExtra("headq", false);
		Serializable items = intent.getSerializableExtra("items");

		if (items instanceof ArrayList) {
			for (Object item : (ArrayList<?>) items) {
				if (item instanceof SalesCardListData) {
					SalesCardListData data = (SalesCardListData) item;
					addPoint(m_headq ? data.getChain() : data.getDate(), data.getSunCardAmt());
				} else if (item instanceof SalesListData) {
					SalesListData data = (SalesListData) item;
					addPoint(m_headq ? data.getChain() : data.getDate(), data.getTotalSales());
				}
			}
		}

		// The callers pass whatever rows they hold, which may be none at all.
		if (m_values.size() == 0) {
			Toast.makeText(this, "그래프로 표시할 매출정보가 없습니다", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		TextView title = (TextView) findViewById(R.id.line_graph_title);
		String text = (m_headq ? "매장별 " : "일자별 ") + (m_card ? "순카드매출" : "순매출");
		text += (m_day > 2) ? " (일간)" : " (월간)";
		title.setText(text);

		LinearLayout container = (LinearLayout) findViewById(R.id.line_graph_container);
		LineGraphView graph = new LineGraphView(this);
		graph.setData(m_labels, m_values);
		container.addView(graph, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Adds one point. An amount that is not plain integer text (empty, null) is drawn as 0. Dates
	 * are shortened to month and day, e.g. "2024.05.01" to "05.01".
	 */
	private void addPoint(String label, String amount) {
		long value = 0;
		try {
			value = Long.parseLong(amount.trim());
		} catch (Exception e) {
			value = 0;
		}
		if (label == null)
			label = "";
		if (!m_headq)
			label = shortDate(label);
		m_labels.add(label);
		m_values.add(value);
	}

	private String shortDate(String date) {
		String[] piece = date.split("[.\\-/]");
		if (piece.length >= 3)
			return piece[1] + "." + piece[2];
		if (date.length() == 8 && date.matches("[0-9]+"))
			return date.substring(4, 6) + "." + date.substring(6, 8);
		return date;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return false;
	}

	/**
	 * Line graph view: amounts on the vertical axis with grid lines at round steps, one point per
	 * row spread evenly across the width, and the row's label under its point. Labels that are
	 * wider than their slot are drawn slanted, and only every n-th one is drawn when even that
	 * does not fit.
	 */
	static class LineGraphView extends View {
		private ArrayList<String> m_labels = new ArrayList<String>();
		private ArrayList<Long> m_values = new ArrayList<Long>();
		private Paint m_axisPaint;
		private Paint m_gridPaint;
		private Paint m_linePaint;
		private Paint m_pointPaint;
		private Paint m_textPaint;
		private Paint m_valuePaint;
		private float m_density;
		private DecimalFormat m_df = new DecimalFormat("###,###,###,##0");

		public LineGraphView(Context context) {
			super(context);
			m_density = context.getResources().getDisplayMetrics().density;
			if (m_density <= 0)
				m_density = 1;

			m_axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			m_axisPaint.setColor(Color.DKGRAY);
			m_axisPaint.setStrokeWidth(2 * m_density);

			m_gridPaint = new Paint();
			m_gridPaint.setColor(Color.LTGRAY);
			m_gridPaint.setStrokeWidth(1);

			m_linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			m_linePaint.setColor(Color.rgb(0, 162, 232));
			m_linePaint.setStyle(Paint.Style.STROKE);
			m_linePaint.setStrokeWidth(2 * m_density);

			m_pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			m_pointPaint.setColor(Color.rgb(0, 112, 192));
			m_pointPaint.setStyle(Paint.Style.FILL);

			m_textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			m_textPaint.setColor(Color.BLACK);
			m_textPaint.setTextSize(11 * m_density);

			m_valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			m_valuePaint.setColor(Color.rgb(0, 112, 192));
			m_valuePaint.setTextSize(9 * m_density);
			m_valuePaint.setTextAlign(Paint.Align.CENTER);

			setBackgroundColor(Color.WHITE);
		}

		public void setData(ArrayList<String> labels, ArrayList<Long> values) {
			m_labels = labels;
			m_values = values;
			invalidate();
		}

		/**
		 * Rounds a step up to 1, 2 or 5 times a power of ten, e.g. 3,400 becomes 5,000.
		 */
		private static long niceStep(double raw) {
			if (raw <= 1)
				return 1;
			double exp = Math.pow(10, Math.floor(Math.log10(raw)));
			double f = raw / exp;
			double nf;
			if (f <= 1)
				nf = 1;
			else if (f <= 2)
				nf = 2;
			else if (f <= 5)
				nf = 5;
			else
				nf = 10;
			return (long) (nf * exp);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int count = m_values.size();
			int width = getWidth();
			int height = getHeight();
			if (count == 0 || width <= 0 || height <= 0)
				return;

			// 세로축 범위: 0을 포함하고 4칸 정도로 나눈다 (순매출은 음수일 수 있다)
			long min = 0, max = 0;
			for (Long v : m_values) {
				if (v < min)
					min = v;
				if (v > max)
					max = v;
			}
			long step = niceStep((double) (max - min) / 4);
			long axisMin = (long) Math.floor((double) min / step) * step;
			long axisMax = (long) Math.ceil((double) max / step) * step;
			if (axisMax == axisMin)
				axisMax = axisMin + step;

			float textSize = m_textPaint.getTextSize();
			float gap = 6 * m_density;

			// 왼쪽 여백: 가장 긴 금액 글자폭
			float yLabelWidth = 0;
			for (long v = axisMin; v <= axisMax; v += step)
				yLabelWidth = Math.max(yLabelWidth, m_textPaint.measureText(m_df.format(v)));
			float left = yLabelWidth + 2 * gap;
			float right = width - 3 * gap;
			float top = textSize + 3 * gap;

			// 아래 여백: 라벨이 칸보다 넓으면 기울여 쓰므로 그만큼 높게 잡는다
			float slot = (right - left) / count;
			float labelWidth = 0;
			for (String label : m_labels)
				labelWidth = Math.max(labelWidth, m_textPaint.measureText(label));
			boolean slanted = labelWidth + gap > slot;
			float bottomSpace = slanted ? labelWidth * 0.71f + textSize + 2 * gap : textSize + 2 * gap;
			// Very long labels must not squeeze the plot to nothing.
			bottomSpace = Math.min(bottomSpace, height / 3f);
			float bottom = height - bottomSpace;
			if (bottom <= top || right <= left)
				return;

			// 가로 격자와 금액
			m_textPaint.setTextAlign(Paint.Align.RIGHT);
			for (long v = axisMin; v <= axisMax; v += step) {
				float y = bottom - (float) (v - axisMin) / (axisMax - axisMin) * (bottom - top);
				canvas.drawLine(left, y, right, y, v == 0 ? m_axisPaint : m_gridPaint);
				canvas.drawText(m_df.format(v), left - gap, y + textSize / 3, m_textPaint);
			}
			canvas.drawLine(left, top, left, bottom, m_axisPaint);
			canvas.drawLine(left, bottom, right, bottom, m_axisPaint);

			// 라벨 간격: 기울인 라벨도 겹치면 n개마다 하나씩
			int every = 1;
			if (slanted) {
				float need = textSize * 1.4f;
				if (slot < need)
					every = (int) Math.ceil(need / slot);
			}

			float[] xs = new float[count];
			float[] ys = new float[count];
			Path path = new Path();
			for (int i = 0; i < count; i++) {
				xs[i] = left + slot * (i + 0.5f);
				ys[i] = bottom - (float) (m_values.get(i) - axisMin) / (axisMax - axisMin) * (bottom - top);
				if (i == 0)
					path.moveTo(xs[i], ys[i]);
				else
					path.lineTo(xs[i], ys[i]);
			}
			canvas.drawPath(path, m_linePaint);

			for (int i = 0; i < count; i++) {
				canvas.drawCircle(xs[i], ys[i], 3 * m_density, m_pointPaint);
				// 금액은 칸에 들어갈 때만 점 위에 쓴다
				String value = m_df.format(m_values.get(i));
				if (m_valuePaint.measureText(value) < slot)
					canvas.drawText(value, xs[i], ys[i] - gap, m_valuePaint);

				if (i % every != 0)
					continue;
				canvas.drawLine(xs[i], bottom, xs[i], bottom + gap / 2, m_axisPaint);
				String label = m_labels.get(i);
				if (slanted) {
					canvas.save();
					canvas.rotate(-45, xs[i], bottom + gap + textSize / 2);
					m_textPaint.setTextAlign(Paint.Align.RIGHT);
					canvas.drawText(label, xs[i], bottom + gap + textSize / 2, m_textPaint);
					canvas.restore();
				} else {
					m_textPaint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(label, xs[i], bottom + gap + textSize, m_textPaint);
				}
			}
		}
	}
}
