package jalterix.data;

/**
 * Keys of one .def file and their {offset, length, set index}.
 */
public class EIObjectDef {
	String[] keys;
	int[][] values;

	public EIObjectDef(String[] keys, int[][] values) {
		this.keys = keys;
		this.values = values;
	}
}
