package com.dortatro.model;

import java.io.Serializable;

/** One step of a Brain Cruncher chain, e.g. "Add 7", and the running number after it. */
public class BrainCruncherQuestion implements Serializable {

	private static final long serialVersionUID = 1L;

	private String questionText;
	private int answer;

	public BrainCruncherQuestion(String questionText, int answer) {
		this.questionText = questionText;
		this.answer = answer;
	}

	public String getQuestionText() {
		return questionText;
	}

	public int getAnswer() {
		return answer;
	}
}
