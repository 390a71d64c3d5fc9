/*
 * Main screen that picks a Chess960 start position by number 0..959 and shows it on a ViewBoard.
 * The shuffle button and menu item, the seek bar, a number-picker dialog and presses on the board
 * (through incPos and decPos) all load Chess960.getFEN(nr) into the view's Board, set the label
 * and seek bar to nr, and invalidate the view. The seek bar's progress serves as the current
 * position number. onPause saves the board squares and that number to the activity's preferences,
 * and onResume restores them or shuffles when nothing is saved. Copy and paste exchange positions
 * as FEN text through the clipboard.
 */
package com.evmerix.chess960generator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MainActivity extends Activity {

	
    private Button buttonShuffle;
    private EditText editPos;
    /**
     * Its progress is what copyPosition, incPos, decPos and onPause read as the current position
     * number.
     */
    private SeekBar seekBar;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

        buttonShuffle = findViewById(R.id.btnShuffle);
        editPos = findViewById(R.id.editPos);
        buttonShuffle.setOnClickListener(view -> generatePosition());

        seekBar = findViewById(R.id.seekPos);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the thumb while dragging; the board is reloaded once, on
                // release in onStopTrackingTouch, so it is not reset on every step.
                editPos.setText(getResources().getString(R.string.pos_nr, seekBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setPosition(seekBar.getProgress());
            }
        });

        // A tap on the text field opens the number dialog, so the number is chosen there.
        editPos.setOnClickListener(view -> showNumberInput());
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.action_shuffle:
				generatePosition();
				return true;
			case R.id.action_help:
				showHelp();
				return true;
			case R.id.action_about:
				showAbout();
				return true;
			case R.id.action_paste:
				pastePosition();
				return true;
			case R.id.action_copy:
				copyPosition();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void pastePosition() {
		ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
		// Only plain-text clips are read; anything else leaves the board as it is.
		if (
				(clipboard.hasPrimaryClip()) && 
                (clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
		) {
			ClipData clip = clipboard.getPrimaryClip();
			ClipData.Item item = clip.getItemAt(0);
			String fen = item.getText().toString();
			if (fen != null){
				// A negative result is treated as having no position number, so the label and seek
				// bar keep their old number while the board is still redrawn with whatever
				// setPosition left.
				int nr = getBoardView().getBoard().setPosition(fen);
				if (nr >= 0){
                    editPos.setText(getResources().getString(R.string.pos_nr, nr));
                    seekBar.setProgress(nr);
				}

				getBoardView().invalidate();
			}
		}
	}
	private void copyPosition() {
		// The number comes from the seek bar, not the board, so after pasting a FEN that gave no
		// number the copied FEN is that of the last numbered position.
		int nr = seekBar.getProgress();
		String fen = Chess960.getFEN(nr);
		ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText(String.format("Chess 960 pos # %d", nr), fen);
		clipboard.setPrimaryClip(clip);
	}

	private void showHelp() {
		Intent intent =  new Intent(this, HelpActivity.class);
		this.startActivity(intent);
	}

	private void showAbout() {
		Intent intent =  new Intent(this, AboutActivity.class);
		this.startActivity(intent);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
        // Mode 0 is MODE_PRIVATE, and getPreferences gives a file owned by this activity alone.
        SharedPreferences prefs = this.getPreferences(0);
        SharedPreferences.Editor edit = prefs.edit();
        List<Integer> board = this.getBoardView().getBoard().getBoardAsArray();
        for (int i = 0; i < board.size(); i++){
            // Each square value is stored under "bo" plus its list index (bo0, bo1, …), the keys
            // onResume looks up.
            edit.putInt("bo" + i, board.get(i));
        }
        edit.putInt("nr", this.seekBar.getProgress());
		// commit writes at once and blocks until the values are stored.
		edit.commit();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
        SharedPreferences prefs = this. getPreferences(0);
        List<Integer> savedBoard = new ArrayList<>();
        Map<String, ?> all = prefs.getAll();
        // The bound counts every stored entry including "nr"; with 64 squares there are 65
        // entries, so i runs 0..64 and the absent bo64 is skipped by the null check.
        for (int i = 0; i < all.size(); i++){
           Integer value = (Integer)all.get("bo" + i );
           if (value != null) savedBoard.add(value);
        }
        // An empty list means nothing has been saved yet, e.g. on first start, so a random
        // position is shown instead.
        if (savedBoard.size() > 0){
            this.getBoardView().getBoard().setBoardFromArray(savedBoard);
			this.getBoardView().invalidate();
            // Only the number is shown again, so a pasted board that has no number stays.
            int nr = prefs.getInt("nr", 0);
            editPos.setText(getResources().getString(R.string.pos_nr, nr));
            seekBar.setProgress(nr);
        } else {
            generatePosition();
        }
	}

	private ViewBoard getBoardView() {
		return findViewById(R.id.viewBoard);
	}

	/**
	 * Loads the numbered position and brings label and seek bar into line with it; every caller
	 * passes a number in 0..959.
	 */
	private void setPosition(int nr){
        getBoardView().getBoard().setPosition(Chess960.getFEN(nr));
        editPos.setText(getResources().getString(R.string.pos_nr, nr));
        seekBar.setProgress(nr);
		getBoardView().invalidate();
	}

	private void generatePosition() {
        Random rand = new Random();
        // positions are numbered 0..959
        int nr = rand.nextInt(960);
		seekBar.setProgress(nr);
        editPos.setText(getResources().getString(R.string.pos_nr, nr));
        getBoardView().getBoard().setPosition(Chess960.getFEN(nr));
		getBoardView().invalidate();
	}

	public void incPos() {
		int d = seekBar.getProgress();
		// Stops at 959 and at 0, so a press past either end does nothing rather than wrapping.
		if ( d < 959){
			d++;
			setPosition(d);
		}
	}

	public void decPos() {
		int d = seekBar.getProgress();
		if ( d > 0){
			d--;
			setPosition(d);
		}
	}

	private void showNumberInput() {
	    // The picker's range matches the 960 numbered positions and it opens on the current
	    // number.
	    NumberPicker 	  		np = new NumberPicker(this);
        np.setMaxValue(959);
        np.setMinValue(0);
        np.setValue(seekBar.getProgress());
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(getResources().getString(R.string.msg_choose_pos));
        ad.setView(np);
        ad.setPositiveButton(getResources().getString(R.string.btn_ok), (dialog, whichButton) -> setPosition(np));
        ad.setNegativeButton(getResources().getString(R.string.btn_cancel), (dialog, whichButton) -> { /* Canceled. */ });
        ad.show();	
	}

	private void setPosition(NumberPicker np) {
        // Clearing focus commits a value typed into the picker's text field, so getValue returns
        // it instead of the previous value.
        np.clearFocus();
        setPosition(np.getValue());
	}
}
