/*
 * Robolectric tests of the game screen, driven as a player would drive it. A level is opened by
 * clicking a list button, and cells are tapped through synthetic touch events at their centres.
 * Digits, memo mode, hint, undo, redo and restart are pressed by view tag, or by position among
 * untagged buttons. Cell state is read back from the tagged text, memo and spark views and from
 * the cells model, and checked against the answer line of the star.txt asset. Saving is checked
 * through shared preferences and by building a second game activity from the same intent.
 */
package com.dravador.starsudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainGameActivityTest {

    /** Opens free level 3 (diff 1, levelId 0) the way its level list starts it. */
    static ActivityController<MainGameActivity> freeLevel() {
        // The list needs no intent; tag 2 is its third button, and the intent that button starts
        // is replayed into the game.
        ChooseLevelActivity list = Robolectric.buildActivity(ChooseLevelActivity.class).setup().get();
        list.findViewById(R.id.mainLayout).findViewWithTag(2).performClick();
        Intent start = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(MainGameActivity.class, start).setup();
    }

    static MainGameActivity openFreeLevel() {
        return freeLevel().get();
    }

    /** Board and answer of free level 3, line 1000 of star.txt. */
    static String[] level3(MainGameActivity game) {
        return game.readAssetText("star.txt").split("\n")[1000].split(",");
    }

    /** In-board cells in the order of star.txt: {row, col}. */
    static List<int[]> boardCells(MainGameActivity game) {
        // Scans an 8 × 13 grid row by row and keeps the cells isInBoard accepts (isInBoard takes
        // the column first); the scan yields 54 cells, one per character of a star.txt field, and
        // tests index both with the same k.
        List<int[]> cells = new ArrayList<>();
        for (int r = 0; r < 8; r++)
            for (int c = 0; c < 13; c++)
                if (game.isInBoard(c, r)) cells.add(new int[] {r, c});
        return cells;
    }

    static void touch(MainGameActivity game, int row, int col) {
        PuzzleState cell = game.cells[row][col];
        // An ACTION_DOWN at the cell's stored centre is enough for the game to select the cell; no
        // up event follows.
        game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cell.centerX, cell.centerY, 0));
    }

    static void press(MainGameActivity game, int digit) {
        // Number buttons are tagged from NUMBER_BUTTON_TAG_BASE, one per digit, so digit 1 is the
        // base itself.
        layout(game).findViewWithTag(game.NUMBER_BUTTON_TAG_BASE + digit - 1).performClick();
    }

    static RelativeLayout layout(Activity activity) {
        return activity.findViewById(R.id.mainLayout);
    }

    static String digit(MainGameActivity game, int row, int col) {
        // Cell text views are tagged with the cell index, row × 13 + col, added to
        // CELL_TEXT_TAG_BASE.
        return ((TextView) layout(game).findViewWithTag(game.CELL_TEXT_TAG_BASE + row * 13 + col)).getText().toString();
    }

    static boolean memo(MainGameActivity game, int row, int col, int digit) {
        // Each cell owns nine memo views, and the tag offset is cell index × 9 + digit − 1: row 1,
        // col 2, digit 5 gives 15 × 9 + 4 = 139.
        return layout(game).findViewWithTag(game.MEMO_TAG_BASE + (row * 13 + col) * 9 + digit - 1).getVisibility() == View.VISIBLE;
    }

    /** The first blank cell and a given of the level. */
    static int[] first(MainGameActivity game, boolean blank) {
        // Returns the first blank cell (blank true) or given cell (blank false) in board order,
        // and fails the test if there is none.
        for (int[] rc : boardCells(game))
            if (game.cells[rc[0]][rc[1]].editable == blank) return rc;
        throw new AssertionError();
    }

    @Test
    public void aFreeLevelPlaysToAWin() {
        MainGameActivity game = openFreeLevel();
        assertEquals(1, game.difficulty);
        assertTrue(game.freePlay);
        assertEquals(0, game.levelId);
        String[] line = level3(game);
        List<int[]> cells = boardCells(game);
        // Every given must show its digit and every blank must start empty; each blank is then
        // filled with its answer digit, so the last press completes the board.
        for (int k = 0; k < cells.size(); k++) {
            int[] rc = cells.get(k);
            char given = line[0].charAt(k);
            assertEquals(given == '.' ? "" : "" + given, digit(game, rc[0], rc[1]));
            if (given == '.') {
                touch(game, rc[0], rc[1]);
                press(game, line[1].charAt(k) - '0');
            }
        }
        assertTrue(game.gameSolved);
        SharedPreferences prefs = MainMenuActivityTest.prefs();
        // Free level keys use the button index, here 2: the finished flag is set, the playing flag
        // cleared and the ad counter advanced by one.
        assertEquals(1, prefs.getInt("2KEY_GAME_FINISHED_SUFFIX", 0));
        assertEquals(0, prefs.getInt("2KEY_GAME_PLAYING_SUFFIX", 1));
        assertEquals(1, prefs.getInt("KEY_KEY_AD_COUNTER", 0));
        Intent win = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(WinDialogActivity.class.getName(), win.getComponent().getClassName());
        // The win screen gets the time as mm:ss, so 75 elapsed seconds would read 01:15.
        assertEquals(String.format("%02d:%02d", game.elapsedSeconds / 60, game.elapsedSeconds % 60), win.getStringExtra("extra_msg"));
        // Answering the win screen with next_level false closes the game.
        shadowOf(game).receiveResult(win, Activity.RESULT_OK, new Intent().putExtra("next_level", false));
        assertTrue(game.isFinishing());
    }

    @Test
    public void givensStayAndDigitsMemosAndEraseChangeOnlyBlanks() {
        MainGameActivity game = openFreeLevel();
        int[] given = first(game, false);
        String shown = digit(game, given[0], given[1]);
        touch(game, given[0], given[1]);
        // Pressing a digit other than the shown one proves a given ignores input: 9, unless the
        // given is already 9.
        press(game, shown.equals("9") ? 1 : 9);
        // Memo mode is switched on here and stays on for the rest of the test.
        layout(game).findViewWithTag(game.MEMO_BUTTON_TAG).performClick();
        press(game, 5);
        assertEquals(shown, digit(game, given[0], given[1]));
        assertFalse(memo(game, given[0], given[1], 5));

        int[] blank = first(game, true);
        touch(game, blank[0], blank[1]);
        press(game, 4);
        press(game, 7);
        assertTrue(memo(game, blank[0], blank[1], 4) && memo(game, blank[0], blank[1], 7));
        // Pressing a marked digit again in memo mode removes that mark.
        press(game, 4);
        assertFalse(memo(game, blank[0], blank[1], 4));
        // Tapping the selected cell again enters its single mark.
        touch(game, blank[0], blank[1]);
        assertEquals("7", digit(game, blank[0], blank[1]));
        // Entering the single mark does not leave memo mode.
        assertTrue(game.memoMode);

        // A mark is put straight into the model, so erase is seen to clear memos as well as the
        // digit.
        game.cells[blank[0]][blank[1]].memos.add(2);
        untaggedButton(game, ERASE).performClick();
        assertEquals("", digit(game, blank[0], blank[1]));
        assertTrue(game.cells[blank[0]][blank[1]].memos.isEmpty());
    }

    static int[] group(PuzzleState cell) {
        // Gives each cell four group ids; the offsets 6, 12 and 18 keep regions, falling lines,
        // rising lines and row lines apart while each index stays below 6, giving the 24 ids the
        // puzzle test counts.
        return new int[] {cell.region, 6 + cell.fallingLine, 12 + cell.risingLine, 18 + cell.rowLine};
    }

    static boolean peers(PuzzleState a, PuzzleState b) {
        // Two cells are peers when any of their group ids match.
        for (int g : group(a)) for (int h : group(b)) if (g == h) return true;
        return false;
    }

    @Test
    public void aPlacedDigitLeavesTheMarksOfItsGroupsAndIsHighlighted() {
        MainGameActivity game = openFreeLevel();
        String answer = level3(game)[1];
        List<int[]> cells = boardCells(game);
        // a is the first blank in board order and d is its answer digit.
        int[] a = cells.stream().filter(rc -> game.cells[rc[0]][rc[1]].editable).findFirst().get();
        int d = answer.charAt(cells.indexOf(a)) - '0';
        int[] peer = null, other = null;
        for (int[] rc : cells) {
            PuzzleState c = game.cells[rc[0]][rc[1]];
            // rc == a compares array identity, which works because every rc comes from the same
            // cells list.
            if (!c.editable || rc == a) continue;
            // peer keeps the first blank that shares a group with a, and other the first blank
            // that shares none; both must exist for the test to run.
            if (peers(c, game.cells[a[0]][a[1]])) peer = peer == null ? rc : peer;
            else other = other == null ? rc : other;
        }
        layout(game).findViewWithTag(game.MEMO_BUTTON_TAG).performClick();
        // Both cells get mark d in memo mode, and memo mode is turned off before d is placed in a.
        for (int[] rc : new int[][] {peer, other}) {
            touch(game, rc[0], rc[1]);
            press(game, d);
        }
        layout(game).findViewWithTag(game.MEMO_BUTTON_TAG).performClick();
        touch(game, a[0], a[1]);
        press(game, d);
        // Placing d must clear that mark only in cells that share a group with a.
        assertFalse(memo(game, peer[0], peer[1], d));
        assertTrue(memo(game, other[0], other[1], d));
        for (int[] rc : cells) {
            // Spark views use the same cell index added to SPARK_TAG_BASE; a spark must be visible
            // exactly on the cells showing d.
            boolean lit = layout(game).findViewWithTag(game.SPARK_TAG_BASE + rc[0] * 13 + rc[1]).getVisibility() == View.VISIBLE;
            assertEquals(digit(game, rc[0], rc[1]).equals("" + d), lit);
        }
    }

    @Test
    public void hintMarksTheCandidatesOfEveryEmptyCell() {
        MainGameActivity game = openFreeLevel();
        String answer = level3(game)[1];
        // After the hint, each blank must hold a mark for its answer digit and none for any digit
        // given in its groups.
        layout(game).findViewWithTag(game.HINT_BUTTON_TAG).performClick();
        List<int[]> cells = boardCells(game);
        for (int[] rc : cells) {
            PuzzleState cell = game.cells[rc[0]][rc[1]];
            if (!cell.editable) continue;
            assertTrue(memo(game, rc[0], rc[1], answer.charAt(cells.indexOf(rc)) - '0'));
            for (int[] o : cells) {
                PuzzleState given = game.cells[o[0]][o[1]];
                if (!given.editable && peers(cell, given)) assertFalse(memo(game, rc[0], rc[1], given.number));
            }
        }
    }

    @Test
    public void undoAndRedoStopAtTheEndsOfTheHistory() {
        MainGameActivity game = openFreeLevel();
        List<int[]> blanks = new ArrayList<>();
        for (int[] rc : boardCells(game)) if (game.cells[rc[0]][rc[1]].editable) blanks.add(rc);
        int[] a = blanks.get(0), b = blanks.get(1);
        View undo = layout(game).findViewWithTag(game.UNDO_BUTTON_TAG), redo = layout(game).findViewWithTag(game.REDO_BUTTON_TAG);
        // Undo on an empty history must do nothing.
        undo.performClick();
        touch(game, a[0], a[1]);
        press(game, 3);
        touch(game, b[0], b[1]);
        press(game, 8);
        // One undo takes back only the later move.
        undo.performClick();
        assertEquals("3", digit(game, a[0], a[1]));
        assertEquals("", digit(game, b[0], b[1]));
        // The second undo empties a; the third finds nothing left and must not fail.
        undo.performClick();
        undo.performClick();
        assertEquals("", digit(game, a[0], a[1]));
        // Three redos restore both moves, the last one doing nothing, which leaves historyIndex at
        // 2, one step per move.
        redo.performClick();
        redo.performClick();
        redo.performClick();
        assertEquals("3", digit(game, a[0], a[1]));
        assertEquals("8", digit(game, b[0], b[1]));
        assertEquals(2, game.historyIndex);
    }

    @Test
    public void aPackLevelIsSavedRestoredAndRestarted() {
        Intent open = new Intent().putExtra("chosenPack", PackHelper.PackType.kPackHard1);
        ChooseMoreLevelActivity list = Robolectric.buildActivity(ChooseMoreLevelActivity.class, open).setup().get();
        // Hard is difficulty 3 and offset 4 is the fifth button; pack level keys take the form
        // difficulty_index, and the test expects this level under 3_6.
        layout(list).findViewWithTag(ChooseMoreLevelActivity.LEVEL_BUTTON_TAG_BASE + 4).performClick();
        Intent start = shadowOf(list).getNextStartedActivity();
        MainGameActivity game = Robolectric.buildActivity(MainGameActivity.class, start).setup().get();
        int[] a = first(game, true);
        touch(game, a[0], a[1]);
        press(game, 6);
        layout(game).findViewWithTag(game.MEMO_BUTTON_TAG).performClick();
        // b is the first blank after a by cell index, so a and b are different cells.
        int[] b = boardCells(game).stream().filter(rc -> game.cells[rc[0]][rc[1]].editable && rc[0] * 13 + rc[1] > a[0] * 13 + a[1]).findFirst().get();
        touch(game, b[0], b[1]);
        press(game, 2);
        assertEquals(1, MainMenuActivityTest.prefs().getInt("3_6KEY_GAME_PLAYING_SUFFIX", 0));
        // Back closes the game while it is in progress, and the playing flag set above must
        // persist.
        untaggedButton(game, BACK).performClick();
        assertTrue(game.isFinishing());

        // A second game built from the same intent must restore a's digit and b's mark from
        // preferences.
        MainGameActivity again = Robolectric.buildActivity(MainGameActivity.class, start).setup().get();
        assertEquals("6", digit(again, a[0], a[1]));
        assertTrue(memo(again, b[0], b[1], 2));
        // Restart asks for confirmation: the dialog's positive button is pressed and the looper
        // idled before the board is checked.
        untaggedButton(again, RESTART).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", digit(again, a[0], a[1]));
        assertFalse(memo(again, b[0], b[1], 2));
        // The cleared board is saved and is the first step of undo; an undone move stays undone.
        assertEquals('0', MainMenuActivityTest.prefs().getString("3_6KEY_BOARD_NORMAL_NUMBERS_SUFFIX", "").charAt(a[0] * 13 + a[1]));
        // b gets 5 after the restart; undo removes it but must not bring back a's 6, because the
        // cleared board is the first history step.
        touch(again, b[0], b[1]);
        press(again, 5);
        layout(again).findViewWithTag(again.UNDO_BUTTON_TAG).performClick();
        assertEquals("", digit(again, a[0], a[1]));
        assertEquals("", digit(again, b[0], b[1]));
        // A third game built from the intent confirms that the undone move was saved as undone.
        assertEquals("", digit(Robolectric.buildActivity(MainGameActivity.class, start).setup().get(), b[0], b[1]));
    }

    @Test
    public void theClockTicksAndQuestionOpensHelp() {
        MainGameActivity game = openFreeLevel();
        // Runs one clock tick directly instead of waiting on the timer, then idles the looper so
        // the posted display update happens.
        game.new ClockTask().run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.elapsedSeconds > 0);
        assertEquals(String.format("Time: %02d:%02d", game.elapsedSeconds / 60, game.elapsedSeconds % 60),
                ((TextView) layout(game).findViewWithTag(game.TIMER_VIEW_TAG)).getText().toString());
        untaggedButton(game, QUESTION).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingAnUnsolvedGameStopsItsClock() {
        ActivityController<MainGameActivity> controller = freeLevel();
        MainGameActivity game = controller.get();
        untaggedButton(game, BACK).performClick();
        // After the full pause, stop and destroy sequence, scheduling must throw
        // IllegalStateException, showing that the timer no longer takes tasks.
        controller.pause().stop().destroy();
        assertThrows(IllegalStateException.class, () -> game.timer.schedule(game.new ClockTask(), 1000));
    }

    /** Every puzzle line: 54 givens and 54 answer digits, the answer holds 1..9 once in each of the 24 groups, the givens agree with it, and harder blocks give fewer digits. */
    @Test
    public void everyPuzzleOfStarTxtFitsTheStar() {
        MainGameActivity game = openFreeLevel();
        String[] lines = game.readAssetText("star.txt").split("\n");
        List<int[]> cells = boardCells(game);
        int lastGivens = Integer.MAX_VALUE;
        // Five difficulty blocks of 102 lines each are read at 1000 × diff + level; trim drops
        // surrounding whitespace before the split.
        for (int diff = 0; diff < 5; diff++) {
            int givens = 0;
            for (int level = 0; level < 102; level++) {
                String[] line = lines[1000 * diff + level].trim().split(",");
                assertEquals(54, line[0].length());
                assertEquals(54, line[1].length());
                // seen holds group:digit pairs for one answer, so a repeated digit in any group
                // fails add; 54 cells × 4 groups fill exactly 216 = 24 × 9 entries.
                HashSet<String> seen = new HashSet<>();
                for (int k = 0; k < 54; k++) {
                    char given = line[0].charAt(k), solved = line[1].charAt(k);
                    assertTrue(solved >= '1' && solved <= '9');
                    assertTrue(given == '.' || given == solved);
                    if (given != '.') givens++;
                    for (int g : group(game.cells[cells.get(k)[0]][cells.get(k)[1]]))
                        assertTrue(seen.add(g + ":" + solved));
                }
            }
            // givens is summed over a whole block, so each harder block must give strictly fewer
            // digits in total than the one before.
            assertTrue(givens < lastGivens);
            lastGivens = givens;
        }
    }

    static final int BACK = 0, RESTART = 1, ERASE = 2, QUESTION = 3;

    /** The buttons without a tag, in the order the game adds them: back, restart, erase, ?. */
    static View untaggedButton(Activity activity, int index) {
        RelativeLayout layout = layout(activity);
        // Walks direct children in order and counts index down only on tagless Buttons, so the
        // index-th such button is returned; the test fails if there are fewer.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            if (v instanceof android.widget.Button && v.getTag() == null && index-- == 0) return v;
        }
        throw new AssertionError();
    }
}
