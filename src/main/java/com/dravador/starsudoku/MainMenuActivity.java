/*
 * Builds the main menu in code: a title, a version label, a list of puzzle packs, a privacy-policy
 * button, and a hidden dimmed prompt overlay, all sized from the real screen size on a 320 by 480
 * reference grid. The arrays packs and packItems share indexes, so the list position, the pack
 * type and the sku lookup all go through the same i. A Play Billing client connects in onCreate;
 * when setup finishes, handleSkuDetails gets the prices and processPurchases gets the owned
 * purchases, which it writes as per-pack flags to shared preferences. onResume reloads solved
 * counts and paid flags from those preferences and re-queries purchases if billing is ready.
 */
package com.dravador.starsudoku;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the billing client's purchase listener, so results of purchase flows arrive in
 * onPurchasesUpdated.
 */
public class MainMenuActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    final int listViewTag = 3006;
    /**
     * processPurchases recomputes this as true when any non-free pack's stored purchase flag is 1;
     * onCreate and onResume take it from PackHelper.hasAnyPurchase instead.
     */
    boolean hasAnyPurchase = false;

    private BillingClient billingClient;

    /**
     * Pack order shown in the list; index i here matches packItems.get(i) and the ListView
     * position, which openPack, handleSkuDetails, processPurchases and onResume all rely on.
     */
    PackHelper.PackType[] packs;

    /**
     * Row data for the adapter; fields are changed in place and the adapter is then told to
     * refresh.
     */
    ArrayList<PackInfo> packItems;
    PackListAdapter adapter;


    /**
     * Copies the store's formatted price onto each row whose pack's starKey equals a returned sku.
     * A non-OK response or a null list leaves all prices as they were.
     */
    private void handleSkuDetails(BillingResult result, List skuDetailsList) {

        if(result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.d("DEBUG", "error when getting sku details, " + result.getDebugMessage());
            return;
        }

        if(skuDetailsList == null)
            return;
        for(Object o : skuDetailsList) {
            SkuDetails d = (SkuDetails) o;
            String sku = d.getSku();

            // Bounded by both sizes, so the loop cannot index past either array even if their
            // lengths differ.
            for(int i = 0; i < packs.length && i < packItems.size(); i++) {
                if(sku.equals(PackHelper.starKey(packs[i]))) {
                    PackInfo pack = packItems.get(i);
                    pack.price = d.getPrice();
                }
            }
        }

        // One refresh after all prices are set redraws the rows with the new values.
        adapter.notifyDataSetChanged();
    }

    private void onPackItemClick(AdapterView<?> parent, View view, int index, long id) {
        // The list position is used directly as the index into packs.
        openPack(index);
    }

    private void onPrivacyClick(View view) {
        openPrivacyPolicy();

    }

    private void onCloseClick(View view) {
        dismissPrompt();
    }

    /**
     * Stores 6 as the new-app prompt counter, then hides the prompt panel (tag 200) and its dim
     * layer (tag 204). Both views are found by tag, so these values must match the tags set in
     * onCreate.
     */
    public void dismissPrompt() {
        SharedPreferences pref = getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("KEY_PROMPT_NEW_APP_COUNTER", 6);

        editor.apply();

        RelativeLayout mainLayout = findViewById(R.id.mainLayout);

        View confirmView = mainLayout.findViewWithTag(200);
        confirmView.setVisibility(View.INVISIBLE);

        View grey = mainLayout.findViewWithTag(204);
        grey.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the sku list from every PackType whose starKey is non-empty, so packs with an empty
     * key are never queried. Two independent async queries follow: prices go to handleSkuDetails
     * and owned in-app purchases go to processPurchases; their callbacks may arrive in either
     * order.
     */
    public void queryPurchases() {
        List<String> skuList = new ArrayList<>();
        for(PackHelper.PackType pack : PackHelper.PackType.values()) {
            String sku = PackHelper.starKey(pack);
            if (!sku.isEmpty())
                skuList.add(sku);
        }

        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(skuDetailsParams.build(), (result, skuDetailsList) -> {
            handleSkuDetails(result, skuDetailsList);

        });


        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult,
                                             List<Purchase> purchases) {

                Log.d("DEBUG", "PurchasesResponseListener...");

                processPurchases(purchases);
            }
        });

    }

    /**
     * Only logs the outcome; the acknowledgement result is not inspected.
     */
    AcknowledgePurchaseResponseListener acknowledgeListener = billingResult -> {
        Log.d("DEBUG", "Purchase acknowledged");
    };

    /**
     * Rebuilds purchase state from scratch: each non-free pack's stored flag is set to 0 and every
     * row is marked unpaid, then each PURCHASED entry marks its matching packs as paid and stores
     * flag 1. A purchase in any other state, such as pending, leaves its pack unpaid. A null list
     * returns early and keeps the previous state. All edits share one editor, so the resets and
     * the new marks are applied together at the end.
     */
    public void processPurchases(List<Purchase> purchases) {
        if(purchases == null)
            return;

        SharedPreferences pref = getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        for(PackHelper.PackType pack : PackHelper.PackType.values()) {
            if(PackHelper.isFree(pack))
                continue;
            // The key is the prefix plus packCode, which is the same key onResume reads back.
            editor.putInt("KEY_HAS_PURCHASED_PREFIX" + PackHelper.packCode(pack), 0);
        }

        for(PackInfo pack : packItems)
            pack.paid = false;

        for (Purchase purchase : purchases) {
            // Used only in the log line below.
            String product = purchase.getSkus().toString();

            int purchaseState = purchase.getPurchaseState();

            if(purchaseState == Purchase.PurchaseState.PURCHASED)
            {
                Log.d("DEBUG", "purchased sku = " + product + ", acknowledged = " + purchase.isAcknowledged());


                // Unacknowledged purchases are acknowledged here; the listener only logs.
                if(!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);

                }


                // A purchase can carry several skus, so every pack whose starKey appears among
                // them is marked.
                for(int i = 0; i < packs.length && i < packItems.size(); i++) {

                    PackHelper.PackType pt = packs[i];
                    if(purchase.getSkus().contains(PackHelper.starKey(pt))) {
                        PackInfo pack = packItems.get(i);
                        pack.paid = true;
                        editor.putInt("KEY_HAS_PURCHASED_PREFIX" + PackHelper.packCode(pt), 1);
                    }
                }

            }

        }

        hasAnyPurchase = false;
        // Checks every non-free PackType, not only the ones listed in packs.
        for(PackHelper.PackType pack : PackHelper.PackType.values()) {
            if(!PackHelper.isFree(pack) && pref.getInt("KEY_HAS_PURCHASED_PREFIX" + PackHelper.packCode(pack), 0) == 1) {
                hasAnyPurchase = true;
            }
        }



        editor.apply();
        adapter.notifyDataSetChanged();

    }


    public void openPrivacyPolicy() {
        // Hands the policy page address to whichever app handles ACTION_VIEW.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://studio.example/privacy-policy/"));
        startActivity(i);
    }

    /**
     * The free pack always opens the level chooser. A paid pack opens the extended chooser, and an
     * unpaid one opens the buy screen. The chosen PackType is passed as the chosenPack extra,
     * which works because enums are Serializable.
     */
    public void openPack(int index) {
        PackHelper.PackType pack = packs[index];

        Intent intent;
        if(pack == PackHelper.PackType.kPackNormalFree) {
            intent = new Intent(MainMenuActivity.this, ChooseLevelActivity.class);
        }
        else {
            if(packItems.get(index).paid) {
                intent = new Intent(MainMenuActivity.this, ChooseMoreLevelActivity.class);
            }
            else {
                intent = new Intent(MainMenuActivity.this, BuyPackActivity.class);
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("chosenPack", pack);
        startActivity(intent);
    }

    /**
     * Called by the billing client after a purchase flow. Only an OK result with a non-null list
     * is processed, so a cancelled or failed flow leaves the current state alone.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                     List<Purchase> purchases) {

        Log.d("DEBUG", "onPurchasesUpdated...");

        int responseCode = billingResult.getResponseCode();

        if(responseCode == BillingClient.BillingResponseCode.OK && purchases != null)
        {
            processPurchases(purchases);


        }



    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_menu);


        SharedPreferences pref = getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

        // FIRST_LAUNCH_KEY goes from 0 to 1 on the first run and stays 1 after that.
        int firstLaunchInt = pref.getInt("FIRST_LAUNCH_KEY", 0);
        boolean firstLaunch = firstLaunchInt == 0;

        if(firstLaunch) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("FIRST_LAUNCH_KEY", 1);
            editor.apply();
        }

        Display display = getWindowManager().getDefaultDisplay();

        // These starting values are replaced by one of the branches below.
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        System.out.println("screen width: " + screenWidth + ", screen height: " +screenHeight);

        // On API 17+, getRealSize gives the full physical size including system-bar areas; older
        // versions fall back to getSize.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point size = new Point();
            display.getRealSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
            System.out.println("2 screen width: " + screenWidth + ", screen height: " +screenHeight);
        }
        else {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
            System.out.println("3 screen width: " + screenWidth + ", screen height: " +screenHeight);
        }

        RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.mainLayout);

        Typeface fontBold = Typeface.createFromAsset(getAssets(), "fonts/Arial Rounded Bold.ttf");

        TextView statusText = new TextView(this);
        statusText.setText(R.string.app_name);
        // Sizes are scaled from a 320 by 480 design: on a 1920 px tall screen the title is 45 *
        // 1920 / 480 = 180 px tall.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(screenWidth, 45 * screenHeight / 480);
        titleParams.leftMargin = 0;
        titleParams.topMargin = 0;
        statusText.setLayoutParams(titleParams);
        statusText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        statusText.setTypeface(fontBold);
        statusText.setTextColor(Color.rgb(232, 244, 190));
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_app_title));
        statusText.setShadowLayer(0.01f, 2, 2, Color.LTGRAY);

        mainLayout.addView(statusText);

        TextView versionText = new TextView(this);
        // On a 1080 px wide screen the label is 64 * 1080 / 320 = 216 px wide, placed 236 * 1080 /
        // 320 = 796 px from the left (integer division truncates 796.5).
        RelativeLayout.LayoutParams versionParams = new RelativeLayout.LayoutParams(64 * screenWidth / 320, 21 * screenHeight / 480);
        versionParams.leftMargin = 236 * screenWidth / 320;
        versionParams.topMargin = 40 * screenHeight / 480;
        versionText.setLayoutParams(versionParams);
        versionText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        versionText.setTextColor(Color.rgb(232, 244, 190));


        // Stays empty if the package lookup below fails.
        versionText.setText("");

        versionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_option_item_small));
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            versionText.setText("ver " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mainLayout.addView(versionText);

        packItems = new ArrayList<>();
        // This order fixes the list order, and packItems is built from it in the same order so the
        // indexes line up.
        packs = new PackHelper.PackType[] {
                PackHelper.PackType.kPackNormalFree,
                PackHelper.PackType.kPackBeginner1,
                PackHelper.PackType.kPackEasy1,
                PackHelper.PackType.kPackModerate1,
                PackHelper.PackType.kPackHard1,
                PackHelper.PackType.kPackExtreme1,
        };

        for(PackHelper.PackType packType : packs) {
            PackInfo pack = new PackInfo();

            pack.title = PackHelper.displayName(packType);
            // The free pack has 10 puzzles and every other pack has 100; only the free pack starts
            // out paid.
            pack.puzzleCount = packType == PackHelper.PackType.kPackNormalFree ? 10 : 100;
            pack.iconResId = PackHelper.starDrawable(packType);
            pack.solvedCount = 0;
            pack.paid = packType == PackHelper.PackType.kPackNormalFree;
            pack.free = packType == PackHelper.PackType.kPackNormalFree;

            packItems.add(pack);
        }


        Resources resources = getResources();
        adapter = new PackListAdapter(this, packItems, resources);
        ListView listView = new ListView(MainMenuActivity.this);
        listView.setAdapter(adapter);
        listView.setTag(listViewTag);
        listView.setBackgroundColor(Color.argb(125, 232, 244, 190));
        listView.setDividerHeight(DisplayUtil.dpToPx(resources, 5));

        // The list spans 65 to 400 on the 480 grid, between the title above and the privacy button
        // at 410.
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(screenWidth, 335 * screenHeight / 480);
        listParams.topMargin = 65 * screenHeight / 480;
        listParams.leftMargin = 0;
        listView.setLayoutParams(listParams);
        listView.setOnItemClickListener((parent, view, index, id) -> onPackItemClick(parent, view, index, id));


        mainLayout.addView(listView);

        Button privacyPolicyButton = new Button(MainMenuActivity.this);
        RelativeLayout.LayoutParams privacyButtonParams = new RelativeLayout.LayoutParams(50 * screenWidth / 100, 25 * screenHeight / 480);
        privacyButtonParams.leftMargin = 5 * screenWidth / 100;
        privacyButtonParams.topMargin = 410 * screenHeight / 480;
        // finalBottom is only logged.
        int finalBottom = 435 * screenHeight / 480;
        Log.d("DEBUG", "final bottom = " + finalBottom);
        Log.d("DEBUG", "screenHeight = " + screenHeight);
        Log.d("DEBUG", "space = " + (screenHeight - finalBottom));
        privacyPolicyButton.setLayoutParams(privacyButtonParams);
        privacyPolicyButton.setIncludeFontPadding(false);
        privacyPolicyButton.setPadding(0, 0, 0, 0);
        privacyPolicyButton.setText(R.string.privacy_policy);
        // Text size scales with height: at 1920 px, 30 * 1920 / 480 = 120, divided by 42 is about
        // 2.857, and times 12 gives about 34.3 px.
        privacyPolicyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * (30 * screenHeight / 480f / 42f));
        Drawable btn_drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.level_bgn_2, null);

        btn_drawable = new PressableLayerDrawable(
                new Drawable[] { btn_drawable });
        privacyPolicyButton.setBackgroundDrawable(btn_drawable);

        privacyPolicyButton.setOnClickListener(view -> {
            onPrivacyClick(view);
        });

        mainLayout.addView(privacyPolicyButton);


        // enablePendingPurchases lets the client accept purchases that are not yet complete;
        // processPurchases skips them until they reach PURCHASED.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        // queryPurchases runs once setup finishes, whatever the result; handleSkuDetails ignores
        // non-OK answers.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d("DEBUG", "billing setup result is OK");
                }
                else {
                    Log.d("DEBUG", "billing setup result is NOT OK");
                }
                queryPurchases();
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        // Taken from the stored flags so the value is set before billing answers.
        hasAnyPurchase = PackHelper.hasAnyPurchase(pref);


        MobileAds.initialize(MainMenuActivity.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });



        // Greying
        View greyingView = new View(MainMenuActivity.this);
        // Full-screen half-transparent black layer. Because it is clickable, taps on it do not
        // reach the list beneath while it is shown.
        RelativeLayout.LayoutParams greyingLayoutParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        greyingLayoutParams.leftMargin = 0;
        greyingLayoutParams.topMargin = 0;
        int greyingTag = 204;
        greyingView.setTag(greyingTag);
        greyingView.setLayoutParams(greyingLayoutParams);
        greyingView.setBackgroundColor(Color.parseColor("#80000000"));
        greyingView.setVisibility(View.INVISIBLE);
        greyingView.setClickable(true);
        mainLayout.addView(greyingView);

        // Confirmation View
        final RelativeLayout confirmView = new RelativeLayout(MainMenuActivity.this);
        // These tags are the ones dismissPrompt looks up.
        int confirmTag = 200;
        confirmView.setTag(confirmTag);
        confirmView.setBackgroundColor(Color.TRANSPARENT);

        confirmView.setVisibility(View.INVISIBLE);

        // The panel covers 94% of each screen side with 3% margins, which centres it.
        int confirmX = 94 * screenWidth / 100;
        int confirmY = 94 * screenHeight / 100;
        RelativeLayout.LayoutParams confirmViewLayoutParams = new RelativeLayout.LayoutParams(confirmX, confirmY);
        confirmViewLayoutParams.leftMargin = 3 * screenWidth / 100;
        confirmViewLayoutParams.topMargin = 3 * screenHeight / 100;
        mainLayout.addView(confirmView, confirmViewLayoutParams);



        View confirmView2 = new View(MainMenuActivity.this);
        // The inner card is 90% of the panel, inset by 5% on each side.
        RelativeLayout.LayoutParams confirmView2Params = new RelativeLayout.LayoutParams(confirmX * 90 / 100, confirmY * 90 / 100);
        confirmView2Params.leftMargin = confirmX * 5 / 100;
        confirmView2Params.topMargin = confirmY * 5 / 100;

        Drawable myrect_drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.my_rect, null);
        confirmView2.setBackground(myrect_drawable);

        confirmView.addView(confirmView2, confirmView2Params);


        Button confirmCross = new Button(MainMenuActivity.this);


        // The close button is square, with a side equal to the smaller of 8% of the height and 12%
        // of the width. At 1080 by 1920 that is 153 against 129, giving 129 px. It sits at the
        // panel's top-right corner.
        int confirmCrossY = 8 * screenHeight / 100;
        int tempX = 12 * screenWidth / 100;
        if(confirmCrossY > tempX)
            confirmCrossY = tempX;
        int confirmCrossX = confirmCrossY;
        RelativeLayout.LayoutParams crossParams = new RelativeLayout.LayoutParams(confirmCrossX, confirmCrossY);
        crossParams.leftMargin = confirmX - confirmCrossX;
        crossParams.topMargin = 0;

        Drawable btn_drawable2 = ResourcesCompat.getDrawable(getResources(), R.drawable.circle_cross, null);
        btn_drawable2 = new PressableLayerDrawable(
                new Drawable[] { btn_drawable2 });

        confirmCross.setBackgroundDrawable(btn_drawable2);

        confirmCross.setOnClickListener(view -> {
            onCloseClick(view);
        });

        confirmView.addView(confirmCross, crossParams);


        TextView confirmText = new TextView(MainMenuActivity.this);
        confirmText.setTag(202);
        RelativeLayout.LayoutParams confirmTextParams = new RelativeLayout.LayoutParams(65 * confirmX / 100, 18 * confirmY / 100);
        confirmTextParams.leftMargin = 28 * confirmX / 100;
        confirmTextParams.topMargin = 7 * confirmY / 100;

        confirmText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_level_icon));

        confirmText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        confirmText.setTextColor(Color.BLACK);
        confirmText.setText(getString(R.string.please_download_1) + " \"____\" :) " + getString(R.string.thank_you) + "!!!");
        confirmView.addView(confirmText, confirmTextParams);


        // On API 21+, views with elevation draw above siblings without it: the dim layer gets 10
        // and the panel 11, so both cover the list and buttons and the panel stays over the dim
        // layer. Older versions rely on drawing order, and calling bringToFront on the dim layer
        // and then the panel leaves the panel topmost.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // elevate your views from here
            greyingView.setElevation(10);
            confirmView.setElevation(11);
        } else {
            // first bring your desired top view to front
            greyingView.bringToFront();
            confirmView.bringToFront();
            mainLayout.requestLayout();
            mainLayout.invalidate();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the billing connection opened in onCreate.
        billingClient.endConnection();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();

        SharedPreferences pref = getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);


        // For each row, recomputes the solved count and the paid flag from preferences, using the
        // same index into packs.
        for(int i=0; i<packItems.size(); i++) {
            PackInfo pack = packItems.get(i);

            PackHelper.PackType packType = packs[i];

            int puzzleCount = PackHelper.puzzleLimit(packType);

            int count = 0;
            // The solved count is the sum of the stored finished values for each level key up to
            // puzzleLimit.
            for(int j=0; j<puzzleCount; j++) {
                String levelString;
                // Key forms: the free pack uses the level index, so j = 3 gives "3". Other packs
                // use difficulty plus "_" plus j + 2, so j = 0 gives difficulty(pack, 0) + "_2".
                if(packType == PackHelper.PackType.kPackNormalFree) {
                    levelString = "" + j;
                } else {
                    levelString = PackHelper.difficulty(packType, j) + "_" + (j + 2);
                }

                if(packType == PackHelper.PackType.kPackBeginner1) {
                    if(j < 20)
                        Log.d("DEBUG", "" + levelString);
                }
                count += pref.getInt(levelString + "KEY_GAME_FINISHED_SUFFIX", 0);
            }
            pack.solvedCount = count;

            // The free pack is always paid; every other pack is paid only when its stored flag is
            // 1.
            pack.paid = true;
            if(packType != PackHelper.PackType.kPackNormalFree)
                pack.paid = (pref.getInt("KEY_HAS_PURCHASED_PREFIX" + PackHelper.packCode(packType), 0) == 1);

        }

        adapter.notifyDataSetChanged();

        hasAnyPurchase = PackHelper.hasAnyPurchase(pref);

        // Queries only while connected; otherwise the stored flags above stand until setup
        // finishes and queryPurchases runs.
        if(billingClient.isReady()) {
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult,
                                                 List<Purchase> purchases) {

                    Log.d("DEBUG", "PurchasesResponseListener...");

                    processPurchases(purchases);
                }
            });

        }

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
