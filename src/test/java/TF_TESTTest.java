/*
 * Runs TF_TEST end to end on Lab's made-up cycles, once through main with file arguments and once
 * through run on a data folder. Both check that the reported PWM or consensus lies on MOTIF on
 * either strand.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TF_TESTTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Swaps System.out to capture what main prints, and restores it in finally so that a throwing
	 * main leaves no later output captured.
	 */
	private static String main_output(String... args) throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			TF_TEST.main(args);
		} finally {
			System.setOut(stdout);
		}
		return printed.toString();
	}

	private static boolean on_motif(String word) {
		return Lab.MOTIF.contains(word) || Letters.reverse_comp(Lab.MOTIF).contains(word);
	}

	@Test
	public void main_writes_pwm_of_planted_motif() throws Exception {
		String[] cycles = Lab.cycles(tmp.getRoot());
		String pwm = new File(tmp.getRoot(), "OUT.pwm").getPath();
		String printed = main_output(pwm, cycles[0], cycles[1], cycles[2], cycles[3]);
		assertTrue(printed, printed.contains("K = ") && printed.contains("Cycle = ") && printed.contains("Wrote to file " + pwm));
		List<String> lines = Files.readAllLines(new File(pwm).toPath());
		String best = "";
		// Rows 0 to 3 are A, C, G and T, and field 0 is the label, so each later field is one
		// position; taking the largest letter per position rebuilds the consensus.
		for (int i = 1; i < lines.get(0).split("\t").length; i++) {
			int imax = 0;
			for (int j = 1; j < 4; j++) {
				if (Double.parseDouble(lines.get(j).split("\t")[i]) > Double.parseDouble(lines.get(imax).split("\t")[i])) imax = j;
			}
			best += Letters.int_to_char(imax);
		}
		assertTrue(best, best.length() >= 6 && on_motif(best));
	}

	@Test
	public void main_reports_usage_and_unreadable_cycle() throws Exception {
		assertTrue(main_output("OUT.pwm", "c0.txt").startsWith("USAGE"));
		String cycle = Lab.cycles(tmp.getRoot())[0];
		// A missing cycle file makes count_Kmers print the IOException message and return false.
		assertTrue(main_output("OUT.pwm", cycle, "/nonexistent/c1.txt").contains("ERROR : int countin kmers!"));
	}

	@Test
	public void run_writes_line_and_stores_model() throws Exception {
		Lab.make();
		// HT_SELEX takes data sets from the sorted folders under path_to_HT_SELEX_data, so
		// pointing that path at sets, whose only folder is Lab.GENE, makes set 0 this gene.
		File set = tmp.newFolder("sets", Lab.GENE);
		Lab.cycles(set);
		Globals.path_to_HT_SELEX_data = set.getParent();
		// These Globals fields are static, so the assignments stay in place for later tests in the
		// same run.
		Globals.models = new double[1][][];
		StringWriter out = new StringWriter();
		new TF_TEST(0, 8, 6, new PrintWriter(out), new ReentrantLock()).run();
		String[] fields = out.toString().trim().split("\t");
		assertEquals(Lab.GENE, fields[0]);
		assertEquals("true", fields[1]);
		assertEquals(Lab.SEED, fields[3]);
		assertTrue(fields[4], on_motif(fields[4]));
		assertEquals(fields[4].length(), Globals.models[0].length);
	}

	@Test
	public void motif_niceness_of_column_maxima() {
		double[][] model = {{0.4, 0.2, 0.2, 0.2}, {0.9, 0, 0.1, 0}, {0.5, 0.5, 0, 0}};
		// The column maxima are 0.4, 0.9 and 0.5, and the expected result is the largest of them.
		assertEquals(0.9, TF_TEST.motif_niceness(model), 1e-9);
		assertEquals(-1, TF_TEST.motif_niceness(null), 0);
	}
}
