/*
 * Writes tiny cycle files to a temporary folder, then checks the counts and slot totals that
 * count_Kmers builds, and its false result on a cycle with no k-mer.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HT_SELEXTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String cycle(String name, String reads) throws Exception {
		File file = tmp.newFile(name);
		Files.writeString(file.toPath(), reads);
		return file.getPath();
	}

	@Test
	public void count_kmers_skips_unknown_letters_and_splits_read_halves() throws Exception {
		HT_SELEX selex = new HT_SELEX(4, 4, new String[] {"OUT.pwm", cycle("c0", "ACGTNAACC\n"), cycle("c1", "ACGT\n")});
		assertTrue(selex.count_Kmers(4));
		assertEquals(2, selex.counters.get(4).size());
		// c0 gives ACGT at start 0 of 9 letters (slot 0) and, after N restarts the run, AACC at
		// start 5 (slot 1); c1's ACGT goes to slot 2.
		assertArrayEquals(new int[] {1, 0, 1, 0}, selex.counters.get(4).get(new Kmer("ACGT")));
		assertArrayEquals(new int[] {0, 1, 0, 0}, selex.counters.get(4).get(new Kmer("AACC")));
		assertArrayEquals(new int[] {1, 1, 1, 0}, selex.totals.get(4));
	}

	@Test
	public void count_kmers_fails_on_cycle_without_kmer() throws Exception {
		// ACNTA has no four known letters in a row, so cycle 1 totals 0.
		HT_SELEX selex = new HT_SELEX(4, 4, new String[] {"OUT.pwm", cycle("c0", "ACGTA\n"), cycle("c1", "ACNTA\n")});
		assertFalse(selex.count_Kmers(4));
	}
}
