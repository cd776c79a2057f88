package com.dortatro.model.visual;

/**
 * The game for 480 pixel wide screens of 800 or more pixels height.
 */
public class VisualMathsGameLarge extends VisualMathsGame {
	public VisualMathsGameLarge(int h, int w) {
		width = w;
		height = h - 330;
		textSize = 36;
		speedScale = h / 480f;
	}
}
