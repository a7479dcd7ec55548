/*
 * Scores a gene's binding models against PBM probe files and ChIP peak files and reports
 * area-under-curve values. Files are found by matching the gene name against directory listings.
 * Each line is wrapped in a PBM_Line scored either by weight matrices or by k-mer counts, then
 * sorted and passed to calc_auc with a count of positives. sort_pbms and sort_chips print their
 * results and append tab-separated lines to a shared writer under the caller's lock, while the
 * seed methods derive consensus words from matrices or from the best-scoring 8-mers of a PBM file.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.Lock;

public class PBM {
	/**
	 * Each matrix is indexed [position][letter], the layout write expects and readPWM returns.
	 */
	Vector<double[][]> matrix = new Vector<>();
	int test_num;
	String gene;
	
	public PBM(int test_num, double[][] matrix, String gene) {
		this.test_num = test_num;
		this.matrix.add(matrix);
		this.gene = gene;
	}
	
	public PBM(int test_num, Vector<double[][]> matrix, String gene) {
		this.test_num = test_num;
		this.matrix = matrix;
		this.gene = gene;
	}
	
	/**
	 * Builds the name from the first two underscore-separated parts of gene, so "X_Y_Z" writes
	 * dir+"X_Y.pwm"; dir must end with its own separator.
	 */
	public static void write (double[][] modelW, String dir, String gene) throws IOException {
		String filename = dir+gene.split("_")[0]+"_"+gene.split("_")[1]+".pwm";
		write (modelW, filename);
	}
	
	/**
	 * Writes one line per letter: the label, then a tab-separated weight for each position.
	 */
	public static void write (double[][] modelW, String filename) throws IOException {
		FileWriter fstream = new FileWriter(filename);
		BufferedWriter out = new BufferedWriter(fstream);
		for (int i=0; i<4; i++) {
			out.write(Letters.int_to_char(i)+":");
			for (int j = 0; j< modelW.length; j++) {
				out.write("\t"+modelW[j][i]);
			}
			out.newLine();
		}
		out.close();
	} 
	
	/**
	 * Keeps .pwm files whose first two tokens, split on '_' or '.', start the gene name; genes
	 * starting with CTCF instead accept any file whose first token prefixes them. Returns null,
	 * not an empty array, when nothing matches.
	 */
	private static String[] getPWMFile(String gene) {
		String dir = "/home/lab-host/home/researcher/HT-SELEX/models/Jolma/";
		Vector<String> PWMfiles = new Vector<String>();
		File folder = new File(dir);
		String[] children = folder.list();
		for (int i=0; i< children.length; i++) {
			String[] words = children[i].split("[_.]");
			if ((children[i].endsWith(".pwm") && gene.startsWith(words[0]+"_"+words[1])) || (gene.startsWith("CTCF") && gene.startsWith(words[0]))) {
				PWMfiles.add(dir + "/" +children[i]);
			}
		}
		if (PWMfiles.size() > 0) return PWMfiles.toArray(new String[0]);
		return null;
	}
	
	public static String[] getSeeds(String gene) throws IOException {
		String[] pwmFiles = getPWMFile(gene);
		Vector<double[][]> pwms = readPWMs (pwmFiles);
		String[] seeds = convertToSeeds(pwms);
		return seeds;
	}

	/**
	 * Uses only the first PBM file found and returns null when there is none.
	 */
	public static String getSeed(String gene) throws IOException {
		return getPBMFile(gene)==null? null : getPBMSeed(getPBMFile(gene)[0]);
	}
	
	
	/**
	 * Each line is a score, a tab, then a probe whose first 36 characters yield 29 overlapping
	 * 8-mers. For each 8-mer, rank counts its occurrences and score sums the line scores, and the
	 * 8-mer with the highest mean wins. The result is an empty string if no mean exceeds 0.
	 */
	public static String getPBMSeed(String filename) throws IOException {
		HashMap<String,PBM_Line> kmers = new HashMap<String,PBM_Line>();
		BufferedReader in = new BufferedReader(new FileReader(filename));
		String input_file_line;
		while ((input_file_line = in.readLine()) != null) {
			String line = input_file_line.split("\t")[1].substring(0, 36);
			double score = Double.parseDouble(input_file_line.split("\t")[0]);
			for (int i = 0; i < line.length()-7; i++) {
				if (!(kmers.containsKey(line.substring(i, i+8)))) {
					kmers.put(line.substring(i, i+8), new PBM_Line(line.substring(i, i+8), 0, null));
				}
				kmers.get(line.substring(i, i+8)).rank++;
				kmers.get(line.substring(i, i+8)).score+= score;
			}

		}
		in.close();
		double max = 0;
		String seed = "";
		String[] keys = kmers.keySet().toArray(new String[0]);
		for (int i = 0; i < keys.length; i++) {
			if (kmers.get(keys[i]).score/kmers.get(keys[i]).rank > max) {
				max = kmers.get(keys[i]).score/kmers.get(keys[i]).rank;
				seed = keys[i];
			}
		}
		return seed;
	}

	private static String[] convertToSeeds(Vector<double[][]> pwms) {
		String[] seeds = new String[pwms.size()];
		for (int i = 0; i< pwms.size(); i++) {
			seeds[i] = convertToSeed(pwms.get(i));
		}
		return seeds;
	}

	/**
	 * Picks the letter with the largest positive weight at each position; on a tie the earlier
	 * letter is kept.
	 */
	private static String convertToSeed(double[][] pwm) {
		String seed = "";
		for (int i = 0; i < pwm.length; i++) {
			double max = 0;
			int imax = -1;
			for (int j = 0; j < 4; j++) {
				if (pwm[i][j] > max) {
					max = pwm[i][j];
					imax = j;
				}
			}
			seed += Letters.int_to_char(imax);
		}
		return seed;
	}

	/**
	 * Normalizes the first token to a capital followed by lower case, e.g. "SOX2_A" becomes
	 * "Sox2", and matches it exactly against the part before the first underscore of _deBruijn.txt
	 * files. Folders are tried in order, and the first one with any match is returned.
	 */
	public static String[] getPBMFile(String gene) {
		String dir = "/home/lab-host/home/researcher/PBM/";
		String[] research = {"SCI09","EMBO10", "Cell08"};
		char firstLetter = gene.split("_")[0].charAt(0);
		String name = firstLetter+gene.split("_")[0].substring(1).toLowerCase();
		Vector<String> PBMfiles = new Vector<String>();
		for (int r = 0; r < research.length; r++) {
			File folder = new File(dir+research[r]);
			String[] children = folder.list();
			for (int i=0; i< children.length; i++) {
				if (children[i].endsWith("_deBruijn.txt") && children[i].split("_")[0].compareTo(name)==0) {
					PBMfiles.add(dir+research[r]+"/"+children[i]);
				}
			}
			if (PBMfiles.size()>0) return PBMfiles.toArray(new String[0]);
		}
		return null;
	}

	/**
	 * Matches files whose name, as is or upper-cased, contains the gene's first token; genes T,
	 * CTCF, Ar and AR get null even when files match.
	 */
	public static String[] getChipFile(String gene) {
		String dir = "/home/lab-host/home/researcher/Chipseq/peaks/";
		Vector<String> Chipfiles = new Vector<String>();
		File folder = new File(dir);
		String[] children = folder.list();
		String name = gene.split("_")[0];
		for (int i=0; i< children.length; i++) {
			if (children[i].contains(name) || children[i].toUpperCase().contains(name)) {
				Chipfiles.add(dir+children[i]);
			}
		}
		if (Chipfiles.size()>0 && gene.split("_")[0].compareTo("T")!=0 && gene.split("_")[0].compareTo("CTCF")!=0 && gene.split("_")[0].compareTo("Ar")!=0 && gene.split("_")[0].compareTo("AR")!=0)
			{
			return Chipfiles.toArray(new String[0]);
			}
		return null;
	}

	/**
	 * Averages three AUCs over all peak files, taken from this object's matrices, from the
	 * external PWM files and from the k-mer counters, each with 500 positives.
	 */
	public void sort_chips(HashMap<Kmer,int[]> counters, int cycle, PrintWriter out, Lock l) throws IOException {
		String[] Chipfiles = getChipFile(gene);
		String[] PWMfiles = getPWMFile(gene);
		double auc = 0, Jauc = 0, kauc= 0;
		if (PWMfiles != null) {
			for (int i = 0; i< PWMfiles.length; i++) System.out.println(PWMfiles[i]);
		}
		if (Chipfiles != null ) {
			for (int i = 0; i< Chipfiles.length; i++) {
				auc+=sort_chip(Chipfiles[i]);
				// A gene with no Jolma PWM keeps Jauc at 0.
				if (PWMfiles != null) Jauc+=sort_chip(Chipfiles[i], readPWMs(PWMfiles), null, cycle);
				kauc+=sort_chip(Chipfiles[i], null, counters, cycle);
			}
			auc/=Chipfiles.length;
			Jauc/=Chipfiles.length;
			kauc/=Chipfiles.length;
			// The eighth '/'-separated component of the first peak path names the data set in the
			// output.
			System.out.println(gene+"\t"+Chipfiles[0].split("/")[7]+"\t"+500+"\tJauc="+Jauc+"\tauc="+auc+"\tkauc="+kauc);
			// Holding the lock across write and flush keeps lines from concurrent callers sharing
			// out from interleaving, and finally releases it even if writing throws.
			l.lock();
			try {
				out.write(gene+"\t"+Chipfiles[0].split("/")[7]+"\t"+500+"\t"+Jauc+"\t"+auc+"\t"+kauc+"\n");
				out.flush();
			}
			finally {
				l.unlock();
			}
		}
	}
	
	public void sort_pbms(PrintWriter out, Lock l) throws IOException {
		String[] PBMfiles = getPBMFile(gene);
		String[] PWMfiles = getPWMFile(gene);
		if (PWMfiles != null) {
			for (int i = 0; i< PWMfiles.length; i++) System.out.println(PWMfiles[i]);
		}
		if (PBMfiles != null) {
			double auc, Jauc;
			for (int i = 0; i< PBMfiles.length; i++) {
				auc=sort_pbm(PBMfiles[i]);
				// Each PBM file produces its own output line; the external PWM score is 0 when the
				// gene has no PWM files.
				Jauc=PWMfiles == null ? 0 : sort_pbm(PBMfiles[i], readPWMs(PWMfiles));
				System.out.println(gene+"\t"+PBMfiles[i].split("/")[7]+"\t"+getPositiveProbes(PBMfiles[i])+"\tJauc="+Jauc+"\tauc="+auc);
				l.lock();
				try {
					out.write(gene+"\t"+PBMfiles[i].split("/")[7]+"\t"+getPositiveProbes(PBMfiles[i])+"\t"+Jauc+"\t"+auc+"\n");
					out.flush();
				}finally {
					l.unlock();
				}
			}
		}
	}
	
	private static Vector<double[][]> readPWMs(String[] PWMfiles) throws IOException {
		Vector<double[][]> PWMs = new Vector<double[][]>();
		if (PWMfiles == null) return PWMs;
		for (int i = 0; i < PWMfiles.length; i++) {
			PWMs.add(readPWM(PWMfiles[i]));
		}
		return PWMs;
	}

	private static double[][] readPWM(String file) throws IOException {
		double[][] pwm = new double[4][];
		BufferedReader in = new BufferedReader(new FileReader(file));
		for (int i = 0; i< 4; i++) {
			String line = in.readLine();
			String[] words = line.split("\t");
			// Accepts tab-separated values, or a label, a tab, then space-separated values; the
			// first token, the label, is skipped either way.
			if (words.length == 2) words=line.split("[\t ]+");
			pwm[i] = new double[words.length-1];
			for (int j = 0; j < words.length-1; j++) {
				// Adds a small pseudocount that leaves a column summing to 1 at 1:
				// (1+4*0.0001)/1.0004 = 1.
				pwm[i][j] = (Double.parseDouble(words[j+1])+0.0001)/1.0004;
			}
		}
		in.close();
		// Rows read one per letter are turned into [position][letter].
		return transpose(pwm);
	}
	
	private static double[][] transpose(double[][] pwm) {
		double[][] rpwm = new double[pwm[0].length][4];
		for (int i = 0; i < rpwm.length; i++) {
			for (int j = 0; j < 4; j++) {
				rpwm[i][j] = pwm[j][i];
			}
		}
		return rpwm;
	}

	/**
	 * Counts probes whose shifted log score lies more than 4 robust deviations above the centre.
	 * Scores are shifted by 1-min, where min is the smallest score below 1, so that score maps to
	 * log(1)=0, and the centre is the log of the score at index size/2 in file order. Returns 0
	 * after printing the trace if reading fails.
	 */
	private int getPositiveProbes(String input_file) {
		Vector<Double> scores = new Vector<Double>();
		int count=0;
		try {
			BufferedReader in = new BufferedReader(new FileReader(input_file));
			String line;
			double min = 1;
			while ((line = in.readLine()) != null) {
				// Prints any probe shorter than the 36 characters sort_pbm reads.
				if (line.split("\t")[1].length()<36) System.out.println(line.split("\t")[1]);
				double d = Double.parseDouble(line.split("\t")[0]);
				if (d<1 && min>d) min=d;
				scores.add(d);
			}
			in.close();
			double constant = 1-min;
			double median = Math.log(scores.get(scores.size()/2)+constant);
			double[] absdiffs = new double[scores.size()];
			for (int i = 0; i<absdiffs.length; i++) {
				absdiffs[i] = Math.abs(Math.log(scores.get(i)+constant)-median);
			}
			Arrays.sort(absdiffs);
			// The median absolute deviation divided by 0.6745 estimates a normal standard
			// deviation.
			double sigma = absdiffs[absdiffs.length/2]/0.6745;
			for (int i = 0; i<absdiffs.length; i++) {
				if (Math.log(scores.get(i)+constant)>median+4*sigma) count++;
			}
			return count;
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return count;
	}


	/**
	 * Each peak line becomes a PBM_Line whose rank is its 1-based position in the file, scored by
	 * the matrices when given, otherwise by counters at cycle.
	 */
	public double sort_chip(String file, Vector<double[][]> matrix, HashMap<Kmer, int[]> counters, int cycle) {
		List<PBM_Line> line_list = new ArrayList<PBM_Line> ();
		try {
			BufferedReader in = new BufferedReader(new FileReader(file));

		  String input_file_line;
		  int count = 0;
		  while ((input_file_line = in.readLine()) != null) {
			  count++;
			  if (matrix != null) line_list.add(new PBM_Line(input_file_line, count, this, matrix));
			  else line_list.add(new PBM_Line(input_file_line, count, this, counters, cycle));
		  }
		  in.close();
		}
		catch (FileNotFoundException e) {
			System.out.println("ERROR : "+e.getMessage());
			return 0;
		}
		catch (IOException e) {
			System.out.println("ERROR : "+e.getMessage());
			return 0;			
		}

		// Collections.sort is stable, so sorting by text first lets that order settle the ties
		// left by the natural-order sort that follows.
		Collections.sort(line_list, new Comparator<PBM_Line>(){

		  public int compare(PBM_Line o1, PBM_Line o2)
		  {
			  return o1.toString().compareTo(o2.toString());
		  }

		});

		Collections.sort(line_list);
		// The first 500 lines of the peak file count as positives.
		double auc = calc_auc(line_list, 500);
		return auc;
	}
	
	public double sort_pbm(String file) {
		return sort_pbm(file, matrix);
	}
	
	public double sort_chip(String file) {
		return sort_chip(file, matrix, null,0);
	}
	
	public double sort_pbm(String file, Vector<double[][]> matrix) {
		List<PBM_Line> line_list = new ArrayList<PBM_Line> ();
		try {
			BufferedReader in = new BufferedReader(new FileReader(file));

		  String input_file_line;
		  int count = 0;
		  while ((input_file_line = in.readLine()) != null) {
			  count++;
			  // Only the first 36 characters of the second tab field are scored.
			  line_list.add(new PBM_Line(input_file_line.split("\t")[1].substring(0, 36), count, this, matrix));
		  }
		  in.close();
		}
		catch (FileNotFoundException e) {
			System.out.println("ERROR : "+e.getMessage());
			return 0;
		}
		catch (IOException e) {
			System.out.println("ERROR : "+e.getMessage());
			return 0;			
		}

		Collections.sort(line_list, new Comparator<PBM_Line>(){

		  public int compare(PBM_Line o1, PBM_Line o2)
		  {
			  return o1.toString().compareTo(o2.toString());
		  }

		});

		Collections.sort(line_list);
		// Positives are the first lines of the file, as many as getPositiveProbes counts.
		double auc = calc_auc(line_list, getPositiveProbes(file));
		return auc;
	}
	
	/**
	 * Samples the ROC curve at false-positive rates from 0 to 1 in steps of 0.01. A line is
	 * positive when its file rank is at most positives; at each step the list advances until the
	 * false-positive fraction reaches j%, and the true-positive fraction is added. With every
	 * positive ranked first, step 0 adds 0 and steps 1 to 100 each add 1, giving 1.0.
	 */
	private double calc_auc(List<PBM_Line> line_list, int positives) {
		double tmpneg=0, tmppos=0, area=0;
		double neg = line_list.size()-positives;
		int i = 0;
		for(int j = 0; j<=100; j++) {
			for (; i < line_list.size() && tmpneg/neg<j*0.01; i++) {
				if (line_list.get(i).rank<=positives) tmppos++;
				else tmpneg++;
			}
			area += tmppos/positives;
		}
		return area*0.01;
	}
}
