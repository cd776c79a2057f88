package com.dortatro.model;

import java.util.ArrayList;

/**
 * The Mental Math Master game: the same questions as a MathsGame, each also in a spoken form
 * such as "What is 7 plus 5?".
 */
public class MentalMathsGame extends MathsGame {

	private ArrayList<String> spoken = new ArrayList<String>();

	public MentalMathsGame(String gamemode, int numQuestions) {
		super(gamemode, numQuestions);
	}

	@Override
	public void generateQuestions(int difficulty) {
		super.generateQuestions(difficulty);
		spoken.clear();
		for (String q : questions) {
			spoken.add("What is " + q.replace(" + ", " plus ").replace(" - ", " minus ")
					.replace(" x ", " times ").replace(" \u00f7 ", " divided by ") + "?");
		}
	}

	/** the written form of the next question, without moving on; "" once all are asked */
	public String getNextQuestionText() {
		if (current + 1 >= questions.size())
			return "";
		return questions.get(current + 1);
	}

	/** moves on and returns the spoken form of the question; "" once all are asked */
	@Override
	public String getNextQuestion() {
		if (super.getNextQuestion().length() == 0)
			return "";
		return spoken.get(current);
	}
}
