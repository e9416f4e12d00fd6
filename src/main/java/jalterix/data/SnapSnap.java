/*
 * Reads a snapshot record's SAS, BAS and BAT ids, together with the BAT activation sequence
 * number, actual time and scheduled time, each by key.
 */
package jalterix.data;

import jalterix.Agent;

public class SnapSnap extends EIObject{

	public SnapSnap(byte[] source, Agent agent){
		super(source,152,"snap_snap.def",agent);
	}

	public long getSASId(){
		return this.getLongValue("SASID");
	}
	public long getBASId(){
		return this.getLongValue("BASID");
	}
	public long getBATId(){
		return this.getLongValue("BATID");
	}	
	public int getActiveSn(){
		return this.getIntValue("ActivationSequenceNumber");
	}
	public int getActiveTime(){
		return this.getIntValue("BATActivationActualTime");
	}
	public int getActiveSchedule(){
		return this.getIntValue("BATActivationScheduleTime");
	}
}
