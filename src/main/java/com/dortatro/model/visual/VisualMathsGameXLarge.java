package com.dortatro.model.visual;

/**
 * The game for tablets and other large screens.
 */
public class VisualMathsGameXLarge extends VisualMathsGame {
	public VisualMathsGameXLarge(int h, int w) {
		width = w;
		height = h - 450;
		textSize = 48;
		speedScale = h / 480f;
	}
}
