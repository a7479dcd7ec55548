/*
 * Static settings shared across the program: the path separator, data and model directory paths,
 * and models.
 */
import java.io.File;

public class Globals {
	static String sep = File.separator;
	static String path_to_HT_SELEX_data;
	static String path_to_models;
	static String path_to_PBM_data;
	static String path_to_PBM_data_output;
	static double[][][] models;
}
