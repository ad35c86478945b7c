/*
 * Checks that ArabicShaper.getFix swaps Arabic letters for their contextual presentation forms,
 * writes each Arabic run in reverse so it reads right to left, and leaves other text in logical
 * order. Passing true as the second argument then reverses the whole result.
 */
package com.bralevel.shaper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 8: presentation forms, each Arabic run in visual order. */
public class ArabicShaperTest {

	/**
	 * The letters are chosen for their joining: beh joins on both sides, alef only to the letter
	 * before it, hamza to neither, and fatha is a haraka between letters.
	 */
	private static final String BEH = "\u0628", ALEF = "\u0627", LAM = "\u0644", FATHA = "\u064e", HAMZA = "\u0621";

	@Test
	public void lettersTakeTheirIsolatedInitialMedialAndFinalForms() {
		assertEquals("\ufe8f", ArabicShaper.getFix(BEH, false));
		// initial, medial, final; shown right to left
		assertEquals("\ufe90\ufe92\ufe91", ArabicShaper.getFix(BEH + BEH + BEH, false));
	}

	@Test
	public void lamAlefBecomesOneLigatureIsolatedOrFinal() {
		// Lam then alef yields a single character, not two shaped letters.
		assertEquals("\ufefb", ArabicShaper.getFix(LAM + ALEF, false));
		// After a beh the ligature takes its final form, and the beh its initial form; the beh is
		// written last because the run is reversed.
		assertEquals("\ufefc\ufe91", ArabicShaper.getFix(BEH + LAM + ALEF, false));
	}

	@Test
	public void harakatTakeTheirFormAndLettersJoinAcrossThem() {
		// The two behs still take their final and initial forms, so a haraka between them does not
		// break the join.
		assertEquals("\ufe90\ufe76\ufe91", ArabicShaper.getFix(BEH + FATHA + BEH, false));
	}

	@Test
	public void aLetterAfterOneThatDoesNotJoinForwardStartsAgain() {
		// Alef does not join forward, so the following beh stands isolated.
		assertEquals("\ufe8f\ufe8d", ArabicShaper.getFix(ALEF + BEH, false));
		assertEquals("\ufe90\ufe91\ufe8d", ArabicShaper.getFix(ALEF + BEH + BEH, false));
		// hamza joins on neither side
		assertEquals("\ufe8f\ufe80", ArabicShaper.getFix(HAMZA + BEH, false));
		assertEquals("\ufe90\ufe91\ufe80", ArabicShaper.getFix(HAMZA + BEH + BEH, false));
	}

	@Test
	public void otherTextStaysAndNeedReverseReversesTheWhole() {
		assertEquals("abc \ufe90\ufe91", ArabicShaper.getFix("abc " + BEH + BEH, false));
		// With true, the Latin part is reversed too: "abc " becomes " cba" at the end.
		assertEquals("\ufe91\ufe90 cba", ArabicShaper.getFix("abc " + BEH + BEH, true));
		// Empty input gives an empty result even when reversing.
		assertEquals("", ArabicShaper.getFix("", true));
	}
}
