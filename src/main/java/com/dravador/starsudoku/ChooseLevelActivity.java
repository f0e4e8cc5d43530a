/*
 * Lists ten levels as five difficulty rows of two buttons, each row marked with one to five filled
 * stars, and opens MainGameActivity with isFree set for the tapped level. Each button gets a
 * status icon tagged levelTagBase plus the level index. On each resume, onResume finds those icons
 * by tag and shows win, playing or nothing from per-level preference flags. An AdMob interstitial
 * is loaded at creation; once loaded, showAdIfDue shows it when the stored ad counter has reached
 * two and PackHelper.hasAnyPurchase is false. Positions come from a 320 by 480 reference grid or
 * from screen percentages.
 */
package com.dravador.starsudoku;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class ChooseLevelActivity extends androidx.appcompat.app.AppCompatActivity  {

    /**
     * Offset that keeps the status icon tags (10000 to 10009) apart from the level button tags (0
     * to 9), so findViewWithTag never returns a button for an icon.
     */
    public static int levelTagBase = 10000;

    /**
     * Refreshed from preferences both in onCreate and each time showAdIfDue runs.
     */
    boolean purchased = false;
    /**
     * Null before loading, after a failed load and once an ad has been shown, so one loaded ad is
     * shown at most once.
     */
    private InterstitialAd interstitialAd;

    public void closeActivity() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Called from onAdLoaded, so it runs once per successful load rather than on every visit;
     * counter values below 2 leave everything unchanged.
     */
    public void showAdIfDue () {
        SharedPreferences prefs = getSharedPreferences("PREFERENCE_FILE_KEY", Context .MODE_PRIVATE);
        purchased = PackHelper.hasAnyPurchase(prefs);
        int counter = prefs.getInt("KEY_KEY_AD_COUNTER", 0);
        if (counter >= 2 && !purchased) {
            if (interstitialAd != null) {
                interstitialAd.show(ChooseLevelActivity.this);
            } else {
                Log.d("DEBUG", "cannot show ads in ChooseLevelActivity");
            }
            // reset counter to zero
            SharedPreferences.Editor editor = prefs.edit();
            // The counter is reset even when no ad was available to show.
            editor.putInt("KEY_KEY_AD_COUNTER", 0);
            editor.apply();
        }
    }

    public void chooseLevel(View view)
    {
        // The tag is the level index 0 to 9 set when the buttons are built.
        int tag = (Integer)view.getTag();
        Intent myIntent = new Intent(this, MainGameActivity.class);
        myIntent.putExtra("levelId", (tag%2)); // "%2" cause there are two levels per diff
        // Example: tag 7 gives levelId 7%2 = 1 and diff 7/2 = 3, the second level of the fourth
        // difficulty row.
        myIntent.putExtra("diff", (tag/2));
        myIntent.putExtra("isFree", true);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(myIntent);
    }
    @Override
    public void onBackPressed() {
        // If an interstitial is on screen, close it.
        if (Chartboost.onBackPressed()) {
            return;
        } else {
            // Same result as closeActivity: finish with no exit animation.
            finish();
            overridePendingTransition(0, 0);
        }
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_level);
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        RelativeLayout mainLayout = (RelativeLayout) this.findViewById(R.id.mainLayout);
        SharedPreferences prefs = getSharedPreferences("PREFERENCE_FILE_KEY", Context .MODE_PRIVATE);
        // Loaded before the ad request so showAdIfDue sees a current value, though it also rereads
        // it.
        purchased = PackHelper.hasAnyPurchase(prefs);

        // load ads
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
            new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // The interstitialAd reference will be null until
                // an ad is loaded.
                interstitialAd = ad;
                Log.i("DEBUG", "onAdLoaded");
                ad.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        Log.d("DEBUG", "The ad was dismissed.");
                    }
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        Log.d("DEBUG", "The ad failed to show.");
                    }
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        interstitialAd = null;
                        Log.d("DEBUG", "The ad was shown.");
                    }
                });
                // Checking here instead of in onCreate means the ad is only considered once it can
                // actually be shown.
                showAdIfDue();
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i("DEBUG", "onAdFailedToLoad: " + loadAdError.getMessage());
                interstitialAd = null;
            }
        });


        // font
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Arial Rounded Bold.ttf");
        // Choose Levels
        TextView headTitle = new TextView(this);
        headTitle.setText("Choose Level");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height*11/100);
        params.leftMargin = 0;
        params.topMargin = height*18/480;
        headTitle.setLayoutParams(params);
        headTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        headTitle.setTypeface(tf);
        headTitle.setTextColor(Color.rgb(232,244,190));
        headTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_title));
        mainLayout.addView(headTitle);
        // btn back
        Button btnBack = new Button(this);
        RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(37*width/320, 37*height/480);
        params0.leftMargin = 7*width/320;
        params0.topMargin = 8*height/480;
        btnBack.setLayoutParams(params0);
        btnBack.setBackgroundDrawable(new PressableLayerDrawable(new Drawable[] {
            getResources().getDrawable(R.drawable.btn_back)

        }));
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeActivity();
            }
        });
        mainLayout.addView(btnBack);
        // Builds one row per difficulty; row i starts at (15 + 15*i) percent of the height, so row
        // 2 sits at 45 percent.
        for (int i = 0; i < 5; i++)
        {
            TextView diffTv = new TextView(this);
            RelativeLayout.LayoutParams diffTvParams = new RelativeLayout.LayoutParams(30*width/100, 15*height/480);
            // Scaled by height, not width; the status icon size below reuses this value.
            diffTvParams.leftMargin = 5*height/100;
            diffTvParams.topMargin = (15 + 15*i)*height/100;
            diffTv.setGravity(Gravity.START);
            diffTv.setLayoutParams(diffTvParams);
            diffTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_diff));
            diffTv.setText(getString(R.string.diff));
            diffTv.setTypeface(null, Typeface.BOLD);
            diffTv.setTextColor(Color.rgb(232,244,190));
            mainLayout.addView(diffTv);
            // difficulty i shows i + 1 full stars
            for (int j = 0; j <= i; j++)
            {
                ImageView icon = new ImageView(this);
                icon.setImageResource(R.drawable.star_full_dark);
                RelativeLayout.LayoutParams paramsIcon = new RelativeLayout.LayoutParams(15*width/320, 15*height/480);
                // Stars start at 192/320 of the width and step by 17 reference units, so the five
                // stars fill positions 192 to 260.
                paramsIcon.leftMargin = (192+17*j)*width/320;
                paramsIcon.topMargin = diffTvParams.topMargin;
                icon.setLayoutParams(paramsIcon);
                mainLayout.addView(icon);
            }
            // Pads the row to five stars with empty ones after the i + 1 full ones.
            for (int j = i + 1; j < 5; j++)
            {
                ImageView icon = new ImageView(this);
                icon.setImageResource(R.drawable.star_empty);
                RelativeLayout.LayoutParams paramsIcon = new RelativeLayout.LayoutParams(15*width/320, 15*height/480);
                paramsIcon.leftMargin = (192+17*j)*width/320;
                paramsIcon.topMargin = diffTvParams.topMargin;
                icon.setLayoutParams(paramsIcon);
                mainLayout.addView(icon);
            }
            for (int j = 0; j < 2; j++) {
                Button iconLevel = new Button(this);
                // Two levels per row give indices 0 to 9; row 3, second button is 3*2 + 1 = 7,
                // labelled "8".
                int currentDiff = i*2 + j;
                iconLevel.setText((currentDiff+1) + "");
                iconLevel.setTag(currentDiff);
                RelativeLayout.LayoutParams paramsLevel = new RelativeLayout.LayoutParams(15 * width / 100, 8 * height / 100);
                // The two buttons start at 20 and 70 percent of the width.
                paramsLevel.leftMargin = (20 + 50*j) * width / 100;
                // Places the buttons 25 reference units below the row label.
                paramsLevel.topMargin = (15 + 15 * i) * height / 100 + 25*height/480;
                iconLevel.setLayoutParams(paramsLevel);
                iconLevel.setTypeface(null, Typeface.BOLD);
                iconLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_level_icon));
                Drawable d = getResources().getDrawable(R.drawable.level_bgn_1);
                // mutate so each button has its own drawable state
                d = d.mutate();
                iconLevel.setBackgroundDrawable(new PressableLayerDrawable(new Drawable[] {
                    d
                }));
                iconLevel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        chooseLevel(v);
                    }
                });
                mainLayout.addView(iconLevel);
                // add process_playing
                ImageView flagIcon = new ImageView(this);
                // Keeps the icon square and no larger than the button width; with a 1080 by 1920
                // screen, min(162, 96) gives 96 pixels.
                int minS = Math.min(paramsLevel.width, diffTvParams.leftMargin);
                RelativeLayout.LayoutParams paramsIcon = new RelativeLayout.LayoutParams(minS, minS);
                // Sits 12 percent of the width to the right of its button's left edge, overlapping
                // it, and 2 percent of the height higher.
                paramsIcon.leftMargin = (32 + 50*j)*width/100;
                paramsIcon.topMargin = paramsLevel.topMargin - 2*height/100;
                flagIcon.setLayoutParams(paramsIcon);
                // onResume looks the icon up by this tag, so the two must keep the same scheme.
                flagIcon.setTag(levelTagBase+currentDiff);
                flagIcon.setImageResource(R.drawable.process_playing);
                // Giving the icon a higher elevation than the button makes it draw on top where
                // they overlap; below API 21 elevation is not available and drawing order decides.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    iconLevel.setElevation(1);
                    flagIcon.setElevation(2);
                }
                mainLayout.addView(flagIcon);
            }
        }
    }
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences prefs = getSharedPreferences("PREFERENCE_FILE_KEY", Context .MODE_PRIVATE);
        RelativeLayout mainLayout = (RelativeLayout) this.findViewById(R.id.mainLayout);
        // The loop bound 10 must match the ten icons created in onCreate; a missing tag would
        // return null here.
        for (int i = 0; i < 10; i++) {
            // Keys put the level index first, e.g. "3KEY_GAME_PLAYING_SUFFIX" for level index 3.
            String keyPlaying = i + "KEY_GAME_PLAYING_SUFFIX";
            String keyFinished = i + "KEY_GAME_FINISHED_SUFFIX";
            int playingFlag = prefs.getInt(keyPlaying,0);
            int finished = prefs.getInt(keyFinished, 0);
            ImageView iconPlaying = (ImageView)mainLayout.findViewWithTag(levelTagBase+i);
            // A finished level shows the win icon even if its playing flag is still set.
            if (finished == 1) {
                iconPlaying.setImageResource(R.drawable.process_win);
                iconPlaying.setVisibility(View.VISIBLE);
            }
            else if (playingFlag == 1) {
                iconPlaying.setImageResource(R.drawable.process_playing);
                iconPlaying.setVisibility(View.VISIBLE);
            }
            else {
                // INVISIBLE keeps the icon's space in the layout while hiding it.
                iconPlaying.setVisibility(View.INVISIBLE);
            }
        }
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
}
