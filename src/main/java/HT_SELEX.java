import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The cycle files of one HT-SELEX experiment and their k-mer counts, one map per k.
 */
public class HT_SELEX {
	String gene;
	String[] files;
	int k_max;
	int k_min;
	HashMap<Integer, HashMap<Kmer, int[]>> counters = new HashMap<Integer, HashMap<Kmer, int[]>>();
	HashMap<Integer, int[]> totals = new HashMap<Integer, int[]>();

	/**
	 * args[0] is the output file; the cycle files follow, first cycle first.
	 */
	public HT_SELEX(int k_max, int k_min, String[] args) {
		this.k_max = k_max;
		this.k_min = k_min;
		this.files = Arrays.copyOfRange(args, 1, args.length);
	}

	/**
	 * Data set test_num is the test_num-th folder by name; its name is the gene, its files by name
	 * the cycles.
	 */
	public HT_SELEX(int test_num, int k_max, int k_min) {
		this.k_max = k_max;
		this.k_min = k_min;
		String[] sets = new File(Globals.path_to_HT_SELEX_data).list();
		Arrays.sort(sets);
		this.gene = sets[test_num];
		String dir = Globals.path_to_HT_SELEX_data + Globals.sep + gene;
		this.files = new File(dir).list();
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++) {
			files[i] = dir + Globals.sep + files[i];
		}
	}

	/**
	 * Slot 2*cycle counts k-mers starting in the first half of their read, 2*cycle+1 the others.
	 */
	public boolean count_Kmers(int k) {
		HashMap<Kmer, int[]> counts = new HashMap<Kmer, int[]>();
		int[] total = new int[2*files.length];
		for (int c = 0; c < files.length; c++) {
			try {
				BufferedReader in = new BufferedReader(new FileReader(files[c]));
				String line = in.readLine();
				// FASTQ holds the read on the second line of each four-line record.
				boolean fastq = line != null && line.startsWith("@");
				for (int n = 0; line != null; line = in.readLine(), n++) {
					if (fastq && n%4 != 1) continue;
					int run = 0;
					for (int i = 0; i < line.length(); i++) {
						// A letter other than A, C, G, T restarts the run, so no k-mer holds it.
						run = Letters.char_to_int(line.charAt(i)) == -1 ? 0 : run+1;
						if (run < k) continue;
						int start = i-k+1;
						Kmer kmer = new Kmer(line.substring(start, i+1));
						if (!counts.containsKey(kmer)) counts.put(kmer, new int[2*files.length]);
						int slot = 2*c + (2*start < line.length() ? 0 : 1);
						counts.get(kmer)[slot]++;
						total[slot]++;
					}
				}
				in.close();
			} catch (IOException e) {
				System.out.println("ERROR : "+e.getMessage());
				return false;
			}
			if (total[2*c]+total[2*c+1] == 0) return false;
		}
		counters.put(k, counts);
		totals.put(k, total);
		return true;
	}

	public Kmer find_max(int k, int c) {
		HashMap<Kmer, int[]> counts = counters.get(k);
		Kmer max_kmer = null;
		int max = -1;
		for (Kmer kmer : counts.keySet()) {
			int count = kmer.getCorrectedCount(counts, c);
			if (count > max) {
				max = count;
				max_kmer = kmer;
			}
		}
		return max_kmer;
	}

	/**
	 * Cycle 0 is the baseline that getPQ compares with, so it is never chosen.
	 */
	public int choose_cycle() {
		double max = -1;
		int cycle = 1;
		for (int c = 1; c < files.length; c++) {
			double pq = find_max(k_min, c).getPQ(counters.get(k_min), totals.get(k_min), c);
			if (pq > max) {
				max = pq;
				cycle = c;
			}
		}
		return cycle;
	}

	public int choose_k(int c) {
		double max = -1;
		int k_chosen = k_min;
		// A strict > keeps the shorter k on ties.
		for (int k = k_min; k <= k_max; k++) {
			double pq = find_max(k, c).getPQ(counters.get(k), totals.get(k), c);
			if (pq > max) {
				max = pq;
				k_chosen = k;
			}
		}
		return k_chosen;
	}

	/**
	 * Every k-mer aligned to the consensus adds its count at cycle c to the letters it lays on the
	 * consensus positions; each position is then scaled to sum to 1.
	 */
	public double[][] generate_model(int k, int c) {
		HashMap<Kmer, int[]> counts = counters.get(k);
		String consensus = find_max(k, c).toString();
		double[][] model = new double[k][4];
		for (Kmer kmer : counts.keySet()) {
			PBM_Line line = new PBM_Line(kmer.toString(), 0, null);
			line.setAlign(consensus, 1);
			if (line.rank == Integer.MIN_VALUE) continue;
			String word = line.rc ? Letters.reverse_comp(line.line) : line.line;
			int start = line.rc ? line.rank : -line.rank;
			int count = kmer.getRealCount(counts, c);
			for (int i = 0; i < k; i++) {
				if (start+i >= 0 && start+i < k) model[start+i][Letters.char_to_int(word.charAt(i))] += count;
			}
		}
		for (int i = 0; i < k; i++) {
			double sum = 0;
			for (int j = 0; j < 4; j++) sum += model[i][j];
			for (int j = 0; j < 4; j++) model[i][j] /= sum;
		}
		return model;
	}
}
