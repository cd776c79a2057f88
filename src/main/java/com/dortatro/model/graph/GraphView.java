/*
 * Scales the values between their own minimum and maximum and draws them as connected dots. The
 * dots sit on a grid with one line per label. Layout is in fixed pixels: a 30 pixel border above
 * and below, and a 100 pixel left margin for the vertical labels.
 */
package com.dortatro.model.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.view.View;

/**
 * Draws the values as a line graph: the title on top, the vertical labels from top to bottom
 * (the first label at the smallest value), the horizontal labels underneath.
 */
public class GraphView extends View {

	/**
	 * A type other than LINE draws only the grid, the labels and the title.
	 */
	public static final boolean LINE = true;

	private Paint paint = new Paint();
	private float[] values;
	private String title;
	private String[] horlabels;
	private String[] verlabels;
	private boolean type;

	public GraphView(Context context, float[] values, String title, String[] horlabels, String[] verlabels, boolean type) {
		super(context);
		this.values = values;
		this.title = title;
		this.horlabels = horlabels;
		this.verlabels = verlabels;
		this.type = type;
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float border = 30;
		float horstart = 100;
		float height = getHeight();
		float width = getWidth() - 1;
		float graphheight = height - 2 * border;
		float graphwidth = width - horstart - border;

		// With no values, min and max keep their start values, but no point is drawn.
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for (float v : values) {
			min = Math.min(min, v);
			max = Math.max(max, v);
		}

		paint.setTextAlign(Align.LEFT);
		paint.setTextSize(14);
		// The count is the gaps between labels, with at least one so that a single label does not
		// divide by zero; for example, 5 labels give 4 gaps.
		int vers = Math.max(verlabels.length - 1, 1);
		for (int i = 0; i < verlabels.length; i++) {
			// For example, with a height of 300 the graph height is 240, so 5 labels sit at y 30,
			// 90, 150, 210 and 270.
			float y = border + graphheight / vers * i;
			paint.setColor(Color.LTGRAY);
			canvas.drawLine(horstart, y, width, y, paint);
			paint.setColor(Color.BLACK);
			canvas.drawText(verlabels[i], 0, y, paint);
		}

		int hors = Math.max(horlabels.length - 1, 1);
		paint.setTextAlign(Align.CENTER);
		for (int i = 0; i < horlabels.length; i++) {
			float x = horstart + graphwidth / hors * i;
			paint.setColor(Color.LTGRAY);
			canvas.drawLine(x, border, x, height - border, paint);
			paint.setColor(Color.BLACK);
			canvas.drawText(horlabels[i], x, height - 8, paint);
		}

		canvas.drawText(title, horstart + graphwidth / 2, border - 10, paint);

		if (type == LINE) {
			paint.setColor(Color.BLUE);
			paint.setStrokeWidth(3);
			float lastX = 0, lastY = 0;
			for (int i = 0; i < values.length; i++) {
				// Using the horizontal label spacing puts point i on the grid line of horizontal
				// label i.
				float x = horstart + graphwidth / hors * i;
				// The minimum maps to the top border and the maximum to the bottom, so larger
				// values are drawn lower. When all values are equal, every point goes on the
				// middle line.
				float y = max == min ? border + graphheight / 2 : border + (values[i] - min) / (max - min) * graphheight;
				if (i > 0)
					canvas.drawLine(lastX, lastY, x, y, paint);
				canvas.drawCircle(x, y, 4, paint);
				lastX = x;
				lastY = y;
			}
			// Resetting the stroke width keeps the grid lines of the next draw thin.
			paint.setStrokeWidth(0);
		}
	}
}
