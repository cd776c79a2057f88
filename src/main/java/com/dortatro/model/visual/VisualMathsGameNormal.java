package com.dortatro.model.visual;

/**
 * The game for 320x480 screens.
 */
public class VisualMathsGameNormal extends VisualMathsGame {
	public VisualMathsGameNormal() {
		width = 320;
		height = 280;
		textSize = 24;
		speedScale = 1;
	}
}
