/*
 * Gathers constants for data-service requests: numeric operation codes, an interface identifier
 * string, key names for backup schedule, prune-group and threshold data, and two lists of
 * attribute names. Classes implementing the interface can use them unqualified.
 */
package jalterix.dataService;

public interface dataServiceCode 
{
	public static final int MAX_ATTRIBUTE_LEN = 1024;
	public static final int General_Object_Manipulation 	= 1;
	/**
	 * GET_NEXT shares the value 1 with General_Object_Manipulation, so the two cannot be told
	 * apart by value alone.
	 */
	public static final int GET_NEXT 						= 1;
	/**
	 * The parameter and attribute get and set codes run from 17 to 20, and the object create,
	 * delete, extend and activate codes are 33, 34, 35 and 37.
	 */
	public static final int GET_OBJECT_PARM 				= 17;
	public static final int SET_OBJECT_PARM 				= 18;
	public static final int GET_OBJECT_ATTRI 				= 19;
	public static final int SET_OBJECT_ATTRI 				= 20;
	public static final int CREATE_OBJECT 					= 33;
	public static final int DELETE_OBJECT 					= 34;
	public static final int EXTEND_OBJECT 					= 35;
	public static final int ACTIVE_OBJECT 					= 37;
	
	public static final String DataService_Object_Interface_Identifier = "Quadefen Data Services";
	public static final String DataService_Key_BAS_Backup_Schedule = "BASBackupSchedule";
	public static final String DataService_Key_BAT_Prune_Group  = "BATPruneGroup";
	public static final String DataService_Key_SAS_Space_Util_Thresholds  = "SASSpaceUtilThresholds";
	public static final String DataService_Key_BAS_Space_Alloc_Thresholds  = "BASSpaceAllocThresholds";
	
	public static final String DataService_Global_Attribute_Class_Id="ActivatableFeatures";
	/**
	 * Ten names in a fixed order, so an index into this array always picks the same name.
	 */
	public static final String[] GlobalAttribute = {	"DataServicesSupportLevel",
														"MaxBlkAssocTablesPerBlkAssocSet",
														"MaxBlkAssocTablesPerSystem",
														"MaxBlkAssocTableMapsPerSystem",
														"MaxSourceVolumes",
														"SnapshotSchedulingSupport",
														"BlkAssocTablePruningSupport",
														"BlkAssocTablePurgingSupport",
														"RCRoutingMode",
														"SectAllocSysExtendSupport"};

	/**
	 * Five names, likewise fixed in order.
	 */
	public static final String[] preDefinedObjAttribute = {	"ExtAplSpc",
															"BASName",
															"BASComment",
															"BATName",
															"BATComment"};
}
