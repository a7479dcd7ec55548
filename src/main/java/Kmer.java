/*
 * Represents a DNA word packed two bits per letter into an int, with the first letter in the
 * highest bits, and reads its counts from maps of per-cycle count arrays. Each count array and
 * each total array holds two entries per cycle, at 2*cycle and 2*cycle+1, and the two are always
 * summed. Strand-combined counts add the reverse complement's entry, and the frequency methods
 * divide by the cycle total, some with pseudocounts.
 */
import java.util.HashMap;

public class Kmer {
	byte length;
	int rep;
	
	public Kmer (int length, int rep) {
		this.length = (byte) length;
		this.rep = rep;	
	}
	
	/**
	 * Shifts in each letter's code so the first character ends up in the highest bits, e.g. "AC"
	 * gives code(A)<<2 | code(C).
	 */
	public Kmer (String repr) {
		this.length = (byte) repr.length();
		for (int i=0; i<length; ++i) {
			this.rep <<= 2;
			this.rep |= Letters.char_to_int(repr.charAt(i));
		}
	}
	
	/**
	 * Adds both strands, so a word equal to its own reverse complement counts its entry twice.
	 */
	public int getCount(HashMap<Kmer, int[]> counters, int cycle) {
		int[] counts = counters.get(this);
		int[] RCcounts = counters.get(reverse_comp());
		int rc = 0;
		if (counts != null) {
			rc += counts[cycle*2]+counts[cycle*2+1];
		}
		if (RCcounts != null) {
			rc += RCcounts[cycle*2]+RCcounts[cycle*2+1];
		}
		return rc;
	}
	
	/**
	 * Returns the count plus the reverse-complement count unless the strands are unbalanced. When
	 * they are more than 4 times apart either way, it returns twice the smaller, e.g. 50 and 10
	 * give 20. For sticky words the threshold drops to 1, so any inequality, such as 12 and 10,
	 * gives 20.
	 */
	public int getCorrectedCount(HashMap<Kmer, int[]> counters, int cycle) {
		int ratio = 4;
		int sticky_ratio = 1;
		int[] counts = counters.get(this);
		int[] RCcounts = counters.get(reverse_comp());
		int rc = 0;
		int count = 0;
		if (counts != null) {
			count = counts[cycle*2]+counts[cycle*2+1];
		}
		if (RCcounts != null) {
			rc = RCcounts[cycle*2]+RCcounts[cycle*2+1];
		}
		if (count > ratio*rc || count*ratio < rc) {
			return Math.min(2*rc, 2*count);
		}
		if (sticky(this.toString())) {
			if (count > sticky_ratio*rc || count*sticky_ratio < rc) {
				return Math.min(2*rc,2*count);
			}
		}
		return count+rc;
	}
	
	/**
	 * A word is sticky when deleting every copy of one letter leaves fewer than 3 characters,
	 * meaning that letter fills all but at most two positions.
	 */
	private boolean sticky(String kmer) {
		for (int i = 0; i < 4; i++) {
			if (kmer.replace(Letters.int_to_char(i)+"", "").length() < 3) return true;
		}
		return false;
	}
	
	/**
	 * Writes each letter into each 2-bit slot in turn and sums the real counts, so every word at
	 * most one mismatch away is included and the word itself is counted once per position.
	 */
	private int count_hamming(HashMap<Kmer,int[]> counters, int c) {
		int k = this.length;
		int count = 0;
		for(int j=0; j<4; ++j) {
			int clear_position = 3;
			int letter = j;
			for(int i=k-1; i>=0; --i) {
				int hamming = this.rep & ~(clear_position) | letter;
				Kmer hamming_kmer = new Kmer(k, hamming);
				count += hamming_kmer.getRealCount(counters, c);
				clear_position <<= 2;
				letter <<= 2;
			}
		}
		return count;
	}
	
	/**
	 * Ns is this word's cycle-0 count and Nn the rest of cycle 0; with f its frequency at cycle,
	 * it returns (Nn*f/(Ns*(1-f)))^(1/cycle), e.g. Ns=10, Nn=990, f=0.04, cycle 2 gives about
	 * 2.03.
	 */
	public double getPQ(HashMap<Kmer, int[]> counters, int[] total, int cycle) {
		int Ns = getRealCount(counters, 0);
		int Nn = total[0]+total[1] - Ns;
		double f = (double)getRealCount(counters,cycle)/(total[2*cycle]+total[2*cycle+1]);
		if (f == 0 || Ns == 0) return 0;
		return Math.pow(Nn*f/(Ns*(1-f)), 1.0/cycle);
	}
	
	public double getCorrectedFreq(HashMap<Kmer, int[]> counters, int cycle) {
		return (double)getCorrectedCount(counters, cycle)/this.getCount(counters, 0);
	}
	
	public int getRealCount(HashMap<Kmer, int[]> counters, int cycle) {
		int[] counts =  counters.get(this);
		if (counts != null) {
			return counts[cycle*2]+counts[cycle*2+1];
		}
		return 0;
	}
	
	public double getRealFreq(HashMap<Kmer, int[]> counters, int[] total, int cycle) {
		return (double)getRealCount(counters, cycle)/(total[cycle*2]+total[cycle*2+1]);
	}
	
	public double getFreq(HashMap<Kmer, int[]> counters, int[] total, int cycle) {
		return (double)getCount(counters, cycle)/(2*(total[cycle*2]+total[cycle*2+1]));
	}
	
	/**
	 * Adds a pseudocount of 2 to the count and one slot per possible word of this length to the
	 * total, e.g. length 2, count 0, total 100 gives 2/232.
	 */
	public double getNonZeroFreq(HashMap<Kmer, int[]> counters, int[] total, int cycle) {
		return (getCount(counters,cycle)+2)/(2.0*(total[cycle*2]+total[cycle*2+1]+Math.pow(4,length)));
	}
	
	public double getNonZeroRealFreq(HashMap<Kmer, int[]> counters, int[] total, int cycle) {
		return (getRealCount(counters,cycle)+1)/(total[cycle*2]+total[cycle*2+1]+Math.pow(4,length));
	}
	
	public Kmer reverse_comp() {
		return new Kmer(this.length, reverse_comp_rep());
	}
	
	/**
	 * Counts the 2-bit slots that differ; unequal lengths give 1000000, and identical words give
	 * 1, the same as a single mismatch.
	 */
	public double hamming_distance(Kmer other) {
		if (this.length != other.length) return 1000000;
		int xor_of_reps = this.rep ^ other.rep;
		int mask = 3;
		double distance = 0;
		for (int i=0; i<length; i++) {
			if ((xor_of_reps & mask) != 0) distance++;
			mask <<= 2;
		}
		if (distance==0) return 1;
		return distance;
	}
	
	/**
	 * Inverting turns each code c into 3-c, and popping slots from the low end while pushing them
	 * in reverses their order.
	 */
	public int reverse_comp_rep() {
		int copy = (~this.rep);
		int comp_rep = 0;
		for (int i=0; i<length; ++i) {
			comp_rep <<= 2;
			comp_rep |= copy&3;
			copy >>= 2;
		}
		return comp_rep;
	}
	
	public String toString() {
		int copy = this.rep;
		String Line = "";
		for (int i=0; i<length; ++i) {
			byte num = (byte)(copy & 3);
			Line = Letters.byte_to_char(num) + Line;
			copy >>= 2;
		}
		return Line;
	}
	
	/**
	 * Equality and hashing use rep alone; length is not compared.
	 */
	@Override
	public boolean equals(Object obj) {
        //check for class equality
        if(obj.getClass() != this.getClass())
            return false;

        //type casting of the argument. 
        Kmer other = (Kmer) obj;
        
        if(this.rep != other.rep)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
    	return rep;
    }
}
