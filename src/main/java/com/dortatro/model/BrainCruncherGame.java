package com.dortatro.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

/**
 * A chain of steps on a running number, which starts at the initial seed. The running number
 * stays between 1 and a limit that grows with the pressure.
 */
public class BrainCruncherGame implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final int STEPS = 6;

	private int initialSeed;
	private ArrayList<BrainCruncherQuestion> questions = new ArrayList<BrainCruncherQuestion>();

	public BrainCruncherGame(int difficulty) {
		Random random = new Random();
		int max = difficulty == MathsGame.DIFFICULTY_EASY ? 30 : difficulty == MathsGame.DIFFICULTY_MEDIUM ? 60 : 100;
		initialSeed = 2 + random.nextInt(max / 2);
		int n = initialSeed;
		while (questions.size() < STEPS) {
			int k = 2 + random.nextInt(8);
			int before = n;
			String text = null;
			switch (random.nextInt(6)) {
			case 0:
				if (n + k <= max) {
					n += k;
					text = "Add " + k;
				}
				break;
			case 1:
				if (n - k >= 1) {
					n -= k;
					text = "Subtract " + k;
				}
				break;
			case 2:
				if (n * 2 <= max) {
					n *= 2;
					text = "Double it";
				}
				break;
			case 3:
				if (n % 2 == 0) {
					n /= 2;
					text = "Halve it";
				}
				break;
			case 4:
				if (n * k <= max) {
					n *= k;
					text = "Multiply by " + k;
				}
				break;
			default:
				if (n % k == 0) {
					n /= k;
					text = "Divide by " + k;
				}
			}
			// the same step twice in a row would not show as a new step
			if (text != null && !questions.isEmpty() && text.equals(questions.get(questions.size() - 1).getQuestionText()))
				n = before;
			else if (text != null)
				questions.add(new BrainCruncherQuestion(text, n));
		}
	}

	public ArrayList<BrainCruncherQuestion> getQuestions() {
		return questions;
	}

	public int getNumberOfQuestions() {
		return questions.size();
	}

	public int getInitialSeed() {
		return initialSeed;
	}

	/** the final answer: the running number after the last step */
	public int getCurrentAnswer() {
		return questions.get(questions.size() - 1).getAnswer();
	}

	public static String convertDifficultyToLocalizedString(int difficulty) {
		if (difficulty == MathsGame.DIFFICULTY_MEDIUM)
			return "Medium Pressure";
		if (difficulty == MathsGame.DIFFICULTY_HARD)
			return "High Pressure";
		return "Low Pressure";
	}
}
