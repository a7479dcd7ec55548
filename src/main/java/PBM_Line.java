/*
 * Holds one sequence line with a binding score, an integer rank and a strand flag, and orders
 * lines by descending score. The constructors score the line only when a model is given, using the
 * model's own matrix list, a supplied matrix list, or k-mer counters at a selection cycle. Matrix
 * scoring sums a probability product over every window, including windows that overhang either
 * end. That sum is taken on both the line and its reverse complement, and the larger one is kept.
 * setAlign later reuses rank to hold the line's best shift against a consensus.
 */
import java.util.HashMap;
import java.util.Vector;

public class PBM_Line implements Comparable<PBM_Line>{
	String line; 
	double score;
	/**
	 * Starts as the constructor argument; setAlign overwrites it with the best shift, or with
	 * Integer.MIN_VALUE when no shift is good enough.
	 */
	int rank;
	/**
	 * Set by setAlign; true only when the reverse-complement consensus gave a strictly better
	 * alignment than the forward one.
	 */
	boolean rc;

	public PBM_Line(String line, int rank, PBM model) {
		this.line = line;
		if(model!=null) calc_score(model.matrix);
		this.rank = rank;
	}

	public PBM_Line(String line, int rank,
			PBM model, Vector<double[][]> matrix) {
		this.line = line;
		if(model!=null) calc_score(matrix);
		this.rank = rank;
	}
	public PBM_Line(String line, int rank,
			PBM model, HashMap<Kmer, int[]> counters,int cycle) {
		this.line = line;
		if(model!=null) calc_score(counters,cycle);
		this.rank = rank;
	}

	/**
	 * Tries every shift from -f to f against the forward consensus and then its reverse
	 * complement. Each shift scores its matching letters plus 0.1*(4-|shift|), so with f=2 a shift
	 * of 0 gets a 0.4 bonus and a shift of ±2 gets 0.2. Ties keep the earlier candidate. Every
	 * shift size f must fit within both strings, or substring throws.
	 */
	public void setAlign(String consensus, int f){
		double curr;
		double max = 0;
		int imax = 0;
		boolean temp_rc = false;
		for (int i = -f; i <= f; i++) {
			curr = countMatches(line.substring(Math.max(i, 0)),consensus.substring(Math.max(-i, 0)))+0.1*(4-Math.abs(i));
			if(curr > max){
				max = curr;
				imax = i;
			}
		}
		consensus = new Kmer(consensus).reverse_comp().toString();
		for (int i = -f; i <= f; i++) {
			curr = countMatches(line.substring(Math.max(i, 0)),consensus.substring(Math.max(-i, 0)))+0.1*(4-Math.abs(i));
			if(curr > max){
				max = curr;
				imax = i;
				temp_rc = true;
			}
		}
		this.rank = imax;
		this.rc = temp_rc;
		// This is a cutoff on the best score. For example, with an 8-letter consensus and f=2, a
		// best score below 6 marks the line as unaligned.
		if(max < consensus.length()-f)this.rank = Integer.MIN_VALUE;
	}

	private int countMatches(String a,String b) {
		int matches = 0;
		for (int i = 0; i < Math.min(a.length(),b.length()); i++) {
			matches += a.charAt(i) == b.charAt(i)? 1:0;
		}
		return matches;
	}

	public void calc_score(Vector<double[][]> matrix) {
		double max = 0;
		for (int i = 0; i < matrix.size(); i++) {
			if(calc_score(matrix.get(i),line)>max)max = calc_score(matrix.get(i),line);
		}
		this.score = max;
	}

	public void calc_score(HashMap<Kmer, int[]> counters,int cycle) {
		// Counter-based scoring also takes the better of the two strands.
		this.score = Math.max(calc_score_line(counters, cycle, line),calc_score_line(counters, cycle, Letters.reverse_comp(line)));
	}

	private void calc_score(double[][] matrix) {
		this.score = calc_score(matrix,this.line);
	}

	private static double calc_score(double[][] matrix, String line) {
		return Math.max(calc_score_line(matrix, line),calc_score_line(matrix, Letters.reverse_comp(line)));
	}

	/**
	 * With hang 4, window starts run from -4 to len-k+4. For len=10 and k=8 that gives 11 windows.
	 * Each window multiplies one matrix entry per position, and the window products are added up.
	 */
	private static double calc_score_line(double[][] matrix, String line) {
		double score = 0;
		int k = matrix.length;
		int len = line.length();
		int p;
		int hang = 4;
		// positions hanging off the sequence or with unknown letters count as uniform background
		for (int i = -hang; i < len-k+hang+1; i++) {
			double prod = 1;
			for (int j = 0; j < k; j++) {
				if(j+i>=0&&j+i<line.length()){
					p = Letters.char_to_int(line.charAt(j+i));
					if(p==-1)prod*=1.0/4.0;
					else prod*=matrix[j][p];
				}else{
					prod*=1.0/4.0;
				}
			}
			score+=prod;
		}
		return score;
	}
	private static double calc_score_line(HashMap<Kmer, int[]> counters,int cycle, String line) {
		double score = 0;
		// k is read from the first key the map returns, so the map must not be empty.
		int k = counters.keySet().toArray(new Kmer[0])[0].length;
		int len = line.length();
		// Unlike matrix scoring, this only counts windows that lie fully inside the line.
		for (int i = 0; i < len-k+1; i++) {
			score+=new Kmer(line.substring(i,i+k)).getCorrectedCount(counters, cycle);
		}
		return score;
	}

	public String toString(){
		return line;
	}

	/**
	 * A higher score sorts first, so sorting a list puts the best lines at the front.
	 */
	public int compareTo(PBM_Line o) {
		return (int) Math.signum(o.score-this.score);
	}
}
