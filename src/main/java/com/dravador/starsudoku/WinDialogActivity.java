/*
 * Shows a result dialog after a solved puzzle, built in code from three intent extras: the time
 * text, whether it is a new record, and whether a next level exists. The layout is a box 90% of
 * the screen width and a third of its height, and each child is placed by percentages of that box.
 * Leaving through Back or Next finishes with RESULT_OK and a next_level boolean, false or true,
 * for the caller.
 */
package com.dravador.starsudoku;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WinDialogActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, which this method calls at its end.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent i = getIntent();
        String result_msg = i.getStringExtra("extra_msg");
        // Both flags default to false when the extra is missing, so Next is hidden and no record
        // label is shown.
        boolean new_record = i.getBooleanExtra("new_record", false);
        boolean has_next_level = i.getBooleanExtra("has_next_level", false);


        RelativeLayout relativeLayout = new RelativeLayout(this);


        Typeface fontBold = Typeface.createFromAsset(getAssets(), "fonts/Arial Rounded Bold.ttf");


        Display display = getWindowManager().getDefaultDisplay();

        int width = display.getWidth();
        int height = display.getHeight();


        // On a 1080 by 1920 screen the box is 972 by 640 px.
        int container_width = width * 9 / 10;
        int container_height = height / 3;

        // Applied in setContentView below, so the root view takes this size and not the whole
        // window.
        RelativeLayout.LayoutParams relativeLayoutLayoutParams = new RelativeLayout.LayoutParams(container_width, container_height);

        ImageView background = new ImageView(this);

        background.setImageResource(R.drawable.background);

        background.setScaleType(ImageView.ScaleType.FIT_XY);
        // The background stretches to fill the whole box.
        RelativeLayout.LayoutParams backgroundLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        background.setLayoutParams(backgroundLayoutParams);
        relativeLayout.addView(background);

        TextView title = new TextView(this);
        title.setText(getString(R.string.congratulations));


        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleLayoutParams.topMargin = container_height * 10 / 100;
        title.setLayoutParams(titleLayoutParams);
        title.setTypeface(fontBold);
        title.setTextColor(Color.rgb(255, 69, 0));
        title.setShadowLayer(0.01f, 2, 2, Color.LTGRAY);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_win_title));
        relativeLayout.addView(title);

        TextView text_solved = new TextView(this);
        text_solved.setText(getString(R.string.solved_in));
        RelativeLayout.LayoutParams solvedLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The label sits at 10% of the width and the time at 70%, both on the 40% line. With a 972
        // px box these are 97 px and 680 px.
        solvedLayoutParams.leftMargin = container_width / 10;
        solvedLayoutParams.topMargin = 40 * container_height / 100;
        text_solved.setLayoutParams(solvedLayoutParams);
        text_solved.setTextColor(Color.BLACK);
        text_solved.setGravity(Gravity.END);

        text_solved.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_option_item_large));
        relativeLayout.addView(text_solved);


        TextView text_time = new TextView(this);
        text_time.setText(result_msg);
        RelativeLayout.LayoutParams timeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        timeLayoutParams.leftMargin = 7 * container_width / 10;
        timeLayoutParams.topMargin = 40 * container_height / 100;
        text_time.setLayoutParams(timeLayoutParams);
        text_time.setTextColor(Color.BLACK);
        text_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_option_item_large));
        relativeLayout.addView(text_time);

        if(new_record) {
            TextView text_kudo = new TextView(this);
            text_kudo.setText(getString(R.string.new_record));
            RelativeLayout.LayoutParams rateKudoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The record label sits above the time, at 65% of the width on the 25% line.
            rateKudoLayoutParams.leftMargin = container_width * 13 / 20;
            rateKudoLayoutParams.topMargin = 25 * container_height / 100;
            text_kudo.setLayoutParams(rateKudoLayoutParams);
            text_kudo.setTextColor(Color.rgb(238, 26, 26));
            text_kudo.setTypeface(null, Typeface.BOLD);
            text_kudo.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_diff));
            relativeLayout.addView(text_kudo);
        }

        // Back reports next_level false, and the caller gets the result once finish closes this
        // activity.
        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("next_level", false);
                setResult(RESULT_OK, data);
                finish();
            }
        };

        Button back = new Button(WinDialogActivity.this);
        RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(container_width / 4, container_height / 5);
        backLayoutParams.topMargin = 65 * container_height / 100;
        backLayoutParams.leftMargin = 15 * container_width / 100;
        back.setLayoutParams(backLayoutParams);
        back.setText(getString(R.string.back));
        back.setOnClickListener(backListener);

        back.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_diff));
        relativeLayout.addView(back);

        // Without a next level, only the Back button is shown.
        if(has_next_level) {
            View.OnClickListener nextListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    data.putExtra("next_level", true);
                    setResult(RESULT_OK, data);
                    finish();
                }
            };

            Button nextButton = new Button(WinDialogActivity.this);
            // Each button is a quarter of the width and a fifth of the height on the 65% line.
            // Back is at 15% from the left and Next at 60%.
            RelativeLayout.LayoutParams nextLayoutParams = new RelativeLayout.LayoutParams(container_width / 4, container_height / 5);
            nextLayoutParams.topMargin = 65 * container_height / 100;
            nextLayoutParams.leftMargin = 60 * container_width / 100;
            nextButton.setLayoutParams(nextLayoutParams);
            nextButton.setText(getString(R.string.next));
            nextButton.setOnClickListener(nextListener);
            nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_diff));
            relativeLayout.addView(nextButton);
        }

        setContentView(relativeLayout, relativeLayoutLayoutParams);
    }
}
