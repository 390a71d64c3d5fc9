/*
 * Shared constants for a 64-square board: square indices, side and piece codes, material values,
 * promotion bits and the step offsets for walking the board.
 */
package com.evmerix.chess960generator;

/**
 * Definitions for chess board, used internally
 */
public interface IF_Board {
	
	/**
	 * Squares are numbered rank*8 + file from A1 = 0, so A8 = 7*8 + 0 = 56 and H8 = 63.
	 */
	public static int A1 = 0;
	public static int B1 = 1;
	public static int C1 = 2;
	public static int D1 = 3;
	public static int E1 = 4;
	public static int F1 = 5;
	public static int G1 = 6;
	public static int H1 = 7;
	public static int A8 = 56;
	public static int B8 = 57;
	public static int C8 = 58;
	public static int D8 = 59;
	public static int E8 = 60;
	public static int F8 = 61;
	public static int G8 = 62;
	public static int H8 = 63;
	
	static public final int STALEMATE = 0;
	static public final int MATE = 1;
	static public final int ILLEGAL = -1;

	static public final int WHITE = 1;
	static public final int BLACK = -1;
	static public final int EMPTY = 0; 

	static public final int VAL_KING = 255; 
	static public final int VAL_QUEEN = 9; 
	static public final int VAL_ROOK = 5; 
	static public final int VAL_BISHOP = 3
		; 
	static public final int VAL_KNIGHT = 3; 
	static public final int VAL_PAWN = 1; 

	/**
	 * Each piece code is a single bit, so PIECE_MASK (1+2+4+8+16+32 = 63) covers any of them;
	 * ViewBoard reads positive codes as white and negative as black.
	 */
	static public final int PAWN = 1;
	static public final int KNIGHT = 2;
	static public final int BISHOP = 4;
	static public final int ROOK = 8;
	static public final int QUEEN = 16;
	static public final int KING = 32;
	static public final int EP = 64;

	/**
	 * The promotion values sit in the two bits above PIECE_MASK: 64, 128, 192, and 0 for the
	 * queen.
	 */
	static public final int PIECE_MASK = 63;
	public static final int KNIGHTING = 64;
	public static final int BISHOPING = 128;
	public static final int QUEENING = 0;
	public static final int ROOKING = 192;

	/**
	 * Diagonal steps are ±7 and ±9 squares; rook steps are ±1 along a rank and ±8 between ranks.
	 */
	static final int[] bishopOffset = {
		-9,7,9,-7
		}
	; // bishop
	static final int[] rookOffset = {
		-1,8,1,-8
		}
	; // rook
	static final int[] knightOffset = {
		-17,-10,6,15,17,10,-6,-15,
		}
	; // knight
	/**
	 * With index = rank*8 + file, 8 is one rank forward, 16 two ranks, and 7 and 9 the two
	 * diagonal steps.
	 */
	static final int[] pawnOffset = {
		7,8,9,16		
		}
	; // pawn
}
