/*
 * Drives Board through FEN loading, move generation, making and undoing moves, and PGN replay. As
 * the assertions show, a field holds 1 for a pawn, 2 knight, 4 bishop, 8 rook, 16 queen and 32
 * king, negated for black and 0 when empty, and getColor is -1 with black to move. Each legality
 * check follows a generateMoves call on the same position.
 */
package com.evmerix.chess960generator;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Board's public calls. Squares are rank * 8 + file: e1 = 4, e2 = 12, e4 = 28, d5 = 35, e5 = 36,
 * e6 = 44, e7 = 52, e8 = 60.
 */
public class BoardTest {

	private static final String START = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
	private static final String AFTER_E4 = "rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b KQkq e3 0 1";
	private static final String CASTLING = "r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 0 1";
	/** White d5 against black e7, black to move. */
	private static final String EN_PASSANT = "4k3/4p3/8/3P4/8/8/8/4K3 b - - 0 1";

	private static Board board(String fen) {
		Board board = new Board();
		board.setPosition(fen);
		return board;
	}

	/**
	 * Snapshot of the 64 squares plus the side to move; castling rights and en passant are not
	 * compared.
	 */
	private static List<Integer> fields(Board board) {
		List<Integer> fields = new ArrayList<>();
		for (int sq = 0; sq < 64; sq++) fields.add(board.getField(sq));
		fields.add(board.getColor());
		return fields;
	}

	@Test
	public void setPositionLoadsFenAndReturnsItsNumber() {
		Board board = new Board();
		assertEquals(0, board.setPosition(Chess960.getFEN(0)));
		// Position 0 has the rank BBQNNRKR, so a1 (0) holds a bishop and g8 (62) the black king.
		assertEquals(fields(board(Chess960.getFEN(0))), fields(board));
		assertEquals(4, board.getField(0));
		assertEquals(-32, board.getField(62));
		// The number comes from the back ranks, so the pawn on e4 still gives 518.
		assertEquals(518, board.setPosition(AFTER_E4));
		assertEquals(1, board.getField(28));
		assertEquals(-1, board.getColor());
		// A FEN that is no Chess960 start still loads but returns -1; text that is no full FEN
		// also returns -1 and leaves the board as it was.
		assertEquals(-1, board.setPosition(CASTLING));
		List<Integer> before = fields(board);
		assertEquals(-1, board.setPosition("RNBQKBNR w KQkq"));
		assertEquals(before, fields(board));
	}

	@Test
	public void legalMovesRefusePinsAndChecks() {
		Board board = new Board();
		board.generateMoves();
		assertEquals(20, board.getLegalMoves().size());
		assertTrue(board.isLegal(12, 28));
		assertFalse(board.isLegal(12, 36));

		// The knight on e2 is pinned by the rook on e7; the rook on d8 guards d1 and d2.
		board.setPosition("3rk3/4r3/8/8/8/8/4N3/4K3 w - - 0 1");
		board.generateMoves();
		// Knight e2 to d4 (12 to 27) would open the e-file; d1 and d2 (3 and 11) lie on the d8
		// rook's file.
		assertFalse(board.isLegal(12, 27));
		assertFalse(board.isLegal(4, 3));
		assertFalse(board.isLegal(4, 11));
		assertTrue(board.isLegal(4, 5));

		// The black king on a2 does not reach h1 across the board's edge.
		board.setPosition("8/8/8/8/8/8/k7/6K1 w - - 0 1");
		board.generateMoves();
		// a2 is square 8 and h1 is 7, neighbours by index only.
		assertTrue(board.isLegal(6, 7));
	}

	@Test
	public void castlingOnBothSides() {
		Board board = board(CASTLING);
		board.generateMoves();
		assertTrue(board.isLegal(4, 6));
		assertTrue(board.isLegal(4, 2));
		// King moves by both sides spend the castling rights; black's e8 to c8 castles and puts
		// its rook on d8.
		board.makeMove(4, 5, false);
		board.makeMove(60, 58, false);
		assertEquals(-8, board.getField(59));
		board.makeMove(5, 4, false);
		board.makeMove(58, 57, false);
		board.generateMoves();
		assertFalse(board.isLegal(4, 6));

		// No castling out of check, nor past a piece on b1.
		board.setPosition("4k3/4r3/8/8/8/8/8/R3K2R w KQ - 0 1");
		board.generateMoves();
		assertFalse(board.isLegal(4, 6));
		board.setPosition("r3k2r/8/8/8/8/8/8/RN2K2R w KQkq - 0 1");
		board.generateMoves();
		assertFalse(board.isLegal(4, 2));
	}

	@Test
	public void enPassantOnlyRightAfterTheDoubleStep() {
		Board board = board(EN_PASSANT);
		// The double step passes e6 (44); after a king move by each side, the capture is no longer
		// offered.
		board.makeMove(52, 36, false);
		board.generateMoves();
		assertTrue(board.isLegal(35, 44));
		board.makeMove(4, 5, false);
		board.makeMove(60, 61, false);
		board.generateMoves();
		assertFalse(board.isLegal(35, 44));
	}

	@Test
	public void makeMoveAndPrevMoveUndoEachExactly() {
		Board board = board("4k3/P7/8/8/8/8/8/4K3 w - - 0 1");
		List<Integer> before = fields(board);
		// Promotion bits ride on the target square: 56 with 0xC0 makes a rook (8) on a8, and
		// QUEENING makes a queen (16).
		board.makeMove(48, 56 | 0xC0, false);
		assertEquals(8, board.getField(56));
		assertEquals(0, board.getField(48));
		board.prevMove();
		assertEquals(before, fields(board));
		board.makeMove(48, 56 | IF_Board.QUEENING, false);
		assertEquals(16, board.getField(56));

		board = board(CASTLING);
		before = fields(board);
		// Castling to g1 also moves the h1 rook to f1; undoing restores both, and nextMove replays
		// the castling.
		board.makeMove(4, 6, false);
		assertEquals(32, board.getField(6));
		assertEquals(8, board.getField(5));
		assertEquals(0, board.getField(7));
		board.prevMove();
		assertEquals(before, fields(board));
		assertTrue(board.nextMove());
		assertEquals(8, board.getField(5));

		board = board(EN_PASSANT);
		board.makeMove(52, 36, false);
		before = fields(board);
		board.makeMove(35, 44, false);
		assertEquals(1, board.getField(44));
		assertEquals(0, board.getField(36));
		board.prevMove();
		assertEquals(before, fields(board));
	}

	@Test
	public void analyzePgnPlaysRewindsAndReplays() {
		Board board = new Board();
		// Braced comments, the bracketed variation and the result are skipped; the board is left
		// rewound to the start, and the seven main-line moves replay one by one.
		assertTrue(board.analyzePGN("1. e4 e5 2. Nf3 { or d4 } Nc6 (2... d6 3. d4) 3. Bb5 a6 4. O-O 1-0", null));
		assertEquals(fields(board(START)), fields(board));
		int moves = 0;
		while (board.nextMove()) moves++;
		assertEquals(7, moves);
		assertEquals(2, board.getField(21));
		assertEquals(-2, board.getField(42));
		assertEquals(4, board.getField(33));
		assertEquals(-1, board.getField(40));
		// A black pawn still on d7 (51) shows that the variation's d6 was not played.
		assertEquals(-1, board.getField(51));
		assertEquals(32, board.getField(6));
		assertEquals(8, board.getField(5));

		assertTrue(board.analyzePGN("1... e5 2. Nf3 *", AFTER_E4));
		assertEquals(fields(board(AFTER_E4)), fields(board));
		assertTrue(board.nextMove());
		assertTrue(board.nextMove());
		assertFalse(board.nextMove());
		assertEquals(-1, board.getField(36));
		assertEquals(2, board.getField(21));

		// Rewound, the bishop on e2 is pinned to the king on e1 again, and e4 left no en passant.
		assertTrue(board.analyzePGN("1. Kf1 Kg8 *", "4r2k/8/8/8/8/8/4B3/4K3 w - - 0 1"));
		board.generateMoves();
		assertFalse(board.isLegal(12, 21));
		assertTrue(board.analyzePGN("1. e4 *", null));
		board.generateMoves();
		assertFalse(board.isLegal(11, 20));
	}

	@Test
	public void analyzePgnStopsAtAnIllegalMove() {
		Board board = new Board();
		// Parsing stops with false at the illegal king step and keeps the moves before it, without
		// rewinding.
		assertFalse(board.analyzePGN("1. e4 e5 2. Ke3 Nc6 *", null));
		Board expected = board(START);
		expected.makeMove(12, 28, false);
		expected.makeMove(52, 36, false);
		assertEquals(fields(expected), fields(board));
	}

	@Test
	public void boardAsArrayComesBackWhole() {
		Board board = new Board();
		board.analyzePGN("1. e4 d5 2. exd5 Qxd5 *", null);
		while (board.nextMove()) { }
		Board copy = new Board();
		// The array also carries the move history: undoing Qxd5 on the copy restores the white
		// pawn on d5 (35).
		copy.setBoardFromArray(board.getBoardAsArray());
		assertEquals(board.getBoardAsArray(), copy.getBoardAsArray());
		board.prevMove();
		copy.prevMove();
		assertEquals(fields(board), fields(copy));
		assertEquals(1, copy.getField(35));
	}
}
