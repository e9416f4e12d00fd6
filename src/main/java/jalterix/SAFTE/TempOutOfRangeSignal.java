/*
 * Turns a SAFTE temperature out-of-range status record into one flag per temperature sensor and
 * reports which sensors are flagged. The number of signals comes from the status byte that the
 * base parser sets, and the flag bits are read from byte 30 onward, lowest bit first.
 */
package jalterix.SAFTE;

import tool.Tool;

public class TempOutOfRangeSignal extends SAFTEDevice{
	public int numOfSignal;
	public boolean isOR;
	public byte[] signal;
	public TempOutOfRangeSignal(SAFTEDevice source){
		super(source.device, source.rawData, source.descriptor, source.safteUnit);
		parseFields();
	}
	public void parseStatus(byte[] data){
		super.parseStatus(data);
		// The base status byte is used here as the count of signals, so it also sizes the flag
		// array.
		numOfSignal = status;
		isOR = ((data[29])&0x1)==0x1;
		signal = new byte[numOfSignal];
		int needbyte =(int) Math.ceil((numOfSignal+7)/8);
		int v = Tool.getInt(data,30,needbyte);
		int mask =1;
		// Each pass keeps the lowest bit and shifts right, so signal[i] is bit i of v; for example
		// v = 0b101 sets sensors 0 and 2.
		for (int i=0; i<numOfSignal; i++){
			signal[i] = (byte)(v&mask);
			v = v >> 1;
		}
	}
	
	/**
	 * True as soon as any sensor flag is set; with zero signals it stays false.
	 */
	public boolean isFail(){
		boolean rc = false;
		for(int i=0; i<signal.length; i++){
			if(signal[i]>0){
				rc=true;
				break;
			}
		}
		return rc;
	}
	
	/**
	 * Lists every flagged sensor by its index, or gives "All in Normal" when none is flagged.
	 */
	public String getStatusString(){
		StringBuffer rc = new StringBuffer();
		for(int i=0; i<signal.length; i++){
			if(signal[i]>0){
				rc.append("Temperature:" + i + " Out of Range\n") ;
			}
		}
		if (rc.length()==0){
			rc.append("All in Normal");
		}
		return rc.toString();
	}
}
