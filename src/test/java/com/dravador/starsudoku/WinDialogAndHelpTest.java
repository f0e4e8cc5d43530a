/*
 * Tests two screens under Robolectric: the win dialog, built from an intent carrying a solve time
 * and flags for a new record and a next level, and the help screen's page stepping. The helpers
 * look only at the direct children of a layout, so they work on the top level of the dialog's
 * content view. Each dialog case builds a fresh activity through the win helper.
 */
package com.dravador.starsudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WinDialogAndHelpTest {

    /**
     * Button is a subclass of TextView, so button labels are collected as well, which is how the
     * assertions below find "Back" and "Next" among the shown texts.
     */
    static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++)
            if (group.getChildAt(i) instanceof TextView) texts.add(((TextView) group.getChildAt(i)).getText().toString());
        return texts;
    }

    static WinDialogActivity win(boolean record, boolean next) {
        Intent intent = new Intent().putExtra("extra_msg", "03:07").putExtra("new_record", record).putExtra("has_next_level", next);
        return Robolectric.buildActivity(WinDialogActivity.class, intent).setup().get();
    }

    /**
     * Clicks every direct Button whose label matches exactly. With no match it does nothing and
     * raises no error, so the result assertions are what catch a missing button.
     */
    static void click(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++)
            if (group.getChildAt(i) instanceof Button && text.equals(((Button) group.getChildAt(i)).getText().toString()))
                group.getChildAt(i).performClick();
    }

    @Test
    public void winDialogShowsTheTimeAndReturnsWhetherToGoOn() {
        WinDialogActivity dialog = win(true, true);
        // The first child of android.R.id.content is the root of the dialog's own layout, which
        // the helpers then search.
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        List<String> shown = texts(content);
        assertTrue(shown.containsAll(List.of("Congratulations!", "Solved in", "03:07", "New record!", "Back", "Next")));
        click(content, "Next");
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // The default of false means this passes only if the result intent really carries
        // next_level as true.
        assertTrue(shadowOf(dialog).getResultIntent().getBooleanExtra("next_level", false));

        // With both flags off, the record line and the Next button must be left out, and Back must
        // still finish the dialog with RESULT_OK.
        dialog = win(false, false);
        content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertFalse(texts(content).contains("New record!"));
        assertFalse(texts(content).contains("Next"));
        click(content, "Back");
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // The default of true makes this fail if the extra is absent, so it checks that next_level
        // is present and set to false.
        assertFalse(shadowOf(dialog).getResultIntent().getBooleanExtra("next_level", true));
    }

    @Test
    public void helpStepsThroughItsFourPages() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ViewGroup layout = help.findViewById(R.id.mainLayout);
        View prev = layout.findViewWithTag(help.PREV_BUTTON_TAG), next = layout.findViewWithTag(help.NEXT_BUTTON_TAG);
        TextView text = layout.findViewWithTag(help.TEXT_TAG);
        ImageView image = layout.findViewWithTag(help.IMAGE_TAG);
        assertEquals(help.getString(R.string.help01), text.getText().toString());
        assertEquals(R.drawable.help01, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, prev.getVisibility());
        // Reaching page 4 from page 1 takes three clicks. The fourth click comes while the last
        // page is shown, so the assertions also check that stepping stops at page 4.
        for (int i = 0; i < 4; i++) next.performClick();
        assertEquals(help.getString(R.string.help04), text.getText().toString());
        assertEquals(View.INVISIBLE, next.getVisibility());
        prev.performClick();
        assertEquals(help.getString(R.string.help03), text.getText().toString());
        assertEquals(View.VISIBLE, prev.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
    }
}
