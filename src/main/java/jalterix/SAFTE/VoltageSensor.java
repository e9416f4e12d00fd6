/*
 * Holds one SAFTE voltage sensor: a unit and level read from the DDCIO block, eight thresholds in
 * volts, and the present voltage taken from each status record. Every raw value is multiplied by
 * voltageUnit and divided by 1000. The status text and the safe-range check use the same bit
 * layout as the temperature sensor.
 */
package jalterix.SAFTE;

import tool.Tool;

public class VoltageSensor extends SAFTEDevice{
	public int voltageUnit;
	public int level;
	public float curVoltage;
	private float[] data	= new float[8];	//[0] maximum of low voltage 
											//[1] minimal of low
											//[2] default of low
											//[3] current of low
											//[4] maximum of high voltage
											//[5] minimal of high
											//[6] default of high
											//[7] current of high
	public VoltageSensor(SAFTEDevice source){
		super(source.device, source.rawData, source.descriptor, source.safteUnit);
		parseFields();
	}
	
	public void parseFields(){
		super.parseFields();
		// The unit is at DDCIO offset 4 and the level at offset 8, so the eight 4-byte threshold
		// words start at offset 16.
		voltageUnit = Tool.getInt(DDCIO, 4, 4);
		level = Tool.getInt(DDCIO, 8, 4);
		int WDO = 16;
		for (int i=0; i<8; i++){
			int value = Tool.getInt(DDCIO, WDO + i*4, 4);
			// A raw -1 is kept as a marker; otherwise, for example, a raw 12000 with unit 1
			// becomes 12000 * 1 / 1000 = 12.0 V.
			if(value==-1){
				data[i]=value;
			} else {
				data[i] = (float)value*voltageUnit/1000.0f;
			}
		}
	}
	
	public void parseStatus(byte[] data){
		super.parseStatus(data);
		// The present voltage is the 4-byte value at status offset 32, scaled the same way as the
		// thresholds.
		curVoltage = Tool.getInt(data, 32, 4);
		curVoltage = curVoltage*voltageUnit / 1000.0f;
	}
	
	public float getVoltage(){
		return (curVoltage==-1)?0:curVoltage;
	}
	
	public String getStatusString(){
		String rc = "";
		if ((status & 0x80) == 0x80 ){
			rc = "Voltage sensor is NOT present";
		} else if((status & 0x40) == 0x40 ){
			rc = "Voltage Sensor is NOT Activated";
		} else if((status & 0x01) == 0x01 ){
			rc = "Voltage Sensor malfunctioning";
		} else {
			// Bits 1 to 3 give the range state; codes 1, 6 and 7 match no case and leave the text
			// empty.
			int sts = (status>>1) & 0x07;
			switch (sts){
				case 0: rc="Voltage within acceptable range"; break;
				case 0x2: rc = "Low Voltage Warning"; break;
				case 0x3: rc = "High Voltage Warning"; break;
				case 0x4: rc = "Low Voltage Limit Exceeded"; break;
				case 0x5: rc = "High Voltage Limit Exceeded"; break;
				default: ;
			}
		}
		return rc;
	}
	
	/**
	 * True only when isFail() is false and the range state is 0.
	 */
	public boolean isWithinSafeRange(){
		if (!isFail()){
			int sts = (status>>1) & 0x07;
			switch (sts){
				case 0: return true;
				default: ;				
			}
		}
		return false;
	}
	
	public String getDeviceValueString(){
		// A voltage at or below zero is shown as an empty string, so a valid 0 V reading is
		// hidden.
		String rc = (curVoltage<=0)?"":Float.toString(curVoltage) + " V"; 
		return rc;
	}
	
	/**
	 * Returns the live array; changes made by a caller alter the stored thresholds.
	 */
	public float[] getVoltageThreshold(){
		return data;
	}
	public float getMaxLowVoltageThreshold() {
		return data[0];
	}	
	public float getMinLowVoltageThreshold() {
		return data[1];
	}
	public float getDefLowVoltageThreshold() {
		return data[2];
	}
	public float getCurLowVoltageThreshold() {
		return data[3];
	}
	public float getMaxHighVoltageThreshold() {
		return data[4];
	}
	public float getMinHighVoltageThreshold() {
		return data[5];
	}
	public float getDefHighVoltageThreshold() {
		return data[6];
	}
	public float getCurHighVoltageThreshold() {
		return data[7];
	}
	
	/**
	 * Writes the current low threshold in slot 3; the max setter below writes the current high
	 * threshold in slot 7.
	 */
	public void setMinVoltageThreshold(float s) {
		data[3] = s;
	}	
	public void setMaxVoltageThreshold(float s) {
		data[7] = s;
	}
}
