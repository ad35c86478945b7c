/*
 * Rewrites Arabic letters in a string into their joined display forms (alone, end, start, middle)
 * and single lam-alef glyphs, looking each letter up in the letters and harakat tables. getFix
 * walks the input and hands each run of Arabic letters, harakat and spaces to getArabic and each
 * other run to getOther; each returns the run length minus one, so the loop's own increment lands
 * on the next run. getArabic shapes every letter through getChar, reverses the run, and getFix can
 * then reverse the whole result. getChar and getArabic share the static arabicCounter, so a
 * lam-alef pair advances it by one extra and the alef is consumed.
 */
package com.bralevel.shaper;

public final class ArabicShaper {

	/**
	 * The lowest char routed to getArabic, 0x0621, so c - FIRST_LETTER is the row in letters.
	 */
	private static final int FIRST_LETTER = 1569;
	/**
	 * Used two ways: as the row shift for letters above 0x063F (0x0640 maps to row 0x0640 - 5 -
	 * 0x0621 = 26, the tatweel row) and as the column index of the flag.
	 */
	private static final int DIFF = 5;
	/**
	 * Row layout: [alone, end, start, middle, base char, flag], where the first four are indexed
	 * by the POSITION_ constants. A flag of 0 or 1 (POSITION_ALONE, POSITION_END) means the
	 * following letter must take its start or alone form.
	 */
	private static int[][] letters = { { 65152, 65152, 65152, 65152, 1569, 0 },
			{ 65153, 65154, 65153, 65154, 1570, 1 },
			{ 65155, 65156, 65155, 65156, 1571, 1 },
			{ 65157, 65158, 65157, 65158, 1572, 1 },
			{ 65159, 65160, 65159, 65160, 1573, 1 },
			{ 65161, 65162, 65163, 65164, 1574, 3 },
			{ 65165, 65166, 65165, 65166, 1575, 1 },
			{ 65167, 65168, 65169, 65170, 1576, 3 },
			{ 65171, 65172, 65171, 65172, 1577, 1 },
			{ 65173, 65174, 65175, 65176, 1578, 3 },
			{ 65177, 65178, 65179, 65180, 1579, 3 },
			{ 65181, 65182, 65183, 65184, 1580, 3 },
			{ 65185, 65186, 65187, 65188, 1581, 3 },
			{ 65189, 65190, 65191, 65192, 1582, 3 },
			{ 65193, 65194, 65193, 65194, 1583, 1 },
			{ 65195, 65196, 65195, 65196, 1584, 1 },
			{ 65197, 65198, 65197, 65198, 1585, 1 },
			{ 65199, 65200, 65199, 65200, 1586, 1 },
			{ 65201, 65202, 65203, 65204, 1587, 3 },
			{ 65205, 65206, 65207, 65208, 1588, 3 },
			{ 65209, 65210, 65211, 65212, 1589, 3 },
			{ 65213, 65214, 65215, 65216, 1590, 3 },
			{ 65217, 65218, 65219, 65220, 1591, 3 },
			{ 65221, 65222, 65223, 65224, 1592, 3 },
			{ 65225, 65226, 65227, 65228, 1593, 3 },
			{ 65229, 65230, 65231, 65232, 1594, 3 },
			{ 1600, 1600, 1600, 1600, 1600, 3 },
			{ 65233, 65234, 65235, 65236, 1601, 3 },
			{ 65237, 65238, 65239, 65240, 1602, 3 },
			{ 65241, 65242, 65243, 65244, 1603, 3 },
			{ 65245, 65246, 65247, 65248, 1604, 3 },
			{ 65249, 65250, 65251, 65252, 1605, 3 },
			{ 65253, 65254, 65255, 65256, 1606, 3 },
			{ 65257, 65258, 65259, 65260, 1607, 3 },
			{ 65261, 65262, 65261, 65262, 1608, 1 },
			{ 65263, 65264, 65263, 65264, 1609, 1 },
			{ 65265, 65266, 65267, 65268, 1610, 3 } };

	/**
	 * Row index is char - (FIRST_LETTER + 42), so 0x064B maps to row 0.
	 */
	private static int[][] harakat = { { 65136, 65136, 65136, 65137, 1611, 3 },
			{ 65138, 65138, 65138, 65138, 1612, 3 },
			{ 65140, 65140, 65140, 65140, 1613, 3 },
			{ 65142, 65142, 65142, 65143, 1614, 3 },
			{ 65144, 65144, 65144, 65145, 1615, 3 },
			{ 65146, 65146, 65146, 65147, 1616, 3 },
			{ 65148, 65148, 65148, 65149, 1617, 3 },
			{ 65150, 65150, 65150, 65151, 1618, 3 } };

	/**
	 * Column indexes 0 to 3 into a table row, so a position value can be used directly to pick a
	 * glyph.
	 */
	private static int POSITION_ALONE = 0;
	private static int POSITION_END = 1;
	private static int POSITION_START = 2;
	private static int POSITION_MIDDLE = 3;

	// Get fixed Arabic Text
	public static String getFix(String strText, boolean needReverse) {
		char[] txtChars = strText.toCharArray();
		StringBuffer stringBuffer = new StringBuffer(txtChars.length);
		for (int s = 0; s < txtChars.length; s++) {
			char currentChar = txtChars[s];
			// Arabic letters and harakat together span 0x0621 to 0x0652, and both start a shaped
			// run.
			if ((currentChar >= 0x0621 && currentChar <= 0x064a)
					|| (currentChar >= 0x064B && currentChar <= 0x0652)) {
				// Example for "سلام": getArabic consumes 4 chars and returns 3, so s becomes 3 and
				// the loop's s++ ends at 4.
				s += getArabic(stringBuffer, txtChars, s);
			} else {
				s += getOther(stringBuffer, txtChars, s);
			}
		}
		char[] result = stringBuffer.toString().toCharArray();
		// Reversing the whole result puts each already reversed Arabic run back in logical order
		// and reverses the order of runs and the non-Arabic text.
		if (needReverse) {
			reverse(result);
		}
		return new String(result);
	}

	/**
	 * Shared with getChar, which bumps it when it merges lam and alef, so the alef is skipped
	 * here.
	 */
	static int arabicCounter = 0;

	// PRIVATE

	private static int getArabic(StringBuffer org, char[] cs, int pos) {
		StringBuffer buffer = new StringBuffer();
		// Spaces between Arabic letters stay in the run, so words joined by spaces are reversed as
		// one block.
		arabicCounter = 0;
		while (arabicCounter + pos < cs.length && ((cs[arabicCounter + pos] >= 0x0621 && cs[arabicCounter
				+ pos] <= 0x064a)
				|| (cs[arabicCounter + pos] >= 0x064B && cs[arabicCounter + pos] <= 0x0652) || (cs[arabicCounter
				+ pos] == ' '))) {
			if (cs[arabicCounter + pos] == ' ') {
				buffer.append(' ');
				arabicCounter++;
			} else if (cs[arabicCounter + pos] >= 0x064B && cs[arabicCounter + pos] <= 0x0652) {
				char c = getHarkeh(cs[arabicCounter + pos]);
				buffer.append(c);
				arabicCounter++;
			} else {
				// Neighbors are passed as 0 at the string edges; getChar treats 0 as non-Arabic.
				buffer.append(getChar(
						(arabicCounter + pos) == 0 ? 0
								: cs[(arabicCounter + pos) - 1],
						cs[arabicCounter + pos],
						(arabicCounter + pos) + 1 >= cs.length ? 0
								: cs[(arabicCounter + pos) + 1], cs, arabicCounter
								+ pos));
				arabicCounter++;
			}
		}
		// The run is reversed so its chars come out in right-to-left display order.
		buffer = reverse(buffer);
		org.append(buffer);
		// The loop stops one past the run; subtracting one lets getFix's s++ land on the first
		// unconsumed char.
		if (arabicCounter > 0)
			arabicCounter--;
		return arabicCounter;
	}

	private static int getOther(StringBuffer org, char[] cs, int pos) {
		StringBuffer otherBuffer = new StringBuffer();
		int count = 0;
		// Stops only at Arabic letters, so a haraka inside a non-Arabic run is copied unchanged.
		while ((pos + count) < cs.length
				&& (cs[pos + count] < 0x0621 || cs[pos + count] > 0x064a)) {
			otherBuffer.append(cs[pos + count]);
			count++;
		}
		org.append(otherBuffer);

		if (count > 0)
			count--;

		return count;
	}

	private static char getHarkeh(char org) {
		// FIRST_LETTER + 42 is 0x064B, so the 8 harakat 0x064B to 0x0652 map to rows 0 to 7.
		return (char) harakat[org - (FIRST_LETTER + 42)][POSITION_ALONE];
	}

	/**
	 * Swaps from both ends toward the middle in place; a null array is left alone.
	 */
	private static void reverse(char[] array) {
		if (array != null) {
			int i = 0;
			for (int j = array.length - 1; j > i; j--, i++) {
				char tmp = array[j];
				array[j] = array[i];
				array[i] = tmp;
			}
		}
	}

	@SuppressWarnings("unused")
	private static String reverse(String str) {

		String result;
		if (str == null) {
			result = str;
		} else {
			char[] array = str.toCharArray();
			reverse(array);
			result = new String(array);
		}
		return result;
	}

	@SuppressWarnings("unused")
	private static StringBuffer reverse(StringBuffer buffer) {
		StringBuffer result;
		if (buffer == null) {
			result = buffer;
		} else {
			char[] array = buffer.toString().toCharArray();
			reverse(array);
			result = new StringBuffer(new String(array));
		}
		return result;
	}

	private static char getChar(char before, char c, char after, char[] chars,
			int currentPos) {

		if (c < 0x0621 || c > 0x064a)
			return c;

		boolean isBeforeIsHarkeh = false;
		if (before >= 0x064B && before <= 0x0652)
			isBeforeIsHarkeh = true;
		else
			isBeforeIsHarkeh = false;

		boolean isAfterIsHarkeh = false;
		if (after >= 0x064B && after <= 0x0652)
			isAfterIsHarkeh = true;
		else
			isAfterIsHarkeh = false;

		// Lam followed by any of the four alef forms becomes one ligature glyph, and the alef
		// itself is skipped through arabicCounter.
		if (c == 0x0644) {
			if (after == 0x0622 || after == 0x0623 || after == 0x0625
					|| after == 0x0627) {

				arabicCounter++;
				int beforePos = POSITION_END;
				// The flag of the char before decides the form: flag 0 or 1 gives the even,
				// stand-alone ligature, flag 3 the odd, joined one. Example: beh (flag 3) before
				// lam-alef yields 0xFEFC.
				if (before >= 0x0621 && before <= 0x0652) {
					// letters above 0x063f are stored DIFF rows lower in the table
					if (!isBeforeIsHarkeh)
						beforePos = letters[(before > 0x063f ? before - DIFF : before) - FIRST_LETTER][DIFF];
					else
						beforePos = harakat[before - (FIRST_LETTER + 42)][DIFF];
				} else
					beforePos = POSITION_END;

				if (after == 0x0622) {
					c = (beforePos == POSITION_ALONE || beforePos == POSITION_END) ? ((char) 0xFEF5)
							: ((char) 0xFEF6);
				} else if (after == 0x0623) {
					c = (beforePos == POSITION_ALONE || beforePos == POSITION_END) ? ((char) 0xFEF7)
							: ((char) 0xFEF8);
				} else if (after == 0x0625) {
					c = (beforePos == POSITION_ALONE || beforePos == POSITION_END) ? ((char) 0xFEF9)
							: ((char) 0xFEFA);
				} else if (after == 0x0627) {
					c = (beforePos == POSITION_ALONE || beforePos == POSITION_END) ? ((char) 0xFEFB)
							: ((char) 0xFEFC);
				}
				return c;
			}
		}

		// Shift to table row numbering; harakat above 0x064A keep their value, since they are
		// looked up in harakat instead.
		if (c > 0x063f)
			c = (char) (c - DIFF); // current
		if (after > 0x063f && after <= 0x064a)
			after = (char) (after - DIFF);
		if (before > 0x063f && before <= 0x064a)
			before = (char) (before - DIFF);

		// Arabic here means 0x0621 to 0x0652, letters or harakat: nothing before gives START,
		// nothing on either side ALONE, both sides MIDDLE, and only before gives END.
		int position = POSITION_ALONE;

		if (before < 0x0621 || before > 0x0652)
			position = POSITION_START;

		if ((before < 0x0621 || before > 0x0652)
				&& (after < 0x0621 || after > 0x0652))
			position = POSITION_ALONE;

		if (before >= 0x0621 && before <= 0x0652 && after >= 0x0621
				&& after <= 0x0652) {
			position = POSITION_MIDDLE;
			int beforePos;
			if (!isBeforeIsHarkeh)
				beforePos = letters[before - FIRST_LETTER][DIFF];
			else
				beforePos = harakat[before - (FIRST_LETTER + 42)][DIFF];

			// Letters with flag 0 or 1 do not join to the next letter, so the current one starts
			// anew; if only a haraka follows before non-Arabic text, it stands alone.
			if (beforePos == POSITION_END || beforePos == POSITION_ALONE) {
				position = POSITION_START;

				if (isAfterIsHarkeh) {
					if (currentPos + 2 >= chars.length
							|| chars[currentPos + 2] < 0x0621
							|| chars[currentPos + 2] > 0x0652) {
						position = POSITION_ALONE;
					}
				}
			}
		}

		if (before >= 0x0621 && before <= 0x0652
				&& !(after >= 0x0621 && after <= 0x0652)) {
			position = POSITION_END;
			int beforePos;
			if (!isBeforeIsHarkeh)
				beforePos = letters[before - FIRST_LETTER][DIFF];
			else
				beforePos = harakat[before - (FIRST_LETTER + 42)][DIFF];
			// Example: in alef-beh, beh has alef (flag 1) before it and nothing after, so it takes
			// the alone form 65167.
			if (beforePos == POSITION_END || beforePos == POSITION_ALONE)
				position = POSITION_ALONE;
		}

		// Example: in beh-beh, the first beh has no letter before it and takes START, 65169; the
		// second takes END, 65168.
		c = (char) letters[c - FIRST_LETTER][position];
		return c;
	}
}
