/*
 * Builds a text description of a SAFTE UPS from its status byte. Presence, power and fault bits
 * are checked first, and only a working UPS gets the AC-power text plus the battery state from
 * bits 2 and 3.
 */
package jalterix.SAFTE;

public class UPS extends SAFTEDevice {
	public UPS(SAFTEDevice source){
		super(source.device, source.rawData, source.descriptor, source.safteUnit);
		parseFields();	
	}
	
	public String getStatusString(){
		String rc;
		if ((status & 0x80) == 0x80 ){
			rc = "UPS is NOT Present";
		} else if((status & 0x40) == 0x40 ){
			rc = "UPS is OFF";
		} else if((status & 0x01) == 0x01 ){
			rc = "UPS malfunctioning";
		} else {
			if ((status&0x02)==0x02){
				rc = "AC Power present";
			} else {
				rc = "AC Power is Not present";
			}
			// For example status 0x06 gives "AC Power present(battery not fully charged)", because
			// (0x06 >> 2) & 3 = 1.
			int s=(status>>2)&0x3;
			switch (s){
			case 0x00: rc+="(battery fully charged)"; break;
			case 0x01: rc+="(battery not fully charged)"; break;
			case 0x02: rc+="(battery charge critically low)"; break;
			case 0x03: rc+="(battery completely drained)"; break;
			default: ;
			}
		}
		return rc;
	}	
}
