/*
 * Robolectric tests of the main menu. The app is started through its launcher intent, the pack
 * list is read through the adapter's row views, and purchase and price results are fed directly
 * into the menu's billing callbacks. The helpers here, for the preferences file, the launch path
 * and the billing Purchase and BillingResult objects, are also used by the other screen tests. The
 * text size test walks each screen on a dense display to check that text follows the dimension
 * resources in pixels.
 */
package com.dravador.starsudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    static SharedPreferences prefs() {
        // All tests seed and read this one preferences file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
    }

    /** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity, found by the package manager. */
    static MainMenuActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // The first activity that resolves for MAIN/LAUNCHER is built with that intent; the cast
        // fails the test if it is not the main menu.
        ActivityInfo info = context.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo;
        launcher.setClassName(info.packageName, info.name);
        return (MainMenuActivity) Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launcher).setup().get();
    }

    static String rowText(MainMenuActivity menu, int position, int tag) {
        ListView list = menu.findViewById(R.id.mainLayout).findViewWithTag(menu.listViewTag);
        // Builds a row with no view to recycle; in these tests tag 100 holds the pack title, 103
        // the count line, and 106 the price or Paid.
        return ((TextView) menu.adapter.getView(position, null, list).findViewWithTag(tag)).getText().toString();
    }

    static Purchase purchase(String sku, boolean acknowledged) throws Exception {
        // The billing library reads the SKU, token, state and acknowledged flag from this JSON, so
        // each test picks the SKU and whether the purchase still needs acknowledging.
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku
                + "\",\"purchaseState\":0,\"acknowledged\":" + acknowledged + "}", "signature");
    }

    static BillingResult result(int code) {
        // The debug message becomes visible text: the buy screen shows code 6 as "Error: code 6".
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("code " + code).build();
    }

    @Test
    public void launcherShowsTitleVersionAndTheSixPacks() throws Exception {
        MainMenuActivity menu = launch();
        RelativeLayout layout = menu.findViewById(R.id.mainLayout);
        assertTrue(WinDialogAndHelpTest.texts(layout).containsAll(List.of("Star-Shaped Sudoku", "ver 1.0")));
        String[] titles = {"Normal Free", "Beginner", "Easy", "Moderate", "Hard", "Extreme"};
        assertEquals(6, menu.adapter.getCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(titles[i], rowText(menu, i, 100));
            // With no store or save data yet, the free row reads 10 puzzles and the others 100,
            // all with 0 solved, and every price field is empty.
            assertEquals((i == 0 ? 10 : 100) + " puzzles, 0 solved", rowText(menu, i, 103));
            assertEquals("", rowText(menu, i, 106));
        }
    }

    /** The size in pixels of the first view on screen whose text holds the given text. */
    static float textSize(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText collects views whose text contains the string, so the first match
        // under the decor view decides.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return ((TextView) found.get(0)).getTextSize();
    }

    /** Dimensions are pixels already: each screen sizes its text by them, not by them times the density. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void textIsSizedByItsDimensionOnADenseScreen() throws Exception {
        // On xhdpi, getDimension already returns density-scaled pixels, so equal sizes at zero
        // tolerance show that each screen passes these values as pixels.
        MainMenuActivity menu = launch();
        Resources res = menu.getResources();
        float title = res.getDimension(R.dimen.font_title), icon = res.getDimension(R.dimen.font_level_icon);
        float small = res.getDimension(R.dimen.font_option_item_small), help = res.getDimension(R.dimen.font_help_text);
        assertEquals(res.getDimension(R.dimen.font_app_title), textSize(menu, "Star-Shaped Sudoku"), 0);
        assertEquals(small, textSize(menu, "ver 1.0"), 0);
        assertEquals(icon, ((TextView) menu.findViewById(R.id.mainLayout).findViewWithTag(202)).getTextSize(), 0);
        assertEquals(icon, textSize(menu, "Beginner"), 0);

        HelpActivity helpScreen = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(title, textSize(helpScreen, "Help"), 0);
        assertEquals(help, ((TextView) helpScreen.findViewById(R.id.mainLayout).findViewWithTag(helpScreen.TEXT_TAG)).getTextSize(), 0);

        // Each screen is built through the same helpers the other tests use, so its text is laid
        // out as in those flows.
        ChooseMoreLevelActivity pack = LevelListsTest.packLevels(PackHelper.PackType.kPackHard1);
        assertEquals(res.getDimension(R.dimen.font_main_button), textSize(pack, "Hard"), 0);
        assertEquals(icon, textSize(pack, "25"), 0);

        MainGameActivity game = MainGameActivityTest.openFreeLevel();
        assertEquals(help, textSize(game, "Level 3"), 0);
        assertEquals(small, textSize(game, "Time: "), 0);

        assertEquals(title, textSize(LevelListsTest.freeLevels(), "Choose Level"), 0);
        assertEquals(icon, textSize(Robolectric.buildActivity(BuyPackActivity.class, new Intent().putExtra("chosenPack", PackHelper.PackType.kPackEasy1)).setup().get(), "Details"), 0);
        assertEquals(res.getDimension(R.dimen.font_option_item_large), textSize(WinDialogAndHelpTest.win(true, false), "Solved in"), 0);
    }

    @Test
    public void rowsOpenTheFreeListTheBuyScreenOrThePaidList() throws Exception {
        MainMenuActivity menu = launch();
        menu.openPack(0);
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(ChooseLevelActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(PackHelper.PackType.kPackNormalFree, started.getSerializableExtra("chosenPack"));

        ListView list = menu.findViewById(R.id.mainLayout).findViewWithTag(menu.listViewTag);
        // Position 2 of the list is Easy, which is unpaid, so the click opens the buy screen.
        list.performItemClick(null, 2, 2);
        started = shadowOf(menu).getNextStartedActivity();
        assertEquals(BuyPackActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(PackHelper.PackType.kPackEasy1, started.getSerializableExtra("chosenPack"));

        // An already acknowledged Easy purchase marks row 2 as Paid, after which openPack(2) goes
        // straight to the paged level list.
        menu.onPurchasesUpdated(result(0), Collections.singletonList(purchase("star_easy", true)));
        assertEquals("Paid", rowText(menu, 2, 106));
        menu.openPack(2);
        assertEquals(ChooseMoreLevelActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void purchasesRebuildTheFlagsAndAreAcknowledged() throws Exception {
        MainMenuActivity menu = launch();
        ShadowLog.clear();
        // An unacknowledged Hard purchase sets ha_1 at once; the acknowledgement is logged only
        // after the looper runs posted work.
        menu.onPurchasesUpdated(result(0), Collections.singletonList(purchase("star_hard", false)));
        assertEquals(1, prefs().getInt("KEY_HAS_PURCHASED_PREFIXha_1", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("DEBUG").stream().anyMatch(l -> l.msg.equals("Purchase acknowledged")));

        // A failed result changes nothing; a new list drops the packs that are no longer in it.
        menu.onPurchasesUpdated(result(6), Collections.emptyList());
        // The failed result keeps the Hard row paid.
        assertTrue(menu.packItems.get(4).paid);
        // processPurchases rebuilds the flags from the given list alone, clearing Hard and setting
        // Beginner.
        menu.processPurchases(Collections.singletonList(purchase("star_beginner", true)));
        assertEquals(0, prefs().getInt("KEY_HAS_PURCHASED_PREFIXha_1", 0));
        assertEquals(1, prefs().getInt("KEY_HAS_PURCHASED_PREFIXbe_1", 0));
        assertFalse(menu.packItems.get(4).paid);
        assertTrue(menu.packItems.get(1).paid);

        // Store prices land on the row of their SKU.
        Method prices = MainMenuActivity.class.getDeclaredMethod("handleSkuDetails", BillingResult.class, List.class);
        // handleSkuDetails is private, so it is reached by reflection.
        prices.setAccessible(true);
        prices.invoke(menu, result(0), Collections.singletonList(new SkuDetails("{\"productId\":\"star_moderate\",\"type\":\"inapp\",\"price\":\"$1.99\"}")));
        // Only the Moderate row, index 3, takes the $1.99 price, and Extreme stays empty.
        assertEquals("$1.99", rowText(menu, 3, 106));
        assertEquals("", rowText(menu, 5, 106));
    }

    @Test
    public void resumeCountsSolvedLevelsFromTheFinishedKeys() throws Exception {
        // Free keys use the bare index and pack keys use difficulty_index. Moderate shows 2 solved
        // from three keys, so one key is ignored; the pack test maps the last button to id 101,
        // which leaves 2_102 outside the hundred levels.
        prefs().edit().putInt("3KEY_GAME_FINISHED_SUFFIX", 1).putInt("2_7KEY_GAME_FINISHED_SUFFIX", 1)
                .putInt("2_101KEY_GAME_FINISHED_SUFFIX", 1).putInt("2_102KEY_GAME_FINISHED_SUFFIX", 1).apply();
        MainMenuActivity menu = launch();
        assertEquals("10 puzzles, 1 solved", rowText(menu, 0, 103));
        assertEquals("100 puzzles, 2 solved", rowText(menu, 3, 103));
    }

    @Test
    public void privacyButtonOpensThePolicyAndDismissPromptHidesTheOverlay() throws Exception {
        MainMenuActivity menu = launch();
        RelativeLayout layout = menu.findViewById(R.id.mainLayout);
        // The button is found by its text, and opening the policy starts an ACTION_VIEW intent.
        WinDialogAndHelpTest.click(layout, "Privacy Policy");
        assertEquals(Intent.ACTION_VIEW, shadowOf(menu).getNextStartedActivity().getAction());

        // The overlay views tagged 200 and 204 are forced visible first, so dismissPrompt is seen
        // to hide them; it also stores 6 in the prompt counter.
        layout.findViewWithTag(200).setVisibility(View.VISIBLE);
        layout.findViewWithTag(204).setVisibility(View.VISIBLE);
        menu.dismissPrompt();
        assertEquals(6, prefs().getInt("KEY_PROMPT_NEW_APP_COUNTER", 0));
        assertEquals(View.INVISIBLE, layout.findViewWithTag(200).getVisibility());
        assertEquals(View.INVISIBLE, layout.findViewWithTag(204).getVisibility());
    }
}
