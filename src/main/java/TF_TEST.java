/*
 * Builds a position weight matrix from HT-SELEX round files. First it counts k-mers for every k
 * from k_max down to k_min. Then it picks a cycle, picks k for that cycle, and generates the
 * model. main uses soleRun to write the model to a file. run is the per-test threaded variant: it
 * writes a tab-separated comparison of the consensus against PBM seeds to the shared writer and
 * stores the model in Globals.models. motif_niceness separately rates a model by the profile of
 * its column maxima.
 */
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.concurrent.locks.Lock;

public class TF_TEST implements Runnable{
	private double[][] model;
	private int test_num;
	private int k_max; 
	private int k_min;
	PrintWriter out;
	Lock l;


	public static void main(String[] args) throws FileNotFoundException, IOException {
		// Needs the output path plus at least two selex files.
		if(args.length<3){
			System.out.println("USAGE: java -jar HTS-IBIS.jar <PWM output file> <a list of HT-SELEX files ordered from first cycle>");
			return;
		}
		int k_max = 8, k_min = 6;
		Globals.models = new double[1][][];
		TF_TEST test = new TF_TEST(k_max,k_min);
		test.soleRun(k_max,k_min,args);

	}

	public TF_TEST(int test_num, int k_max, int k_min, PrintWriter out, Lock l) {
		this.test_num = test_num;
		this.k_max = k_max;
		this.k_min = k_min;
		this.out = out;
		this.l = l;
	}

	public TF_TEST(int k_max, int k_min) {
		this.k_max = k_max;
		this.k_min = k_min;
	}

	public void soleRun(int k_max, int k_min, String[] args) throws FileNotFoundException, IOException {
		HT_SELEX selex_data = new HT_SELEX(k_max,k_min,args);
		int curr_k;
		// Counting runs from the longest k down; the first failure aborts without writing
		// anything.
		for (curr_k = k_max; curr_k >= k_min; curr_k--) {
			if(!selex_data.count_Kmers(curr_k)){
				System.out.println("ERROR : int countin kmers!");
				return;
			}
		}
		// The cycle is chosen first because choose_k and generate_model both depend on it.
		int c =  selex_data.choose_cycle();
		int k = selex_data.choose_k(c);
		System.out.println("K = "+k+"\nCycle = "+ c);
		model = selex_data.generate_model(k,c);

		PBM.write(model, args[0]);
		System.out.println("Wrote to file "+args[0]);
	}

	public void run() {
		@SuppressWarnings("unused")
		double niceness = -10;
		HT_SELEX selex_data = new HT_SELEX(test_num,k_max,k_min);
		if(selex_data.gene.contains("")){
			int curr_k;
			for (curr_k = k_max; curr_k >= k_min; curr_k--) {
				if(!selex_data.count_Kmers(curr_k)){
				System.out.println("ERROR : skiping TF_Test number "+test_num);
				return;
				}
			}
			System.out.println(selex_data.gene);
			int c =  selex_data.choose_cycle();
			int k = selex_data.choose_k(c);
			System.out.println("chose "+ k+" "+c);
			model = selex_data.generate_model(k,c);
			try {
				String[] seeds = PBM.getSeeds(selex_data.gene);
				String seed = PBM.getSeed(selex_data.gene);
				String consensus = selex_data.find_max(k,c).toString();
				// Writes one row per test: gene, the fit of the seed list, the fit of the single
				// seed, the seed, and the consensus. Flushing after each row pushes every row out
				// as soon as it is written.
				out.write(selex_data.gene + 
						"\t" + Letters.fit(seeds, consensus, 2) + 
						"\t" + Letters.fit(seed, consensus, 2) + 
						"\t" + seed + 
						"\t" + consensus + "\n");
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
				// The slot index wraps by the array length, so test numbers larger than the array
				// reuse slots.
				Globals.models[test_num%Globals.models.length] = model;
		}
		System.gc();
	}
	
	private static boolean hard(String gene) {
		if(gene.contains("GABPA") ||
				gene.contains("FOXJ3") ||
				gene.contains("Rhox11") ||
				gene.contains("ZIC3") ||
				gene.contains("MTF1") ||
				gene.contains("OTX1") ||
				gene.contains("ZBTBT7B") ||
				gene.contains("Otx1") ||
				gene.contains("LHX2") ||
				gene.contains("Foxk1") ||
				gene.contains("DLX1") ||
				gene.contains("ERG") ||
				gene.contains("SPDEF") ||
				gene.contains("Spic") ||
				gene.contains("ETS1") ||
				gene.contains("POU3F3") ||
				gene.contains("HOXA13") ||
				gene.contains("SOX4") ||
				gene.contains("ELK3")) return true;
		return false;
	}

	/**
	 * Each split i sums the rises before i and subtracts those from i onward. That works out to
	 * 2*max_i - max_0 - max_{k-1}. For column maxima 0.3, 0.9, 0.4, split 1 gives 1.1, the result.
	 * The result is floored at 0, is 0 for a single column, and is -1 for null.
	 */
	public static double motif_niceness(double[][] model) {
		if(model==null) return -1;
		int k = model.length;
		double[] intervals = new double[k-1]; 
		for (int i = 0; i < k-1; i++) {
			intervals[i] = column_niceness(model[i+1]) - column_niceness(model[i]);
		}
		double max = 0;
		for (int i = 0; i < k-1; i++) {
			double curr = 0;
			for (int j = 0; j < i; j++) {
				curr += intervals[j];
			}
			for (int j = i; j < k-1; j++) {
				curr -= intervals[j];
			}
			if(curr > max) max = curr;
		}
		return max;
	}

	/**
	 * Returns the column's largest entry, but never less than 0.
	 */
	private static double column_niceness(double[] column) {
		double max_col = 0;
		for (double d : column) {
			max_col = Math.max(max_col, d);
		}
		return max_col;
	}
}
