package com.dortatro.model.visual;

/**
 * The game for 240x320 screens.
 */
public class VisualMathsGameSmall extends VisualMathsGame {
	public VisualMathsGameSmall() {
		width = 240;
		height = 150;
		textSize = 18;
		speedScale = 0.6f;
	}
}
