/*
 * Reads a partition record: size, drive letter, file system code and volume name, each by key.
 */
package jalterix.data;

import jalterix.Agent;

public class SnapPart extends EIObject{
	
	public SnapPart(byte[] source, Agent agent){
		super(source,151,"snap_part.def",agent);		
	}
	
	public long getSize() {
		return this.getLongValue("Size");
	}
	
	/**
	 * @return Drive letter char.
	 */
	public char getDrvLetter(){
		// The drive letter is stored as a character code, so 67 becomes 'C'.
		return (char) this.getIntValue("DriveLetter");
	}
	
	/**
	 * @return The type of file System.
	 */
	public int getFileSystem() {
		return this.getIntValue("FileSystem");
	}
	
	public String getVolumeName() {
		// trim() strips leading and trailing characters up to a space, which includes zero padding
		// bytes.
		return new String(this.getByteValue("VolumeName")).trim();
	}
}
