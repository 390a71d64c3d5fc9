/*
 * Reads the quoted value of one PGN header tag from a PGN text.
 */
package com.evmerix.chess960generator;

public class PgnHelper{

	static public String extractTag(String pgn, String tag){
		int  i = pgn.indexOf("[" + tag, 0);
		if (i != -1){
			int  k = pgn.indexOf('"', i);
			if (k != -1){
				// For [Event "Open"] the value runs from after the first quote to the next quote,
				// giving Open; with no closing quote it stops at "]", and without either the
				// result is "".
				int i1 = k + 1;
				i = pgn.indexOf('"', i1);
				if (i == -1){
	    			i = pgn.indexOf("]", i1);
	    			if (i == -1) return "";
				}
				return (pgn.substring(i1,  i));
			}
		}
		return "";
	}
}
