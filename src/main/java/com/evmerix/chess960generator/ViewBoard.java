/*
 * Custom view that draws the Board it holds as an 8x8 grid sized to its shorter side, with piece
 * images cut from one drawable. onDraw recomputes the square size each time, then paints the
 * squares and frame, red marks for a held piece and its legal target squares while mHolding is
 * set, and finally the pieces. Presses do not move pieces: a press on the left part of the board
 * asks the host MainActivity for the previous position number, any other press for the next, and
 * the view is redrawn.
 */
package com.evmerix.chess960generator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public class ViewBoard extends View implements IF_Board {
	
	Bitmap wk;
	Bitmap wq;
	Bitmap wn;
	Bitmap wp;
	Bitmap wr;
	Bitmap wb;
	Bitmap bk;
	Bitmap bq;
	Bitmap bn;
	Bitmap bp;
	Bitmap br;
	Bitmap bb;
	
	private Board mBoard;
	/**
	 * Side of one square in pixels, set by setSize on each draw and 0 before the first draw.
	 */
	int mFieldSize;
	int mMargin;
	/**
	 * When true, files run left to right and rank 1 is at the bottom (see getXpos/getYpos); false
	 * mirrors both.
	 */
	private boolean mFlip;
	private boolean mHolding;
	/**
	 * Square index of the held piece, -1 when none.
	 */
	private int mTakenFrom;
	public ViewBoard(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		setBoard(new Board());
		// This local sheet shadows the black-bishop field, which is why that piece is assigned
		// through this.bb below.
		Bitmap bb = BitmapFactory.decodeResource(getResources(), R.drawable.pieces);

		mFlip = true;
		mHolding = false;
		mTakenFrom = -1;
		// Each piece is a 300x300 cell of the sheet: black pieces in the row at y 60, white at y
		// 420, with columns at x 10 (rook), 310 (bishop), 610 (queen), 910 (king), 1210 (knight)
		// and 1500 (pawn).
		wk = Bitmap.createBitmap(bb, 610 + 300, 60 + 360, 300, 300, null, false);
		wq = Bitmap.createBitmap(bb, 610, 60 + 360, 300, 300, null, false);
		wr = Bitmap.createBitmap(bb, 10, 60 + 360, 300, 300, null, false);
		wn = Bitmap.createBitmap(bb, 910 + 300, 60 + 360, 300, 300, null, false);
		wb = Bitmap.createBitmap(bb, 310, 60 + 360, 300, 300, null, false);
		wp = Bitmap.createBitmap(bb, 1500, 60 + 360, 300, 300, null, false);
		bk = Bitmap.createBitmap(bb, 610 + 300, 60, 300, 300, null, false);
		bq = Bitmap.createBitmap(bb, 610, 60, 300, 300, null, false);
		br = Bitmap.createBitmap(bb, 10, 60, 300, 300, null, false);
		bn = Bitmap.createBitmap(bb, 910 + 300, 60, 300, 300, null, false);
		this.bb = Bitmap.createBitmap(bb, 310, 60, 300, 300, null, false);
		bp = Bitmap.createBitmap(bb, 1500, 60, 300, 300, null, false);		
	}

	public ViewBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override 
	protected void onDraw(Canvas canvas) {
		setSize();
		drawBoard(canvas);
		drawLegal(canvas);
		if (getBoard() != null) drawPieces(canvas);
	}
	
	private void setSize() {
		int sw = getWidth();
		int sh = getHeight();
		int d = 0;
		// The board is square and sized by the shorter side of the view.
		if (sw >= sh) d = sh; else d = sw;
		mMargin = 4;
		// For example a 1085-pixel shorter side gives (1085 - 8) / 8 = 134 px squares, with 5 px
		// left over by the integer division.
		mFieldSize = (d - 2 * mMargin) / 8;
	}

	private void drawPieces(Canvas canvas) {		
		Paint paint = new Paint();		
		for (int i = 0; i <= 63; i++) {
			// Square i = 12 gives file 4 and rank row 1, the square e2.
			int xc = i % 8;
			int yc = i / 8;	
			int px = getXpos(xc);
			int py = getYpos(yc);			
			if (getBoard().getField(i) != EMPTY) {
				Bitmap  bitmap = getImage(getBoard().getField(i));	
				// Scaled 6 px smaller than the square and drawn 3 px in, leaving a 3 px border on
				// every side; the scaling is redone on every draw.
				bitmap = Bitmap.createScaledBitmap(bitmap, mFieldSize-6, mFieldSize-6, false);
				canvas.drawBitmap(bitmap, px * mFieldSize + mMargin + 3, py * mFieldSize +
						mMargin + 3, paint);
			}
		}
	}
	
	/**
	 * Map a board file or rank to a screen column or row according to mFlip.
	 */
	private int getXpos(int i) {
		if (!mFlip) return 7 - i;
		return i;
	}
	
	private int getYpos(int i) {
		if (mFlip) return 7 - i;
		return i;
	}

	private Bitmap getImage(int i) {
		// positive values are white pieces, negative values black pieces
		switch(i) {
		case 1: return wp;
		case 2: return wn;
		case 4: return wb;
		case 8: return wr;
		case 16: return wq;
		case 32: return wk;
		case -1: return bp;
		case -2: return bn;
		case -4: return bb;
		case -8: return br;
		case -16: return bq;
		case -32: return bk;
		}
		// Any other code, such as 0 for an empty square, has no image; drawPieces only asks for
		// non-empty squares.
		return null;
	}

	private void drawBoard(Canvas canvas) {
		Paint paint = new Paint();
		paint.setStrokeWidth(1);
		paint.setColor(Color.WHITE);
		for (int y = 0; y < 8; y++) {
			for (int x = 0; x < 8; x++) {
				// Colouring uses screen x and y, so the light and dark pattern does not change
				// with mFlip.
				if (((x + y) % 2) == 0) 
					canvas.drawRect(x * mFieldSize + mMargin, y * mFieldSize + mMargin,
							x * mFieldSize + mFieldSize + mMargin, y * mFieldSize + mFieldSize +
							mMargin, paint);
			}
		}	
		paint.setColor(Color.LTGRAY);
		for (int y = 0; y < 8; y++) {
			for (int x = 0; x < 8; x++) {
				if (((x + y) % 2) != 0) 
					canvas.drawRect(x * mFieldSize + mMargin, y * mFieldSize + mMargin,
							x * mFieldSize + mFieldSize + mMargin, y * mFieldSize + mFieldSize +
							mMargin, paint);
			}
		}	
		paint.setColor(Color.BLACK);
		// Only the outer frame is drawn, one square-length segment per edge per step; the inner
		// borders come from the fill colours alone.
		for (int i = 0; i < 8 ; i++) {
			canvas.drawLine(i * mFieldSize + mMargin, mMargin, i * mFieldSize + mFieldSize + mMargin
					, mMargin, paint);
			canvas.drawLine(mMargin, i * mFieldSize + mMargin, mMargin, i * mFieldSize + mFieldSize +
					mMargin, paint);
			canvas.drawLine(i * mFieldSize + mMargin, 8 * mFieldSize - 1 + mMargin, i *
					mFieldSize + mFieldSize + mMargin, 8 * mFieldSize - 1 + mMargin, paint);
			canvas.drawLine(8 * mFieldSize - 1 + mMargin, i * mFieldSize + mMargin, 8 *
					mFieldSize - 1 + mMargin, i * mFieldSize + mFieldSize + mMargin, paint);
		}
		// Marks the held piece's square in red only while mHolding is set.
		for (int i = 0; i <= 63; i++) {
			if (mHolding) {
				if (i == mTakenFrom) {
					drawMark(mTakenFrom, canvas);
				}
			}
		}		
	}

	public void setBoard(Board b) {
		mBoard = b;
	}

	/**
	 * Frames the target square of each legal move that starts on the held square, inset by the
	 * stroke width so the red line stays inside the square.
	 */
	void drawLegal(Canvas canvas) {
		if (!mHolding) return;
		int ms = mMargin;
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStrokeWidth(ms);
		paint.setStyle(Paint.Style.STROKE);
		List<Move> lm = mBoard.getLegalMoves();
		for (int j = 0; j < lm.size(); j++) {
			if (mTakenFrom == (lm.get(j)).getFrom()) {
				int t = (lm.get(j)).getTo();
				int xc = t % 8;
				int yc = t / 8;	
				int px = getXpos(xc);
				int py = getYpos(yc);					
				canvas.drawRect(px * mFieldSize + mMargin + ms, py * mFieldSize + mMargin + ms,
							 px * mFieldSize + mFieldSize + mMargin - ms, py *
									 mFieldSize + mFieldSize + mMargin - ms, paint);
			}
		}
	}
	
	void drawMark(int q, Canvas canvas) {
		int ms = mMargin;
		int xc = q % 8;
		int yc = q / 8;	
		int px = getXpos(xc);
		int py = getYpos(yc);					
		int s = mFieldSize;
		int m = mMargin;
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStrokeWidth(ms);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(px * s + m + ms, py * s + m + ms, px * s + s + m - ms, py * s + s + m -
				ms, paint);
	}

	public Board getBoard() {
		return mBoard;
	}
	
	//  (non-Javadoc)
	// @see android.view.View#onTouchEvent(android.view.MotionEvent)
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// x in square units: a press at or left of 4 squares steps back, any other press steps
		// forward; the cast requires the view to be placed in MainActivity.
		float xi =  event.getX() / mFieldSize;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
		if (xi <= 4) 
    		((MainActivity)this.getContext()).decPos();
		else	
    		((MainActivity)this.getContext()).incPos();
		}
		invalidate();
		// Returning true consumes every event of the gesture, but only ACTION_DOWN changes the
		// position.
		return true;
	}	
}
