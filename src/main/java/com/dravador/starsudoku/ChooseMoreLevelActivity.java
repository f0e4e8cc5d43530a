/*
 * Shows one pack's levels as a paged 5×5 grid of numbered buttons, each with a status icon, plus
 * Back, Prev, Next, page dots and the pack's star icon. onCreate reads the pack from the
 * "chosenPack" extra, restores the last page saved for that pack, and builds every view once,
 * sized as fractions of the display. The level buttons, icons, dots and Prev/Next get tags from
 * the base constants, and refreshPage finds them by tag to relabel and restyle them for
 * currentPage. refreshPage runs at the end of onCreate, after each page change and on every
 * resume. startLevel saves the page and launches MainGameActivity with the difficulty and a
 * levelId.
 */
package com.dravador.starsudoku;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class ChooseMoreLevelActivity extends androidx.appcompat.app.AppCompatActivity
{
	/**
	 * Tagged views are found later with findViewWithTag: dots use 1000 plus the page, win icons
	 * 10000 plus the slot, level buttons 12000 plus the slot.
	 */
	final int PAGE_DOT_TAG_BASE = 1000;
	public static int WIN_ICON_TAG_BASE = 10000;
	public static int LEVEL_BUTTON_TAG_BASE = 12000;
	public static int PREV_BUTTON_TAG = 14000;
	public static int NEXT_BUTTON_TAG = 14001;
	final int LEVELS_PER_PAGE = 25;
	
	/**
	 * Read once in onCreate and used by every method to build preference keys and get the
	 * difficulty.
	 */
	PackHelper.PackType pack;
	
	/**
	 * Zero-based page shown. Restored from preferences in onCreate and changed only by goNextPage
	 * and goPrevPage.
	 */
	int currentPage;
	int pageCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_more_level);

		Intent intent = getIntent();
 		pack = (PackHelper.PackType) intent.getSerializableExtra("chosenPack");
 		
 		int levelCount = PackHelper.puzzleLimit(pack);
 		// A part page counts as a page. For example, 60 levels gives 3 pages and the last page
 		// starts at level 51.
 		int totalPages = (levelCount + LEVELS_PER_PAGE - 1) / LEVELS_PER_PAGE;
 		pageCount = totalPages;
 		
 		SharedPreferences prefs = this.getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
 		// The key is the pack code plus a suffix, so each pack remembers its own page; a first
 		// visit gets 0. startLevel writes this key.
 		currentPage = prefs.getInt(PackHelper.packCode(pack)+"KEY_LAST_PLAYED_PAGE", 0);
 		
		// All sizes are integer fractions of the full display, as if it were 320 by 480 units; on
		// a 640-wide screen the back button is 640*37/320 = 74 px wide.
		Display display = getWindowManager().getDefaultDisplay();
		
		int width = display.getWidth();
		int height = display.getHeight();
		
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainLayout); 
		
		RelativeLayout.LayoutParams rlp;
	
		Typeface tfArial = Typeface.createFromAsset(getAssets(),"fonts/Arial Rounded Bold.ttf");
		
		// Title
		{
			TextView txt = new TextView(this);
			txt.setText(PackHelper.displayName(pack));
			rlp = new RelativeLayout.LayoutParams(width, height *55/500);
			rlp.leftMargin = 0;
			rlp.topMargin = height *18/480;
			txt.setLayoutParams(rlp);
			txt.setGravity(Gravity.CENTER);
			txt.setTypeface(tfArial);
			txt.setTextColor(Color.rgb(232, 244, 190));
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_main_button));
			
			mainLayout.addView(txt);
		}
		
		// Back button
		final int backButtonWidth = width*37/320;
		final int backButtonHeight = height*37/480;
		final int backButtonLeft = width*7/320;
		final int backButtonTop = height*8/480;
		{
			Button btn = new Button(this);
			rlp = new RelativeLayout.LayoutParams(backButtonWidth, backButtonHeight);
			rlp.leftMargin = backButtonLeft;
			rlp.topMargin = backButtonTop;
			btn.setLayoutParams(rlp);
			btn.setBackgroundDrawable(new PressableLayerDrawable(new Drawable[]{getResources().getDrawable(R.drawable.btn_back)}));
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					closeActivity();
				}
			});
			mainLayout.addView(btn);
		}
	
		// Dots are built only for more than one page, which also keeps the margin below from
		// dividing by pageCount-1 = 0.
		if (pageCount>1){
			// Page dots
			int padding = 20;
			int totalDotsAreaSizeInDp = 320-padding*2;
			int dotSizeInDp = 15;
			// Taking the smaller scaled size keeps the dot square and within both axes.
			int dotSize = Math.min(width * dotSizeInDp/320, height * dotSizeInDp/480);
			// This is the gap between dots, in the same 320-wide units. With 4 pages it is
			// (280 - 60) / 3 = 73.
			int margin = (totalDotsAreaSizeInDp - dotSizeInDp*pageCount) / (pageCount-1);
			int dotTop = height * 400/480;
			for (int i=0;i<pageCount;i++)
			{
				ImageView pageImg = new ImageView(this);
				
				// Dot i starts at 20 + (15+margin)*i units before scaling; with 4 pages that is
				// 20, 108, 196 and 284, so the last dot ends near 300.
				int left = width * (padding+(dotSizeInDp+margin)*i)/320;
				
				rlp = new RelativeLayout.LayoutParams(dotSize, dotSize);
				rlp.leftMargin = left;
				rlp.topMargin = dotTop;
				pageImg.setLayoutParams(rlp);
				pageImg.setTag(PAGE_DOT_TAG_BASE+i);
				mainLayout.addView(pageImg);
			}
		}
		
		// The 25 slots are created once and reused on every page; refreshPage later overwrites
		// their labels, backgrounds and icons.
		for(int i = 0; i < LEVELS_PER_PAGE; i++)
		{
			// Slot i sits at column i%5 and row i/5, at left 4+19*col and top 19+13*row percent of
			// the screen; slot 7 is at 42% left and 32% top.
			int row = i/5;
			int col = i%5;
			int offsetX = 19;
			int offsetY = 13;
			int buttonLeft = 4+offsetX*col;
			int buttonTop = 19+offsetY*row;
			int text = LEVELS_PER_PAGE * currentPage + i + 1;
			Button btn = new Button(this);
			btn.setText(""+text);
			btn.setTag(LEVEL_BUTTON_TAG_BASE+i);
			int buttonWidth = width * 15/100;
			int buttonHeight = height * 8/100;
			rlp = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
			rlp.leftMargin = width * (buttonLeft)/100;
			rlp.topMargin = height * (buttonTop) /100;
			btn.setLayoutParams(rlp);
			btn.setTypeface(null, Typeface.BOLD);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_level_icon));
			btn.setBackgroundDrawable(new PressableLayerDrawable(new Drawable[]{getResources().getDrawable(R.drawable.level_bgn_1)}));
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// The level is worked out at click time from the slot tag and the current
					// page, so the same button starts a different level after paging; slot 3 on
					// page 2 gives 53.
					int levelIndex = (Integer)view.getTag() - LEVEL_BUTTON_TAG_BASE + currentPage * LEVELS_PER_PAGE;
					startLevel(levelIndex);
				}
			});
			mainLayout.addView(btn);
			
			// The icon side is the smaller of the button width and 5% of the height.
			int winWidth = Math.min(buttonWidth, height*5/100);
			ImageView img = new ImageView(this);
			rlp = new RelativeLayout.LayoutParams(winWidth, winWidth);
			// status icon sits at the top right corner of its level button
			rlp.leftMargin = width * (buttonLeft + 8) /100;
			rlp.topMargin = height * (buttonTop - 3) /100;
			img.setLayoutParams(rlp);
			img.setTag(WIN_ICON_TAG_BASE+i);
			img.setImageResource(R.drawable.process_win);
			
			// A higher elevation on the icon than on its button keeps the icon drawn on top on API
			// 21 and later, where elevation affects drawing order.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				btn.setElevation(1);
				img.setElevation(2);
			}
			
			mainLayout.addView(img);
		}
		
		{
			Button btn = new Button(this);
			final int buttonWidth = width * 100/320;
			final int buttonHeight = height * 40/480;
			final int buttonLeft = width * 20/320;
			final int buttonTop = height * 420/480;
			rlp = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
			rlp.leftMargin = buttonLeft;
			rlp.topMargin = buttonTop;
			btn.setLayoutParams(rlp);
			// refreshPage uses this tag to hide Prev on the first page.
			btn.setTag(PREV_BUTTON_TAG);
			btn.setText("Prev");
			btn.setOnClickListener(new View.OnClickListener() {
            
            	@Override
            	public void onClick(View view) {
            		goPrevPage();
            	}
            });
			btn.setBackgroundDrawable(new PressableLayerDrawable(new Drawable[]{getResources().getDrawable(R.drawable.level_bgn_5)}));
			mainLayout.addView(btn);
		}
		
		{
			Button btn = new Button(this);
			final int buttonWidth = width * 100/320;
			final int buttonHeight = height * 40/480;
			final int buttonLeft = width * 200/320;
			final int buttonTop = height * 420/480;
			rlp = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
			rlp.leftMargin = buttonLeft;
			rlp.topMargin = buttonTop;
			btn.setLayoutParams(rlp);
			btn.setText("Next");
			btn.setTag(NEXT_BUTTON_TAG);
			btn.setOnClickListener(new View.OnClickListener() {
            
            	@Override
            	public void onClick(View view) {
            		goNextPage();
            	}
            });
			btn.setBackgroundDrawable(new PressableLayerDrawable(new Drawable[]{getResources().getDrawable(R.drawable.level_bgn_5)}));
			mainLayout.addView(btn);
		}
		
		{
			ImageView icon = new ImageView(this);
			final int iconLeft = width * 276/320;
			// Same size and top as the back button, but placed at the right edge.
			final int iconTop = backButtonTop;
			rlp = new RelativeLayout.LayoutParams(backButtonWidth, backButtonHeight);
			rlp.leftMargin = iconLeft;
			rlp.topMargin = iconTop;
			icon.setLayoutParams(rlp);
			icon.setImageResource(PackHelper.starDrawable(pack));
			icon.setScaleType(ScaleType.FIT_CENTER);
			mainLayout.addView(icon);
		}
		
		// Must come after every tagged view is added, since refreshPage looks each one up by tag
		// and casts it.
		refreshPage();
	}
	
	public void closeActivity()
	{
		// Passing 0, 0 right after finish removes the closing animation.
		super.finish();
		overridePendingTransition(0, 0);
	}
	
	public void goNextPage()
	{
		// Keeps currentPage at most pageCount-1; on the last page the call does nothing.
		if (currentPage < pageCount-1)
		{
			currentPage++;
			refreshPage();
		}
	}
	
	public void startLevel(int index)
 {
  
  SharedPreferences prefs = getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
  
  SharedPreferences.Editor panelEditor = prefs.edit();
  // Lets onCreate reopen this page the next time the screen is opened for this pack. apply writes
  // in the background.
  panelEditor.putInt(PackHelper.packCode(pack)+"KEY_LAST_PLAYED_PAGE", currentPage);
  panelEditor.apply(); 
  
  Intent intent = new Intent(this, MainGameActivity.class);
  
  // Uses the same call and argument as refreshPage, so the game's difficulty matches the prefix of
  // the progress keys read there.
  int difficulty = PackHelper.difficulty(pack, 0);
  // refreshPage reads progress keys with the same levelIndex+2, so the icon for index 0 reads keys
  // for levelId 2.
  int levelId = index+2;
  
  intent.putExtra("diff", difficulty);
  
  intent.putExtra("levelId", levelId);
  
  intent.putExtra("isFree", false);
  
  // Opens the game screen without a transition animation.
  intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
  startActivity(intent);
 }
	
	public void goPrevPage()
	{
		// Keeps currentPage at 0 or above; on the first page the call does nothing.
		if (currentPage > 0)
		{
			currentPage--;
			refreshPage();
		}
	}

	
	public void refreshPage()
	{
		RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.mainLayout);
		
		SharedPreferences prefs = this.getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
		
		// Difficulties 0 to 4 map to backgrounds 1 to 5; any other value falls back to background
		// 1.
		int bgnResourceId = R.drawable.level_bgn_1;
		
		final int difficulty = PackHelper.difficulty(pack, 0);
 		
 		switch(difficulty){
 		case 0:
 			bgnResourceId = R.drawable.level_bgn_1;
 			break;
 		case 1:
 			bgnResourceId = R.drawable.level_bgn_2;
 			break; 
 		case 2:
 			bgnResourceId = R.drawable.level_bgn_3;
 			break;
 		case 3:
 			bgnResourceId = R.drawable.level_bgn_4;
 			break;
 		case 4:
 			bgnResourceId = R.drawable.level_bgn_5;
 			break;
 		default:
 			bgnResourceId = R.drawable.level_bgn_1;
 		}
		
		for(int i = 0; i < LEVELS_PER_PAGE; i++)
		{
			int text = LEVELS_PER_PAGE * currentPage + i + 1;
			
			int levelIndex = (LEVELS_PER_PAGE * currentPage + i);
			
			Button button = ((Button)mainLayout.findViewWithTag(LEVEL_BUTTON_TAG_BASE + i));
			
			button.setText(""+text);
			
			button.setBackgroundDrawable(new PressableLayerDrawable(new Drawable[]{getResources().getDrawable(bgnResourceId)}));
			
			// The prefix is the difficulty, an underscore and the levelId; difficulty 2 at level
			// index 0 gives "2_2".
			String prefKeyPrefix = difficulty + "_" + (levelIndex+2);
			
			 ImageView img = (ImageView)mainLayout.findViewWithTag(WIN_ICON_TAG_BASE + i);
			 
			 int isPlaying=prefs.getInt(prefKeyPrefix+"KEY_GAME_PLAYING_SUFFIX", 0);
			 
			 int isFinished=prefs.getInt(prefKeyPrefix+"KEY_GAME_FINISHED_SUFFIX", 0);
			 
			 // A finished level shows the win icon even if it is also marked as playing. With
			 // neither flag the icon is INVISIBLE, so it still takes up its place in the layout.
			 if(isFinished==1)
			 {
				 img.setImageResource(R.drawable.process_win);
				 img.setVisibility(View.VISIBLE);
			 }
			 else if(isPlaying==1)
			 {
				 img.setImageResource(R.drawable.process_playing);
				 img.setVisibility(View.VISIBLE);
			 }
			 else
			 {
				 img.setVisibility(View.INVISIBLE);
			 }
			 
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				button.setElevation(1);
				img.setElevation(2);
			}
		}
		
		((Button)mainLayout.findViewWithTag(PREV_BUTTON_TAG)).setVisibility((currentPage <= 0)?View.INVISIBLE:View.VISIBLE);
		((Button)mainLayout.findViewWithTag(NEXT_BUTTON_TAG)).setVisibility((currentPage >= pageCount-1)?View.INVISIBLE:View.VISIBLE);
		
		// Dot views exist only when onCreate built them for more than one page; this check stops
		// the loop from looking up tags that were never set.
		if (pageCount>1)
		{
			for (int i=0;i<pageCount;i++){
				ImageView img = (ImageView)mainLayout.findViewWithTag(PAGE_DOT_TAG_BASE+i);
				img.setImageResource((i==currentPage)?R.drawable.page_on:R.drawable.page_off);
			}
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		// Redraws on return from the game so the icons show the progress made there.
		refreshPage();
	}
}
