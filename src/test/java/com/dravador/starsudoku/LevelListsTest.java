/*
 * Robolectric tests of the two level lists and of PackHelper. The free list of ten levels is
 * reached from the main menu, while the paged hundred-level list of a paid pack is built straight
 * from an intent with a chosenPack extra. Level state comes from shared preference keys seeded
 * before a list is built. The tests read it back as drawable resource ids, as visibility, and as
 * the extras of the game intent a level button starts. The ad counter and the purchase flags live
 * in the same preferences, so the ad test seeds both.
 */
package com.dravador.starsudoku;

import static com.dravador.starsudoku.MainMenuActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LevelListsTest {

    static ChooseLevelActivity freeLevels() throws Exception {
        MainMenuActivity menu = MainMenuActivityTest.launch();
        menu.openPack(0);
        // The intent started by the free row is replayed, so the list gets the same extras the
        // menu set.
        return Robolectric.buildActivity(ChooseLevelActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    static ChooseMoreLevelActivity packLevels(PackHelper.PackType pack) {
        Intent intent = new Intent().putExtra("chosenPack", pack);
        return Robolectric.buildActivity(ChooseMoreLevelActivity.class, intent).setup().get();
    }

    /**
     * Robolectric's shadow records the resource a drawable was made from, which is how the tests
     * tell star, status and page images apart.
     */
    static int resId(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /**
     * Counts only direct children of the layout, skips image views with no drawable and matches by
     * resource id, so nested images are never counted.
     */
    static int images(RelativeLayout layout, int res) {
        int n = 0;
        for (int i = 0; i < layout.getChildCount(); i++)
            if (layout.getChildAt(i) instanceof ImageView && ((ImageView) layout.getChildAt(i)).getDrawable() != null
                    && resId((ImageView) layout.getChildAt(i)) == res) n++;
        return n;
    }

    @Test
    public void freeLevelsShowTenLevelsWithTheirStateAndStartTheGame() throws Exception {
        // Key 1 is marked as being played and key 4 as finished; the list must show the playing
        // and win icons on the status images tagged 10001 and 10004, and hide the one tagged
        // 10000.
        prefs().edit().putInt("1KEY_GAME_PLAYING_SUFFIX", 1).putInt("4KEY_GAME_FINISHED_SUFFIX", 1).apply();
        ChooseLevelActivity list = freeLevels();
        RelativeLayout layout = list.findViewById(R.id.mainLayout);
        for (int i = 0; i < 10; i++) assertEquals("" + (i + 1), ((Button) layout.findViewWithTag(i)).getText().toString());
        assertEquals(15, images(layout, R.drawable.star_full_dark));
        assertEquals(10, images(layout, R.drawable.star_empty));
        ImageView playing = layout.findViewWithTag(10001), won = layout.findViewWithTag(10004);
        assertEquals(R.drawable.process_playing, resId(playing));
        assertEquals(R.drawable.process_win, resId(won));
        assertEquals(View.VISIBLE, won.getVisibility());
        assertEquals(View.INVISIBLE, layout.findViewWithTag(10000).getVisibility());

        // Tag 9 is the tenth button, labelled 10; the expected game intent carries levelId 1, diff
        // 4 and the free flag.
        layout.findViewWithTag(9).performClick();
        Intent game = shadowOf(list).getNextStartedActivity();
        assertEquals(MainGameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(1, game.getIntExtra("levelId", -1));
        assertEquals(4, game.getIntExtra("diff", -1));
        assertTrue(game.getBooleanExtra("isFree", false));
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    @Test
    public void theAdShowsAfterTwoWinsUnlessSomethingWasBought() throws Exception {
        // With the counter at 1, no ad shows and the counter stays; at 2, the ad shows, the
        // counter resets to 0 and a DEBUG line is logged.
        prefs().edit().putInt("KEY_KEY_AD_COUNTER", 1).apply();
        freeLevels();
        assertEquals(1, prefs().getInt("KEY_KEY_AD_COUNTER", 0));

        prefs().edit().putInt("KEY_KEY_AD_COUNTER", 2).apply();
        // The log is cleared before each build so a line from an earlier build cannot satisfy the
        // check.
        ShadowLog.clear();
        freeLevels();
        assertEquals(0, prefs().getInt("KEY_KEY_AD_COUNTER", -1));
        assertTrue(ShadowLog.getLogsForTag("DEBUG").stream().anyMatch(l -> l.msg.equals("The ad was shown.")));

        // A purchase flag, here Hard, suppresses the ad even past the threshold and leaves the
        // counter at 3.
        prefs().edit().putInt("KEY_KEY_AD_COUNTER", 3).putInt("KEY_HAS_PURCHASED_PREFIXha_1", 1).apply();
        ShadowLog.clear();
        Robolectric.buildActivity(ChooseLevelActivity.class).setup();
        assertEquals(3, prefs().getInt("KEY_KEY_AD_COUNTER", 0));
        assertFalse(ShadowLog.getLogsForTag("DEBUG").stream().anyMatch(l -> l.msg.equals("The ad was shown.")));
    }

    @Test
    public void packLevelsPageThroughAHundredLevelsAndRememberThePage() {
        // Extreme is difficulty 4 (ordinal minus one, as the PackHelper test checks); the test
        // expects this key to show as won in the second slot of the last page.
        prefs().edit().putInt("4_78KEY_GAME_FINISHED_SUFFIX", 1).apply();
        ChooseMoreLevelActivity list = packLevels(PackHelper.PackType.kPackExtreme1);
        RelativeLayout layout = list.findViewById(R.id.mainLayout);
        View prev = layout.findViewWithTag(ChooseMoreLevelActivity.PREV_BUTTON_TAG), next = layout.findViewWithTag(ChooseMoreLevelActivity.NEXT_BUTTON_TAG);
        Button first = layout.findViewWithTag(ChooseMoreLevelActivity.LEVEL_BUTTON_TAG_BASE);
        assertEquals("1", first.getText().toString());
        assertEquals(R.drawable.level_bgn_5, shadowOf(((LayerDrawable) first.getBackground()).getDrawable(0)).getCreatedFromResId());
        assertEquals(View.INVISIBLE, prev.getVisibility());
        assertEquals(R.drawable.page_on, resId(layout.findViewWithTag(1000)));
        // There are four page indicators tagged from 1000: the first is on and three are off,
        // matching four pages of 25 levels.
        assertEquals(3, images(layout, R.drawable.page_off));

        // Three clicks reach the last page, where the first button reads 76 = 1 + 3 × 25; the
        // fourth click happens there and must not move past it.
        for (int i = 0; i < 4; i++) next.performClick();
        assertEquals("76", first.getText().toString());
        assertEquals(View.INVISIBLE, next.getVisibility());
        assertEquals(View.VISIBLE, prev.getVisibility());
        assertEquals(R.drawable.page_on, resId(layout.findViewWithTag(1003)));
        ImageView won = layout.findViewWithTag(ChooseMoreLevelActivity.WIN_ICON_TAG_BASE + 1);
        assertEquals(View.VISIBLE, won.getVisibility());
        assertEquals(R.drawable.process_win, resId(won));
        assertEquals(View.INVISIBLE, layout.findViewWithTag(ChooseMoreLevelActivity.WIN_ICON_TAG_BASE).getVisibility());

        // Offset 24 is the last button of the last page, labelled 100, and the test expects it to
        // start levelId 101 without the free flag.
        layout.findViewWithTag(ChooseMoreLevelActivity.LEVEL_BUTTON_TAG_BASE + 24).performClick();
        Intent game = shadowOf(list).getNextStartedActivity();
        assertEquals(4, game.getIntExtra("diff", -1));
        assertEquals(101, game.getIntExtra("levelId", -1));
        assertFalse(game.getBooleanExtra("isFree", true));

        // A new list for the same pack opens on the remembered last page, while another pack still
        // opens on its first page.
        Button reopened = packLevels(PackHelper.PackType.kPackExtreme1).findViewById(R.id.mainLayout).findViewWithTag(ChooseMoreLevelActivity.LEVEL_BUTTON_TAG_BASE);
        assertEquals("76", reopened.getText().toString());
        Button otherPack = packLevels(PackHelper.PackType.kPackEasy1).findViewById(R.id.mainLayout).findViewWithTag(ChooseMoreLevelActivity.LEVEL_BUTTON_TAG_BASE);
        assertEquals("1", otherPack.getText().toString());
    }

    @Test
    public void packHelperKeysLimitsAndPurchaseFlags() {
        // Codes are listed in enum order, so the ordinal picks the expected code; only the free
        // pack has ten puzzles and an empty star key.
        String[] codes = {"norm_free", "be_1", "ea_1", "mo_1", "ha_1", "ex_1"};
        for (PackHelper.PackType pack : PackHelper.PackType.values()) {
            assertEquals(codes[pack.ordinal()], PackHelper.packCode(pack));
            assertEquals(pack.ordinal() == 0 ? 10 : 100, PackHelper.puzzleLimit(pack));
            assertEquals(pack.ordinal() == 0, PackHelper.starKey(pack).isEmpty());
            if (pack.ordinal() > 0) assertEquals(pack.ordinal() - 1, PackHelper.difficulty(pack, 0));
        }
        // Only a flag equal to 1 on a paid pack counts: the free pack's flag and the value 2 on
        // Easy leave hasAnyPurchase false.
        prefs().edit().putInt("KEY_HAS_PURCHASED_PREFIXnorm_free", 1).putInt("KEY_HAS_PURCHASED_PREFIXea_1", 2).apply();
        assertFalse(PackHelper.hasAnyPurchase(prefs()));
        prefs().edit().putInt("KEY_HAS_PURCHASED_PREFIXex_1", 1).apply();
        assertTrue(PackHelper.hasAnyPurchase(prefs()));
    }
}
