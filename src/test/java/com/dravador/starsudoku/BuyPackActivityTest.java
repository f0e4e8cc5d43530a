/*
 * Robolectric tests of the buy screen for one pack. The screen is reached from the main menu, and
 * purchase results are fed straight into onPurchasesUpdated using builders borrowed from
 * MainMenuActivityTest. Outcomes are read from shared preferences, from the next started activity
 * and from the latest dialog. A fresh screen first shows a setup error dialog, which tests dismiss
 * before they check for later alerts.
 */
package com.dravador.starsudoku;

import static com.dravador.starsudoku.MainMenuActivityTest.prefs;
import static com.dravador.starsudoku.MainMenuActivityTest.purchase;
import static com.dravador.starsudoku.MainMenuActivityTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuyPackActivityTest {

    /** Opens the Moderate pack from the main menu, where it is not bought. */
    static BuyPackActivity open() throws Exception {
        // The intent the menu started is replayed into a new buy screen, so the screen gets
        // exactly the extras the menu set.
        MainMenuActivity menu = MainMenuActivityTest.launch();
        menu.openPack(3);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        BuyPackActivity buy = Robolectric.buildActivity(BuyPackActivity.class, intent).setup().get();
        // Idling the main looper runs work posted during setup, such as the setup error dialog the
        // tests then read.
        shadowOf(Looper.getMainLooper()).idle();
        return buy;
    }

    static Button buyButton(BuyPackActivity buy) {
        return ((RelativeLayout) buy.findViewById(R.id.mainLayout)).findViewWithTag(buy.buttonTag);
    }

    static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null both when no dialog was ever shown and when the latest one was dismissed,
        // so a test can tell that a result raised no new alert.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void anUnpaidPackShowsItsContentAndBuysOnlyItsOwnSku() throws Exception {
        BuyPackActivity buy = open();
        RelativeLayout layout = buy.findViewById(R.id.mainLayout);
        assertTrue(WinDialogAndHelpTest.texts(layout).containsAll(List.of("Moderate", "Pack content:\n    Moderate x 100\n\n- Remove ads")));
        assertEquals("Buy", buyButton(buy).getText().toString());
        // No store here: the setup error shows, and Buy starts no flow.
        assertTrue(alert().startsWith("Error: "));
        ShadowDialog.getLatestDialog().dismiss();
        buyButton(buy).performClick();
        assertNull(shadowOf(buy).getNextStartedActivity());

        // A purchase of another pack's SKU must neither open anything nor set this pack's flag;
        // mo_1 is the Moderate code PackHelper uses in preference keys.
        buy.onPurchasesUpdated(result(0), Collections.singletonList(purchase("star_hard", false)));
        assertNull(shadowOf(buy).getNextStartedActivity());
        assertEquals(0, prefs().getInt("KEY_HAS_PURCHASED_PREFIXmo_1", 0));

        // The matching SKU sets the flag to 1, opens the pack's level list and finishes the buy
        // screen.
        buy.onPurchasesUpdated(result(0), Collections.singletonList(purchase("star_moderate", false)));
        assertEquals(1, prefs().getInt("KEY_HAS_PURCHASED_PREFIXmo_1", 0));
        Intent opened = shadowOf(buy).getNextStartedActivity();
        assertEquals(ChooseMoreLevelActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(PackHelper.PackType.kPackModerate1, opened.getSerializableExtra("chosenPack"));
        assertTrue(buy.isFinishing());
    }

    @Test
    public void cancelOnlyLogsOtherErrorsShowAnAlert() throws Exception {
        BuyPackActivity buy = open();
        ShadowDialog.getLatestDialog().dismiss();
        // Response code 1 is the billing library's user-cancelled code, which must stay silent;
        // code 6 is a general error, shown with the debug message that result() builds.
        buy.onPurchasesUpdated(result(1), null);
        assertNull(alert());
        buy.onPurchasesUpdated(result(6), null);
        assertEquals("Error: code 6", alert());
    }

    @Test
    public void anOwnedPackShowsPaidAndBackCloses() throws Exception {
        // The paid flag is written before the screen is built, so the screen shows Paid from its
        // first layout; index 0 of untaggedButton is the back button.
        prefs().edit().putInt("KEY_HAS_PURCHASED_PREFIXmo_1", 1).apply();
        Intent intent = new Intent().putExtra("chosenPack", PackHelper.PackType.kPackModerate1);
        BuyPackActivity buy = Robolectric.buildActivity(BuyPackActivity.class, intent).setup().get();
        assertEquals("Paid", buyButton(buy).getText().toString());
        MainGameActivityTest.untaggedButton(buy, 0).performClick();
        assertTrue(buy.isFinishing());
    }
}
