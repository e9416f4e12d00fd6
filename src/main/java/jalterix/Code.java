/*
 * Constants shared across the agent protocol: the packet marker, command opcodes, response and
 * client status codes, client types, lock page and snapshot codes, and EONPATH codes. As interface
 * fields they are compile-time constants. Classes that use them copy the values in when compiled
 * and must be recompiled if a value changes. AgentException.status is compared against the
 * response codes; for example, ApiPackage retries a firmware chunk on agent_busy.
 */
package jalterix;

/**
 * Magic_Code 0xAEFA has low byte 0xFA and high byte 0xAE, the order in which ClientThread finds
 * the marker in its stream. Implementing classes can use these names unqualified; other classes
 * write Code.name.
 */
public interface Code {

    /** Magic code of each agent pack. **/
    public static final int Magic_Code = 0xAEFA;

    /** Operation Code **/

    /** Proxy Agent command . */
    public static final int PROXY_GET_ALL_DEVICE = 0x50;
    public static final int PROXY_GET_EVENT_LOG_SIZE = 0x51;
    /**
     * Shares the value 0x09 with GetEvent below, so the two cannot be told apart by value.
     */
    public static final int PROXY_GET_EVENT_LOG = 0x09;
    public static final int PROXY_ADD_PRIMARY_IP = 0x53;
    public static final int PROXY_ADD_PROXY_IP = 0x54;
    public static final int PROXY_GET_AUTHENTICATE_KEY = 0x55;
    public static final int PROXY_SET_PASSWORD = 0x56;
    public static final int PROXY_GET_DEVICE_PAGE = 0x57;
    public static final int PROXY_GET_DEVICE_ERROR_INFO = 0x58;
    public static final int PROXY_GET_DEVICE_INFO = 0x59;
    public static final int PROXY_GET_DEVICE_COMPONENT_INFO = 0x6a; 

    /**
     * Agent command.
     */
    public static final int PassThroug = 0x3;
    public static final int NdPassThrough = 0x4;
    public static final int GetAllComm = 0x5;
    public static final int Register = 0x8;
    public static final int GetEvent = 0x9;
    public static final int GetAllCommCount = 0xA;
    public static final int UnRegister = 0xB;
    public static final int LogIn = 0x32;
    public static final int LogOut = 0x33;
    public static final int EventNotification = 0x34;
    public static final int Alive = 0x35;
    public static final int Lock = 0x36;
    public static final int UnLock = 0x37;
    public static final int ReadFile = 0x38;
    public static final int WriteFile = 0x39;
    public static final int ForceLock = 0x3A;
    public static final int LockHolderChange = 0x3B; //59
    public static final int QueryMode = 0x3C;
    public static final int ModeChange = 0x3D;
    public static final int NotificationAck = 0x3E;
    public static final int NewRegister = 0x3F;
    public static final int NewUnRegister = 0x40;
    public static final int HostUp = 0x43;
    public static final int HostDown = 0x44;
    public static final int GetAllHosts = 0x45;
    public static final int GetHostInfo = 0x46;//70
    public static final int GetEventIdx =0x47;
    public static final int Authenticate = 0x48;
    public static final int ClearLog = 0x49;
    public static final int MiscRequest = 0x4A;
    public static final int LockAnyway = 0x4B; //75
    public static final int SCANSCSIBUS = 0x4D;  //77
    /**
     * These two, together with IsSecondary (2002) and MiscInfo (2004), are the only opcodes in
     * this block wider than one byte.
     */
    public static final int ReadFileExt = 0x12D;  	//301
    public static final int WriteFileExt = 0x12E;//302
    public static final int IsSecondary = 0x7D2;
    public static final int MiscInfo = 0x7D4;
    /**
     * AgentDataUpdateNotify (0x6C) and Agent_Data_Update_Notify (0x72) are separate values despite
     * their similar names.
     */
    public static final int AgentDataUpdateNotify = 0x6C;
    
    /**
     * Agent_ codes use 0x61 to 0x69 and 0x71 to 0x85, and none of them collides with a value in
     * the blocks above.
     */
    public static final int Agent_Reset_Shutdown = 0x61;
    public static final int Agent_SSL = 0x62;
    public static final int Agent_PORT = 0x63;
    public static final int Agent_AutoDiscovery_IP_Port = 0x64;
    public static final int Agent_Pull_Event_Period = 0x65;
    public static final int Agent_Get_Config_Infor = 0x66;
    public static final int Agent_Save_Config_Infor = 0x67;
    public static final int Agent_Authenticate = 0x68;
    public static final int Agent_Set_Password = 0x69;
    public static final int Agent_Reset_Shutdown_Notify = 0x71; 
    public static final int Agent_Data_Update_Notify =0x72;
    public static final int Agent_Proxy_Key_Authenticate =0x75;
    public static final int Agent_Get_Host_Directory_View =0x76;
    public static final int Agent_Get_Host_Device_List = 0x81;
    public static final int Agent_Get_Host_Device_Infor = 0x82;
    public static final int Agent_Get_Host_Name = 0x83;
    public static final int Agent_VDS_Support = 0x85;
    
    /** Response Status **/
    public static final int locked = 0x158; //344
    /**
     * Statuses run upward from 0x158 (344); 0x164 (356) has no name, so a status of 356 matches
     * none of these constants.
     */
    public static final int password_mismatch = 0x159; //345
    public static final int not_authenticated = 0x15a; //346
    public static final int unsupported_protocol_version = 0x15b; //347
    public static final int invalid_command = 0x15c; //348
    public static final int invalid_device_id = 0x15d; //349
    public static final int ok = 0x15e; //350
    public static final int bad_header = 0x15f; //351
    public static final int invalid_client = 0x160; //352
    public static final int not_logged_in = 0x161; //353
    public static final int agent_init = 0x162; //354
    /**
     * ApiPackage.setDownloadFw resends the same firmware chunk whenever an AgentException carries
     * this status.
     */
    public static final int agent_busy = 0x163; //355
    public static final int invalid_data = 0x165; //357
    public static final int file_not_exist = 0x166; //358
    public static final int cannot_create_file = 0x167; // 359
    public static final int not_locked = 0x168; // 360
    public static final int not_lock_holder = 0x169; //361
    public static final int agent_not_in_active_mode = 0x16a; /* 362 */

    /** System Function **/
    public static final int redundant_npc = 0x16b; //363
    /**
     * This group continues the numbering directly after agent_not_in_active_mode, at 0x16b.
     */
    public static final int event_operation_disabled = 0x16c; //364
    public static final int guest_not_permit = 0x16d;
    
    /**
     * The numbering jumps here from 0x16d (365) to 0x172 (370).
     */
    public static final int agent_not_authenticated = 0x172; // 370
    public static final int not_supported_platform = 0x173;

    /** Client Status **/
    public static final int agent_response_timeout = 0x384; // 900
    /**
     * These 900-range values stay clear of every response status above, so one int can hold either
     * kind without ambiguity.
     */
    public static final int user_interrupted = 0x385; //901
    public static final int agent_connect_down = 0x386; //902

    
    /**Client Type**/
    public static final byte UNKNOWN = 0x0;
    /**
     * Declared as byte, so they pass directly where a byte is expected; ApiPackage.login passes
     * the literal (byte) 4, the value of GUI.
     */
    public static final byte PRIMARY = 0x1;
    public static final byte SECONDARY = 0x2;
    public static final byte NPC = 0x3;
    public static final byte GUI = 0x4;
    public static final byte EVENTMONITOR = 0x5;
    public static final byte OTHER = 0x6;
    public static final byte VDS = 0x7;
    public static final byte SUPER = 0x8;
    
    /**Lock Page**/
    
    public static final int PAGE_UPDATE 	= 0x00;
    /**
     * These small values are also used by other groups here; for example, CHANNEL_UPDATE and
     * SNAPSHOT_LOGIN are both 1, so a value is only meaningful together with its group.
     */
    public static final int CHANNEL_UPDATE	= 0x01;
    public static final int LDLV_UPDATE 	= 0x02;
    public static final int PARTITION_UPDATE 	= 0x03;
    public static final int MAPPING_UPDATE 	= 0x04;    
    public static final int DISK_UPDATE 	= 0x05;
    public static final int CONTROLLER_DOWN 	= 0x06;
    public static final int TASK_SCHEDULE 	= 0x07;
    public static final int EVENT_UPDATE 	= 0x08;
    public static final int REDUNDANT		= 0x09;
    public static final int DATA_SERVICE 	= 0x0A;
    public static final int STATISTICS_UPDATE = 0x0B;
    
    /** Snapshot code about the other rs data */
    
    public static final int SNAPSHOT_LOGIN      = 0x01;
    public static final int SNAPSHOT_GET_HOST_VOL = 0x02;
    public static final int SNAPSHOT_GET_VOL_PARTITION = 0x03;
    public static final int SNAPSHOT_SET_VOL_PARTITION = 0x04;
    public static final int SNAPSHOT_FORMAT_VOL_PARTITION = 0x05;
    public static final int SNAPSHOT_ADD_HOST_SIDE_DB_SETTING = 0x06;
    public static final int SNAPSHOT_REMOVE_HOST_SIDE_DB_SETTING = 0x07;
    public static final int SNAPSHOT_GET_HOST_SIDE_DB_SETTING= 0x08;
    
    /**
     * EonPath_Command is 0xBB8 (3000); the EONPATH_ codes below are distinct values from 0xf01
     * (3841) to 0xf0b (3851).
     */
    public static final int EonPath_Command = 0xBB8;
    
    public static final int EONPATH_PING = 0xf01;
    public static final int EONPATH_LIST_LUN = 0xf02;
    public static final int EONPATH_LIST_MD = 0xf03;
    public static final int EONPATH_MAKE_MD = 0xf04;
    public static final int EONPATH_DELETE_MD = 0xf05;
    public static final int EONPATH_ADD_PATH = 0xf06;
    public static final int EONPATH_REMOVE_PATH = 0xf07;
    public static final int EONPATH_SET_DISK = 0xf08;
    public static final int EONPATH_SET_LB = 0xf09;
    public static final int EONPATH_GET_STATISTICS = 0xf0a;
    public static final int EONPATH_GET_VERSION = 0xf0b;
    
    /**
     * Even without modifiers this field is public, static and final because it sits in an
     * interface; 0x10001 (65537) is the only value here wider than 16 bits.
     */
    final int SES_UPDATE = 0x10001;
}
