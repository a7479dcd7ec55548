/*
 * Checks Kmer's reverse complement, its corrected count on small hand-built maps and its PQ score
 * against cycle 0.
 */
import static org.junit.Assert.*;

import java.util.HashMap;

import org.junit.Test;

public class KmerTest {
	/**
	 * Maps word and its reverse complement to their own slot arrays, two slots per cycle as in
	 * HT_SELEX.
	 */
	private static HashMap<Kmer, int[]> counts(String word, int[] forward, int[] reverse) {
		HashMap<Kmer, int[]> counters = new HashMap<Kmer, int[]>();
		counters.put(new Kmer(word), forward);
		counters.put(new Kmer(word).reverse_comp(), reverse);
		return counters;
	}

	@Test
	public void reverse_comp_reverses_and_complements() {
		assertEquals("CGTT", new Kmer("AACG").reverse_comp().toString());
	}

	@Test
	public void corrected_count_clips_strand_imbalance_and_sticky_words() {
		Kmer kmer = new Kmer("ACCGGAAG");
		assertEquals(20, kmer.getCorrectedCount(counts("ACCGGAAG", new int[] {0, 0, 25, 25}, new int[] {0, 0, 5, 5}), 1));
		assertEquals(50, kmer.getCorrectedCount(counts("ACCGGAAG", new int[] {15, 15}, new int[] {10, 10}), 0));
		Kmer sticky = new Kmer("AAAAAACG");
		// Same counts as the line above, but this word starts with six A's and expects 40 instead
		// of 50.
		assertEquals(40, sticky.getCorrectedCount(counts("AAAAAACG", new int[] {15, 15}, new int[] {10, 10}), 0));
	}

	@Test
	public void pq_compares_cycle_frequency_with_cycle_0() {
		HashMap<Kmer, int[]> counters = new HashMap<Kmer, int[]>();
		// Cycle 0 holds 10 of 1000 counted k-mers, and cycle 2 holds 100 of 1000 in slots 4 and 5.
		counters.put(new Kmer("ACCGGAAG"), new int[] {5, 5, 0, 0, 50, 50});
		int[] total = {500, 500, 500, 500, 500, 500};
		assertEquals(Math.sqrt(11), new Kmer("ACCGGAAG").getPQ(counters, total, 2), 1e-9);
	}
}
