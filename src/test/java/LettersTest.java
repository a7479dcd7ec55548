/*
 * Checks reverse_comp on an unknown letter, and fit across strands, overhangs, null seeds and seed
 * arrays.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LettersTest {
	@Test
	public void reverse_comp_turns_unknown_letters_into_N() {
		assertEquals("NACGT", Letters.reverse_comp("ACGTX"));
	}

	@Test
	public void fit_allows_f_differences_on_either_strand() {
		// The reverse complement of CTTCCGGT is ACCGGAAG, the seed's first eight letters.
		assertTrue(Letters.fit("ACCGGAAGT", "CTTCCGGT", 0));
		// Two letters hang past the seed's end.
		assertTrue(Letters.fit("ACCGGAAGT", "GAAGTCC", 2));
		assertFalse(Letters.fit("ACCGGAAGT", "GAAGTCC", 1));
		assertFalse(Letters.fit((String) null, "ACCGG", 2));
		assertTrue(Letters.fit(new String[] {"TTTTTTTT", "ACCGGAAGT"}, "CCGGA", 0));
	}
}
