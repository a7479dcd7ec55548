/*
 * Runs PBM's scoring, seed and writing methods on the lab folders that Lab.make writes once before
 * all tests, for a gene with a Jolma PWM and one without. Each scoring call prints one
 * tab-separated line to the given PrintWriter, so each test splits that line into fields.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PBMTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void lab() throws Exception {
		Lab.make();
	}

	@Test
	public void sort_pbms_scores_model_and_jolma_pwms() throws Exception {
		StringWriter out = new StringWriter();
		// The model is Lab's matrix for SEED, the eight letters planted in the bright probes.
		new PBM(0, Lab.model(Lab.SEED), Lab.GENE).sort_pbms(new PrintWriter(out), new ReentrantLock());
		String[] fields = out.toString().trim().split("\t");
		assertEquals(Lab.GENE, fields[0]);
		assertEquals("Zqtest_v1_deBruijn.txt", fields[1]);
		// Ten matches the number of bright probes Lab writes, each holding SEED.
		assertEquals("10", fields[2]);
		assertTrue(Double.parseDouble(fields[3]) > 0.9);
		assertTrue(Double.parseDouble(fields[4]) > 0.9);

		// Without a Jolma PWM, the Jolma AUC is 0.
		out = new StringWriter();
		new PBM(0, Lab.model(Lab.SEED), Lab.NO_PWM).sort_pbms(new PrintWriter(out), new ReentrantLock());
		fields = out.toString().trim().split("\t");
		assertEquals(0, Double.parseDouble(fields[3]), 0);
		assertTrue(Double.parseDouble(fields[4]) > 0.9);
	}

	@Test
	public void sort_chips_scores_model_jolma_pwms_and_kmer_counts() throws Exception {
		HashMap<Kmer, int[]> counters = new HashMap<Kmer, int[]>();
		// The counts sit in slots 2 and 3, which is cycle 1 in HT_SELEX's layout and matches the 1
		// passed to sort_chips; the reverse complement has its own entry.
		counters.put(new Kmer(Lab.SEED), new int[] {0, 0, 40, 40});
		counters.put(new Kmer(Lab.SEED).reverse_comp(), new int[] {0, 0, 30, 30});
		StringWriter out = new StringWriter();
		new PBM(0, Lab.model(Lab.SEED), Lab.GENE).sort_chips(counters, 1, new PrintWriter(out), new ReentrantLock());
		String[] fields = out.toString().trim().split("\t");
		assertEquals(Lab.GENE, fields[0]);
		assertEquals("ZQTEST_peaks.txt", fields[1]);
		// Lab plants MOTIF in 500 of its 1000 peaks.
		assertEquals("500", fields[2]);
		assertTrue(Double.parseDouble(fields[3]) > 0.9);
		// The model ranks every peak holding the motif first: a perfect ranking.
		assertEquals(1.0, Double.parseDouble(fields[4]), 1e-9);
		assertTrue(Double.parseDouble(fields[5]) > 0.9);

		out = new StringWriter();
		new PBM(0, Lab.model(Lab.SEED), Lab.NO_PWM).sort_chips(counters, 1, new PrintWriter(out), new ReentrantLock());
		fields = out.toString().trim().split("\t");
		assertEquals(0, Double.parseDouble(fields[3]), 0);
		assertEquals(1.0, Double.parseDouble(fields[4]), 1e-9);
	}

	@Test
	public void pbm_seed_is_best_scoring_8mer_or_null_without_pbm_file() throws Exception {
		// Lab breaks SEED in the dim copies of each bright probe, so SEED is the 8-mer found in
		// bright probes alone.
		assertEquals(Lab.SEED, PBM.getSeed(Lab.GENE));
		assertNull(PBM.getSeed("ZQNOPBM_TAG"));
	}

	@Test
	public void jolma_seeds_are_most_likely_letters() throws Exception {
		// Lab's Jolma PWM gives 0.97 to each letter of MOTIF and 0.01 to the rest.
		assertArrayEquals(new String[] {Lab.MOTIF}, PBM.getSeeds(Lab.GENE));
		assertArrayEquals(new String[0], PBM.getSeeds(Lab.NO_PWM));
	}

	@Test
	public void write_lays_pwm_out_as_four_letter_lines() throws Exception {
		PBM.write(new double[][] {{0.7, 0.1, 0.1, 0.1}, {0.1, 0.2, 0.3, 0.4}}, tmp.getRoot().getPath() + "/", Lab.GENE);
		List<String> lines = Files.readAllLines(new File(tmp.getRoot(), "ZQTEST_TAG.pwm").toPath());
		// Each row is a letter, a colon, a tab and one value per position; the file name drops the
		// _x of Lab.GENE, as the Jolma PWM that Lab writes is also named ZQTEST_TAG.pwm.
		assertEquals(List.of("A:\t0.7\t0.1", "C:\t0.1\t0.2", "G:\t0.1\t0.3", "T:\t0.1\t0.4"), lines);
	}
}
