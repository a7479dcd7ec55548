/**
 * Letter codes A=0, C=1, G=2, T=3, so complementary letters sum to 3; other letters are -1 or N.
 */
public class Letters {
	static String letters = "ACGT";

	public static int char_to_int(char c) {
		return letters.indexOf(c);
	}

	public static char int_to_char(int i) {
		return i >= 0 && i < 4 ? letters.charAt(i) : 'N';
	}

	public static char byte_to_char(byte b) {
		return int_to_char(b);
	}

	public static String reverse_comp(String line) {
		StringBuilder rc = new StringBuilder();
		for (int i = line.length()-1; i >= 0; i--) {
			// An unknown letter gives code 3-(-1)=4, which turns into N.
			rc.append(int_to_char(3-char_to_int(line.charAt(i))));
		}
		return rc.toString();
	}

	/**
	 * True when the consensus, on either strand, lies along the seed with at most f letters
	 * differing; letters hanging past an end of the seed count as differing.
	 */
	public static boolean fit(String seed, String consensus, int f) {
		if (seed == null) return false;
		String[] strands = {consensus, reverse_comp(consensus)};
		for (String strand : strands) {
			for (int shift = -f; shift <= seed.length()-strand.length()+f; shift++) {
				int diff = 0;
				for (int i = 0; i < strand.length(); i++) {
					if (shift+i < 0 || shift+i >= seed.length() || seed.charAt(shift+i) != strand.charAt(i)) diff++;
				}
				if (diff <= f) return true;
			}
		}
		return false;
	}

	public static boolean fit(String[] seeds, String consensus, int f) {
		for (int i = 0; i < seeds.length; i++) {
			if (fit(seeds[i], consensus, f)) return true;
		}
		return false;
	}
}
