import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Random;
import java.util.Vector;

/**
 * Made-up data for the tests: the lab folders that PBM.java reads, for the gene GENE only, and
 * HT-SELEX cycles; MOTIF is planted in all of them.
 */
public class Lab {
	static final String LAB = "/home/lab-host/home/researcher/";
	static final String GENE = "ZQTEST_TAG_x";
	static final String MOTIF = "ACCGGAAGT";
	static final String SEED = MOTIF.substring(0, 8);
	/** A gene with GENE's PBM and peak files but no Jolma PWM. */
	static final String NO_PWM = "ZQNOPWM_TAG";

	static String random_dna(Random random, int length) {
		String line = "";
		for (int i = 0; i < length; i++) line += Letters.int_to_char(random.nextInt(4));
		return line;
	}

	static String plant(String line, String motif, int at) {
		return line.substring(0, at) + motif + line.substring(at + motif.length());
	}

	/** A [position][letter] matrix that strongly prefers each letter of motif. */
	static double[][] model(String motif) {
		double[][] model = new double[motif.length()][4];
		for (int i = 0; i < motif.length(); i++) {
			for (int j = 0; j < 4; j++) model[i][j] = Letters.char_to_int(motif.charAt(i)) == j ? 0.97 : 0.01;
		}
		return model;
	}

	static void make() throws IOException {
		for (String dir : new String[] {"HT-SELEX/models/Jolma", "PBM/SCI09", "PBM/EMBO10", "PBM/Cell08", "Chipseq/peaks"}) {
			new File(LAB + dir).mkdirs();
		}
		// A Jolma PWM as a label, a tab, then space-separated values.
		double[][] pwm = model(MOTIF);
		PrintWriter out = new PrintWriter(LAB + "HT-SELEX/models/Jolma/ZQTEST_TAG.pwm");
		for (int j = 0; j < 4; j++) {
			out.print(Letters.int_to_char(j) + ":\t");
			for (int i = 0; i < pwm.length; i++) out.print(pwm[i][j] + " ");
			out.println();
		}
		out.close();

		// Ten bright probes hold SEED; each has two dim copies, with SEED broken at either end, so
		// that SEED is the only 8-mer seen in bright probes alone.
		Random random = new Random(3);
		Vector<String> dim = new Vector<String>();
		out = new PrintWriter(LAB + "PBM/SCI09/Zqtest_v1_deBruijn.txt");
		for (int i = 0; i < 10; i++) {
			int at = random.nextInt(28);
			String probe = plant(random_dna(random, 36), SEED, at);
			out.println((1000 - 10 * i) + "\t" + probe);
			dim.add(plant(probe, "T", at));
			dim.add(plant(probe, "T", at + 7));
		}
		while (dim.size() < 200) dim.add(random_dna(random, 36));
		for (int i = 0; i < dim.size(); i++) out.println((2 - i * 0.005) + "\t" + dim.get(i));
		out.close();

		// 1000 peaks, MOTIF in the first 500 on either strand.
		out = new PrintWriter(LAB + "Chipseq/peaks/ZQTEST_peaks.txt");
		for (int i = 0; i < 1000; i++) {
			String peak = random_dna(random, 40);
			while (peak.contains(SEED) || peak.contains(Letters.reverse_comp(SEED))) peak = random_dna(random, 40);
			if (i < 500) peak = plant(peak, random.nextBoolean() ? MOTIF : Letters.reverse_comp(MOTIF), random.nextInt(31));
			out.println(peak);
		}
		out.close();
		Files.copy(Paths.get(LAB + "PBM/SCI09/Zqtest_v1_deBruijn.txt"), Paths.get(LAB + "PBM/SCI09/Zqnopwm_v1_deBruijn.txt"), StandardCopyOption.REPLACE_EXISTING);
		Files.copy(Paths.get(LAB + "Chipseq/peaks/ZQTEST_peaks.txt"), Paths.get(LAB + "Chipseq/peaks/ZQNOPWM_peaks.txt"), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Four cycles of 3000 reads, MOTIF in 0, 10, 30 and 50 % of them; cycle 2 as FASTQ. */
	static String[] cycles(File dir) throws IOException {
		Random random = new Random(7);
		double[] shares = {0, 0.1, 0.3, 0.5};
		String[] files = new String[shares.length];
		for (int c = 0; c < shares.length; c++) {
			files[c] = new File(dir, "c" + c + ".txt").getPath();
			PrintWriter out = new PrintWriter(files[c]);
			for (int r = 0; r < 3000; r++) {
				String read = random_dna(random, 20);
				if (random.nextDouble() < shares[c]) read = plant(read, random.nextBoolean() ? MOTIF : Letters.reverse_comp(MOTIF), random.nextInt(12));
				if (c == 2) out.println("@read" + r + "\n" + read + "\n+\n" + "I".repeat(20));
				else out.println(read);
			}
			out.close();
		}
		return files;
	}
}
