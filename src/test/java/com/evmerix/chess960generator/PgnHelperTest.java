/*
 * Checks that PgnHelper.extractTag reads a tag's quoted value from the header, whether the tag is
 * on the first line or a later one.
 */
package com.evmerix.chess960generator;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PgnHelperTest {

	@Test
	public void extractTagFindsFirstAndLaterTagsAndNoneElse() {
		String pgn = "[Event \"Casual\"]\n[Site \"Here\"]\n\n1. e4 e5 *";
		assertEquals("Casual", PgnHelper.extractTag(pgn, "Event"));
		assertEquals("Here", PgnHelper.extractTag(pgn, "Site"));
		// An absent tag yields an empty string.
		assertEquals("", PgnHelper.extractTag(pgn, "Round"));
	}
}
