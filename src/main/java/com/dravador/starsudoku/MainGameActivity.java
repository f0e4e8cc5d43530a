/*
 * Runs one level of a star-shaped Sudoku made of triangles. onCreate reads the puzzle and its
 * answer from a bundled text asset and fills an 8 by 13 PuzzleState grid, 54 of whose slots form
 * the board. It then builds every triangle, digit, memo and highlight view in code, and each view
 * is found again later by a numeric tag computed from its row and column. Touches select the
 * nearest triangle, and the number pad either writes a digit or toggles a memo on the selected
 * cell. Each edit is serialised by saveBoardState into a history list used by undo and redo, and
 * into shared preferences so the level can resume. checkWin compares every cell with the answer
 * and opens the win screen, and the return from that screen closes this activity.
 */
package com.dravador.starsudoku;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class MainGameActivity extends AppCompatActivity {

		/**
		 * Cell views are tagged with a base plus the slot index row*13+col. For row 2, column 5
		 * the index is 31, so the digit text is 2031, the triangle 3031 and the spark 5031. Memo
		 * digits use 4000 + index*9 + (digit-1), which reaches at most 4935 for the last slot, so
		 * every range stays below the next base. Number-pad buttons take tags 10 to 18.
		 */
		final int NUMBER_BUTTON_TAG_BASE = 10;
		final int CELL_TEXT_TAG_BASE = 2000;
		final int TRIANGLE_TAG_BASE = 3000;
		final int MEMO_TAG_BASE = 4000;
		final int SPARK_TAG_BASE = 5000;
		final int UNDO_BUTTON_TAG = 20001;				
		final int REDO_BUTTON_TAG = 20002;
		final int HINT_BUTTON_TAG = 20003;
		final int MEMO_BUTTON_TAG = 20005;
		final int TIMER_VIEW_TAG = 10007;
		/**
		 * onCreate sets these in pixels as fractions of the screen width.
		 */
		int cellWidth, cellHeight, cellGap;
		
		
		/**
		 * These match the dimensions of cells and the bounds checked first in isInBoard.
		 */
		final int ROW_COUNT = 8;
		final int COLUMN_COUNT = 13;

		/**
		 * The pixel origin of the grid, used by handleTouch to turn a touch into a row and a rough
		 * column.
		 */
		int gridOffsetX, gridOffsetY;
		/**
		 * Indexed [row][column]. Slots outside the star hold a PuzzleState that only its
		 * constructor fills.
		 */
		PuzzleState[][] cells;
		
		/**
		 * ClockTask advances this once a second and caps it at 5999. It is shown on screen and
		 * passed to the win screen.
		 */
		int elapsedSeconds;
		int selectedCol, selectedRow; //deciding which cell is selected now
		/**
		 * Created and scheduled in onCreate, and cancelled in onDestroy or on the first tick after
		 * a win.
		 */
		Timer timer;
		boolean timerPaused;
		/**
		 * checkWin sets this. It makes onTouchEvent ignore touches and stops the clock on its next
		 * tick.
		 */
		boolean gameSolved;
		/**
		 * The memo button toggles this. While it is true, inputNumber toggles small memo digits
		 * instead of writing the cell's number.
		 */
		boolean memoMode;
		
		boolean gameStarted;
		int levelId;
		int difficulty;

		boolean flagM; //Unused variable
		boolean flagN; //Unused variable
		/**
		 * When true, placing a digit removes that digit from the memos of every empty cell that
		 * shares a group with the changed cell.
		 */
		boolean autoEliminate;
		/**
		 * highlightSameNumber does nothing unless this is true.
		 */
		boolean highlightEnabled;
		
		/**
		 * Chooses both the level label shown and the format of the level key in preferences.
		 */
		boolean freePlay;
		
		/* Undo-Redo support */
		Vector<String> history;
		/**
		 * The position in history of the board on screen. It is -1 only while history is empty;
		 * otherwise saveBoardState, undo and redo keep it in 0..size-1.
		 */
		int historyIndex;
		
		
		/**
		 * Runs once a second on the Timer's own thread. All its work is posted with runOnUiThread,
		 * because Android views may only be changed on the UI thread.
		 */
		class ClockTask extends TimerTask
		{
		    @Override
		    public void run() 
		    {
		        runOnUiThread(new Runnable() {

		            @Override
		            public void run() {
		                final RelativeLayout layout = (RelativeLayout)findViewById(R.id.mainLayout);
		                // While the clock is paused, ticks still arrive but neither time nor the
		                // display changes.
		                if(timerPaused == true) return;
		                

		                // The first tick after a win shuts the timer down, so the time stays at
		                // the value checkWin sent to the win screen.
		                if(gameSolved){
		                	timer.cancel(); //Terminates this timer, discarding any currently scheduled tasks.
		                	timer.purge(); //Removes all cancelled tasks from this timer's task queue.
		        		    return;
		    			}
		                
		            	// 99*60+59 = 5999 is the largest count the two-digit minutes field can
		            	// show. Beyond it the display stays at 99:59.
		            	if(elapsedSeconds < (99 * 60 + 59)){
		            		elapsedSeconds++;
		            	}
		                ((TextView)layout.findViewWithTag(TIMER_VIEW_TAG)).setText(
		                		String.format("Time: %02d:%02d", elapsedSeconds/60, elapsedSeconds%60)
		                );
		            }
		        });
		    }
		}
		
		/**
		 * An Activity receives only the touches that no child view consumed. Taps on the buttons
		 * therefore never arrive here, while touches over the board's image and text views, which
		 * have no click listeners, do.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if(gameSolved) return false;
			
			float x = event.getX();
			float y = event.getY();
			
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				// Only a touch-down can trigger the tap-again shortcut in handleTouch. A drag
				// passing over the selected cell just keeps it selected.
				handleTouch(x, y, true);
				break;
			case MotionEvent.ACTION_MOVE:
				handleTouch(x, y, false);
				break;
			}
			// Returning false reports the event as not consumed; the selection work has already
			// been done.
			return false;
		}	
		
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Both branches close the game without a transition, so returning from the win screen
			// always leaves this screen, whatever it sends back.
			if(data == null){
				finish();
				overridePendingTransition(0, 0);
				return;
			}
			finish();
			overridePendingTransition(0, 0);
			
		}
		
		// starting point when the game is activated
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_main_game);
	
			// These fields are reset before restoreSavedGame and saveBoardState(true) run, because
			// both depend on an empty history and an index of -1.
			elapsedSeconds = 0;
			selectedRow = selectedCol = -1;
			timerPaused = gameSolved = false;
			history = new Vector<String>();
			historyIndex = -1;
			
			// The launching intent supplies levelId, diff and isFree. The first two pick the
			// puzzle line, and with isFree they also form the preference key.
			Bundle b = getIntent().getExtras();
			levelId = b.getInt("levelId");
			difficulty = b.getInt("diff");
			freePlay = b.getBoolean("isFree");
			
			gameStarted = true;
			flagM = true;
			flagN = false;
			autoEliminate = true;
			highlightEnabled = true;
			

			// All positions below scale from a 320 by 480 reference. For example, on a
			// 640-pixel-wide screen the level label's left margin is 640*120/320 = 240.
			Display display = getWindowManager().getDefaultDisplay();
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();
			
			final RelativeLayout layout = (RelativeLayout)findViewById(R.id.mainLayout);
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Arial Rounded Bold.ttf");

			//# Level and timer
			TextView levelText = new TextView(this);
			if(freePlay){
				// The label number is derived differently in free play and in normal play; both
				// use the same levelId and difficulty extras.
				levelText.setText("Level " + (levelId + difficulty * 2 + 1));
			}else{
				levelText.setText("Level " + (levelId - 1));
			}
			RelativeLayout.LayoutParams levelTextParams = new  RelativeLayout.LayoutParams(
											screenWidth * 100 /320, 
											screenHeight * 25 / 480);
			levelTextParams.leftMargin = screenWidth * 120 /320;
			levelTextParams.topMargin = screenHeight * 5 /480;
			levelText.setLayoutParams(levelTextParams);
			levelText.setGravity(Gravity.START);
			levelText.setTypeface(font);
			levelText.setTextColor(Color.rgb(232, 244, 190));
			levelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
					getResources().getDimension(R.dimen.font_help_text));
			layout.addView(levelText);
			
			TextView timeText = new TextView(this);
			timeText.setTag(TIMER_VIEW_TAG); // for accessing purpose
			RelativeLayout.LayoutParams timeTextParams = new  RelativeLayout.LayoutParams(
											screenWidth * 50 /320, 
											screenHeight * 25 / 480);
			timeTextParams.leftMargin = screenWidth * 50 /320;
			timeTextParams.topMargin = screenHeight * 5 /480;
			timeText.setLayoutParams(timeTextParams);
			timeText.setGravity(Gravity.CENTER);
			timeText.setTextColor(Color.rgb(232, 244, 190));
			timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
					getResources().getDimension(R.dimen.font_option_item_small));
			layout.addView(timeText);
			
			timeText.setText(String.format("Time: %02d:%02d", elapsedSeconds/60, elapsedSeconds%60));
			timer = new Timer();
			// The first tick comes one second after creation, and later ticks follow every second.
			timer.schedule(new ClockTask(), 1000, 1000);
			//End Level and timer
			
			
			//# Back Button
			Button backButton = new Button(this);			
			RelativeLayout.LayoutParams buttonBackParams = new  RelativeLayout.LayoutParams(
											screenWidth * 37 /320, 
											screenHeight * 37 / 480);
			buttonBackParams.leftMargin = screenWidth * 7 /320;
			buttonBackParams.topMargin = screenHeight * 8 /480;
			backButton.setLayoutParams(buttonBackParams);			
			Drawable[] layers = {getResources().getDrawable(R.drawable.btn_back)};
			backButton.setBackgroundDrawable(new PressableLayerDrawable(layers));
			backButton.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {
					exitGame();
				}
			});
			layout.addView(backButton);
			//End Back Button
			
			//# Build -> Puzzle
			String boardStr = null;
			String answer = null;
			String puzData = readAssetText("star.txt");
			boardStr = puzData.split("\n")[1000 * difficulty + levelId].trim();
			String boardComponents[] = boardStr.split(",");
			boardStr = boardComponents[0];
			answer = boardComponents[1];
			
			float leftMargin = (float) (screenWidth * 20.0 / 320.0);
			float topMargin = (float) (screenHeight * 20.0 / 480.0);
			gridOffsetX = (int)leftMargin;
			gridOffsetY = (int)topMargin;
			
			// gapX is the horizontal step between neighbouring triangles, about half a cell width,
			// because up and down triangles interlock. On a 320-pixel-wide screen this gives gapX
			// 21, cellGap 1, cellHeight 37 and cellWidth 40. The integer division happens before
			// the float conversion.
			float gapX = screenWidth * 21 /320;
			cellGap = 1 * screenWidth /320;
			cellHeight = 37 * screenWidth /320;
			cellWidth = 40 * screenWidth /320;
			
			// All 8 x 13 slots get a PuzzleState, including positions outside the star.
			cells = new PuzzleState[8][13];
			boolean up; // direction of triangle cell
			// Advances only on in-board slots in row-major order, so boardStr and answer each need
			// one character per board cell, 54 in all, in that same order.
			int boardPtr = 0; // puzzle pointer
			for(int rowId=0; rowId<ROW_COUNT; rowId++){
				for(int colId=0; colId<COLUMN_COUNT; colId++){
						cells[rowId][colId] = new PuzzleState(); // 13 columns
						if(isInBoard(colId, rowId)){
							//"Standard" Sudoku Grid
							up = (colId+rowId)%2==0; //bool true or false, up is true if the summation is even
							// centerX and centerY hold the pixel centre of the triangle.
							// Its y sits at 2/3 of the height for an up triangle and 1/3 for a
							// down one, which is the centroid.
							cells[rowId][colId].centerX = (float)(leftMargin + colId * gapX + cellWidth/2.0);
							cells[rowId][colId].centerY = (float)(topMargin + (cellHeight+cellGap)*rowId + (up?2:1)*cellHeight/3.0);
							//"Star" Values
							cells[rowId][colId].pointsUp = up;
							cells[rowId][colId].region = getRegion(colId, rowId);
							// Besides its colour region, each cell belongs to three
							// line groups: fallingLine, risingLine and rowLine. All four must
							// end in 0..5, because computeCandidates indexes 6-row arrays with
							// them.
							cells[rowId][colId].fallingLine = ((ROW_COUNT-1-rowId)/2) + (((rowId%2==0?1:0)+colId)/2) - 2;
							// Worked for row 2, column 5: fallingLine = (7-2)/2 + (1+5)/2 - 2 = 2
							// + 3 - 2 = 3, and risingLine = 2/2 + (0+5)/2 - 2 = 1 + 2 - 2 = 1.
							cells[rowId][colId].risingLine = (rowId/2) + (((rowId%2==0?0:1)+colId)/2) - 2;
							// This gives -1 for row 0 and 6 for row 7; the branches below move
							// both into range.
							cells[rowId][colId].rowLine = rowId-1;
							char c = boardStr.charAt(boardPtr); //Used in extracting ('0' to '9' and '.')
							// A '.' becomes 0, the value every other method reads as an empty
							// cell.
							cells[rowId][colId].number = (c=='.')?0:(c-'0'); //blank prob
							cells[rowId][colId].answer = answer.charAt(boardPtr) - '0';
							// editable marks a cell the player may edit, meaning it was blank in the
							// puzzle. Given digits stay fixed.
							cells[rowId][colId].editable = c == '.';
							
							//Conflicts
							cells[rowId][colId].memos = new HashSet<Integer>(); //form of input
							// These formulas leave six edge cells one step outside 0..5, and these
							// branches pull them back. Row 1, column 2 gets risingLine 0 + 1 - 2 =
							// -1, raised to 0. Row 6, column 10 gets 3 + 5 - 2 = 6, lowered to 5.
							// Row 4, column 0 gets fallingLine 1 + 0 - 2 = -1, raised to 0. Row 3,
							// column 12 gets 2 + 6 - 2 = 6, lowered to 5. Each of the six needs
							// only the one correction its branch applies.
							if(colId == 2 && rowId == 1)
								cells[rowId][colId].risingLine++;
							else if(colId == 10 && rowId == 6)
								cells[rowId][colId].risingLine--;
							else if(colId == 0 && rowId == 4)
								cells[rowId][colId].fallingLine++;
							else if(colId == 12 && rowId == 3)
								cells[rowId][colId].fallingLine--;
							else if(rowId == 0)
								cells[rowId][colId].rowLine += 1;
							else if(rowId == 7)
								cells[rowId][colId].rowLine -= 1;
							boardPtr++;
							
						}
						
				}
			}
			//# Build -> Puzzle
			
			
			restoreSavedGame();
			// This runs after the grid is built, because restoring writes numbers and memos into
			// cells and reads editable. The restored board, or the fresh puzzle, becomes history
			// entry 0, and the views drawn below show it.
			saveBoardState(true); // push the starting state into the history only
			
			//Fonts
			float fontBoard9 = getResources().getDimension(R.dimen.font_board_9);
			float fontOption6 = getResources().getDimension(R.dimen.font_option_item_small);
			
			//cache
			Typeface fontSudoku = Typeface.createFromAsset(getAssets(), "fonts/proN-w4-new.ttf"); //style for candidate buttons and board text
			
			
			//# Draw - Board
			for(int i=0; i<ROW_COUNT; i++){
				for(int j=0; j<COLUMN_COUNT; j++){
					if(isInBoard(j, i)){
						final PuzzleState obj = cells[i][j];
						// triangle image
						ImageView triImageView = new ImageView(this);
						RelativeLayout.LayoutParams triButtonParams = new  RelativeLayout.LayoutParams(cellWidth, cellHeight);
						
						triButtonParams.leftMargin = (int)(leftMargin + gapX * j);
						triButtonParams.topMargin = (int)(topMargin + (cellHeight+cellGap)*i);
						triImageView.setLayoutParams(triButtonParams);

						up = (i+j)%2==0;
						// Drawables loaded from the same resource share state. mutate gives each
						// triangle its own, so tinting one triangle in selectCell leaves the
						// others unchanged.
						Drawable[] triLayer = {getResources().getDrawable(up?R.drawable.tri_u:R.drawable.tri_d).mutate()};
						//ImageView has setImageDrawable(), do NOT use Button
						
						triImageView.setImageDrawable(triLayer[0]);
						int triImageViewTag = TRIANGLE_TAG_BASE + i * COLUMN_COUNT + j;
						triImageView.setTag(triImageViewTag);
						layout.addView(triImageView);
						
						
						// regionColor keeps the region tint so selectCell can put it back when the
						// selection moves away.
						obj.regionColor = getRegionColor(obj.region);
						// MULTIPLY tints the white triangle image with the region colour.
						triLayer[0].setColorFilter(obj.regionColor, PorterDuff.Mode.MULTIPLY);
						
						

						// The spark is a square 0.7 cell widths wide, centred on the triangle's
						// centroid. It stays hidden until highlightSameNumber shows it.
						ImageView glowImageView = new ImageView(this);
						RelativeLayout.LayoutParams glowButtonParam = new  RelativeLayout.LayoutParams(
								(int)(cellWidth * 0.7), (int)(cellWidth * 0.7));
						glowButtonParam.leftMargin = (int) (obj.centerX - cellWidth*0.35); //Due to convert double to int 
						glowButtonParam.topMargin = (int) (obj.centerY - cellWidth*0.35);
						glowImageView.setLayoutParams(glowButtonParam);	
						// View.setAlpha(float) exists only from API 11, so older devices draw the
						// spark fully opaque.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
							glowImageView.setAlpha(0.8f); //setAlpha(float) needs API level 11
						glowImageView.setVisibility(View.INVISIBLE);

						int glowImageViewTag = SPARK_TAG_BASE + (i * COLUMN_COUNT + j);
						glowImageView.setTag(glowImageViewTag);
						glowImageView.setImageResource(R.drawable.spark_yellow);
						layout.addView(glowImageView);
						
						int numc = CELL_TEXT_TAG_BASE + (i * COLUMN_COUNT + j);
											
						RelativeLayout.LayoutParams ButtonParams = new  RelativeLayout.LayoutParams(
									cellWidth, cellHeight); // (Layout.width, Layout.height) - object
						ButtonParams.leftMargin = (int) (leftMargin + gapX * j);
						// The digit box is centred vertically on the centroid rather than on the
						// triangle's bounding box, which puts the digit in the wide part of the
						// shape.
						ButtonParams.topMargin = (int) (obj.centerY - cellHeight/2.0);						
						
						final TextView numberText = new TextView(this);
						numberText.setLayoutParams(ButtonParams);
						int nums = obj.number;
						numberText.setText((nums==0)?"":(""+nums));
						// Givens are drawn black and player digits in normal_number. editable
						// never changes after onCreate, so this colour never needs updating.
						numberText.setTextColor((obj.editable?getResources().getColor(R.color.normal_number):Color.BLACK));
						//normal number : color for typed number
						//gapX: space between each box in one row; leftMargin: hidden space for calculation
						
						float btn_text_size = (float) (cellHeight / 42.0 * 20.0);
						numberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, btn_text_size);
						numberText.setTag(numc); //for using tag accessing
						
						numberText.setTypeface(fontSudoku, Typeface.BOLD);
						//Change the layout by setting gravity
						numberText.setGravity(Gravity.CENTER);
						layout.addView(numberText);
						
						//  for each ( 3 x 3 )
						//for memo marks setup
						for(int k=0; k<9; k++){
							//---Sudoku board memo
							double ctx = 0;
							double cty = 0;
							// For an up triangle, the nine positions form one digit near the apex,
							// three across the middle band and five along the base, and each digit
							// sits in one ninth of the triangle.
							switch (k){
								case 0 : ctx = 0.50; cty = 0.1925; break;
								case 1 : ctx = 0.3333; cty = 0.4811; break;
								case 2 : ctx = 0.50; cty = 0.3849; break;
								case 3 : ctx = 0.6667; cty = 0.4811; break;
								case 4 : ctx = 0.1667; cty = 0.7698; break;
								case 5 : ctx = 0.3333; cty = 0.6736; break;
								case 6 : ctx = 0.50; cty = 0.7698; break;
								case 7 : ctx = 0.6667; cty = 0.6736; break;
								case 8 : ctx = 0.8333; cty = 0.7698; break;
							}
							
							// Down triangles mirror the vertical offsets, so the single digit sits
							// at the bottom point and the row of five runs along the top edge.
							if(up == false){
								double temp = cty;
								cty = 0.866 - temp;
							}
							
							final TextView memoButton = new TextView(this);
							
							float tmp_text_size = (float) (cellHeight / 3.0 / 42.0 * 24.0);
							memoButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmp_text_size);
							
							RelativeLayout.LayoutParams solveButtonParams = new  RelativeLayout.LayoutParams(
									cellWidth/3, cellHeight/3);

							// ctx and cty are fractions of cellWidth on both axes. Subtracting a
							// sixth of the cell centres the one-third-sized box on that point, and
							// the added 5% of the height nudges it down.
							solveButtonParams.leftMargin = (int) (leftMargin + gapX * j + cellWidth * ctx - cellWidth / 6.0);
							solveButtonParams.topMargin = (int) (topMargin + (cellHeight+cellGap)*i + cellWidth * cty - cellHeight / 6.0 + cellHeight*0.05);
							memoButton.setLayoutParams(solveButtonParams);						
									
							memoButton.setText(""+(k+1));
							memoButton.setTextColor(Color.DKGRAY);
							memoButton.setGravity(Gravity.CENTER);
							int tag = MEMO_TAG_BASE + (i * COLUMN_COUNT + j) * 9 + k;
							memoButton.setTag(tag);
							// Memo visibility comes from the memos restored above, so a resumed
							// game shows its saved memos.
							memoButton.setVisibility(obj.memos.contains(k+1) ? View.VISIBLE : View.INVISIBLE);
							layout.addView(memoButton);
						}
						
					}
				}
			}
			//# Draw - Board
			
			//# Draw - Buttons
			int paddingBetweenRows = 6;
					
			// The control area starts at the bottom of the grid, but no lower than 733/1024 of the
			// screen height.
			int boardYBottom = Math.min((int) (topMargin + (cellHeight+cellGap)*ROW_COUNT), screenHeight * 733 / 1024);
			// The button side is the smaller of the two scaled lengths, so buttons stay square on
			// any aspect ratio.
			final int ll_bt_len = Math.min(screenWidth * 35 / 320, screenHeight * 35 / 480);
			
			//## Draw - Restart Button
			Button restartButton = new Button(this);
			RelativeLayout.LayoutParams motRestartParams = new  RelativeLayout.LayoutParams(ll_bt_len, ll_bt_len);
			// Control buttons sit in columns at 346/768, 450/768 and 634/768 of the width, and in
			// rows at 0, 97/1024 and 190/1024 of the height below boardYBottom.
			motRestartParams.leftMargin = screenWidth * 450 /768;
			motRestartParams.topMargin = boardYBottom + screenHeight * 97 /1024;
			restartButton.setLayoutParams(motRestartParams);			
			layers = new Drawable[] {getResources().getDrawable(R.drawable.btn_restart)};
			restartButton.setBackgroundDrawable(new PressableLayerDrawable(layers));
			restartButton.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {
					restartOnClick(v);
				}
			});
			layout.addView(restartButton);
			//## Draw - end Restart Button
			
			//## Draw - Undo Button
			Button undoButton = new Button(this);
			RelativeLayout.LayoutParams formUndoButtonParams = new  RelativeLayout.LayoutParams(ll_bt_len, ll_bt_len);
			formUndoButtonParams.leftMargin = screenWidth * 346 /768;
			formUndoButtonParams.topMargin = boardYBottom + screenHeight * 190 /1024;
			undoButton.setLayoutParams(formUndoButtonParams);
			undoButton.setTag(UNDO_BUTTON_TAG);
			layers = new Drawable[] {getResources().getDrawable(R.drawable.btn_undo)};
			undoButton.setBackgroundDrawable(new PressableLayerDrawable(layers));
			undoButton.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {
					undo();
				}
			});
			layout.addView(undoButton);
			//## Draw - end Undo  Button
			
			//## Draw - Redo Button
			Button redoButton = new Button(this);
			RelativeLayout.LayoutParams formRedoButtonParams = new  RelativeLayout.LayoutParams(ll_bt_len, ll_bt_len);
			formRedoButtonParams.leftMargin = screenWidth * 450 /768;
			formRedoButtonParams.topMargin = boardYBottom + screenHeight * 190 /1024;
			redoButton.setLayoutParams(formRedoButtonParams);			
			redoButton.setTag(REDO_BUTTON_TAG);
			layers = new Drawable[] {getResources().getDrawable(R.drawable.btn_redo)};
			redoButton.setBackgroundDrawable(new PressableLayerDrawable(layers));
			redoButton.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {
					redo();
				}
			});
			layout.addView(redoButton);
			//## Draw - end Redo Button
			
			//## Draw - Memo
			Button memoButton = new Button(this);
			RelativeLayout.LayoutParams formMemoButtonParams = new  RelativeLayout.LayoutParams(ll_bt_len, ll_bt_len);
			formMemoButtonParams.leftMargin = screenWidth * 346 /768;
			formMemoButtonParams.topMargin = boardYBottom;
			memoButton.setLayoutParams(formMemoButtonParams);			
			memoButton.setTag(MEMO_BUTTON_TAG);
			layers = new Drawable[] {getResources().getDrawable(R.drawable.btn_memo)};
			memoButton.setBackgroundDrawable(new PressableLayerDrawable(layers));
			memoButton.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {
					memoOnClick(v);
				}
			});
			layout.addView(memoButton);
			//## Draw - end Memo
			
			//## Draw - Erase Button
			Button eraseButton = new Button(this);
			RelativeLayout.LayoutParams formeraseButtonParams = new  RelativeLayout.LayoutParams(ll_bt_len, ll_bt_len);
			formeraseButtonParams.leftMargin = screenWidth * 346 /768;
			formeraseButtonParams.topMargin = boardYBottom + screenHeight * 97 /1024;
			eraseButton.setLayoutParams(formeraseButtonParams);			
			layers = new Drawable[] {getResources().getDrawable(R.drawable.btn_clear)};
			eraseButton.setBackgroundDrawable(new PressableLayerDrawable(layers));
			eraseButton.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {
					clearSelectedCell();
				}
			});
			layout.addView(eraseButton);
			//## Draw - end Erase Button
			
			//## Draw - Hint Button
			Button hintButton = new Button(this);
			RelativeLayout.LayoutParams formhintButtonParams = new  RelativeLayout.LayoutParams(ll_bt_len, ll_bt_len);
			formhintButtonParams.leftMargin = screenWidth * 634 /768;
			formhintButtonParams.topMargin = boardYBottom + screenHeight * 97 /1024;
			hintButton.setLayoutParams(formhintButtonParams);			
			hintButton.setTag(HINT_BUTTON_TAG);
			layers = new Drawable[] {getResources().getDrawable(R.drawable.btn_hint)};
			hintButton.setBackgroundDrawable(new PressableLayerDrawable(layers));
			hintButton.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {
					computeCandidates();
				}
			});
			layout.addView(hintButton);
			//## Draw - end Hint Button
			
			//## Draw - Question Mark Button
			Button questionButton = new Button(this);
			int question_len = Math.min(screenWidth * 30 /320, screenHeight * 30 /480);
			RelativeLayout.LayoutParams mainQuestionButtonParams = new  RelativeLayout.LayoutParams(question_len, question_len);			
			mainQuestionButtonParams.leftMargin = screenWidth * 280 /320;
			mainQuestionButtonParams.topMargin = screenHeight * 7 /480;
			questionButton.setLayoutParams(mainQuestionButtonParams);
			layers = new Drawable[] {getResources().getDrawable(R.drawable.btn_question)};
			questionButton.setBackgroundDrawable(new PressableLayerDrawable(layers));
			questionButton.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {
					openHelp();
				}
			});
			layout.addView(questionButton);
			//## Draw - end Question Mark Button
			
			//## Draw - Input Pad
			int first_column_padding_left = (screenWidth * 41 /768);
			// A 3 by 3 number pad placed left of the control buttons, with 1 at the top left and 9
			// at the bottom right.
			for (int i=0; i<3; i++){
				for (int j=0; j<3; j++){
					// btn_number_x
					final Button numbButton = new Button(this);							
					RelativeLayout.LayoutParams formNumbButtonParams = new  RelativeLayout.LayoutParams(ll_bt_len, ll_bt_len);
					formNumbButtonParams.leftMargin = j * (ll_bt_len+paddingBetweenRows) + first_column_padding_left;
					formNumbButtonParams.topMargin = boardYBottom + i * (ll_bt_len+paddingBetweenRows);							
					numbButton.setLayoutParams(formNumbButtonParams);
					// Tag from 10 to 18
					numbButton.setTag(NUMBER_BUTTON_TAG_BASE + 
							(3*i + j));
					
					//Setup background image
					int btnId;
					switch (i*3+j+1){
						case 1: btnId = R.drawable.btn_number_1; break;
						case 2: btnId = R.drawable.btn_number_2; break;
						case 3: btnId = R.drawable.btn_number_3; break;
						case 4: btnId = R.drawable.btn_number_4; break;
						case 5: btnId = R.drawable.btn_number_5;  break;
						case 6: btnId = R.drawable.btn_number_6;  break;
						case 7: btnId = R.drawable.btn_number_7;  break;
						case 8: btnId = R.drawable.btn_number_8; break;
						default: btnId = R.drawable.btn_number_9;  break;
					}
					layers = new Drawable[] {getResources().getDrawable(btnId)};
					numbButton.setBackgroundDrawable(new PressableLayerDrawable(layers));
					
					numbButton.setOnClickListener(new View.OnClickListener() {				
						public void onClick(View v) {
							//###### be triggered if click
							int num = ((Integer)v.getTag()) - NUMBER_BUTTON_TAG_BASE + 1;
							inputNumber(num);
						}
					});
					layout.addView(numbButton);
				}
			}			
			
			//# Build Ending
		}
		//# End function: Build a level
		
		
		public void restartOnClick(View v){
			// Restarting asks for confirmation first. Only the positive button calls resetBoard;
			// the negative one just closes the dialog.
			AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.setTitle(getString(R.string.Restart_qn));
			dlg.setMessage(getString(R.string.Restart_msg));
			dlg.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {					
				public void onClick(DialogInterface dlg, int which) {
					resetBoard();
				}
			});
			dlg.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener() {					
				public void onClick(DialogInterface dlg, int which) {
					//## nothing
				}
			});
			dlg.show();
		}
		
		/**
		 * This alone defines the star's shape, and every board loop filters slots through it. Rows
		 * hold 1, 8, 9, 9, 9, 9, 8 and 1 cells, 54 in total.
		 */
		public boolean isInBoard(int x, int y){
			if(x<0 || y<0 || x>12 || y>7) return false;
			
			switch(y){
				case 0:
					return x == 8;			//l:8-8
				case 1:
					return x >= 2 && x <= 9; //l:2-9
				case 2:
					return x >= 2 && x <= 10;//l:2-10
				case 3:
					return (x >= 1 && x <= 4) || (x >= 8 && x <= 12); //l:1-4, 8-12
				case 4:
					return (x >= 0 && x <= 4) || (x >= 8 && x <= 11); //l:0-4, 8-11
				case 5:
					return x >= 2 && x <= 10; //l:2-10
				case 6:
					return x >= 3 && x <= 10; //l:3-10
				case 7:
					return x == 4;			//l:4-4
				
			}
			return false;
		}
		
		
		/**
		 * Meant for in-board slots, where it returns a region from 0 to 5; rows outside 0..7 give
		 * -1. Row 2 maps column 2 to 5, columns 3 to 5 to 0, and 6 to 10 to 1.
		 */
		private int getRegion(int x, int y){
			switch(y){
				case 0:
					return 1;
				case 1:
					return x>6?1:0; //2..6 -> 0; 7,8,9 -> 1
				case 2:
					return x==2?5:(x>5?1:0);
				case 3:
					return x==4?0:(x<4?5:2);
				case 4:
					return x<5?5:(x==8?3:2); //0,1,2,3,4 -> 5; 8 -> 3; 9,10,11 -> 2;
				case 5:
					return x<7?4:(x==10?2:3); //2,3,4,5,6 -> 4; 10 -> 2; 7,8,9 -> 3
				case 6:
					return x<6?4:3;//0,1,2,3,4,5 -> 4; 6,7,8,9,10 -> 3
				case 7:
					return 4;
			}
			return -1;
		}
		
		/**
		 * Maps regions 0 to 5 to the colours region1 to region6. Any other value falls back to
		 * region1.
		 */
		public int getRegionColor(int regionID){
			switch(regionID){
				case 0:
					return this.getResources().getColor(R.color.region1);
				case 1:
					return this.getResources().getColor(R.color.region2);
				case 2:
					return this.getResources().getColor(R.color.region3);
				case 3:
					return this.getResources().getColor(R.color.region4);
				case 4:
					return this.getResources().getColor(R.color.region5);
				case 5:
					return this.getResources().getColor(R.color.region6);
				default:
					return this.getResources().getColor(R.color.region1);
			}
		}

		/* Undo-Redo implementation */
		// performance would be better if we swap out only those affected cells.
		public void loadBoardState(String boardNumbers, String boardMemo){
			for(int y=0; y<ROW_COUNT; y++){
				for(int x=0; x<COLUMN_COUNT; x++){
					if(isInBoard(x, y)){
						PuzzleState obj = cells[y][x];
						int cellIndex = COLUMN_COUNT * y + x;
						obj.number = boardNumbers.charAt(cellIndex)-'0';
						if (obj.editable){
							obj.memos.clear();
							for (int k=0; k<9; k++){
								if (boardMemo.charAt(cellIndex * 9 + k) == '1')
									obj.memos.add(k+1);
							}
						}
					}
				}
			}
		}
		
		// redo function
		public void redo(){
			// Moves forward one entry; does nothing when the board on screen is the newest entry.
			if(historyIndex+1 >= history.size()) return; // no more redo state
			String s = history.elementAt(++historyIndex);
			String[] ss = s.split("\\,");
			if(ss.length != 2) return;
			loadBoardState(ss[0], ss[1]);
			// Persisting the restored board means a later resume opens on it rather than on the
			// board that was undone or redone.
			storeBoard(ss[0], ss[1]);
			refreshBoardViews();
			// The digit under the selection may have changed, so the sparks are recomputed for it.
			if(selectedCol >= 0 && selectedRow >= 0){
				highlightSameNumber(cells[selectedRow][selectedCol].number);
			}
		}
		
		// undo function
		public void undo(){
			// Needs an entry before the current one; index 0 is the oldest board kept.
			if(history.size() < 2 || historyIndex <= 0 || historyIndex > history.size()-1) return;
			String s = history.elementAt(--historyIndex);
			String[] ss = s.split("\\,");
			if(ss.length != 2) return;
			loadBoardState(ss[0], ss[1]);
			storeBoard(ss[0], ss[1]);
			refreshBoardViews();
			if(selectedCol >= 0 && selectedRow >= 0){
				highlightSameNumber(cells[selectedRow][selectedCol].number);
			}
		}
		
		// Saves the board that undo or redo brought back, so leaving keeps it.
		private void storeBoard(String boardNumbers, String boardMemo){
			// The key prefix matches the one in saveBoardState. For example, difficulty 1 with
			// levelId 3 gives "5" in free play and "1_3" otherwise.
			String levelTag = freePlay ? "" + (levelId + difficulty * 2) : difficulty + "_" + levelId;
			getSharedPreferences("PREFERENCE_FILE_KEY", MODE_PRIVATE).edit()
					.putString(levelTag + "KEY_BOARD_NORMAL_NUMBERS_SUFFIX", boardNumbers)
					.putString(levelTag + "KEY_BOARD_MEMO_NUMBERS_SUFFIX", boardMemo).apply();
		}
		
		/**
		 * Rewrites the digit and memo views from the model. Only editable cells are touched, since
		 * givens never change.
		 */
		public void refreshBoardViews(){
			RelativeLayout layout = (RelativeLayout)findViewById(R.id.mainLayout);
			TextView numberText;
			TextView memoButton;
			for(int y=0; y<ROW_COUNT; y++){
				for(int x=0; x<COLUMN_COUNT; x++){
					PuzzleState obj = cells[y][x];
					if (obj.editable){
						int n = obj.number;
						int numc = CELL_TEXT_TAG_BASE + (y * COLUMN_COUNT + x);
						numberText = (TextView)layout.findViewWithTag(numc);
						numberText.setText(n==0?"":(""+n));
						for (int k=0; k<9; k++){
							int tag = MEMO_TAG_BASE + (y * COLUMN_COUNT + x) * 9 + k;
				        	memoButton = (TextView)layout.findViewWithTag(tag);
				        	memoButton.setVisibility(obj.memos.contains(k+1) ? View.VISIBLE:View.INVISIBLE);
						}
					}
				}
			}
		}
		
		
		/* Save and Load */
		public void resetBoard(){
			// An argument of 0 hides every spark, because highlightSameNumber only shows cells
			// with a non-zero match.
			if(selectedCol >= 0 && selectedRow >= 0){
				highlightSameNumber(0);
			}
			final RelativeLayout layout = (RelativeLayout)findViewById(R.id.mainLayout);
			TextView numberText;
			TextView memoButton;
			
			for(int x=0; x<COLUMN_COUNT; x++){
				for(int y=0; y<ROW_COUNT; y++){
					if(isInBoard(x, y)){
						PuzzleState obj = cells[y][x];
						// Givens are left alone; only player digits and memos are cleared.
						if (obj.editable && obj.number != 0){
							obj.number = 0;
							int numc = CELL_TEXT_TAG_BASE + (y * COLUMN_COUNT + x);
							numberText = (TextView)layout.findViewWithTag(numc);
							numberText.setText("");
						}
						if (obj.editable){
							for (int k=0; k<9; k++){
								if (obj.memos.contains(k+1)){
					            	int tag = MEMO_TAG_BASE + (y * COLUMN_COUNT + x) * 9 + k;
					            	memoButton = (TextView)layout.findViewWithTag(tag);
					            	memoButton.setVisibility(View.INVISIBLE);
								}
							}
							//delete memo numbers
							obj.memos.clear();
						}
					}
				}
			}
			
			// Empty history
			historyIndex = -1;
			// history is emptied together with resetting the index, which gives saveBoardState the
			// empty state it starts from.
			history.removeAllElements();
			// The cleared board is saved and is the only entry, so undo and redo both have
			// nothing to do after a restart.
			saveBoardState(false);
		}
		
		// if stopPrefSave is false, all game state like current answers and memos will be saved to SharedPreference
		// else, only the current state will be pushed into history
		public void saveBoardState(boolean stopPrefSave){
			// Serialises every one of the 104 slots, so boardNumbers has 104 characters and
			// boardMemo 936. The fixed layout lets loadBoardState index by position.
			String boardNumbers = "";
			String boardMemo = "";
			for(int y=0; y<ROW_COUNT; y++){
				for(int x=0; x<COLUMN_COUNT; x++){
					if(isInBoard(x, y)){
						PuzzleState obj = cells[y][x];
						boardNumbers += Integer.toString(obj.number);
						for (int k=0; k<9; k++){
							if (obj.memos.contains(k+1))
								boardMemo += "1";
							else
								boardMemo += "0";
						}
					}else{
						// Off-board slots are written as zeros, which keeps each board cell at the
						// same offset in both strings.
						boardNumbers += "0";
						boardMemo += "000000000";
					}
				}
			}
			if(!stopPrefSave){
				String levelTag;
				if(freePlay){
					levelTag = "" + (levelId + difficulty * 2);
				}else{
					levelTag = difficulty + "_" + levelId;
				}
				SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCE_FILE_KEY", MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// restoreSavedGame only restores a level whose key carries this flag.
				editor.putInt(levelTag + "KEY_GAME_PLAYING_SUFFIX", 1);
				editor.putString(levelTag + "KEY_BOARD_NORMAL_NUMBERS_SUFFIX" , boardNumbers);
				editor.putString(levelTag + "KEY_BOARD_MEMO_NUMBERS_SUFFIX" , boardMemo);
				editor.putString("KEY_LAST_PLAYED_GAME", difficulty + ";" + levelId);
				editor.putInt("KEY_HAS_UNFINISHED_GAME", 1);
				editor.apply();
			}
			// saving the history
			while(historyIndex+1 < history.size()){
				history.removeElementAt(history.size()-1);
			}
			history.add(boardNumbers+","+boardMemo);
			historyIndex++;
			// History is capped at 50. With 50 entries and index 49, a new save first makes 51
			// entries at index 50, then dropping the oldest leaves 50 entries at index 49.
			while(history.size() > 50){
				historyIndex--;
				history.removeElementAt(0);
			}
		}
		
		// if file not found or cannot read, empty string will be returned.
		public String readAssetText(String fn){
			// Returns the asset decoded with the platform's default charset, or "" after printing
			// the stack trace if opening or reading fails.
			String s = "";
			AssetManager am = getAssets();
			InputStream is;
			try {
				is = am.open(fn);
				int size = is.available();
				byte[] buffer = new byte[size];
				// The buffer is sized from available() and filled with a single read.
				is.read(buffer);
				is.close();
				s = new String(buffer);
			} catch (IOException e) {
				e.printStackTrace();				
			}			
			return s;
		}
		
		private boolean restoreSavedGame(){
			String levelTag;
			if(freePlay){
				levelTag = "" + (levelId + difficulty * 2);
			}else{
				levelTag = difficulty + "_" + levelId;
			}
			SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCE_FILE_KEY", MODE_PRIVATE);
			// Without the in-progress flag the level stays exactly as read from the asset, and
			// false is returned.
			if(sharedPreferences.getInt(levelTag + "KEY_GAME_PLAYING_SUFFIX", 0) == 0)
				return false;
			String boardNumbers = sharedPreferences.getString(levelTag + "KEY_BOARD_NORMAL_NUMBERS_SUFFIX" , "");
			String boardMemo = sharedPreferences.getString(levelTag + "KEY_BOARD_MEMO_NUMBERS_SUFFIX" , "");
			loadBoardState(boardNumbers, boardMemo);
			return true;
		}
		
		/* Button Events */
		public void handleTouch(float x, float y, boolean touchDown)
		{
			// The column pitch is about half of cellWidth+cellGap, so the cast quotient is doubled
			// to give an even rough column. On a 320-wide screen a touch at x 125 gives
			// (125-20)/41 = 2, so i = 4, and columns 3 to 5 are then tested.
			int i = (int) ((x-gridOffsetX)/(cellWidth+cellGap)) * 2;
			int j = (int) ((y-gridOffsetY)/(cellHeight+cellGap));

			int nearest = -1, now;
			// Starting at the screen width lets any candidate centre on screen win the first
			// comparison.
			double dis = getWindowManager().getDefaultDisplay().getWidth();
			// Only the rough column and its two neighbours in row j are compared, and the closest
			// triangle centre wins.
			for(now = i-1; now <= i+1; now++){
				if(isInBoard(now, j)){
					PuzzleState obj = cells[j][now];
					double d = distance(obj.centerX, obj.centerY, x, y);
					if(d < dis){
						dis = d;
						nearest = now;
					}
				}
			}
			if(nearest == -1) return;
			PuzzleState obj = cells[j][nearest]; //enable j,i -> nearest
			// Tapping the selected cell again enters its memo as the cell's number, but only when
			// the cell holds exactly one memo.
			if(nearest == selectedCol && j == selectedRow && touchDown){
				if(obj.memos.size() == 1){
					int num = obj.memos.iterator().next();
					// memoMode is forced off so that inputNumber writes a digit rather than
					// toggling the memo, and it is then restored.
					boolean flag = memoMode;
					memoMode = false;
					inputNumber(num);
					memoMode = flag;
				}
				return;
			}
			
			// selectCell returns early if the cell is already selected, while the sparks are
			// refreshed for the touched cell's digit either way.
			selectCell(nearest, j);
			highlightSameNumber(obj.number);
		}

		public void exitGame(){
			super.finish();
			overridePendingTransition(0, 0);
		}

		// However the screen is left, its clock stops with it.
		@Override
		protected void onDestroy() {
			timer.cancel();
			super.onDestroy();
		}

		public void openHelp(){
			startActivity(new Intent(this, HelpActivity.class));
			overridePendingTransition(0, 0);
		}

		// Memo button
		public void memoOnClick(View v) {
			// Flips memo mode and swaps the button image to btn_memo_on or btn_memo to match.
			Button btn = (Button)v;
			memoMode = (memoMode == true)?false:true;
			if(memoMode) { // memo is pressed
				Drawable[] layers = {getResources().getDrawable(R.drawable.btn_memo_on)};
				btn.setBackgroundDrawable(new PressableLayerDrawable(layers));				
			} else {
				Drawable[] layers = {getResources().getDrawable(R.drawable.btn_memo)};
				btn.setBackgroundDrawable(new PressableLayerDrawable(layers));
			}
		}

		/**
		 * Shows the spark on every board cell whose digit equals sn and hides the rest. With sn 0,
		 * every spark is hidden.
		 */
		public void highlightSameNumber(int sn)
		{
			if(!highlightEnabled) return;
			final RelativeLayout layout = (RelativeLayout)findViewById(R.id.mainLayout);
			ImageView glow;
			for(int cy = 0; cy < ROW_COUNT; cy++){
				for(int cx = 0; cx < COLUMN_COUNT; cx++){
					if(isInBoard(cx, cy)){
						int tempTag = SPARK_TAG_BASE + (cx + cy * COLUMN_COUNT);
						glow = (ImageView)layout.findViewWithTag(tempTag);
						PuzzleState obj = cells[cy][cx];
						int num = obj.number;
						glow.setVisibility(num == sn && num != 0?View.VISIBLE:View.INVISIBLE);
					}
				}
			}
		}
		
		/* Select Cell */
		public void selectCell(int x, int y){
			// The previously selected triangle gets its region tint back before the new one turns
			// yellow, so at most one triangle is shown as selected.
			if(selectedCol == x && selectedRow == y) return;
			RelativeLayout layout = (RelativeLayout)findViewById(R.id.mainLayout);
			if(selectedCol >= 0 && selectedRow >= 0){
				PuzzleState obj = cells[selectedRow][selectedCol];
				
				int tempTag = TRIANGLE_TAG_BASE + (selectedCol + selectedRow * COLUMN_COUNT);
				ImageView triButton = (ImageView)layout.findViewWithTag(tempTag);
				Drawable triLayer = triButton.getDrawable();
			    triLayer.setColorFilter(obj.regionColor, PorterDuff.Mode.MULTIPLY);
			}
			int tempTag = TRIANGLE_TAG_BASE + (x + y * COLUMN_COUNT);
			ImageView triButton = (ImageView)layout.findViewWithTag(tempTag);
			Drawable triLayer = triButton.getDrawable();
		    triLayer.setColorFilter(Color.YELLOW, PorterDuff.Mode.MULTIPLY);
			
			selectedRow = y;
			selectedCol = x;
		}

		private void clearSelectedCell()
		{
			// Needs a selected, editable cell; givens cannot be erased.
			if(selectedCol< 0 || selectedRow < 0) return;
			PuzzleState obj = cells[selectedRow][selectedCol];
			if (!obj.editable) return;
			
			final RelativeLayout layout = (RelativeLayout)findViewById(R.id.mainLayout);

			
			TextView numberText = (TextView)layout.findViewWithTag(CELL_TEXT_TAG_BASE
					+ (selectedRow * COLUMN_COUNT + selectedCol));
			numberText.setText("");
			int origin = obj.number;
			obj.number = 0;
			obj.memos.clear();
            for (int k=0; k<9; k++){
            	TextView memoButton = (TextView)layout.findViewWithTag(MEMO_TAG_BASE + (selectedRow * COLUMN_COUNT + selectedCol) * 9 + k);
            	memoButton.setVisibility(View.INVISIBLE);
            }
			// The cleared cell is saved before the sparks are hidden. Sparks are only hidden if
			// the cell held a digit, because an empty cell had none showing.
			saveBoardState(false);
			if(origin != 0)
				highlightSameNumber(0);
		}
		
		/**
		 * Ignored when nothing is selected or the selected cell is a given.
		 */
		public void inputNumber(int num){
			if(selectedCol >= 0 && selectedRow >= 0){
				PuzzleState obj = cells[selectedRow][selectedCol];
				if (!obj.editable) return;
				
				final RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.mainLayout);
				if (memoMode){
					// Memos can only change on an empty cell; the digit must be erased first.
					if (obj.number != 0){
						return;
					}
		            // For row 2, column 5 and digit 4 the tag is 4000 + 31*9 + 3 = 4282.
		            int tag = MEMO_TAG_BASE + (selectedRow * COLUMN_COUNT + selectedCol) * 9 + num - 1;
		            TextView memoButton = (TextView)mainLayout.findViewWithTag(tag);
					if (obj.memos.contains(num)){
						obj.memos.remove(num);
						memoButton.setVisibility(View.INVISIBLE);
        			}
					else{
						obj.memos.add(num);
						memoButton.setVisibility(View.VISIBLE);
					}
					saveBoardState(false);
				}else{
					
					
					TextView numberText = (TextView)mainLayout.findViewWithTag(CELL_TEXT_TAG_BASE
												+ (selectedRow * COLUMN_COUNT + selectedCol));
					numberText.setText(Integer.toString(num));
					numberText.setVisibility(View.VISIBLE);
					obj.number = num;
					obj.memos.clear();
					for (int k=0; k<9; k++){
		            	int tag = MEMO_TAG_BASE + (selectedRow * COLUMN_COUNT + selectedCol) * 9 + k;
		            	TextView memoButton = (TextView)mainLayout.findViewWithTag(tag);
		            	memoButton.setVisibility(View.INVISIBLE);
					}
					
					// Elimination runs before saving, so the history entry and the stored board
					// already hold the pruned memos.
					if(autoEliminate)
						eliminateCandidates(selectedCol, selectedRow);
					saveBoardState(false);
					highlightSameNumber(obj.number);
					// The win check comes last, after the new digit is stored and saved.
					checkWin();
				}
			}
		}

		/**
		 * Removes the digit of cell (x, y) from the memos of every other empty cell that shares
		 * its region or any of its three lines. Peers already holding a digit are skipped.
		 */
		public void eliminateCandidates(int x, int y){
			PuzzleState obj_old = cells[y][x];
			for(int c = 0; c < COLUMN_COUNT; c++){
				for(int r = 0; r < ROW_COUNT; r++){
					if (isInBoard(c, r)){
						PuzzleState obj = cells[r][c];
						if(obj.region == obj_old.region || 
								obj.fallingLine == obj_old.fallingLine || 
								obj.risingLine == obj_old.risingLine ||
								obj.rowLine == obj_old.rowLine){
							if(!(c == x && r == y) && obj.number == 0){
								setCandidate(c, r, obj_old.number, false);
							}
						}
					}
				}
			}
		}
		
		/**
		 * Adds or removes one memo digit and shows or hides its view to match. Nothing happens
		 * when the memo is already in the requested state.
		 */
		public void setCandidate(int x, int y, int candidate, boolean add){
			PuzzleState obj = cells[y][x];
			boolean origin = obj.memos.contains(candidate);
			RelativeLayout layout = (RelativeLayout)findViewById(R.id.mainLayout);
			if (origin != add){
				if (add)
					obj.memos.add(candidate);
				else
					obj.memos.remove(candidate);
				int tag = MEMO_TAG_BASE + (y * COLUMN_COUNT + x) * 9 + candidate - 1;
				TextView memoButton = (TextView)layout.findViewWithTag(tag);
				memoButton.setVisibility(add ? View.VISIBLE : View.INVISIBLE);
			}
		}
		
		
		/**
		 * The straight-line distance between two points, used to find the triangle centre nearest
		 * a touch.
		 */
		public double distance(double x1, double y1, double x2, double y2)
		{
			return Math.sqrt((double)((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2)));
		}

		
		/**
		 * Replaces the memos of every empty cell with the digits that appear in none of its four
		 * groups: region, fallingLine, risingLine and rowLine. Memos the player typed that
		 * conflict are removed. For example, if a 5 sits in region 2, no empty cell of region 2
		 * keeps a memo 5.
		 */
		private void computeCandidates()
		{
			int i, j, k, x, y;
			// There are six groups of each kind and nine digits. Each table entry is true while
			// that digit is still missing from that group.
			x = 6;
			y = 9;
			boolean[][] occurR = new boolean[x][y],
						occurC = new boolean[x][y],
						occurN = new boolean[x][y],
						occurD = new boolean[x][y];
			for(i = 0; i < x; i++)
				for(j = 0; j < y; j++)
					occurR[i][j] = occurC[i][j] = occurN[i][j] = occurD[i][j] = true;
			// First pass: every placed digit clears its entry in all four tables. Group values
			// outside 0..5 would index past the six rows here.
			for(j = 0; j < ROW_COUNT; j++){
				for(k = 0; k < COLUMN_COUNT; k++){
					if(isInBoard(k, j)){
						PuzzleState obj = cells[j][k];
						if(obj.number == 0) continue; // number starts from 1
						int num = obj.number - 1;
						occurR[obj.region][num] = false;
						occurC[obj.fallingLine][num] = false;
						occurN[obj.risingLine][num] = false;
						occurD[obj.rowLine][num] = false;
					}
				}
			}
			
			int tempTag;
			TextView numberText;
			RelativeLayout layout = (RelativeLayout)findViewById(R.id.mainLayout);
			for(k=0;k<ROW_COUNT;k++)
			{
				for(j=0;j<COLUMN_COUNT;j++)
				{
					if(isInBoard(j, k)){
						PuzzleState obj = cells[k][j];
						if(obj.number != 0) continue;
						for(i=0;i<9;i++)
						{
							// A digit is a candidate only if it is still missing from all four
							// groups of the cell.
							boolean flag = occurR[obj.region][i] && occurC[obj.fallingLine][i] 
										&& occurN[obj.risingLine][i] && occurD[obj.rowLine][i];
							if(flag != obj.memos.contains(i + 1)){
								if(flag) obj.memos.add(i + 1);
								else obj.memos.remove(i + 1);
								tempTag = MEMO_TAG_BASE + (k * COLUMN_COUNT + j) * 9 + i;
								numberText = (TextView)layout.findViewWithTag(tempTag);
								int ans = flag?View.VISIBLE:View.INVISIBLE;
								numberText.setVisibility(ans);
							}
						}
					}
				}
			}
			// The result is saved as one history entry, so a single undo restores the earlier
			// memos.
			saveBoardState(false);
			return;
		}
		
		/**
		 * The level is won only when every board cell, givens included, equals its answer digit;
		 * the first mismatch ends the check.
		 */
		public void checkWin(){
			for(int cy=0;cy<ROW_COUNT;cy++){
				for(int cx=0;cx<COLUMN_COUNT;cx++){
					if(isInBoard(cx, cy)){
						PuzzleState obj = cells[cy][cx];
						if(obj.number != obj.answer) return ;
					}
				}
			}
			gameSolved = true;
			
			
			// update the database
			String levelTag;
			if(freePlay){
				levelTag = "" + (levelId + difficulty * 2);
			}else{
				levelTag = difficulty + "_" + levelId;
			}
			SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCE_FILE_KEY", MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			
			editor.putInt("KEY_HAS_UNFINISHED_GAME", 0);
			editor.putInt(levelTag + "KEY_GAME_FINISHED_SUFFIX", 1);
			editor.putInt(levelTag + "KEY_GAME_PLAYING_SUFFIX", 0);
			// Increments a shared counter stored under its key for every solved level.
			int adCounter = sharedPreferences.getInt("KEY_KEY_AD_COUNTER", 0) + 1;
			editor.putInt("KEY_KEY_AD_COUNTER", adCounter);
			
			editor.apply();
			gameSolved = true;
			
			
			// rating app evaluation
			boolean evaluated = false;
			int evaluateCounter;
			// The rating counter goes up on each win until the rated-or-rejected flag is 1.
			evaluated = (sharedPreferences.getInt("KEY_HAS_RATED_OR_REJECTED_RATING", 0) == 1);
			if (!evaluated){
				evaluateCounter = sharedPreferences.getInt("KEY_RATING_COUNTER", 0) + 1;
				editor.putInt("KEY_RATING_COUNTER", evaluateCounter);
				editor.apply();
			}
			// The win screen gets the elapsed time as mm:ss, formatted with the English locale so
			// the digits stay ASCII.
			Intent intent = new Intent(this, WinDialogActivity.class);
			intent.putExtra("extra_msg", String.format(Locale.ENGLISH, "%02d:%02d", elapsedSeconds/60, elapsedSeconds%60));
			intent.putExtra("new_record", true);
			intent.putExtra("has_next_level", false);
			// Started for a result, so its return reaches onActivityResult, which closes this
			// screen.
			startActivityForResult(intent, 1);

		}
}
