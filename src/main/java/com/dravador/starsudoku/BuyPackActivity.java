/*
 * Shows a purchase screen for the pack named by the "chosenPack" extra and sells it through the
 * Play Billing library. onCreate adds its views in code to mainLayout and reads a per-pack
 * purchased flag from shared preferences. Only when the pack is unpaid does it open a
 * BillingClient connection. When setup finishes, the pack's product details are queried and their
 * price replaces the Buy label. A tap on Buy launches the billing flow, and onPurchasesUpdated
 * acknowledges a matching purchase, stores the flag and moves on to ChooseMoreLevelActivity;
 * onDestroy closes the connection.
 */
package com.dravador.starsudoku;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

public class BuyPackActivity extends androidx.appcompat.app.AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Tag set on the Buy button so onSkuDetailsResponse can find it later; setTag boxes it as an
     * Integer, and findViewWithTag matches by equals, so the same int value finds it.
     */
    final int buttonTag = 3006;
    PackHelper.PackType chosenPack;
    /**
     * Null until the details query succeeds; startBuyFlow does nothing while it is null, so taps
     * before the price arrives are ignored.
     */
    private SkuDetails skuDetails;
    /**
     * Only logs; the purchase is marked locally without waiting for this callback.
     */
    com.android.billingclient.api.AcknowledgePurchaseResponseListener acknowledgeListener = billingResult -> Log.d("DEBUG", "Purchase acknowledged");
    /**
     * Loaded in onCreate and set by markPurchased; when true, billingClient is never created.
     */
    boolean purchased;
    /**
     * Stays null when the pack was already paid, which is why onDestroy checks it.
     */
    private com.android.billingclient.api.BillingClient billingClient;
    /**
     * Runs as the querySkuDetailsAsync callback; on a non-OK code, a null list or an empty list it
     * returns and the button keeps its "Buy" text.
     */
    private void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Log.d("DEBUG", "error when getting sku details, " + billingResult.getDebugMessage());
            return;
        }
        if (skuDetailsList == null) return;
        if (skuDetailsList.size() < 1) return;
        // Only one product id is queried, so the first entry is the chosen pack.
        skuDetails = skuDetailsList.get(0);
        String buttonText = (skuDetails != null) ? skuDetails.getPrice() : "Buy";
        Button buyButton = (Button) ((RelativeLayout) findViewById(R.id.mainLayout)).findViewWithTag(buttonTag);
        buyButton.setText(buttonText);
    }
    /**
     * Ignores the clicked view; it only exists to match the click listener.
     */
    private void onBuyClicked (View v) {
        startBuyFlow();
    }
    private void onBackClicked (View v) { closeActivity();}
    void showAlert(String msg)
    {
        // The dialog's OK button has a null listener, so it just dismisses.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton("OK", null);
        Log.d("DEBUG", "Showing alert dialog: " + msg);
        builder.create().show();
    }
    /**
     * Calling finish and then overridePendingTransition(0, 0) closes the screen with no exit
     * animation.
     */
    public void closeActivity() {
        super.finish();
        overridePendingTransition(0, 0);
    }
    public void startBuyFlow() {
        // This early return also keeps billingClient, which is null for paid packs, from being
        // used below.
        if (purchased) {
            Toast.makeText(this, "You have purchased already!!", Toast.LENGTH_LONG).show();
            return;
        }
        // Any exception from building the params or launching the flow is shown to the user as a
        // toast instead of crashing the screen.
        try {
            if (skuDetails != null) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                billingClient.launchBillingFlow(this, flowParams);
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    void showError(String msgError)
    {
        Log.e("DEBUG", "**** Error: " + msgError);
        // An empty debug message is still logged but shows no dialog.
        if (!msgError.equals(""))
            showAlert("Error: "+ msgError);
    }
    /**
     * Builds the text from string resources; for kPackEasy1 it yields the pack_content string plus
     * ":\n", then "    " + easy + " x 100\n", then "\n- " + remove_ad. Any pack type not listed in
     * the switch gets only the header and the remove_ad line.
     */
    public String buildPackDescription(PackHelper.PackType pt) {
        String content = getString(R.string.pack_content) + ":\n";
        switch (pt) {
            case kPackBeginner1: content += "    " + getString(R.string.beginner) + " x 100\n"; break;
            case kPackEasy1: content += "    " + getString(R.string.easy) + " x 100\n"; break;
            case kPackModerate1: content += "    " + getString(R.string.moderate) + " x 100\n"; break;
            case kPackHard1: content += "    " + getString(R.string.hard) + " x 100\n"; break;
            case kPackExtreme1: content += "    " + getString(R.string.extreme) + " x 100\n"; break;
        }
        content += "\n- " + getString(R.string.remove_ad);
        return content;
    }

    public void querySkuDetails() {
        // The product id comes from PackHelper.starKey, and onPurchasesUpdated checks purchases
        // against the same key.
        String sku = PackHelper.starKey(chosenPack);
        List<String> skuList = new ArrayList<String>();
        skuList.add(sku);
        com.android.billingclient.api.SkuDetailsParams.Builder params = com.android.billingclient.api.SkuDetailsParams.newBuilder();
        // "inapp" is the billing library's type string for one-time products.
        params.setSkusList(skuList).setType("inapp");
        billingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> {
                    onSkuDetailsResponse(billingResult, skuDetailsList);
                }
        );
    }
    /**
     * Must run before openChooseLevel, which does nothing unless purchased is true. The key is the
     * same one onCreate reads, so a reopened screen shows "Paid".
     */
    public void markPurchased() {
        SharedPreferences prefs = getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("KEY_HAS_PURCHASED_PREFIX" + PackHelper.packCode(chosenPack), 1);
        editor.apply();
        purchased = true;
        // Open Choose Level automatically
        openChooseLevel();
    }
    public void openChooseLevel() {
        if (purchased) {
            Intent myIntent = new Intent(this, ChooseMoreLevelActivity.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            myIntent.putExtra("chosenPack", chosenPack);
            startActivity(myIntent);
            overridePendingTransition(0, 0);
            // Finishing removes the buy screen, so back from the level list does not return here.
            finish();
        }
    }
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            // A purchase was successful, check if it is valid, and add to entitlements if it is
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getSkus().contains(PackHelper.starKey(chosenPack))) {
                    // Purchase successful
                    if(!purchase.isAcknowledged()){
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
                    }
                    // markPurchased opens the level screen and finishes this one.
                    markPurchased();
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // User canceled purchase
            Log.d("DEBUG", "user canceled, msg = " + billingResult.getDebugMessage());
        } else {
            // All other responses or errors
            Log.d("DEBUG", "error purchasing = " + billingResult.getDebugMessage());
            // Any other result code, such as a network or service error, shows its debug message
            // through showError.
            showError(billingResult.getDebugMessage());
        }
    }
    /**
     * Order matters: chosenPack must be read from the intent before the purchased flag, title,
     * description and icon, which all depend on it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_pack);
        Intent intent = getIntent();
        Display display = getWindowManager().getDefaultDisplay();
        // Sizes below are scaled from a 320 by 480 reference grid; on a 1080-pixel-wide screen,
        // 37*width/320 is 39960/320, which truncates to 124 pixels.
        int width = display.getWidth();
        int height = display.getHeight();
        RelativeLayout mainLayout = (RelativeLayout) this.findViewById(R.id.mainLayout);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Arial Rounded Bold.ttf");
        // get extras
        chosenPack = (PackHelper.PackType) intent.getSerializableExtra("chosenPack");
        // purchased
        SharedPreferences prefs = getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        // Any value other than 1, including the default 0 when nothing was stored, counts as
        // unpaid.
        purchased = prefs.getInt("KEY_HAS_PURCHASED_PREFIX" + PackHelper.packCode(chosenPack), 0) == 1;

        // title
        TextView title = new TextView(this);
        title.setText(PackHelper.displayName(chosenPack));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, 50*height/480);
        params.leftMargin = 0;
        params.topMargin = 18*height/480;
        title.setLayoutParams(params);
        title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        title.setTypeface(tf);
        title.setTextColor(Color.rgb(232,244,190));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_main_button));
        mainLayout.addView(title);
        // details header
        TextView detailsHeader = new TextView(this);
        detailsHeader.setText("Details");
        // Multiplying before dividing keeps integer precision; dividing first would truncate
        // 80/320 to zero.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(80*width/320, 30*height/480);
        params1.leftMargin = 20*width/320;
        params1.topMargin = 68*height/480;
        detailsHeader.setLayoutParams(params1);
        detailsHeader.setGravity(Gravity.START);
        detailsHeader.setTypeface(null, Typeface.BOLD);
        detailsHeader.setTextColor(Color.rgb(232,244,190));
        detailsHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_level_icon));
        mainLayout.addView(detailsHeader);
        // content details
        TextView details = new TextView(this);
        details.setText(buildPackDescription(chosenPack));
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(280*width/320, 250*height/480);
        params2.leftMargin = 20*width/320;
        params2.topMargin = 110*height/480;
        details.setLayoutParams(params2);
        details.setGravity(Gravity.START);
        details.setTextColor(Color.rgb(232,244,190));
        details.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_level_icon));
        mainLayout.addView(details);
        // buy button
        Button buyButton = new Button(this);
        RelativeLayout.LayoutParams buyButtonParams = new RelativeLayout.LayoutParams(100*width/320, 30*height/480);
        buyButtonParams.leftMargin = 200*width/320;
        buyButtonParams.topMargin = 68*height/480;
        buyButton.setLayoutParams(buyButtonParams);
        buyButton.setText("Buy");
        buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_level_icon));
        // Lets onSkuDetailsResponse locate this button without holding a field reference.
        buyButton.setTag(buttonTag);
        buyButton.setBackgroundDrawable(new PressableLayerDrawable(new Drawable[] {
            androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.level_bgn_1, null)

        }));
        buyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBuyClicked(v);
            }
        });
        mainLayout.addView(buyButton);
        // btn back
        Button btnBack = new Button(this);
        RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(37*width/320, 37*height/480);
        params0.leftMargin = 7*width/320;
        params0.topMargin = 8*height/480;
        btnBack.setLayoutParams(params0);
        btnBack.setBackgroundDrawable(new PressableLayerDrawable(new Drawable[] {
                androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.btn_back, null)
        }));
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackClicked(v);
            }
        });
        mainLayout.addView(btnBack);

        // imageView: rule icon
        {
            ImageView icon = new ImageView(this);
            RelativeLayout.LayoutParams paramsIcon = new RelativeLayout.LayoutParams(37*width/320, 37*height/480);
            paramsIcon.leftMargin = 276*width/320;
            paramsIcon.topMargin = 8*height/480;
            icon.setLayoutParams(paramsIcon);
            // The image depends on the pack, from PackHelper.starDrawable.
            icon.setImageResource(PackHelper.starDrawable(chosenPack));
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mainLayout.addView(icon);
        }

        // Paid packs skip billing entirely, so the button keeps "Paid" and a tap only shows the
        // already-purchased toast.
        if (purchased) {
            buyButton.setText("Paid");
        } else {
            // billingClient
            billingClient = com.android.billingclient.api.BillingClient.newBuilder(this)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
            // The listener is notified asynchronously once startConnection completes.
            com.android.billingclient.api.BillingClientStateListener billingClientStateListener = new com.android.billingclient.api.BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.d("DEBUG", "billing setup result is OK");
                    } else {
                        Log.d("DEBUG", "billing setup result is NOT OK");
                        showError(billingResult.getDebugMessage());
                    }
                    // Runs even when setup failed; the query's failure code is then only logged by
                    // onSkuDetailsResponse.
                    querySkuDetails();
                }
                // A lost connection is not retried, so later billing calls depend on the first
                // connection.
                @Override
                public void onBillingServiceDisconnected() {
                }
            };
            billingClient.startConnection(billingClientStateListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // billingClient is only created for unpaid packs, so the null check is needed.
        if (billingClient != null) {
            Log.d("DEBUG", "buyPackActivity billingClient.endConnection()");
            billingClient.endConnection();
        }
    }
}
