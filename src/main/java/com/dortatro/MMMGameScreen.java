/*
 * Runs one spoken mental-arithmetic round: the text-to-speech engine reads each question aloud,
 * the player types the answer on an on-screen digit pad, and each digit starts a short-delayed
 * check against the game model. showNextQuestion pulls the spoken and written forms of the next
 * question from MentalMathsGame; an empty spoken form ends the round, stops the game timer and
 * passes the time, the wrong-attempt count and the round settings to EndOfQScreen. The speech
 * engine starts asynchronously, so onInit speaks the first question and showNextQuestion speaks
 * the later ones, gated by firstQuestionSpoken. validateAnswer, showNextQuestion and onDestroy
 * share the MediaPlayer that holds the correct-answer sound.
 */
package com.dortatro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.dortatro.model.MathsGame;
import com.dortatro.model.MentalMathsGame;

import java.util.HashMap;
import java.util.Locale;

public class MMMGameScreen extends Activity implements TextToSpeech.OnInitListener {

    private EditText theGuess = null;

    private TextView theQuestion = null;
    /**
     * Total wrong answers over the whole round, reported to the end screen; unlike
     * questionIncorrect it is never reset.
     */
    private int wrongAttempts = 0;

    private MentalMathsGame game = null;

    private boolean soundOn = false;

    private int difficulty = MathsGame.DIFFICULTY_EASY;
    /**
     * Wrong answers to the current question only; showNextQuestion resets it to 0, and
     * validateAnswer uses it to decide when to reveal the written question.
     */
    private int questionIncorrect = 0;
    MediaPlayer mp = null;
    private LinearLayout theLayout;
    /**
     * Spoken form of the current question, passed to the speech engine; an empty value means the
     * round is over.
     */
    private String nextQ;
    /**
     * Written form of the current question, shown only after the second wrong answer.
     */
    private String textualQ;
    private TextToSpeech mTts;
    /**
     * Set by onInit once the engine has spoken the first question; until then showNextQuestion
     * only updates the screen, because the engine may not be ready.
     */
    private boolean firstQuestionSpoken = false;
    private Animation fadeIn;
    private Animation slideRightIn;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
		slideRightIn = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_in);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.gamescreen);

        // The engine starts up asynchronously and reports back through onInit, which runs after
        // onCreate has returned and sets the language and rate.
        mTts = new TextToSpeech(this, this);
        // The completion callback can arrive off the UI thread, so it is posted back before
        // onUtteranceCompleted touches a view.
        mTts.setOnUtteranceCompletedListener(id -> runOnUiThread(() -> onUtteranceCompleted(id)));

        checkAPIVersions();
        getAd();
        theLayout=(LinearLayout) findViewById(R.id.MainLayout);
        // Background choice comes from the shared preferences file that the menu screen also
        // reads, with "10" as the default key.
        SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE);
        String bg= settings.getString("BGPREF","10");
        Theme.setBg(bg, theLayout);
        //Load correct sound but don't play yet
        mp = MediaPlayer.create(this, R.raw.correct);
        try {
            mp.prepareAsync();
          } catch (Exception e) {}


        theGuess = (EditText) findViewById(R.id.theGuess);
        // Consumes every key on the answer box, and the back key ends the activity just as
        // onKeyDown does.
        theGuess.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event ){
                if ( keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                return true;
            }
        });

        theGuess.setFocusable(false);//no soft keyboard

        theQuestion = (TextView) findViewById(R.id.instructions);
        // Wires the digit pad; it must run after theQuestion and theGuess are looked up, because
        // the click handlers use both.
        initDigits();

        //create game - it holds the various game modes
        String gamemode = getIntent().getExtras().getString("GAMEMODE");
        int numQuestions = getIntent().getExtras().getInt("NUMQUESTIONS");
        soundOn = getIntent().getExtras().getBoolean("SOUNDSTATUS");
         difficulty = getIntent().getExtras().getInt("DIFFICULTY");
        this.game = new MentalMathsGame(gamemode, numQuestions);
        // Questions are generated before the timer starts, so generation time is not counted in
        // the result.
        game.generateQuestions(difficulty);


        game.start(); //start game timer
        // Fills nextQ and textualQ before onInit can run, so the first question is ready for the
        // engine to speak.
        showNextQuestion();

    }


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case 0:
			Toast.makeText(MMMGameScreen.this, "Quit Coming Soon!", Toast.LENGTH_LONG).show();
			break;
		}

        return true;
    }

    /**
     * Each pad press adds one digit and schedules validateAnswer through a 50 ms CountDownTimer,
     * so the check runs on the UI thread after this click handler has returned and the new digit
     * is already in the box.
     */
    private void appendToDigits(String number){
        theGuess.append(number);

        new CountDownTimer(50, 30) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {

               validateAnswer();
            }
        }.start();


    }

    /**
     * Checks the guess only when it has exactly as many characters as the expected answer; shorter
     * input simply waits for more digits.
     */
    private void validateAnswer() {
        // A check still pending after the game has ended must not end it again.
        if (isFinishing()) return;
        if (theGuess.getText().length() == this.game.getCurrentAnswer().length()){
            String theAnswer = theGuess.getText().toString();
            if ( this.game.checkCurrentAnswer(theAnswer) ) {
                // On a correct answer the question label fades in, the sound plays if enabled, and
                // showNextQuestion moves on or ends the round.
                theQuestion.startAnimation(fadeIn);
                if (this.soundOn){
                    try {
                        mp.start(); //sound
                    }
                    catch (Exception e) {
                        Log.i("mp.start()", e.toString() );
                    }
                }
                showNextQuestion();
            } else {
                if (this.soundOn){
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(500);//500 ms
                }
                // After a wrong answer the sound player is released and rebuilt; any exception
                // from preparing the new player is ignored.
                mp.release();
                mp = MediaPlayer.create(MMMGameScreen.this, R.raw.correct);
                try {
                    mp.prepareAsync();
                } catch (Exception e) {}

                theQuestion.setTextColor(Color.RED);
                theGuess.setText("");
                HashMap<String, String> myHashAlarm = new HashMap<String, String>();
                myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
                // Repeats the question with no utterance id, so the completion listener does not
                // fire for it and the label is left unchanged.
                mTts.speak(nextQ, TextToSpeech.QUEUE_FLUSH, myHashAlarm);

                wrongAttempts++;
                questionIncorrect++;
                // Escalation per question: the first wrong answer turns the label red; the second
                // shows the written question in black; the third and later ones show it in red.
                if (questionIncorrect > 1){
                    theQuestion.setTextColor(Color.BLACK);
                    theQuestion.setText(textualQ);
                }
                if (questionIncorrect > 2){
                    theQuestion.setTextColor(Color.RED);
                }
            }
        }
        // Input longer than the answer, with its last two characters equal, counts as a doubled
        // key press: the extra character is dropped and the check runs again. For example, answer
        // "12" and input "122" becomes "12" and is validated; "123" is left alone.
        if (theGuess.getText().length() > this.game.getCurrentAnswer().length()){
            String input = theGuess.getText().toString();
            if (input.charAt(input.length() - 1) == input.charAt(input.length() - 2)){
                theGuess.setText(input.substring(0,input.length()-1));

                validateAnswer();
            }

        }
    }

    /**
     * Advances to the next question, or ends the round when the model returns an empty spoken
     * form.
     */
    private void showNextQuestion() {

        questionIncorrect = 0;
        textualQ = this.game.getNextQuestionText();
        nextQ = this.game.getNextQuestion();
        if (nextQ.length() > 0 ){
            //reset input box and speak the next question
            theQuestion.setText("Listen");
            if (firstQuestionSpoken){
                HashMap<String, String> myHashAlarm = new HashMap<String, String>();
                myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
                // The utterance id is what makes onUtteranceCompleted fire, which switches the
                // label from "Listen" to "Repeat" once the question has been read.
                myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Question");
                mTts.speak(nextQ, TextToSpeech.QUEUE_FLUSH, myHashAlarm);

            }
            theGuess.setText("");

            theQuestion.setTextColor(Color.BLACK);
        }
        else{
            if (this.soundOn){
                try{
                    // Released once the last answer's sound has played, not cut off here.
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp = null;
                }
                catch (Exception e) {
                    Log.i("mp.start()", e.toString() );
                }

            }
            // Stops the game timer and returns the elapsed time, which is passed on to the end
            // screen as TIME.
            long time = game.stop();
            Intent completeScreen = new Intent(this, EndOfQScreen.class);
            completeScreen.putExtra("TIME", time);
            completeScreen.putExtra("WRONGATTEMPTS", wrongAttempts);
            completeScreen.putExtra("SOUNDSTATUS", soundOn);
            completeScreen.putExtra("DIFFICULTY", difficulty);
            completeScreen.putExtra("NUMQUESTIONS", game.getNumberOfQuestions());
            completeScreen.putExtra("GAMEMODE", game.getGamemode());
            startActivity(completeScreen);
            // Finishing here removes the game from the back stack, so back from the end screen
            // does not return to a finished round.
            finish();
        }

    }

	/**
	 * Binds the ten digit buttons to appendToDigits and the delete button, which clears the whole
	 * guess rather than its last digit.
	 */
	private void initDigits() {
        Button button0 = (Button) findViewById(R.id.Button0);
        button0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              appendToDigits("0");
            }
        });

        Button button01 = (Button) findViewById(R.id.Button01);
        button01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendToDigits("1");
            }
        });
        Button button02 = (Button) findViewById(R.id.Button02);
        button02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendToDigits("2");
            }
        });
        Button button03 = (Button) findViewById(R.id.Button03);
        button03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendToDigits("3");
            }
        });
        Button button04 = (Button) findViewById(R.id.Button04);
        button04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendToDigits("4");
            }
        });
        Button button05 = (Button) findViewById(R.id.Button05);
        button05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendToDigits("5");
            }
        });
        Button button06 = (Button) findViewById(R.id.Button06);
        button06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendToDigits("6");
            }
        });
        Button button07 = (Button) findViewById(R.id.Button07);
        button07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendToDigits("7");
            }
        });
        Button button08 = (Button) findViewById(R.id.Button08);
        button08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendToDigits("8");
            }
        });
        Button button09 = (Button) findViewById(R.id.Button09);
        button09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendToDigits("9");
            }
        });
        Button delButton = (Button) findViewById(R.id.Button10);
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (theGuess.getText().length() > 0){
                    theGuess.setText("");
                }
            }
        });

    }

    /**
     * The volume keys adjust the music stream, the same stream the speech and repeat calls ask the
     * engine to use, and back leaves the game.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed=false;
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
					consumed=true;
					mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,	AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
				break;

			case KeyEvent.KEYCODE_VOLUME_DOWN:
					consumed=true;
					mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
				break;

			case KeyEvent.KEYCODE_BACK:
					consumed=true;
					finish(); //popout of activity
				break;


		}
		return consumed;
	}

	/**
	 * Consumes the matching key releases; ADJUST_SAME changes nothing but shows the volume panel
	 * again on release.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consumed=false;
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
					consumed=true;
					mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,	AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
				break;

			case KeyEvent.KEYCODE_VOLUME_DOWN:
					consumed=true;
					mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,	AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
				break;

			case KeyEvent.KEYCODE_BACK:
					consumed=true;
				break;
		}
		return consumed;
	}



    /**
     * Uses the presence of the SlidingDrawer class to detect the platform; when it is absent,
     * fixed heights are set on the pad (68 for digits, 65 for delete). Returns whether the class
     * was found.
     */
    private boolean checkAPIVersions() {
		boolean hasSlidingDrawer = false;
		try {
			Class.forName("android.widget.SlidingDrawer");
			hasSlidingDrawer = true;
		} catch (ClassNotFoundException e) {
			hasSlidingDrawer = false;
			Button b = (Button) findViewById(R.id.Button0);
			b.setHeight(68);
			b = (Button) findViewById(R.id.Button01);
			b.setHeight(68);
			b = (Button) findViewById(R.id.Button02);
			b.setHeight(68);
			b = (Button) findViewById(R.id.Button03);
			b.setHeight(68);
			b = (Button) findViewById(R.id.Button04);
			b.setHeight(68);
			b = (Button) findViewById(R.id.Button05);
			b.setHeight(68);
			b = (Button) findViewById(R.id.Button06);
			b.setHeight(68);
			b = (Button) findViewById(R.id.Button07);
			b.setHeight(68);
			b = (Button) findViewById(R.id.Button08);
			b.setHeight(68);
			b = (Button) findViewById(R.id.Button09);
			b.setHeight(68);
			b = (Button) findViewById(R.id.Button10);
			b.setHeight(65);
		}
		return hasSlidingDrawer;
	}


    private boolean checkTTSCompatibility() {
		boolean hasSlidingDrawer = false;
		try {
			Class.forName("android.widget.SlidingDrawer");
			hasSlidingDrawer = true;
		} catch (ClassNotFoundException e) {
			hasSlidingDrawer = false;
            Button b = (Button) findViewById(R.id.Button0);
			b.setHeight(68);
			b = (Button) findViewById(R.id.Button01);
			b.setHeight(68);
			b = (Button) findViewById(R.id.Button02);
			b.setHeight(68);
			b = (Button) findViewById(R.id.Button03);
			b.setHeight(68);
			b = (Button) findViewById(R.id.Button04);
			b.setHeight(68);
			b = (Button) findViewById(R.id.Button05);
			b.setHeight(68);
			b = (Button) findViewById(R.id.Button06);
			b.setHeight(68);
			b = (Button) findViewById(R.id.Button07);
			b.setHeight(68);
			b = (Button) findViewById(R.id.Button08);
			b.setHeight(68);
			b = (Button) findViewById(R.id.Button09);
			b.setHeight(68);
			b = (Button) findViewById(R.id.Button10);
			b.setHeight(65);
		}
		return hasSlidingDrawer;
	}


    /**
     * The engine's startup callback: on failure the player is told and the activity closes, since
     * the game cannot work without speech. On success it sets US English at 0.95 rate and speaks
     * the first question that showNextQuestion prepared in onCreate.
     */
    public void onInit(int status) {
		// Check for engine failure
		if (status != TextToSpeech.SUCCESS) {
			Toast.makeText(this,
					"Unable to initialize Text-to-speech engine.",
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		mTts.setLanguage(Locale.US);
		mTts.setSpeechRate(0.95f);
        HashMap<String, String> myHashAlarm = new HashMap<String, String>();
        myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
        myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Question");
        mTts.speak(nextQ, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
		firstQuestionSpoken = true;

	}


    public void onUtteranceCompleted(String uttId) {
		// Shown once a question has been read out in full.
		theQuestion.setText("Repeat");
	}

    @Override
	protected void onDestroy() {
		// Releases the speech engine and the sound player; every onCreate creates new ones.
		mTts.shutdown();
		if (mp != null) mp.release();
		super.onDestroy();
	}

    private void getAd() {
        Display display = getWindowManager().getDefaultDisplay();
        // Ads load only when the display is at least 800 pixels tall; on shorter screens the ad
        // view stays empty.
        int height = display.getHeight();
        if (height >= 800) {
            AdView ad = (AdView) findViewById(R.id.ad);
            ad.loadAd(new AdRequest());
        }

    }
}
