/*
 * Shows a four-step help screen. onCreate builds a back button, a title, an image, a text and
 * Prev/Next arrow buttons, sized as fractions of a 320 by 480 reference screen. It fills matching
 * arrays of help strings and drawables, then calls showPage. showPage uses current_step to fill
 * the tagged image and text views and hides whichever arrow would step out of range. previous and
 * next move current_step by one within 0..length-1 and redraw; the back button finishes the
 * activity without a closing animation.
 */
package com.dravador.starsudoku;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Help activity
 */
public class HelpActivity extends androidx.appcompat.app.AppCompatActivity
{
	/**
	 * resource array of help texts
	 */
	String help_texts [];
	
	/**
	 * resource array of help images
	 */
	int help_imgs [];
	
	/**
	 * current help step
	 */
	int current_step = 0;
	
	@Override
	public void onCreate (Bundle a_bundle)
	{
		// usual creation process
		super.onCreate (a_bundle);
		// Must come before findViewById, which can only find mainLayout once the layout is
		// inflated.
		setContentView (R.layout.activity_help);

		// get the size of the screen
		Display l_display = getWindowManager ().getDefaultDisplay ();
		int l_displayWidth = l_display.getWidth ();
		int l_displayHeight = l_display.getHeight ();

		// get the main layout
		RelativeLayout mainLayout = (RelativeLayout) findViewById (R.id.mainLayout);

		// add the back button of size constructed with size factor 37 by 37
		// from left top corner at (7,8)
		Button l_btnBack = new Button (this);
		// On a 480 by 800 display this gives a 55 by 61 button at left 10, top 13, after integer
		// division.
		RelativeLayout.LayoutParams l_layoutParams = new RelativeLayout.LayoutParams (l_displayWidth * 37 / 320, l_displayHeight * 37 / 480);
		l_layoutParams.leftMargin = l_displayWidth * 7 / 320;
		l_layoutParams.topMargin = l_displayHeight * 8 / 480;
		l_btnBack.setLayoutParams (l_layoutParams);
		l_btnBack.setBackgroundDrawable (new PressableLayerDrawable (new Drawable[] { getResources ().getDrawable (R.drawable.btn_back) }));
		l_btnBack.setOnClickListener (new View.OnClickListener ()
		{
			@Override
			public void onClick (View a_view)
			{
				closeActivity();
			}
		});
		mainLayout.addView (l_btnBack);

		// help title
		Typeface tfArial = Typeface.createFromAsset (getAssets (), "fonts/Arial Rounded Bold.ttf");
		TextView l_help = new TextView (this);
		l_help.setText ("Help");
		l_layoutParams = new RelativeLayout.LayoutParams (l_displayWidth, l_displayHeight * 50 / 480);
		l_layoutParams.leftMargin = 0;
		l_layoutParams.topMargin = l_displayHeight * 15 / 480;
		l_help.setLayoutParams (l_layoutParams);
		l_help.setGravity (Gravity.CENTER);
		l_help.setTypeface (tfArial);
		l_help.setTextColor (Color.rgb (232, 244, 190));
		l_help.setTextSize (TypedValue.COMPLEX_UNIT_PX, getResources ().getDimension (R.dimen.font_title));
		mainLayout.addView (l_help);

		// help image
		ImageView l_imgHelp = new ImageView (this);
		// showPage at the end of onCreate replaces this image and the "description" text before
		// they are seen.
		l_imgHelp.setImageResource (R.drawable.btn_back);
		l_layoutParams = new RelativeLayout.LayoutParams (l_displayWidth, l_displayHeight * 268 / 480);
		l_layoutParams.leftMargin = 0;
		l_layoutParams.topMargin = l_displayHeight * 65 / 480;
		l_imgHelp.setLayoutParams (l_layoutParams);
		// Tags are how showPage finds the image and text views again without keeping fields for
		// them.
		l_imgHelp.setTag (IMAGE_TAG);
		l_imgHelp.setScaleType (ScaleType.FIT_CENTER);
		mainLayout.addView (l_imgHelp);

		// help text
		TextView l_txtHelp = new TextView (this);
		l_txtHelp.setText ("description");
		l_layoutParams = new RelativeLayout.LayoutParams (l_displayWidth * 280 / 320, l_displayHeight * 54 / 480);
		l_layoutParams.leftMargin = l_displayWidth * 20 / 320;
		l_layoutParams.topMargin = l_displayHeight * 349 / 480;
		l_txtHelp.setLayoutParams (l_layoutParams);
		l_txtHelp.setTag (TEXT_TAG);
		l_txtHelp.setTypeface (null, Typeface.BOLD);
		l_txtHelp.setTextColor (Color.rgb (232, 244, 190));
		l_txtHelp.setTextSize (TypedValue.COMPLEX_UNIT_PX, getResources ().getDimension (R.dimen.font_help_text));
		mainLayout.addView (l_txtHelp);

		// define button size factor using display size factor of 320
		// by 480 min (size factors multiply 50)
		int l_buttonSize = Math.min (l_displayWidth * 50 / 320, l_displayHeight * 50 / 480);
		
		// add the next button
		Button l_btnNext = new Button (this);
		l_btnNext.setBackgroundDrawable (new PressableLayerDrawable (new Drawable[] { getResources ().getDrawable (R.drawable.btn_next) }));
		l_layoutParams = new RelativeLayout.LayoutParams (l_buttonSize, l_buttonSize);
		l_layoutParams.leftMargin = l_displayWidth * 270 / 320;
		l_layoutParams.topMargin = l_displayHeight * 414 / 480;
		l_btnNext.setLayoutParams (l_layoutParams);
		l_btnNext.setTag (NEXT_BUTTON_TAG);
		l_btnNext.setOnClickListener (new View.OnClickListener ()
		{
			@Override
			public void onClick (View a_view)
			{
				next (a_view);
			}
		});
		mainLayout.addView (l_btnNext);

		// add the previous button
		Button l_btnPrev = new Button (this);
		l_btnPrev.setBackgroundDrawable (new PressableLayerDrawable (new Drawable[] { getResources ().getDrawable (R.drawable.btn_prev)}));
		l_layoutParams = new RelativeLayout.LayoutParams (l_buttonSize, l_buttonSize);
		l_layoutParams.leftMargin = l_displayWidth * 24 / 320;
		l_layoutParams.topMargin = l_displayHeight * 414 / 480;
		l_btnPrev.setLayoutParams (l_layoutParams);
		l_btnPrev.setTag (PREV_BUTTON_TAG);
		l_btnPrev.setOnClickListener (new View.OnClickListener ()
		{
			@Override
			public void onClick (View a_view)
			{
				previous (a_view);
			}
		});
		mainLayout.addView (l_btnPrev);
		
		// prepare help texts and images
		help_texts = new String[4];
		help_texts[0] = getString (R.string.help01);
		help_texts[1] = getString (R.string.help02);
		help_texts[2] = getString (R.string.help03);
		help_texts[3] = getString (R.string.help04);
		help_imgs = new int [4];
		help_imgs[0] = R.drawable.help01;
		help_imgs[1] = R.drawable.help02;
		help_imgs[2] = R.drawable.help03;
		help_imgs[3] = R.drawable.help04;
		
		// initial status
		current_step = 0;
		
		// show the help items
		showPage ();
	}
	
	/**
	 * close action
	 */
	public void closeActivity()
	{
		// Ends the activity and suppresses the transition animation by passing 0, 0.
		super.finish();
		overridePendingTransition(0, 0);
	}
	
	/**
	 * fill the help page with text and image
	 */
	public void showPage ()
	{
		// get the main layout
		RelativeLayout l_mainLayout = (RelativeLayout) findViewById (R.id.mainLayout);
		
		(( (TextView) l_mainLayout.findViewWithTag (TEXT_TAG) )).setText (help_texts [current_step]);
		(( (ImageView) l_mainLayout.findViewWithTag (IMAGE_TAG) )).setImageResource (help_imgs [current_step]);
		 
		// show/hide next and previous accordingly
		(( (Button) l_mainLayout.findViewWithTag (PREV_BUTTON_TAG) )).setVisibility ( (current_step <= 0)?View.INVISIBLE:View.VISIBLE );
		(( (Button) l_mainLayout.findViewWithTag (NEXT_BUTTON_TAG) )).setVisibility ( (current_step < (help_texts.length-1))?View.VISIBLE:View.INVISIBLE);
	}

	/**
	 * These overrides only call the superclass and add no behavior.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override  
    public void onStop() {  
        super.onStop();  
    }  

	/**
	 * step back in the help pages
	 * 
	 * @param a_view the view used for the click event
	 */
	public void previous(View a_view)
	{
		// Stops at the first step without redrawing; showPage also hides the Prev arrow there.
		if ( current_step == 0 ) return;
		-- current_step;
		
		showPage ();
	}

	/**
	 * step forward in the help pages
	 * 
	 * @param a_view the view used for the click event
	 */
	public void next(View a_view)
	{
		// Stops at the last step without redrawing; showPage also hides the Next arrow there.
		if ( current_step == (help_texts.length -1) ) return;
		++ current_step;
		
		showPage ();
	}
	
	/**
	 * Instance fields are set when the activity object is built, before onCreate runs, so onCreate
	 * can use them even though they are declared last; the four values are distinct so each lookup
	 * finds one view.
	 */
	final int PREV_BUTTON_TAG	= 100;
	final int NEXT_BUTTON_TAG 	= 101;
	final int IMAGE_TAG 		= 102;
	final int TEXT_TAG 			= 103;
}
