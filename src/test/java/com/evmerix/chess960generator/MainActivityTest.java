/*
 * Runs MainActivity under Robolectric and drives it as a user would: through the options menu, the
 * clipboard, touches on the board and the seek bar, and the number dialog. After each action,
 * assertShows checks that the seek bar, the number text and the board agree on one Chess960
 * number. assertBoard on its own checks the placement of positions that have no number.
 */
package com.evmerix.chess960generator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's jobs, through MainActivity as its layout builds it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** A position whose eighth rank is no Chess960 back rank: pasting it keeps the number. */
	private static final String KINGS = "8/8/8/8/8/8/8/K6k w - - 0 1";

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void start() {
		// setup takes the activity through create, start, resume and visible, so its views are
		// laid out.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void startShowsANumberedPosition() {
		// The start number is not fixed, only kept in range.
		int nr = seekBar().getProgress();
		assertTrue(nr >= 0 && nr <= 959);
		assertShows(nr);
	}

	@Test
	public void shuffleByButtonAndMenu() {
		// A board without a number goes in first, so a shuffle has to replace it rather than keep
		// it.
		paste(KINGS);
		activity.findViewById(R.id.btnShuffle).performClick();
		assertShows(seekBar().getProgress());
		paste(KINGS);
		menu(R.id.action_shuffle);
		assertShows(seekBar().getProgress());
	}

	@Test
	public void tapsStepAndStopAtTheEnds() {
		View board = activity.findViewById(R.id.viewBoard);
		// The host here draws no frame by itself; the board sizes its squares when it is drawn.
		board.draw(new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888)));
		paste(Chess960.getFEN(958));
		// Tapping the right part of the board steps the number up by one and the left part steps
		// it down by one; neither wraps past 959 or 0.
		tap(board, board.getWidth() * 3 / 4);
		assertShows(959);
		tap(board, board.getWidth() * 3 / 4);
		assertShows(959);
		paste(Chess960.getFEN(1));
		tap(board, board.getWidth() / 4);
		assertShows(0);
		tap(board, board.getWidth() / 4);
		assertShows(0);
	}

	@Test
	public void seekBarMovesTheBoardWhenTheDragStops() {
		SeekBar seekBar = seekBar();
		paste(KINGS);
		touch(seekBar, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 2);
		touch(seekBar, MotionEvent.ACTION_MOVE, seekBar.getWidth());
		// While the drag goes on, only the text follows the thumb; the board changes on release.
		assertEquals(activity.getString(R.string.pos_nr, 959), editPos().getText().toString());
		assertBoard(KINGS);
		touch(seekBar, MotionEvent.ACTION_UP, seekBar.getWidth());
		assertShows(959);
	}

	@Test
	public void numberPickerOkSetsAndCancelKeeps() {
		pick(42, DialogInterface.BUTTON_POSITIVE);
		assertShows(42);
		pick(7, DialogInterface.BUTTON_NEGATIVE);
		assertShows(42);
	}

	@Test
	public void copyPutsTheFenOfTheNumber() {
		menu(R.id.action_copy);
		ClipData clip = clipboard().getPrimaryClip();
		assertTrue(clip.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN));
		// Copy puts the FEN of the seek bar's number on the clipboard as plain text.
		assertEquals(Chess960.getFEN(seekBar().getProgress()), clip.getItemAt(0).getText().toString());
	}

	@Test
	public void pasteSetsBoardAndNumberAndIgnoresOtherText() {
		String afterE4 = "rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b KQkq e3 0 1";
		paste(afterE4);
		// A pasted FEN takes its number from the back ranks; text that is no FEN changes nothing.
		assertEquals(518, seekBar().getProgress());
		assertEquals(activity.getString(R.string.pos_nr, 518), editPos().getText().toString());
		assertBoard(afterE4);
		paste("no position here");
		assertEquals(518, seekBar().getProgress());
		assertBoard(afterE4);
	}

	@Test
	public void helpAndAboutOpenWithTheirText() {
		menu(R.id.action_help);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		assertEquals(help.getString(R.string.help_text), contentText(help));

		menu(R.id.action_about);
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		assertEquals("Chess960 Generator, version " + BuildConfig.VERSION_NAME, contentText(about));
	}

	@Test
	public void pauseAndResumeKeepTheNumberAndBoard() {
		paste(Chess960.getFEN(300));
		controller.pause().resume();
		assertShows(300);
		paste(KINGS);
		controller.pause().resume();
		assertEquals(activity.getString(R.string.pos_nr, 300), editPos().getText().toString());
		assertBoard(KINGS);
		// The number and the pasted board without a number survive even a destroyed activity, so
		// they are kept outside the instance.
		controller.pause().stop().destroy();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(300, seekBar().getProgress());
		assertBoard(KINGS);
	}

	private EditText editPos() {
		return activity.findViewById(R.id.editPos);
	}

	private SeekBar seekBar() {
		return activity.findViewById(R.id.seekPos);
	}

	private ClipboardManager clipboard() {
		return activity.getSystemService(ClipboardManager.class);
	}

	private void menu(int id) {
		// Runs an options-menu item as if it were chosen; true means the activity handled it.
		assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0));
	}

	private void paste(String text) {
		clipboard().setPrimaryClip(ClipData.newPlainText("text", text));
		menu(R.id.action_paste);
	}

	private void tap(View view, int x) {
		touch(view, MotionEvent.ACTION_DOWN, x);
		touch(view, MotionEvent.ACTION_UP, x);
	}

	private void touch(View view, int action, int x) {
		// A single-pointer event at the view's vertical middle, with both the down time and the
		// event time set to now.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
	}

	private void pick(int nr, int button) {
		editPos().performClick();
		// The dialog's custom view is a NumberPicker, whose value is set directly before the
		// button press.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((NumberPicker) shadowOf(dialog).getView()).setValue(nr);
		dialog.getButton(button).performClick();
		// Runs the work that the button posted to the main looper, so the choice is applied before
		// the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String contentText(Activity screen) {
		ViewGroup content = screen.findViewById(android.R.id.content);
		// The help and about layouts put a TextView as the first child of the content frame.
		return ((TextView) content.getChildAt(0)).getText().toString();
	}

	private void assertShows(int nr) {
		assertEquals(nr, seekBar().getProgress());
		assertEquals(activity.getString(R.string.pos_nr, nr), editPos().getText().toString());
		assertBoard(Chess960.getFEN(nr));
	}

	private void assertBoard(String fen) {
		Board expected = new Board();
		expected.setPosition(fen);
		// Only the 64 squares are compared, not the side to move or the other FEN fields.
		Board board = ((ViewBoard) activity.findViewById(R.id.viewBoard)).getBoard();
		for (int i = 0; i < 64; i++) {
			assertEquals("square " + i, expected.getField(i), board.getField(i));
		}
	}
}
