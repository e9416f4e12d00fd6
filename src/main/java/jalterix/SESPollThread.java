/*
 * Background loop that keeps the SAFTE unit map of one Agent's device current. It wakes every 5
 * seconds. On every sixth wake it decides whether to re-read the units; if so, it reads them into
 * a spare map and compares unit and device descriptors with the installed map. When they differ,
 * the spare map replaces agent.device.SAFTEDevices and the agent's handler is notified. Otherwise,
 * if any key has been registered through setPollSafteDevices, it asks for the status of each
 * device in the installed map. The loop ends on setStop, on an interrupt, or once agent.IO_DOWN is
 * set.
 */
package jalterix;

import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import java.util.Iterator;

import tool.Tool;

/**
 *<b>定時輪詢SAFTE單元及裝置狀態</b>
 * <p>
 */
public class SESPollThread implements Runnable {
    private Agent agent;
    /**
     * Checked once per 5-second cycle, so stopping can take up to one sleep.
     */
    public boolean continued = true;
    final static int sleep = 5000;
    /**
     * Counts wakes modulo 6. The log-unit check runs when the count is 0, that is every 30
     * seconds, first on the sixth wake.
     */
    private int pass = 0;
    /** 監控的鍵值組 */
    private ConcurrentHashMap pollSafteDevsKeys = new ConcurrentHashMap(); // <Long, Long>
    private long peripheralDevUpdateSeqNum = -1;

    


    public SESPollThread(Agent agent) {
        this.agent = agent;
    }


    public void setStop() {
        continued = false;
    }


    /**
     * 設定將此鍵值組加入或移除監控
     * @param magicNo 鍵值
     * @param canDoPollDevs 是否表示可以監控
     */
    public void setPollSafteDevices(long magicNo, boolean canDoPollDevs) {
        if (canDoPollDevs)
            pollSafteDevsKeys.put(new Long(magicNo), new Long(magicNo));
        else
            pollSafteDevsKeys.remove(new Long(magicNo));
    }


    public void run() {
        ConcurrentHashMap newLogUnits = new ConcurrentHashMap();

        SAFTEUnit unit = null;
        Iterator units = null;

        SAFTEDevice dev = null;
        Iterator devs = null;

        boolean beUpdate = false;
        boolean toPollLogUnit = false;
        // Receives the general update sequence reply; the sequence number is read from 4 bytes at
        // offset 12.
        byte[] out = new byte[512];
        // Last sequence number for which a change was installed; starts at 0.
        long safteUpdateSeqNum = 0;
        long newSeqNum = 0;
        int oldLogUnitCnt = 0;
        // Each descriptor array has room for 256 entries, indexed by its matching counter.
        long[] oldLogUnitDec = new long[256];
        int newLogUnitCnt = 0;
        long[] newLogUnitDec = new long[256];
        int oldLogDevCnt = 0;
        long[] oldLogDevDec = new long[256];
        int newLogDevCnt = 0;
        long[] newLogDevDec = new long[256];
        while (continued && (! agent.IO_DOWN)) {
            try {
                Thread.sleep(sleep);
                pass = (++pass)%6;
            } catch (InterruptedException e) {
                continued = false;
                continue;
            }

            // Skips the cycle while no device is attached; pass has already advanced.
            if (agent.device == null)
                continue;

            // 每三十秒(5秒*6)
            toPollLogUnit = false;
            if (pass == 0) {
                newSeqNum = 0;

                // When both supportSnapshot and support361FW are set, units are re-read only if
                // the device's sequence number differs from the last installed one, and a failed
                // read leaves toPollLogUnit false. Without that support, every 30-second pass
                // re-reads.
                if ((agent.device.supportSnapshot) && (agent.device.support361FW)) {
                    try {
                        agent.device.getGeneralUpdateSeqNum(out);
                        newSeqNum = Tool.getInt(out, 12, 4);
                        if (newSeqNum != safteUpdateSeqNum) {
                            toPollLogUnit = true;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    toPollLogUnit = true;
                }
            }

            beUpdate = false;
            //需輪詢邏輯單元時，比較前後的descriptor
            if ( toPollLogUnit ) {                
                /*
                 * 以下是判斷兩次所得SAFTE單元descriptor是否與註冊SAFTE單元相同
                 * 若不同則推進內部輪詢序號並且重新建立註冊所需的數據結構
                 */
                oldLogUnitCnt = 0;
                // Collects the descriptors of the installed map before re-reading, so the two
                // snapshots can be compared.
                oldLogDevCnt = 0;
                units = agent.device.SAFTEDevices.keySet().iterator();
                while (units.hasNext()) {
                    unit = (SAFTEUnit)units.next();
                    oldLogUnitDec[oldLogUnitCnt++] = unit.descriptor;

                    devs = ((CopyOnWriteArrayList)agent.device.SAFTEDevices.get(unit)).iterator();
                    while(devs.hasNext()) {
                        dev = (SAFTEDevice)devs.next();
                        oldLogDevDec[oldLogDevCnt++] = dev.descriptor;
                    }
                }

                try {
                    if (newLogUnits == null)
                        return;
                    newLogUnits.clear();
                    newLogUnitCnt = 0;
                    newLogDevCnt = 0;
                    // Fills only the spare map; the installed map stays untouched until a
                    // difference is found.
                    agent.device.initAllSAFTEDevices(newLogUnits, true);
                    units = newLogUnits.keySet().iterator();
                    while (units.hasNext()) {
                        unit = (SAFTEUnit)units.next();
                        newLogUnitDec[newLogUnitCnt++] = unit.descriptor;

                        devs = ((CopyOnWriteArrayList)newLogUnits.get(unit)).iterator();
                        while(devs.hasNext()) {
                            dev = (SAFTEDevice)devs.next();
                            newLogDevDec[newLogDevCnt++] = dev.descriptor;
                        }
                    }
                    // 比較oldLog陣列和newLog陣列內容
                    beUpdate = (! comapreDescriptor(oldLogUnitDec, oldLogUnitCnt, newLogUnitDec, newLogUnitCnt)) |
                                   (!comapreDescriptor(oldLogDevDec, oldLogDevCnt, newLogDevDec, newLogDevCnt));
                } catch (Exception ex) {
                    // 不處理任何事
                }
            }

            if (beUpdate) {
                // Only here does safteUpdateSeqNum change. If the sequence number moved but the
                // descriptors matched, the next 30-second pass reads and compares again. Without
                // firmware support it is just a local counter.
                if ((agent.device.supportSnapshot) && (agent.device.support361FW))
                    safteUpdateSeqNum = newSeqNum;
                else
                    safteUpdateSeqNum++;

                // The spare map becomes the installed one, and a new empty map is taken for the
                // next read so the two are never the same object.
                agent.device.SAFTEDevices = newLogUnits;
                newLogUnits = new ConcurrentHashMap();
                if (agent.handler != null)
                    agent.handler.notifyCall(65537, newLogUnitCnt, oldLogUnitCnt, 0);
            } else {
                // Device status polling happens only while at least one key is registered, and it
                // runs on every 5-second cycle that installs no update, not only every 30 seconds.
                if (pollSafteDevsKeys.size() <= 0)
                    continue;

                newLogUnits = new ConcurrentHashMap();
                units = agent.device.SAFTEDevices.keySet().iterator();
                while (units.hasNext()) {
                    unit = (SAFTEUnit)units.next();
                    devs = ((CopyOnWriteArrayList)agent.device.SAFTEDevices.get(unit)).iterator();
                    while (devs.hasNext()) {
                        dev = (SAFTEDevice)devs.next();
                        try {
                            // Each device is queried separately, so one failure is printed and the
                            // remaining devices are still polled.
                            agent.device.getDeviceStatus(dev);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        } // while (continued && (! agent.IO_DOWN))
    }


    /**
     * Returns true when both lists have the same count and each old descriptor appears somewhere
     * in the new list, in any order. For example, {3, 5} against {5, 3} is true, {3, 5} against
     * {3, 6} is false, and counts of 2 against 3 return false at once.
     */
    private boolean comapreDescriptor(long[] oldList, int oldCnt, long[] newList, int newCnt) {
        boolean ret = false;
        if (oldCnt != newCnt)
            return false;

        for (int i = 0; i < oldCnt; i++) {
            ret = false;
            for (int j = 0; j < newCnt; j++) {
                if (oldList[i] == newList[j]) {
                    ret = true;
                    break;
                }
            }
            if (! ret)
                return false;
        }

        return true;
    }
}
