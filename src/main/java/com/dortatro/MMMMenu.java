/*
 * Shows the Mental Math Master menu: it sets the background from preferences, checks that
 * text-to-speech voice data is installed, and lets the player choose Easy, Medium or Hard before
 * starting. Medium and Hard stay locked until preference flags (re-read on every resume) say they
 * were earned. Starting a game counts the play in preferences and launches the countdown screen
 * with the same extras the game screen reads: mode, difficulty, question count and sound status.
 */
package com.dortatro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.dortatro.model.MathsGame;

public class MMMMenu extends Activity {

    /**
     * Fixed at 10; no control on this screen changes it.
     */
    private int numberOfQuestions = 10;
    private boolean soundOn = false;
    private boolean difficultyMedUnlocked;
    private boolean difficultyHardUnlocked;
    /**
     * Set only by the radio buttons' check listeners and passed to the countdown screen as
     * DIFFICULTY.
     */
    private int difficultyMode = MathsGame.DIFFICULTY_EASY;
    private TextToSpeech mTts;
    private LinearLayout theLayout;
    /**
     * Enabled or disabled by the result of the voice-data check in onActivityResult.
     */
    private View buttonStartGame;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mmmmenu);
        checkAPIVersions();
        getAd();
        theLayout = (LinearLayout) findViewById(R.id.MainLayout);
        SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE);
        String bg = settings.getString("BGPREF", "10");
        Theme.setBg(bg, theLayout);

        soundOn = getSoundStatus();
        // Loads the unlock flags before the radio listeners are set, so a locked tap is judged on
        // current preferences.
        checkIfModesUnlocked();


        buttonStartGame = findViewById(R.id.buttonStartBrainCrunch);
        buttonStartGame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showGameScreen();
            }
        });

        final RadioButton easyButton = (RadioButton) findViewById(R.id.difficultyLowPressure);
        easyButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    difficultyMode = MathsGame.DIFFICULTY_EASY;
                }
            }
        });
        // Checking Easy after its listener is set keeps difficultyMode in step with the visible
        // choice.
        easyButton.setChecked(true);

        final RadioButton medButton = (RadioButton) findViewById(R.id.difficultyMedPressure);
        medButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    difficultyMode = MathsGame.DIFFICULTY_MEDIUM;
                }
            }
        });
        // A radio click first checks the button, which sets the mode to Medium, and then calls
        // this handler. When Medium is locked, re-checking Easy moves the mode back to Easy before
        // the message is shown.
        medButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!difficultyMedUnlocked){
                    easyButton.setChecked(true);
                    String s = "LOCKED!\n\n" +
                            "You need to complete the Easy level in 40 seconds to unlock the Medium level.";

                    showUnlockMsg(s);
                }
            }
        });

        final RadioButton hardButton = (RadioButton) findViewById(R.id.difficultyHighPressure);
        hardButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    difficultyMode = MathsGame.DIFFICULTY_HARD;
                }
            }
        });
        // Same pattern as Medium: the check listener sets Hard first, and this click handler
        // reverts to Easy when Hard is locked.
        hardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!difficultyHardUnlocked){
                    easyButton.setChecked(true);
                    String s = "LOCKED!\n\n" +
                            "You need to complete the Medium level in 55 seconds to unlock the Hard level.";

                    showUnlockMsg(s);
                }
            }
        });
        checkTTS();
    }

    /**
     * Asks the speech engine whether voice data is installed; the answer comes back in
     * onActivityResult under request code 987.
     */
    private void checkTTS() {
        //check for tts capabilities
        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        startActivityForResult(checkIntent, 987);
    }

    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        // The code must match the one passed in checkTTS; results for any other request are
        // ignored.
        if (requestCode == 987) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                // success, allow the user to start
                buttonStartGame.setEnabled(true);
            } else {
                //error - do not allow user to start
                buttonStartGame.setEnabled(false);

                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Missing Component")
                        .setMessage("This workout uses speech technology and requires additional files which are not installed on your device.\n\n" +
                                "Select OK to open the Settings menu then go to 'Voice input & output' and choose 'Text to speech' settings and then choose 'Install voice data'.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                //call settings
                                Intent installIntent = new Intent();

                                installIntent.setAction(Settings.ACTION_SETTINGS);
                                startActivity(installIntent);
                                // Shows the same navigation hint on top of the settings screen
                                // that has just opened.
                                callToast();
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
            }
        }
    }

    /**
     * The four identical long toasts are queued one after another, so the hint stays on screen for
     * four long durations.
     */
    private void callToast() {
        Toast.makeText(this, "Choose Voice input & output > Text-to-speech settings > Install voice data", Toast.LENGTH_LONG).show();
        Toast.makeText(this, "Choose Voice input & output > Text-to-speech settings > Install voice data", Toast.LENGTH_LONG).show();
        Toast.makeText(this, "Choose Voice input & output > Text-to-speech settings > Install voice data", Toast.LENGTH_LONG).show();
        Toast.makeText(this, "Choose Voice input & output > Text-to-speech settings > Install voice data", Toast.LENGTH_LONG).show();
    }

    /**
     * checkUpgrade currently returns true, so this branch counts the play and opens the countdown
     * screen.
     */
    private void showGameScreen() {
        if (checkUpgrade()) {
            SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE);
            int playCount = settings.getInt("MENTALMASTERPLAYCOUNT", 0);
            playCount++;
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("MENTALMASTERPLAYCOUNT", playCount);
            // commit() writes synchronously, so the new count is stored before the next screen
            // starts.
            editor.commit();//save new play count

            Intent countdown = new Intent(this, MMMCountdownScreen.class);
            // These keys match the extras that MMMGameScreen reads in onCreate.
            countdown.putExtra("GAMEMODE", MathsGame.MODE_TIMES_MENTALMATHMASTER);
            countdown.putExtra("DIFFICULTY", difficultyMode);
            countdown.putExtra("NUMQUESTIONS", numberOfQuestions);
            countdown.putExtra("SOUNDSTATUS", soundOn);
            startActivity(countdown);
        } else {
            Intent upgrade = new Intent(this, Upgrade.class);
            startActivity(upgrade);
        }

    }

    private boolean checkUpgrade() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Item id 0 is the one onOptionsItemSelected handles to show the help text.
        menu.add(0, 0, 0, "How to play").setIcon(R.drawable.info);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case 0:
                String s = "Mental Math Master\n\n"
                        + "This exercise is the ultimate test of your mental math. Are you actually able to calculate a sum without looking at it? Can you visualize the math in your head? Store it and then calculate it?\n\n"
                        + "Pilots, accountants, doctors, engineers, teachers, secretaries - all need to be strong at this kind of math and with practice and dedication you can get good at this too.\n\n"
                        + "The Mental Math Master exercises are designed to put everyday math to the test - when you go to the supermarket or buy something from the local store, you do not always have the luxury to SEE the sum you are working out.  This workout expands on this idea and gives you plenty of practice.\n\n"
                        + "You should start off in the Easy mode. The key to doing well in this workout is to keep your nerve and to practice getting the sum right as opposed to solving it quickly.  If you stay in control you WILL manage to do those complicated calculations in your head with ease.\n\n"
                        + "Do not get frustrated if you do not succeed at first.  This is NORMAL.  Work on the activity a little a day and you will find that your ability to mentally calculate becomes a lot quicker and accurate.\n\n"
                        + "There is no rule of thumb in terms of how long it will take you.  We all have different cognitive abilities.  As with many things in life - practice makes perfect!  So take your time and do it at your own leisure and most importantly enjoy it and challenge your friends and family!\n\n";

                new AlertDialog.Builder(this).setMessage(s).setNeutralButton(
                        "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                            }
                        }).show();
                break;

        }

        return true;
    }

    private boolean getSoundStatus() {
        boolean status = true;
        SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE);
        // Sound defaults to on when the preference has never been written.
        status = settings.getBoolean("SOUNDENABLED", true);
        return status;
    }

    /**
     * Unlock flags default to false, so a fresh install has only Easy available.
     */
    private void checkIfModesUnlocked() {
        SharedPreferences settings = getSharedPreferences("MathsWorkout.prefs", Context.MODE_PRIVATE);
        difficultyMedUnlocked = settings.getBoolean("MATHMASTERMEDIUMUNLOCKED", false);
        difficultyHardUnlocked = settings.getBoolean("MATHMASTERHARDUNLOCKED", false);
    }

    private void showUnlockMsg(String s) {
        new AlertDialog.Builder(this).setMessage(s).setNeutralButton(
                "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the flags so that a level unlocked by a game just played takes effect when the
        // player returns to this menu.
        checkIfModesUnlocked();
    }

    /**
     * Uses the presence of the SlidingDrawer class to detect the platform; when it is absent, the
     * title, subtitles and start button get fixed sizes in points (22, 9, 8 and 17).
     */
    private void checkAPIVersions() {

        try {
            Class.forName("android.widget.SlidingDrawer");
        } catch (ClassNotFoundException e) {
            TextView t = (TextView) findViewById(R.id.LogoText);
            t.setTextSize(TypedValue.COMPLEX_UNIT_PT, 22);
            t = (TextView) findViewById(R.id.SubTitleText);
            t.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);
            t = (TextView) findViewById(R.id.SubTitleText2);
            t.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
            Button b = (Button) findViewById(R.id.buttonStartBrainCrunch);
            b.setTextSize(TypedValue.COMPLEX_UNIT_PT, 17);

        }

    }

    private void getAd() {
        Display display = getWindowManager().getDefaultDisplay();
        // Ads load only on displays at least 800 pixels tall, as on the game screen.
        int height = display.getHeight();
        if (height >= 800) {
            AdView ad = (AdView) findViewById(R.id.ad);
            ad.loadAd(new AdRequest());
        }

    }
}
