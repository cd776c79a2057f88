/*
 * Screen offering an upgrade: the main layout slides in with an animation, one button opens a
 * store listing and the other closes the screen.
 */
package com.dortatro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

public class Upgrade extends Activity {
	
	private Animation slightUpAnimation;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.upgrade);
		
		slightUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slight_up);
		
		LinearLayout l = (LinearLayout)findViewById(R.id.MainLayout);
		l.startAnimation(slightUpAnimation);
		
		Button upButton = (Button) findViewById(R.id.buttonUpgrade);
		
		upButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Handed to whatever activity handles ACTION_VIEW for the market scheme; this
				// screen stays open behind it.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=net.mathsworkout"));
				startActivity(intent);
			}
		});
		
		
		Button noButton = (Button) findViewById(R.id.buttonNoThanks);
		
		noButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Closes this screen without setting any result.
				finish();
			}
		});
		
		
		
	}

}
