package com.evmerix.chess960generator;

/**
 * One move as Board stores it: squares 0..63, 'to' may carry promotion bits, 'flag' the captured
 * piece and the en passant and promotion bits, 'piece' the moving piece.
 */
public class Move {

	private int mFrom;
	private int mTo;
	private int mFlag;
	private int mPiece;

	public int getFrom() {
		return mFrom;
	}

	public void setFrom(int from) {
		mFrom = from;
	}

	public int getTo() {
		return mTo;
	}

	public void setTo(int to) {
		mTo = to;
	}

	public int getFlag() {
		return mFlag;
	}

	public void setFlag(int flag) {
		mFlag = flag;
	}

	public int getPiece() {
		return mPiece;
	}

	public void setPiece(int piece) {
		mPiece = piece;
	}
}
