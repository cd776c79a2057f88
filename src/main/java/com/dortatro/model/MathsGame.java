/*
 * Builds the questions of one game and serves them in order. generateQuestions fills the parallel
 * lists questions and answers, resets the cursor and overwrites numQuestions with the count it
 * actually made. getNextQuestion then walks the lists and caches the matching answer, which
 * getCurrentAnswer and checkCurrentAnswer read. setRandomQuestions must come before
 * generateQuestions to change the times-table order, and start must come before stop. The timer is
 * separate from the questions.
 */
package com.dortatro.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * The question engine of the written workouts. It makes the questions of one game, hands them
 * out one at a time and times the game.
 */
public class MathsGame {

	public static final int DIFFICULTY_EASY = 1;
	public static final int DIFFICULTY_MEDIUM = 2;
	public static final int DIFFICULTY_HARD = 3;

	public static final String MODE_ADDITION_SUBTRACTION = "ADDSUB";
	public static final String MODE_MULTIPLICATION_DIVISION = "MULTDIV";
	public static final String MODE_IM_FEELING_CLEVER = "CLEVER";
	public static final String MODE_NUMBER_CRUNCH = "NUMBERCRUNCH";
	public static final String MODE_WORLD_CHALLENGE = "WORLDCHALLENGE";
	public static final String MODE_SPACE_BLASTER = "SPACEBLASTER";
	public static final String MODE_TIMES_TABLEMASTER = "TIMESTABLEMASTER";
	public static final String MODE_TIMES_TABLEMASTER_SINGULAR = "TIMESTABLEMASTERSINGULAR";
	public static final String MODE_TIMES_MENTALMATHMASTER = "MENTALMATHMASTER";

	public static final double APP_VERSION = 1.5;
	// seconds allowed for 20 I'm Feeling Clever questions to unlock the next difficulty
	public static final int PASS_EASY_TIME = 60;
	public static final int PASS_MEDIUM_TIME = 75;

	/**
	 * Chooses the branch in generateQuestions and is compared with equals, so it must not be null.
	 */
	protected String gamemode;
	/**
	 * The requested count until generateQuestions runs, then the real count; the singular
	 * times-table mode always gives 12.
	 */
	protected int numQuestions;
	/**
	 * Entry i of answers belongs to entry i of questions. Answers are kept as text so that a typed
	 * guess can be compared directly.
	 */
	protected ArrayList<String> questions = new ArrayList<String>();
	protected ArrayList<String> answers = new ArrayList<String>();
	/**
	 * Index of the question last handed out: -1 before the first one, questions.size() once all
	 * have been asked.
	 */
	protected int current = -1;
	/**
	 * Protected so that a subclass can swap in a seeded Random before generating;
	 * WorldChallengeMathsGame does this to get the same questions every day.
	 */
	protected Random random = new Random();
	private String currentAnswer = "";
	/**
	 * Read only by the two times-table branches.
	 */
	private boolean randomQuestions = false;
	private long startTime;

	public MathsGame(String gamemode, int numQuestions) {
		this.gamemode = gamemode;
		this.numQuestions = numQuestions;
	}

	public void setRandomQuestions(boolean random) {
		this.randomQuestions = random;
	}

	/**
	 * In the times-table modes difficulty is the table: N x 1 .. N x 12 for the singular mode,
	 * numQuestions questions from tables 1..N for "Up to N".
	 */
	public void generateQuestions(int difficulty) {
		// Clearing everything first lets the same game be regenerated without mixing in old
		// questions or a stale answer.
		questions.clear();
		answers.clear();
		current = -1;
		currentAnswer = "";

		if (gamemode.equals(MODE_TIMES_TABLEMASTER_SINGULAR)) {
			ArrayList<int[]> pairs = new ArrayList<int[]>();
			for (int m = 1; m <= 12; m++)
				pairs.add(new int[] {difficulty, m});
			if (randomQuestions)
				Collections.shuffle(pairs, random);
			addTimesQuestions(pairs);
		}
		else if (gamemode.equals(MODE_TIMES_TABLEMASTER)) {
			// Every pair from tables 1..difficulty times 1..12; for example, difficulty 3 gives 36
			// pairs.
			ArrayList<int[]> all = new ArrayList<int[]>();
			for (int t = 1; t <= difficulty; t++)
				for (int m = 1; m <= 12; m++)
					all.add(new int[] {t, m});
			// Shuffling first means that taking the first numQuestions pairs picks a random
			// subset.
			Collections.shuffle(all, random);
			ArrayList<int[]> pairs = new ArrayList<int[]>();
			// The modulo wraps around when more questions are asked than pairs exist; for example,
			// 12 pairs and 20 questions gives the 12 pairs and then the first 8 again.
			for (int i = 0; i < numQuestions; i++)
				pairs.add(all.get(i % all.size()));
			// Without random order, the chosen pairs are sorted by table and then by multiplier,
			// so repeats end up next to each other.
			if (!randomQuestions) {
				Collections.sort(pairs, new java.util.Comparator<int[]>() {
					public int compare(int[] a, int[] b) {
						return a[0] != b[0] ? a[0] - b[0] : a[1] - b[1];
					}
				});
			}
			addTimesQuestions(pairs);
		}
		else {
			// Addition and subtraction use ops 0 and 1, multiplication and division use 2 and 3,
			// and every other mode draws from all four.
			for (int i = 0; i < numQuestions; i++) {
				int op;
				if (gamemode.equals(MODE_ADDITION_SUBTRACTION))
					op = random.nextInt(2);
				else if (gamemode.equals(MODE_MULTIPLICATION_DIVISION))
					op = 2 + random.nextInt(2);
				else
					op = random.nextInt(4);
				addQuestion(op, difficulty);
			}
		}
		numQuestions = questions.size();
	}

	private void addTimesQuestions(ArrayList<int[]> pairs) {
		for (int[] p : pairs) {
			questions.add(p[0] + " x " + p[1]);
			answers.add(Integer.toString(p[0] * p[1]));
		}
	}

	/** op: 0 add, 1 subtract, 2 multiply, 3 divide; bigger numbers at higher difficulty */
	private void addQuestion(int op, int difficulty) {
		// Add and subtract operands run 1..10, 1..30 or 1..100; multiply operands run from the
		// difficulty up to 5, 10 or 12.
		int addMax = difficulty == DIFFICULTY_EASY ? 10 : difficulty == DIFFICULTY_MEDIUM ? 30 : 100;
		int multMax = difficulty == DIFFICULTY_EASY ? 5 : difficulty == DIFFICULTY_MEDIUM ? 10 : 12;
		int a, b;
		switch (op) {
		case 0:
			a = 1 + random.nextInt(addMax);
			b = 1 + random.nextInt(addMax);
			questions.add(a + " + " + b);
			answers.add(Integer.toString(a + b));
			break;
		case 1:
			a = 1 + random.nextInt(addMax);
			b = 1 + random.nextInt(addMax);
			// Putting the larger operand first keeps every subtraction answer at zero or above.
			if (b > a) {
				int t = a;
				a = b;
				b = t;
			}
			questions.add(a + " - " + b);
			answers.add(Integer.toString(a - b));
			break;
		case 2:
			// The bound multMax - difficulty + 1 keeps operands between the difficulty and
			// multMax; for medium, nextInt(9) + 2 gives 2..10.
			a = difficulty + random.nextInt(multMax - difficulty + 1);
			b = difficulty + random.nextInt(multMax - difficulty + 1);
			questions.add(a + " x " + b);
			answers.add(Integer.toString(a * b));
			break;
		default:
			// The division is built backwards from divisor and quotient so it always comes out
			// exact; for example, b = 4 and answer 7 show "28 ÷ 4" with the answer 7.
			b = difficulty + random.nextInt(multMax - difficulty + 1);
			int answer = 1 + random.nextInt(multMax);
			questions.add((b * answer) + " \u00f7 " + b);
			answers.add(Integer.toString(answer));
		}
	}

	public void start() {
		startTime = System.currentTimeMillis();
	}

	/** returns the ms since start() */
	public long stop() {
		return System.currentTimeMillis() - startTime;
	}

	/** moves on to the next question and returns it, or "" once all have been asked */
	public String getNextQuestion() {
		// Pinning current at the end keeps later calls returning "", and currentAnswer keeps the
		// last real answer.
		if (current + 1 >= questions.size()) {
			current = questions.size();
			return "";
		}
		current++;
		currentAnswer = answers.get(current);
		return questions.get(current);
	}

	/** the answer of the question last returned */
	public String getCurrentAnswer() {
		return currentAnswer;
	}

	public boolean checkCurrentAnswer(String guess) {
		// An exact text match, so "07" or "7 " does not count as 7.
		return currentAnswer.equals(guess);
	}

	public int getNumberOfQuestions() {
		return numQuestions;
	}

	public String getGamemode() {
		return gamemode;
	}

	public static String convertGameModeToString(String mode) {
		if (mode.equals(MODE_ADDITION_SUBTRACTION))
			return "Addition & Subtraction";
		if (mode.equals(MODE_MULTIPLICATION_DIVISION))
			return "Multiplication & Division";
		if (mode.equals(MODE_IM_FEELING_CLEVER))
			return "I'm Feeling Clever";
		if (mode.equals(MODE_NUMBER_CRUNCH))
			return "Brain Cruncher";
		if (mode.equals(MODE_WORLD_CHALLENGE))
			return "World Challenge";
		if (mode.equals(MODE_SPACE_BLASTER))
			return "Space Blaster";
		if (mode.equals(MODE_TIMES_TABLEMASTER) || mode.equals(MODE_TIMES_TABLEMASTER_SINGULAR))
			return "Times Table Practice";
		if (mode.equals(MODE_TIMES_MENTALMATHMASTER))
			return "Mental Math Master";
		// An unknown mode comes back unchanged.
		return mode;
	}

	public static String convertDifficultyToString(int difficulty) {
		if (difficulty == DIFFICULTY_MEDIUM)
			return "Medium";
		if (difficulty == DIFFICULTY_HARD)
			return "Hard";
		// Any value other than medium or hard reads as Easy.
		return "Easy";
	}
}
