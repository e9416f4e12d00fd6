/*
 * Holds the data fetched for one device in a map keyed by integer category codes, such as CHANNELS
 * or LOGICAL_DRIVES. Depending on the category, a value is a single EIObject, an ArrayList or a
 * HashMap. A caller must use the getter that matches what was stored, because each getter casts,
 * and a mismatch throws ClassCastException. Channel, for example, reads CHANNELS as a list of
 * Channel objects.
 */
package jalterix.data;

import java.util.ArrayList;
import java.util.HashMap;

public class DataManager{
    public static final int PAGE00 = 1;
    public static final int PAGE18 = 2;
    public static final int PAGE19 = 0x12;
    public static final int PAGE110 = 0xDC;

    public static final int PAGE21 = 3;
    public static final int PAGE24 = 0x11;
    public static final int PAGE31 = 4;
    public static final int PAGE41 = 5;
    public static final int PAGE51 = 6;
    public static final int PAGE52 = 7;
    public static final int PAGE61 = 8;
    public static final int PAGE62 = 9;
    public static final int PAGE69 = 0x13;

    public static final int CHANNELS = 10;
    public static final int DISKS = 11;
    public static final int LOGICAL_DRIVES = 12;
    public static final int LOGICAL_VOLUMES = 13;
    public static final int PERIPHERAL_DEVICE_STATUS = 14;

    public static final int SASs = 20;
    public static final int SAS_MEs = 21;
    public static final int BASs = 22;
    public static final int BATs = 23;

    public static final int GLOBAL_ATTRIBUTE = 24;

    public static int HOST_LUN_MAP = 25;
    public static int LUN_FILTER = 26;
    public static int WWN = 27;
    public static int JBOD = 28;

    public static final int ISCSI_IQN = 30;

    //all EIObjects
    public HashMap database = new HashMap();

    public DataManager(){
    }

    public void addData(int index, Object o){
        // A second put under the same index replaces the earlier object.
        database.put(new Integer(index), o);
    }

    public EIObject getEIObject(int index){
        return (EIObject)database.get(new Integer(index));
    }

    public ArrayList getEIObjects(int index){
        return (ArrayList)database.get(new Integer(index));
    }

    public HashMap getEIObjectsInMap(int index){
        return (HashMap)database.get(new Integer(index));
    }
}
