/*
 * Holds the command codes sent in the EI protocol, the page selectors for the statistics command,
 * and one scheduled-task name. Interface fields are implicitly public static final, so every value
 * here is a compile-time constant. EIException prints the code in hex, so a failed
 * Get_Logical_Drive reads "EI command code:0x32".
 */
package jalterix;

public interface EICode
{
	
	/**
	 * The high nibble groups the codes by area: 0x0_ controller, 0x1_ channels and SCSI, 0x2_
	 * drives, 0x3_ logical drives, 0x4_ partitions, 0x5_ LUN mapping, 0x6_ logical volumes, 0x8_
	 * events and statistics.
	 */
	public static int Get_Controller_Configuration	= 0x01;
	public static int Set_Controller_Configuration	= 0x02;
	public static int Get_DateTime					= 0x05;
	public static int Set_DateTime					= 0x06;
	public static int Get_Channel_Data				= 0x11;
	public static int Set_Channel_Data				= 0x12;
	
	public static int Get_SCSI_Target_Config		= 0x13;	
	public static int Set_SCSI_Target_Config		= 0x14;
	public static int Issue_SCSI_Command			= 0x18;
	public static int Get_SCSI_Drive_Device_List 		= 0x21;
	public static int Get_SCSI_Drive_Device			= 0x22;
	public static int Set_Disk_Data					= 0x23;
	public static int Scan_SCSI_Device				= 0x24;
	public static int Get_Peripheral_Device				= 0x29;
	
	public static int Get_Logical_Drive_List		= 0x31;
	public static int Get_Logical_Drive					= 0x32;
	public static int Set_Logical_Drive				= 0x33;
	public static int Delete_Logical_Drive				= 0x34;
	public static int Assign_Spare_Disk				= 0x35;
	public static int Rebuild_Logical_Drive		= 0x37;
	public static int Disk_Media_Scan			= 0x37;
	public static int Completed_Logical_Drive		= 0x39;
	public static int Get_Partition_Data					= 0x41;
	public static int Set_Partition_Data					= 0x42;

	public static int Get_Virtual_SCSI_LUN_Def 	= 0x51;
	public static int Set_Virtual_SCSI_LUN_Def 	= 0x52;
	public static int Del_SCSI_LUN				= 0x53;
	public static int Get_Host_Id_List				= 0x59;
	
	public static int Get_Logical_Volume_List		= 0x61;
	public static int Get_Logical_Volume				= 0x62;
	public static int Set_Logical_Volume				= 0x63;
	public static int Delete_Logical_Volume				= 0x64;
	public static int Set_Logical_Volume_Online			= 0x65;
	public static int Set_Logical_Volume_Offline		= 0x66;
	
	public static int Read_Event					= 0x81;
	public static int Clear_Event					= 0x82;
	public static int Get_Statistics				= 0x89;
	public static int Set_Reset_Statistics				= 0x8A;
	/**
	 * Sits among the 0x8_ codes in the list, but its value, 0x08, falls in the controller range.
	 */
	public static int Misc_Function				= 0x08;
	

	/**
	 * These select a page within the statistics commands and are not command codes themselves, so
	 * they can reuse values such as 0x01.
	 */
	public static int Statistics_Page_Number_ALLPAGES = 0x00, 
 		Statistics_Page_Number_CONTROLLER = 0x01, 
 		Statistics_Page_Number_HOST = 0x02, 
 		Statistics_Page_Number_DRIVE = 0x03, 
 		Statistics_Page_Number_CACHING = 0x04,
 		Statistics_Page_Number_IOCHANNEL = 0x11,
 		Statistics_Page_Number_DRIVEACCESS = 0x41;		 		
	
 	

 	/**
 	 * A string key, unlike the numeric codes above.
 	 */
 	public static String Scheduled_Task_Identifier_Media_Scan = "MediaScan";
}
