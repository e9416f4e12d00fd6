/*
 * Holds one backup schedule and converts it to and from a packed byte record. The record is a
 * 24-byte header of counts and offsets, then the name, then 8-byte purge entries, then repeat
 * entries of varying size. The byte-array constructor parses that layout and toListData writes it
 * back, so the two must change together. Purge data lives in three parallel arrays that share one
 * index, and repeat data in interval plus one matching baseTimes row per entry. The insert and
 * delete methods rebuild these arrays so their lengths stay equal.
 */
package jalterix.dataService;

import tool.Tool;

public class BackupSchedule {
	public int uid;
	public int pruneThres;
	public int purgeThres[];
	public int interval[];
	/**
	 * One row of base times per interval entry, so baseTimes.length must equal interval.length;
	 * toListData turns null rows into empty ones.
	 */
	public int baseTimes[][];
	public String name;
	public int purgePri[];
	public int pruneType;
	public int purgeType[];

	public BackupSchedule(int uid,String name,int pruneThres,int pruneType,int purgePri[],int purgeThres[],int purgeType[],int interval[],int baseTimes[][]){
		this.uid=uid;
		this.name=name;
		this.pruneThres=pruneThres;
		this.pruneType=pruneType;
		this.purgePri=purgePri;
		this.purgeThres=purgeThres;
		this.purgeType=purgeType;
		this.interval=interval;
		this.baseTimes=baseTimes;		
	}
	
	public BackupSchedule copy(){
		// clone() copies only the outer baseTimes array, so its rows and every other array stay
		// shared: in-place element edits show in both objects, while methods that swap in new
		// arrays affect only one.
		BackupSchedule rc=new BackupSchedule(uid,name,pruneThres,pruneType,purgePri,purgeThres,purgeType,interval,baseTimes.clone());
		return rc;
	}
	
	public BackupSchedule(byte[] source){		
		uid=Tool.getInt(source,4,4);

		int namelen=Tool.getInt(source, 8, 2);
		int nameoff=Tool.getInt(source, 10, 2);
		if(namelen>0)
			name=new String(Tool.getByte(source, nameoff, namelen));
		
		int def=Tool.getInt(source, 12, 4);		
		// The threshold comes from the low bits of the word and the type from bit 31; toListData
		// packs them back the same way.
		pruneThres=Tool.getBitValue(def, 0, 27);
		pruneType=Tool.getBitValue(def, 31, 31);
		
		int purgeCount=Tool.getInt(source,16,2);
		int purgeOff=Tool.getInt(source,18,2);
		purgePri=new int[purgeCount];
		purgeThres=new int[purgeCount];
		purgeType=new int[purgeCount];
		for(int i=0;i<purgeCount;i++){			
			purgePri[i]=Tool.getInt(source,purgeOff,1);
			// Each purge entry is 8 bytes, with the priority in its first byte and the
			// threshold/type word at +4.
			int v=Tool.getInt(source,purgeOff+4,4);
			purgeThres[i]=Tool.getBitValue(v, 0, 27);
			purgeType[i]=Tool.getBitValue(v, 31, 31);
			purgeOff=purgeOff+8;
		}
		

		int interCount=Tool.getInt(source,20,2);
		int interOff=Tool.getInt(source,22,2);
		interval=new int[interCount];
		baseTimes=new int[interCount][];
		for(int i=0;i<interCount;i++ ){			
			int baseC=Tool.getInt(source,interOff,2);			
			interval[i]=Tool.getInt(source,interOff+4,4);
			baseTimes[i]=new int[baseC];
			
			for(int j=0;j<baseC;j++){
				baseTimes[i][j]=Tool.getInt(source,interOff+8+j*4, 4);
			}
			// Each repeat entry has an 8-byte head (base time count at +0, interval at +4)
			// followed by 4 bytes per base time, so the next entry's offset depends on this one's
			// count.
			interOff=interOff+8+baseC*4;
		}		
		
	}
	
	public byte[] toListData(){
		int namelen=(name==null)?0:name.length();
		int repbs=0;
		for(int i=0;i<baseTimes.length;i++){
			if(baseTimes[i]==null)
				baseTimes[i]=new int[0];
			repbs=repbs+8+4*baseTimes[i].length;
		}
		// The size is the 24-byte header plus the name, purge and repeat sections; e.g. name "ab",
		// one purge and one repeat with two base times gives 24+2+8+(8+8)=50, with purges at
		// offset 26 and repeats at 34.
		byte[] rc=new byte[24+namelen+purgePri.length*8+repbs];
		Tool.setValue(rc, rc.length, 2, 2);
		Tool.setValue(rc, uid, 4, 4);
		Tool.setValue(rc, namelen, 8, 2);
		Tool.setValue(rc, 24, 10, 2);
		int prune=pruneThres|(pruneType<<31);
		Tool.setValue(rc, prune, 12, 4);
		Tool.setValue(rc, purgePri.length, 16, 2);
		Tool.setValue(rc, 24+namelen, 18, 2);
		Tool.setValue(rc, interval.length, 20, 2);
		Tool.setValue(rc, 24+namelen+purgePri.length*8, 22, 2);
		if(namelen>0)
			Tool.setValue(rc, name.getBytes(), 24, namelen);
		
		int off=24+namelen;
		for(int i=0;i<purgePri.length;i++){
			Tool.setValue(rc, purgePri[i], off, 1);
			int purge=purgeThres[i]|(purgeType[i]<<31);
			Tool.setValue(rc, purge, off+4, 4);
			off=off+8;
		}
		
		off=24+namelen+purgePri.length*8;
		for(int i=0;i<interval.length;i++){
			Tool.setValue(rc, baseTimes[i].length, off, 2);
			Tool.setValue(rc, interval[i], off+4, 4);
			for(int j=0;j<baseTimes[i].length;j++){
				Tool.setValue(rc, baseTimes[i][j], off+8+j*4,4 );
			}
			off=off+8+4*baseTimes[i].length;
		}
		return rc;
	}
	
	public static BackupSchedule createEmpty(){			
		BackupSchedule rc=new BackupSchedule(0,null,0,0,new int[0],new int[0],new int[0],new int[0],new int[0][0]);
		return rc;
	}
	
	/**
	 * Appends a zero-filled purge entry (priority 0, threshold 0, type 0) by copying the three
	 * arrays into new ones one slot longer.
	 */
	public void insertPurge(){
		int newc=purgePri.length+1;
		int newpurgePri[]=new int[newc];
		int newpurgeThres[]=new int[newc];
		int newpurgeType[]=new int[newc];
		for(int i=0;i<newc-1;i++){
			newpurgePri[i]=purgePri[i];
			newpurgeThres[i]=purgeThres[i];
			newpurgeType[i]=purgeType[i];
		}				
		purgePri=newpurgePri;
		purgeThres=newpurgeThres;
		purgeType=newpurgeType;
	}
	
	/**
	 * Discards every existing purge entry and leaves exactly one, with priority 1 and the given
	 * threshold and type.
	 */
	public void setPruneOnly(int purgeThres,int purgeType){
		int newpurgePri[]=new int[1];
		int newpurgeThres[]=new int[1];
		int newpurgeType[]=new int[1];		
		newpurgePri[0]=1;
		newpurgeThres[0]=purgeThres;
		newpurgeType[0]=purgeType;
		this.purgePri=newpurgePri;
		this.purgeThres=newpurgeThres;
		this.purgeType=newpurgeType;
	}
	
	/**
	 * index must be a valid position: any other value makes the copy loop run past the shorter
	 * arrays and throw ArrayIndexOutOfBoundsException, and an empty list gives a negative array
	 * size.
	 */
	public void delPurge(int index){
		int newc=purgePri.length-1;
		int newpurgePri[]=new int[newc];
		int newpurgeThres[]=new int[newc];
		int newpurgeType[]=new int[newc];
		int j=0;
		for(int i=0;i<newc+1;i++){
			if(i!=index){
				newpurgePri[j]=purgePri[i];
				newpurgeThres[j]=purgeThres[i];
				newpurgeType[j]=purgeType[i];
				j++;
			}
		}
		
		purgePri=newpurgePri;
		purgeThres=newpurgeThres;
		purgeType=newpurgeType;
	}
	
	/**
	 * The new repeat entry gets interval 0 and an empty base-time row, so both arrays stay the
	 * same length.
	 */
	public void insertRepeat(){
		int newc=interval.length+1;
		int newinterval[]=new int[newc];
		int newbaseTimes[][]=new int[newc][];
		for(int i=0;i<newc-1;i++){
			newinterval[i]=interval[i];
			newbaseTimes[i]=baseTimes[i];
		}
		newbaseTimes[newc-1]=new int[0];
		interval=newinterval;
		baseTimes=newbaseTimes;
	}
	
	public void delRepeat(int index){
		int newc=interval.length-1;
		int newinterval[]=new int[newc];
		int newbaseTimes[][]=new int[newc][];
		int j=0;
		for(int i=0;i<newc+1;i++){
			if(i!=index){
				newinterval[j]=interval[i];
				newbaseTimes[j]=baseTimes[i];
				j++;
			}
		}
		interval=newinterval;
		baseTimes=newbaseTimes;
	}
	
	/**
	 * Replaces the row instead of growing it in place, so an object made earlier by copy() keeps
	 * its old row.
	 */
	public void addBaseTime(int index,int time){
		int newc=baseTimes[index].length+1;
		int newtimes[]=new int[newc];
		for(int i=0;i<newc-1;i++){
			newtimes[i]=baseTimes[index][i];
		}
		newtimes[newc-1]=time;
		baseTimes[index]=newtimes;
	}
	
	public void delBaseTime(int index,int timeIndex){
		int newc=baseTimes[index].length-1;
		int newtimes[]=new int[newc];
		int j=0;
		for(int i=0;i<newc+1;i++){
			if(i!=timeIndex){
				newtimes[j]=baseTimes[index][i];
				j++;
			}
		}
		baseTimes[index]=newtimes;
	}
	
	/**
	 * Priorities outside 0 to 3, like purge types other than 0 and 1 below, give an empty string.
	 */
	public String getPurgePriorityString(int index) {
		int pri=purgePri[index];
		String ret="";
		switch (pri) {
		case 0:
			ret="Low";
			break;
		case 1:
			ret="Normal";
			break;
		case 2:
			ret="Improved";
			break;
		case 3:
			ret="High";
			break;
		}
		return ret;
	}
	
	public String getPurgeTypeString(int index){
		int type=purgeType[index];
		String ret="";
		if(type==0)
			ret="In Time(secs)";
		else if(type==1)
			ret="In SI count";
		return ret;		
	}	
}
