/*
 * Checks Chess960.getFEN and getNo against the standard numbering, and against each other for all
 * 960 numbers.
 */
package com.evmerix.chess960generator;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;

public class Chess960Test {

	/**
	 * The last rank in the placement field is rank 1, white's back rank.
	 */
	private static String backRank(int nr) {
		return Chess960.getFEN(nr).split(" ")[0].split("/")[7];
	}

	@Test
	public void numbersFollowTheStandardNumbering() {
		assertEquals("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1", Chess960.getFEN(518));
		assertEquals(518, Chess960.getNo("RNBQKBNR"));
		assertEquals("BBQNNRKR", backRank(0));
		assertEquals("BBQNRKRN", backRank(288));
		assertEquals("NRKRNQBB", backRank(383));
		assertEquals("RKRNNQBB", backRank(959));
	}

	@Test
	public void everyNumberComesBackFromItsOwnDistinctRank() {
		Set<String> ranks = new HashSet<>();
		for (int nr = 0; nr <= 959; nr++) {
			assertEquals(nr, Chess960.getNo(backRank(nr)));
			// Black's rank 8 is the lowercase mirror of white's back rank.
			assertEquals(backRank(nr).toLowerCase(), Chess960.getFEN(nr).split("/")[0]);
			ranks.add(backRank(nr));
		}
		assertEquals(960, ranks.size());
	}

	@Test
	public void unknownRankIsMinusOne() {
		assertEquals(-1, Chess960.getNo("RNBQKBNN"));
		// getNo expects a bare rank, so a full FEN gives -1.
		assertEquals(-1, Chess960.getNo(Chess960.getFEN(518)));
	}
}
