/*
 * Holds a Properties table, loaded from a resource file, that maps lowercase operation names to
 * rule strings. notPermit tests the rule for an operation against a LogicalDrive or LogicalVolume
 * and returns true when any group in the rule matches. The no-argument constructor loads
 * ldOPSetting.def with support347FW off. The other constructor loads the named file with
 * support347FW on, plus a migration flag. setParameter fills the comparison fields; notPermit and
 * canAbort call it themselves first.
 */
package jalterix.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Properties;

public class LdOpSetting extends Properties {

	InputStream in = null;
	int ldStatus;
	int ldStatus347;
	int raidlev; 
	long ldState;
	long ldState347;
	boolean support347FW = false;
        boolean isSupportLDMigration = false;

	/**
	 * getResource resolves file relative to this class's package. Only IOException is caught, and
	 * on one the table stays empty or partial.
	 */
	public LdOpSetting(String file,boolean isSupportLDMigration) {
		support347FW = true;
                this.isSupportLDMigration = isSupportLDMigration;
		try {
			load(LdOpSetting.class.getResource(file).openStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public LdOpSetting() {
		support347FW = false;
		try {
			load(LdOpSetting.class.getResource("ldOPSetting.def").openStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The rule for op must exist, because a null property cannot be read by StringReader. Words
	 * are ignored. Inside parentheses, a group "(a,b)" matches on status a and state b, with -1
	 * meaning "any", and a group "(n)" matches when the RAID level is below n.
	 */
	public boolean notPermit(String op, Object ld_lv) {
		setParameter( ld_lv);
		String vs = getProperty(op.toLowerCase());
		StreamTokenizer list = new StreamTokenizer(new StringReader(vs));
		int type = 0, p = 0, c = 0, num[] = new int[2];
		boolean rc = false;
		try {
			// Evaluation stops at the first group that matches.
			while (((type = list.nextToken()) != StreamTokenizer.TT_EOF) && rc ==false) {
				switch (type) {
				case StreamTokenizer.TT_WORD:
					continue;
				case StreamTokenizer.TT_NUMBER:
					num[c] = (int) list.nval;
					continue;
				default:
					char w = (char) list.ttype;
					if (w == '(') {
						p++;
						continue;
					} else if (w == ')') {
						// Only the parenthesis that returns depth to 0 evaluates a group.
						if (--p == 0) {
							if (c == 1) {
								if (num[0] != -1 && num[1] !=-1){
								    // Without 347 firmware, b is a bit index. For example, "(3,2)"
								    // matches status 3 when bit 2 of the state is set.
								    if(!support347FW && num[0] == ldStatus && (ldState&(1 << num[1])) !=0){
									rc = true;
								    }else if(support347FW){
									    if((ldState347&12)>0){ // state bits 2-3 set: state must match exactly
										 if(num[0] == ldStatus347 && num[1] == ldState347){
											 rc = true;											 
										 }
										 
									   }else{
										// Here b is a mask that must be fully contained in the
										// state. With state 3, b=1 matches but b=5 does not.
										if(num[0] == ldStatus347 &&  (num[1] & ldState347) == num[1]){
											rc = true;
									    	}
									    
									   }									
								    }

								}else if(num[0] ==-1 && num[1] !=-1){
								    // A status of -1 acts as a wildcard, so only the state is
								    // tested.
								    if(!support347FW && (ldState&(1 << num[1])) !=0){
									rc = true;
								     }else if(support347FW ){
									if((ldState347&12)>0){ // state bits 2-3 set: state must match exactly
										if(num[1] ==ldState347){
											 rc = true;											 
										}
									}else if(support347FW && (num[1] &ldState347) == num[1]){
								 		 rc = true;	
									  }						
								    }
								}else if(num[0] !=-1 && num[1] ==-1){
								        // A state of -1 acts as a wildcard, so only the status is
								        // compared.
								        if(!support347FW && num[0] == ldStatus){
								          rc = true;
							                }else if(support347FW && num[0] == ldStatus347){
									  rc = true;
								        }
							}
							} else {
                                                               // With migration support, "migrate" ignores the
                                                               // rule's number and uses a fixed threshold of 3.
                                                               // Otherwise "(5)" matches RAID level 1.
                                                               if(isSupportLDMigration &&  op.equalsIgnoreCase("migrate")){
                                                                   rc= (  raidlev <3 )?true:false;
                                                               }else{
								rc = (raidlev < num[0] ) ? true : false;
                                                               }
				
							}

						}
						// Every closing parenthesis resets the pair, so numbers never carry over
						// into the next group.
						c = num[0] = num[1] = 0;
						continue;
					} else if (w == ',') {
						// A comma routes the next number into num[1].
						c = 1;
					}
					continue;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rc;
	}
	/**
	 * Any object that is not a LogicalDrive is cast to LogicalVolume, so other types throw
	 * ClassCastException. Both field pairs read the same getters; only getStatus differs by mode.
	 */
	public void setParameter(Object ld_lv){
		if(ld_lv instanceof LogicalDrive){
			LogicalDrive ld =(LogicalDrive)ld_lv;
			ldState = ld.getState();
			ldStatus =getStatus(ld);
			raidlev = ld.getRaidLevel();
			ldState347 = ld.getState();
			ldStatus347 = getStatus(ld);
		}else {
			LogicalVolume lv =(LogicalVolume)ld_lv;
			ldState = lv.getState();
			ldStatus = getStatus(lv);
			raidlev = lv.getLvRaidLev();
			ldState347 = lv.getState();
			ldStatus347 = getStatus(lv);
		}
	
	}
	
	/**
	 * In legacy mode, a drive's status is the low 3 bits of its full status (0–7), and a volume's
	 * status is -1.
	 */
	public int getStatus(Object ld_lv){	                                      
		if(ld_lv instanceof LogicalDrive){
			LogicalDrive ld =(LogicalDrive)ld_lv;
		if(!support347FW){
			return 7&(int) ld.getFullStatus();
		}else{
			return (int) ld.getStatus();
		}
                }else{ // LV
                    LogicalVolume lv =(LogicalVolume)ld_lv;
			if(!support347FW){
				return -1;
			}else{
				return (int) lv.getStatus();
			}
                }			
	}	
	/**
	 * This refreshes the parameters but always returns true.
	 */
	public boolean canAbort(String op, LogicalDrive ld) {
		setParameter(ld);
	  return true;
	}

}
