/*
 * Turns two customizable-feature bitmaps, read from page110.def at data index 220, into one
 * boolean query per bit. Each query reads its bitmap again and tests one bit. The queries cover
 * bits 0 through 9 of the first bitmap and bits 0 through 3 of the second.
 */
package jalterix.data;

import jalterix.Device;

public class PAGE110 extends EIObject {
    public PAGE110(byte[] source, Device device){
        super(source, 220, "page110.def", device);        
    }
    public PAGE110() {
        defFile   ="page110.def";
        dataIndex =220;
        initKeys();
    }
    
    public long getCustomizeFeatureBitmap_1(){
    	return getLongValue("CustomizableFeatureActiveBitmap1");    	
    }
    
    public long getCustomizeFeatureBitmap_2(){
    	return getLongValue("CustomizableFeatureActiveBitmap2");    	
    }
    
    /**
     * A query returns true when its bit is clear and false when it is set. The masked value is
     * never negative, so <= 0 accepts only 0. With bitmap 1 equal to 0x5, this query returns false
     * and isSupportExtendLun returns true.
     */
    public boolean isAllowDisableDrvSideCache(){
    	return ((getCustomizeFeatureBitmap_1() & 1L) <= 0L);    	
    }
    
	public boolean isSupportExtendLun() {    
		return ((getCustomizeFeatureBitmap_1() & 2L) <= 0L);
	}
    
	public boolean isSupportAdaptiveWritePolicy(){
    	return ((getCustomizeFeatureBitmap_1() & 4L) <= 0L);    	
    }
	
	public boolean isSupportRAID6(){
    	return ((getCustomizeFeatureBitmap_1() & 8L) <= 0L);    	
    }
	
	public boolean isSupportLDMigration(){
    	return ((getCustomizeFeatureBitmap_1() & 16L) <= 0L);    	
    }
	
	public boolean isSupportRaid1LV(){
    	return ((getCustomizeFeatureBitmap_1() & 32L) <= 0L);    	
    }
	
	public boolean isSupportNonDisruptiveDriveFWUpgrade(){
    	return ((getCustomizeFeatureBitmap_1() & 64L) <= 0L);    	
    }
	
	public boolean isSupportRollingFirmawreUpgrade(){
    	return ((getCustomizeFeatureBitmap_1() & 128L) <= 0L);    	
    }
	
	public boolean isSupportSlotBasesResourceAssignment(){
    	return ((getCustomizeFeatureBitmap_1() & 256L) <= 0L);    	
    }
	
	public boolean isSupportCrossCtlrLdMapLun(){
    	return ((getCustomizeFeatureBitmap_1() & 512L) <= 0L);    	
    }    
	
	/**
	 * The second bitmap uses the same clear-bit-means-true rule, from bit 0 here up to bit 3 in
	 * disallowMixedDriveTypeLD.
	 */
	public boolean isNotworkProtocolEnable(){
    	return ((getCustomizeFeatureBitmap_2() & 1L) <= 0L);    	
    }    
	
	public boolean isSupportTelnetInactiveTimeout(){    	
    	return ((getCustomizeFeatureBitmap_2() & 2L) <= 0L);    	
    }
	
	public boolean isInbandEIEnable(){    	
    	return ((getCustomizeFeatureBitmap_2() & 4L) <= 0L);    	
    }
	
	public boolean disallowMixedDriveTypeLD(){    	
    	return ((getCustomizeFeatureBitmap_2() & 8L) <= 0L);    	
    }
	   
}
