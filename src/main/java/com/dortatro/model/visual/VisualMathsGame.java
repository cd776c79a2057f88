package com.dortatro.model.visual;

import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.dortatro.R;
import com.dortatro.SpaceBlaster;

import java.util.ArrayList;
import java.util.Random;

/**
 * Sums fall down the playfield; typing the answer of one blasts it. The game ends when a sum
 * reaches the bottom. It runs in steps posted on the GUI thread's Handler.
 */
public class VisualMathsGame {
	static final int STEP_MS = 50;
	static final int NEW_SUM_STEPS = 40;

	// set by the sized subclasses
	int width = 320;
	int height = 280;
	float textSize = 24;
	float speedScale = 1;

	final ArrayList<Sum> sums = new ArrayList<Sum>();
	int score = 0;
	float speed;
	int steps = 0;
	boolean paused = false;
	boolean over = false;
	private boolean soundOn = true;
	private String entry = "";
	private TextView textEntry;
	private Handler guiThread;
	private SpaceBlaster activity;
	private Panel panel;
	private final Random random = new Random();

	static class Sum {
		final String text;
		final int answer;
		final float x;
		float y;

		Sum(String text, int answer, float x, float y) {
			this.text = text;
			this.answer = answer;
			this.x = x;
			this.y = y;
		}
	}

	private final Runnable stepper = new Runnable() {
		public void run() {
			if (!over) {
				step();
				guiThread.postDelayed(this, STEP_MS);
			}
		}
	};

	/**
	 * The game starts stepping on this Handler's thread.
	 */
	public void setGUIThread(Handler guiThread) {
		this.guiThread = guiThread;
		guiThread.postDelayed(stepper, STEP_MS);
	}

	public void setActivity(SpaceBlaster activity) {
		this.activity = activity;
	}

	public void setSoundOn(boolean soundOn) {
		this.soundOn = soundOn;
	}

	public void setTextEntryView(TextView textEntry) {
		this.textEntry = textEntry;
	}

	void setPanel(Panel panel) {
		this.panel = panel;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	/**
	 * 0-9 types a digit, 99 clears the entry. Presses count only while the game runs.
	 */
	public void buttonPressed(int button) {
		if (button == 99) {
			entry = "";
		} else if (!paused && !over) {
			entry += button;
			if (checkAnswer(entry)) {
				entry = "";
			}
		}
		if (textEntry != null) {
			textEntry.setText(entry);
		}
	}

	/**
	 * Blasts the lowest sum whose answer is the guess and scores it.
	 */
	boolean checkAnswer(String guess) {
		Sum hit = null;
		for (Sum s : sums) {
			if (Integer.toString(s.answer).equals(guess) && (hit == null || s.y > hit.y)) {
				hit = s;
			}
		}
		if (hit == null) {
			return false;
		}
		sums.remove(hit);
		score += 10;
		if (soundOn && activity != null) {
			MediaPlayer mp = MediaPlayer.create(activity, R.raw.correct);
			try {
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer done) {
						done.release();
					}
				});
				mp.start();
			} catch (Exception e) { Log.i("mp.start()", e.toString()); }
		}
		redraw();
		return true;
	}

	/**
	 * One step: the sums fall by the speed, which grows as the game goes, and now and then a
	 * new sum comes in. A sum at the bottom ends the game.
	 */
	void step() {
		if (paused || over) {
			return;
		}
		steps++;
		speed = speedScale * (1 + steps / 400f);
		for (Sum s : sums) {
			s.y += speed;
		}
		if (sums.isEmpty() || steps % NEW_SUM_STEPS == 0) {
			addSum();
		}
		for (Sum s : sums) {
			if (s.y >= height) {
				gameOver();
				break;
			}
		}
		redraw();
	}

	void addSum() {
		// bigger numbers as the game goes on
		int max = Math.min(12, 5 + steps / 100);
		int a = 1 + random.nextInt(max);
		int b = 1 + random.nextInt(max);
		String text;
		int answer;
		switch (random.nextInt(3)) {
		case 0:
			text = a + " + " + b;
			answer = a + b;
			break;
		case 1:
			text = Math.max(a, b) + " - " + Math.min(a, b);
			answer = Math.abs(a - b);
			break;
		default:
			text = a + " x " + b;
			answer = a * b;
			break;
		}
		float x = random.nextFloat() * Math.max(1, width - textSize * 4);
		sums.add(new Sum(text, answer, x, textSize * 2));
	}

	private void gameOver() {
		over = true;
		if (activity != null && guiThread != null) {
			guiThread.post(new Runnable() {
				public void run() {
					activity.changeViews(score);
				}
			});
		}
	}

	private void redraw() {
		if (panel != null) {
			panel.invalidate();
		}
	}
}
