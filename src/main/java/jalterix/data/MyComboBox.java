/*
 * Abstract combo box mapping displayed strings to int values: setData copies a ValidValueList's
 * fields, then calls makeItemStrings so subclasses build itemStrings from them. itemStrings may
 * have extra leading entries, and the length difference is the shift from value index to display
 * index.
 */
package jalterix.data;

import javax.swing.JComboBox;

public abstract class MyComboBox extends JComboBox {
	public String [] itemStrings ;
	public int [] valueList ;
	public int defValue;
	public int baseIndex;
	public int defIndex;
	public int disableIndex;
	
	public MyComboBox(){
		super();
	}
	
    public void setData( ValidValueList validValueList){
		
		defValue = validValueList.getDefaultValue();
		baseIndex = validValueList.getBaseIndex();
		valueList = validValueList.getValueList();
		defIndex = validValueList.getDefaultIndex();
		disableIndex = validValueList.getDisableIndex();
		
		makeItemStrings();
		
	}
	
	public abstract void makeItemStrings();
	
	public int getSelectedValueListIndex(){
	    if( valueList == null ) return 0;
		// E.g. 5 strings and 3 values give shift 2, so itemStrings[3] matches valueList[1]; no
		// match returns 0.
		int shift = itemStrings.length - valueList.length ;
		int rc = 0;
		String selectedItem = (String)getSelectedItem();
		
		for( int i=0; i< valueList.length ; i++){
			if( itemStrings[i+shift].equals(selectedItem)){
				rc = i + baseIndex;
				break;
			}
		}
		
		return rc;
	}
	
	public int getSelectedValue(){
		
		if( valueList == null ) return 0;
		int shift = itemStrings.length - valueList.length ;
		
		// Indexes below the shift, including -1 for no selection, give 0.
		if( getSelectedIndex() < shift) return 0;
		else return valueList[getSelectedIndex() - shift];
	}
	
	public void setSelectedByValue(int value){
		
		// Needs valueList set; an unmatched value leaves the selection unchanged.
		int shift = itemStrings.length - valueList.length ;
		
		for( int i=0; i< valueList.length ; i++){
			if( valueList[i] == value){
				setSelectedIndex( i+shift );
				break;
			}
		}
		
	}
	
}
