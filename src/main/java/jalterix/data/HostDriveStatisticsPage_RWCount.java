/*
 * Reads four 4-byte request and sector counters from a statistics page and gives the difference
 * between two such snapshots.
 */
package jalterix.data;

import tool.Tool;

public class HostDriveStatisticsPage_RWCount {
    public int totalReadRequest;
    public int totalWriteRequest;
    public int totalSectorRead;
    public int totalSectorWrite;

    /**
     * The counters sit in four consecutive 4-byte slots starting at byte 16 of the page; isHost
     * does not change the layout.
     */
    public HostDriveStatisticsPage_RWCount(byte[] statisticsPage, boolean isHost) {
        int offset = 16;
        totalReadRequest = Tool.getInt(statisticsPage, offset, 4);
        totalWriteRequest = Tool.getInt(statisticsPage, offset + 4, 4);
        totalSectorRead = Tool.getInt(statisticsPage, offset + 8, 4);
        totalSectorWrite = Tool.getInt(statisticsPage, offset + 12, 4);

    }

    /**
     * Pass the earlier snapshot as o. For example, 1500 now and 1200 before gives 300. The
     * subtraction is plain int arithmetic, so it wraps on overflow.
     */
    public int diffOfReadRequest(HostDriveStatisticsPage_RWCount o) {
        return totalReadRequest - o.totalReadRequest;
    }

    public int diffOfWriteRequest(HostDriveStatisticsPage_RWCount o) {
        return totalWriteRequest - o.totalWriteRequest;
    }

    public int diffOfSectorRead(HostDriveStatisticsPage_RWCount o) {
        return totalSectorRead - o.totalSectorRead;
    }

    public int diffOfSectorWrite(HostDriveStatisticsPage_RWCount o) {
        return totalSectorWrite - o.totalSectorWrite;
    }

}
