/*
 * Holds one SAFTE temperature sensor: its fixed thresholds, read once from the DDCIO block, and
 * its current reading, taken from each status record. Raw values are multiplied by tempUnit,
 * divided by 1000 and reduced by 273, which turns them into Celsius. Status bits 0x80, 0x40 and
 * 0x01 take priority in that order, and bits 1 to 3 carry the range state.
 */
package jalterix.SAFTE;

import tool.Tool;

public class TemperatureSensor extends SAFTEDevice{
	public int tempUnit;
	public float temp;
	/**
	 * Slots 0 to 3 hold the low thresholds as max, min, default and current, and slots 4 to 7 hold
	 * the high thresholds in the same order.
	 */
	private float[] data = new float[8];	//got the readed values; 4 for low 4 for high

	public TemperatureSensor(SAFTEDevice source){
		super(source.device, source.rawData, source.descriptor, source.safteUnit);
		parseFields();	
		dataFormatRevMaj = 0;
		dataFormatRevMin = 1;
	}
	
	public void parseFields(){
		super.parseFields();
		tempUnit = Tool.getInt(DDCIO, 4, 4);
		int WDO = 12;
		for (int i=0; i<8; i++){
			int value = Tool.getInt(DDCIO, WDO + i*4, 4);
			// A raw -1 is stored as it is and skips the conversion; for example a raw value of 300
			// with tempUnit 1000 gives 300 * 1000 / 1000 - 273 = 27.
			if(value==-1){
				data[i]=value;
			} else {
				data[i] = (float)value*tempUnit/1000.0f - 273;
			}
		}
	}
	
	public void parseStatus(byte[] data){
		super.parseStatus(data);
		// The reading is a 4-byte value at offset 32 and is converted the same way as the
		// thresholds.
		temp = Tool.getInt(data, 32, 4);
		temp = temp*tempUnit/1000.0f - 273;
	}
	
	public float getTemp(){
		return (temp==-1)?0:temp;
	}
	
	public String getStatusString(){
		String rc = "";
		if ((status & 0x80) == 0x80 ){	//temp. sensor
			rc = "Temp. sensor is NOT present";
		} else if((status & 0x40) == 0x40 ){
			rc = "Temp. Sensor is NOT Activated";
		} else if((status & 0x01) == 0x01 ){
			rc = "Temp. Sensor malfunctioning";
		} else {
			// The state is held in bits 1 to 3; for example status 0x0A gives (0x0A >> 1) & 7 = 5,
			// which is "Hot Temp. Limit Exceeded", and codes 1, 6 and 7 return an empty string.
			int sts = (status>>1) & 0x07;
			switch (sts){
				case 0: rc="Temp. within safe range"; break;
				case 2: rc="Cold Temp. Warning"; break;
				case 3: rc="Hot Temp. Warning"; break;
				case 4: rc="Cold Temp. Limit Exceeded"; break;
				case 5: rc="Hot Temp. Limit Exceeded"; break;
				default: ;
			}
		}
		return rc;
	}	
	/**
	 * True only when isFail() is false and the range state code is 0.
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
		// A reading at or below zero is shown as an empty string.
		String rc = (temp<=0)?"":Float.toString(temp) + " C"; 
		return rc;
	}
	
	/**
	 * Returns the live array, so a caller's writes change the thresholds this object holds.
	 */
	public float[] getTemperatureThreshold(){
		return data;
	}
	public float getMaxLowTemperatureThreshold() {
		return data[0];
	}
	public float getMinLowTemperatureThreshold() {
		return data[1];
	}
	public float getDefLowTemperatureThreshold() {
		return data[2];
	}
	public float getCurLowTemperatureThreshold() {
		return data[3];
	}
	public float getMaxHighTemperatureThreshold() {
		return data[4];
	}
	public float getMinHighTemperatureThreshold() {
		return data[5];
	}
	public float getDefHighTemperatureThreshold() {
		return data[6];
	}
	public float getCurHighTemperatureThreshold() {
		return data[7];
	}

	/**
	 * Only the current low threshold (slot 3) and, below, the current high threshold (slot 7) are
	 * changed in memory.
	 */
	public void setMinTemperatureThreshold(float s) {
		data[3] = s;
	}
	public void setMaxTemperatureThreshold(float s) {
		data[7] = s;
	}
}
