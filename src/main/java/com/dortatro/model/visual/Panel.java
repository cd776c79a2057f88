/*
 * Repaints the whole playfield from the game's fields on every draw: a black background, each
 * falling sum at its position, and the score.
 */
package com.dortatro.model.visual;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws the game: the falling sums and the score. The game invalidates it after each change.
 */
public class Panel extends View {
	private final VisualMathsGame game;
	private final Paint paint = new Paint();

	public Panel(Context context, VisualMathsGame game) {
		super(context);
		this.game = game;
		// Registering with the game lets the game's redraw invalidate this view.
		game.setPanel(this);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		paint.setTextSize(game.textSize);
		for (VisualMathsGame.Sum s : game.sums) {
			canvas.drawText(s.text, s.x, s.y, paint);
		}
		paint.setTextSize(game.textSize * 0.75f);
		// Drawing at three quarters of the text size, with the baseline at that same height,
		// places the score in the top-left corner.
		canvas.drawText("Score: " + game.score, 4, game.textSize * 0.75f, paint);
	}
}
