/*
 * Supplies pack rows to a list view, building each row's views in code. A new row gets title,
 * count and price text views plus two stacked image views, sized as percentages of screen width
 * and of a row height that is twelve percent of screen height. Each child carries an integer tag,
 * so a recycled row is refilled by looking up those tags and copying in the PackInfo at that
 * position. With an empty list one placeholder row is reported and keeps its default text.
 */
package com.dravador.starsudoku;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PackListAdapter extends BaseAdapter {
	/**
	 * Tags let getView find child views inside a recycled row; the badge view is tagged but
	 * getView never sets its image.
	 */
	final int titleTag = 100;
	final int iconTag = 101;
	final int badgeTag = 102;
	final int countTag = 103;
	final int priceTag = 106;
	private Activity activity;
	/**
	 * Elements are cast to PackInfo in getView.
	 */
	private ArrayList packs;
	public Resources resources;
	
	/**
	 * Holds the pack most recently bound by getView.
	 */
	PackInfo currentPack = null;
	int lastPosition = 0; 

	public PackListAdapter(Activity a, ArrayList packs,Resources res) {
		activity = a;
		this.packs = packs;
		resources = res;
	}

	public int getCount() {
		// An empty list still yields one row; getView then builds it but skips binding.
		if (packs.size() <= 0)
			return 1;
		return packs.size();
	}

	public Object getItem(int position) {
		// Returns the position, not the PackInfo.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		if(convertView==null){

			
		    WindowManager WM = (WindowManager) activity.getSystemService(activity.WINDOW_SERVICE);
		    Resources res = activity.getResources();
		    
			Display display = WM.getDefaultDisplay();
			int parentW = display.getWidth();
			// Row height is 12% of display height; a 1920 px display gives 23040/100 = 230 px.
			int parentH = (int) (display.getHeight()*12/100); 
			
			RelativeLayout rl = new RelativeLayout(activity);
			vi = rl;
			rl.setLayoutParams(new AbsListView.LayoutParams(parentW, parentH));
			
			TextView t1 = new TextView(activity);
			RelativeLayout.LayoutParams t1rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Text starts at 22% of width, right of the icon, which spans 1% plus at most 20%.
			t1rl.leftMargin = (int) (22*parentW/100);
			t1rl.topMargin = (int) (2*parentH/100);
			t1.setTag(titleTag);
			t1.setLayoutParams(t1rl);
			t1.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.font_level_icon));
			t1.setTextColor(Color.BLACK);
			rl.addView(t1);
			
			TextView puzzleTxt = new TextView(activity);
			RelativeLayout.LayoutParams rlpt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlpt.leftMargin = t1rl.leftMargin;
			// The count line sits halfway down the row, below the title.
			rlpt.topMargin = (int) (50*parentH/100);
			puzzleTxt.setLayoutParams(rlpt);
			
			puzzleTxt.setTag(countTag);
			puzzleTxt.setText("100 puzzles");
			puzzleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.font_level_icon));
			puzzleTxt.setTextColor(Color.BLACK);
			rl.addView(puzzleTxt);
			
			
			TextView t3 = new TextView(activity);
			RelativeLayout.LayoutParams t3rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			t3rl.leftMargin = (int) (75*parentW/100);
			t3rl.topMargin = (int) (25*parentH/100);
			t3.setLayoutParams(t3rl);
			t3.setTag(priceTag);
			t3.setText("$0.99");
			t3.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.font_diff));
			t3.setTextColor(Color.BLACK);
			rl.addView(t3);
			
			ImageView iv = new ImageView(activity);
			
			// Icon side is the smaller of 20% width and 80% row height; width 1080 and row 230
			// give min(216, 184) = 184, centered by a top margin of (230 - 184) / 2 = 23.
			int photoW = Math.min((int) (20*parentW/100), (int) (80*parentH/100));
			int photoH = photoW;
			RelativeLayout.LayoutParams iv1rl = new RelativeLayout.LayoutParams(photoW, photoH);
			iv1rl.leftMargin = (int) (1*parentW/100);
			iv1rl.topMargin = (parentH-photoH)/2;
			iv.setLayoutParams(iv1rl);
			iv.setTag(badgeTag);
			rl.addView(iv);
			
			
			// Added after the badge at the same spot, so it draws on top of it.
			ImageView faceIv = new ImageView(activity);
			RelativeLayout.LayoutParams iv2rl = new RelativeLayout.LayoutParams(photoW, photoH);
			iv2rl.leftMargin = (int) (1*parentW/100);
			iv2rl.topMargin = (parentH-photoH)/2;
			faceIv.setLayoutParams(iv2rl);
			faceIv.setTag(iconTag);
			rl.addView(faceIv);
			
		}

		if (packs.size() > 0) {
			currentPack = (PackInfo) packs.get(position);
			TextView title = (TextView)vi.findViewWithTag(titleTag);
			TextView count = (TextView)vi.findViewWithTag(countTag);
			TextView price = (TextView)vi.findViewWithTag(priceTag);
			title.setText(currentPack.title);
			// A negative puzzleCount drops the count part, leaving only "N solved".
			String txt = (currentPack.puzzleCount>=0)? currentPack.puzzleCount+" puzzles, " : "";
			txt = txt + (currentPack.solvedCount + " solved");
			count.setText(txt);
			// Free packs show no price, bought packs show "Paid", others show their price string.
			if (currentPack.free)
				price.setText("");
			else if (currentPack.paid)
				price.setText("Paid");
			else
				price.setText(currentPack.paid? "" : currentPack.price);
			
			// -1 means no icon, so a recycled row drops the image it already had.
			if (currentPack.iconResId != -1) { 
				ImageView thumb_image = (ImageView) vi.findViewWithTag(iconTag);
				thumb_image.setImageResource(currentPack.iconResId);
			} else {
				((ImageView) vi.findViewWithTag(iconTag)).setImageDrawable(null);
			}
		}
		return vi;
	}
}
