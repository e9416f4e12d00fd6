/*
 * Connects to one storage controller through a Device, caches readable summaries of the
 * controller, ordinary disks and SBOD enclosures, and pushes firmware files to any of the three.
 * login must run first, because most methods dereference device, which stays null until then. Each
 * download starts a DownloadFirmwareThread that is kept in downloadfirmwarethreadlist; the
 * download* methods update that thread's status (1 while sending, 2 on the last chunk, 0 when
 * done) and statusstring. The status getters look that thread up by type for the controller, or by
 * logical channel and SCSI ID for disks and SBODs.
 */
package jalterix;

import jalterix.data.DataManager;
import jalterix.data.Disk;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import tool.Tool;

public class FirmwareDown {
	// For download firmware

	private String password = null;
	int stat;
	String statstring; // download status

	/**
	 * Created by login; calling most other methods before a successful login throws on this null
	 * reference.
	 */
	private Device device = null;

	/**
	 * Each started download thread is added here, and nothing in this class removes entries. A
	 * finished thread therefore still blocks a new download of the same kind and still answers
	 * status queries.
	 */
	Vector downloadfirmwarethreadlist = new Vector();

	/**
	 * Set only by downloadtoController when the final boot record reply is {0, 1};
	 * RollingController requires it and clears it.
	 */
	boolean rollingornot = false; 

	/**
	 * Parallel arrays filled by ListDisksInformation and ListSBodInformation; index i of each list
	 * describes the same disk or SBOD. redundantsbodenclist holds each SBOD's active alternate
	 * logical channel array, or null when it has one channel or fewer.
	 */
	int sbodenclist[] = null;
	int redundantsbodenclist[][] = null;
	int diskenclist[] = null;
	int diskslotlist[] = null;
	String[] diskinfolist = null;
	String controllerinfo = null;
	String[] sbodinfolist = null;
	int diskcount = 0;
	int sbodcount = 0;

	/**
	 * Written by inquirytarget with the response fetched after an INQUIRY.
	 */
	byte[] sensebuf = null;

	public void setpassword(String passwd) {
		this.password = passwd;
	}

	public void logout() {
		try {
			device.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * Uses force level 0 and reports any exception as false instead of throwing.
	 */
	public boolean SetLock() {
		try {
			if (password == null)
				device.forceLock("", 0);
			else
				device.forceLock(password, 0);
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Page and disk initialisation failures are printed and tolerated, so login can still succeed
	 * with partial data. A failure in the channel, peripheral or SAF-TE steps returns false and
	 * leaves device half initialised.
	 */
	public boolean login(String ip, int port) {
		try {
			device = new Device(null, ip, port, (byte) 4, false);
			try {
				device.initControllerPagesData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			device.initAllChannels();
			device.initPeripheralDevice();
			device.initAllSAFTEDevices();
			try {
				device.initAllDisks();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Cleared first so that a list step that fails partway leaves null or partly filled
			// arrays, not data from an earlier login.
			sbodenclist = null;
			diskenclist = null;
			diskslotlist = null;
			diskinfolist = null;
			controllerinfo = null;
			sbodinfolist = null;
			redundantsbodenclist = null;
			this.ListControllerInformation();
			this.ListDisksInformation();
			this.ListSBodInformation();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean login(String ip) {
		return this.login(ip, 58632);
	}

	public boolean resetController() {
		try {
			device.systemFunction.ResetShutDownEngageController(2);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public boolean shutdownController() {
		try {
			device.systemFunction.ResetShutDownEngageController(3);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Succeeds only after a controller download has set rollingornot. The flag stays set if the
	 * call throws, so the caller can retry.
	 */
	public boolean RollingController() {
		if (!rollingornot)
			return false;
		try {
			device.systemFunction.ResetShutDownEngageController(1);
		} catch (Exception e) {
			return false;
		}
		rollingornot = false;
		return true;
	}

	/**
	 * An exception stops the string where it failed, and the lines built so far are kept.
	 */
	private void ListControllerInformation() {
		try {
			controllerinfo = ("Model: " + device.getModelName() + "\n");

			controllerinfo += ("Vendor: " + device.getLogoName() + "\n");
			controllerinfo += ("Firmware version: " + device.getFWVersion() + "\n");

			controllerinfo += ("Serial number: " + device.getSerialNum() + "\n");

			controllerinfo += ("Uniqe ID: " + device.getUID() + "\n");

			controllerinfo += (new String("Name: ") + device.getControllerName() + "\n");

			controllerinfo += (new String("status: ") + device.getRedundantStatusString() + "\n");
			controllerinfo += ("CPU: " + device.getCPUType() + "\n");
			controllerinfo += ("Memory: " + device.getCachesize());
		} catch (Exception ex) {
		}
	}

	/**
	 * Counts matching disks in one pass to size the arrays, then fills them in a second pass. Both
	 * passes must skip the same entries, or the second pass would run past the array ends.
	 */
	private int ListDisksInformation() {
		int count = 0;
		Vector diskencvector;
		try {
			for (Iterator i = device.dataManager.getEIObjects(DataManager.DISKS).iterator(); i.hasNext();) {
				Disk disk = (Disk) i.next();
				// Drive status with bits 4-7 equal to 0x8 marks an SBOD entry, for example 0x0083
				// & 0x00F0 = 0x0080. Such entries are listed by ListSBodInformation instead.
				if ((disk.getDriveStatus() & 0x00F0) == 0x0080) // for sbod
				{
					continue;
				}
				if (!disk.isGood())
					continue;
				count++;
			}
			diskinfolist = new String[count];
			diskenclist = new int[count];
			diskslotlist = new int[count];
			count = 0;
			for (Iterator i = device.dataManager.getEIObjects(DataManager.DISKS).iterator(); i.hasNext();) {
				Disk disk = (Disk) i.next();
				if ((disk.getDriveStatus() & 0x00F0) == 0x0080) // for sbod
				{
					continue;
				}
				if (!disk.isGood())
					continue;
				// Element 0 of the returned vector is the enclosure number and element 2 is the
				// slot, both as decimal strings. A non-numeric value throws and ends the loop.
				diskencvector = device.getSlotOfEnclosureByDisk(disk);
				String disktempstr = (String) diskencvector.get(0);
				diskenclist[count] = Integer.parseInt(disktempstr);
				disktempstr = (String) diskencvector.get(2);
				diskslotlist[count] = Integer.parseInt(disktempstr);
				diskinfolist[count] = "enclose no: " + (String) diskencvector.get(0) + "\n";
				diskinfolist[count] += "slot no: " + (String) diskencvector.get(2) + "\n";
				diskinfolist[count] += "size : " + disk.getDiskSize() + "\n";
				diskinfolist[count] += "status: " + disk.getDriveStatusString() + "\n";
				diskinfolist[count] += "vendor: " + disk.getVendor() + "\n";
				diskinfolist[count] += "Firmware: " + disk.getFWString() + "\n";
				diskinfolist[count] += "Serial number: " + disk.getSerialNumber();
				count++;
			}
		} catch (Exception ex) {

		}
		// After an exception, count holds only the entries filled so far, which can be fewer than
		// the array length.
		diskcount = count;
		return count;
	}

	/**
	 * The mirror of ListDisksInformation for entries whose status marks them as SBOD; it does not
	 * filter on isGood.
	 */
	private int ListSBodInformation() {
		int count = 0;
		Vector sbodencvector;
		try {
			for (Iterator i = device.dataManager.getEIObjects(DataManager.DISKS).iterator(); i.hasNext();) {
				Disk disk = (Disk) i.next();
				if ((disk.getDriveStatus() & 0x00F0) != 0x0080) // not for
																// sbod
					continue;
				count++;
			}
			sbodinfolist = new String[count];
			sbodenclist = new int[count];
			redundantsbodenclist = new int[count][];
			count = 0;
			for (Iterator i = device.dataManager.getEIObjects(DataManager.DISKS).iterator(); i.hasNext();) {
				Disk disk = (Disk) i.next();
				if ((disk.getDriveStatus() & 0x00F0) != 0x0080) // not for
																// sbod
					continue;
				sbodencvector = device.getSlotOfEnclosureByDisk(disk);
				String sbodtempstr = (String) sbodencvector.get(0);
				sbodenclist[count] = Integer.parseInt(sbodtempstr);
				sbodinfolist[count] = "enclose no: " + (String) sbodencvector.get(0) + "\n";
				sbodinfolist[count] += "status: " + disk.getDriveStatusString();
				sbodinfolist[count] += "vendor: " + disk.getVendor();
				sbodinfolist[count] += "Firmware: " + disk.getFWString();
				sbodinfolist[count] += "Serial number: " + disk.getSerialNumber();

				// More than one active alternate logical channel is treated as a redundant SBOD,
				// and the channel array is kept for that index.
				if (disk.getActiveAltLogicalChl().length > 1) {
					redundantsbodenclist[count] = disk.getActiveAltLogicalChl();
					sbodinfolist[count] += "redudant jbod: enabled";
				} else {
					redundantsbodenclist[count] = null;
					sbodinfolist[count] += "redudant jbod: disabled";
				}
				count++;
			}
		} catch (Exception ex) {

		}
		sbodcount = count;
		return count;
	}


	/**
	 * Reports the first controller-type thread in the list. Returns 0 when there is none, which is
	 * the same value a finished download reports.
	 */
	public int getControllerDownloadStatus() {
		for (Iterator i = downloadfirmwarethreadlist.iterator(); i.hasNext();) {
			DownloadFirmwareThread downloadfirmwarethreaditerator = (DownloadFirmwareThread) i
					.next();
			if (downloadfirmwarethreaditerator.type == DownloadFirmwareThread.CONTROLLER)
				return downloadfirmwarethreaditerator.status;
		}
		return 0;

	}

	public String getControllerDownloadStatusString() {
		for (Iterator i = downloadfirmwarethreadlist.iterator(); i.hasNext();) {
			DownloadFirmwareThread downloadfirmwarethreaditerator = (DownloadFirmwareThread) i
					.next();
			if (downloadfirmwarethreaditerator.type == DownloadFirmwareThread.CONTROLLER)
				return downloadfirmwarethreaditerator.statusstring;
		}
		return "";
	}

	/**
	 * Finds the non-SBOD disk at the given enclosure and slot, then matches threads by logical
	 * channel and SCSI ID only, without checking the thread type.
	 */
	public int getDiskDownloadStatus(int encno, int slotno) {

		Vector sbodencvector;
		Disk disk = null;
		String sbodtempstr1;
		String sbodtempstr2;
		for (Iterator i = device.dataManager.getEIObjects(DataManager.DISKS).iterator(); i.hasNext();) {
			disk = (Disk) i.next();
			if ((disk.getDriveStatus() & 0x00F0) == 0x0080) // not for sbod
				continue;
			sbodencvector = device.getSlotOfEnclosureByDisk(disk);
			sbodtempstr1 = (String) sbodencvector.get(0);
			sbodtempstr2 = (String) sbodencvector.get(2);
			if ((Integer.parseInt(sbodtempstr1) == encno)
					&& (Integer.parseInt(sbodtempstr2) == slotno))
				break;
		}

		// If no disk matched, disk still refers to the last entry iterated; with no disks at all
		// it is null and this line throws.
		for (Iterator i = downloadfirmwarethreadlist.iterator(); i.hasNext();) {
			DownloadFirmwareThread downloadfirmwarethreaditerator = (DownloadFirmwareThread) i
					.next();
			if ((downloadfirmwarethreaditerator.logChlNo == disk.getLogicalChannelNumber())
					&& (downloadfirmwarethreaditerator.deviceId == disk.getScsiID()))
				return downloadfirmwarethreaditerator.status;
		}
		return 0;
	}

	public String getDiskDownloadStatusString(int encno, int slotno) {
		Vector sbodencvector;
		Disk disk = null;
		String sbodtempstr1;
		String sbodtempstr2;
		for (Iterator i = device.dataManager.getEIObjects(DataManager.DISKS).iterator(); i.hasNext();) {
			disk = (Disk) i.next();
			if ((disk.getDriveStatus() & 0x00F0) == 0x0080) // not for sbod
				continue;
			sbodencvector = device.getSlotOfEnclosureByDisk(disk);
			sbodtempstr1 = (String) sbodencvector.get(0);
			sbodtempstr2 = (String) sbodencvector.get(2);
			if ((Integer.parseInt(sbodtempstr1) == encno)
					&& (Integer.parseInt(sbodtempstr2) == slotno))
				break;
		}

		for (Iterator i = downloadfirmwarethreadlist.iterator(); i.hasNext();) {
			DownloadFirmwareThread downloadfirmwarethreaditerator = (DownloadFirmwareThread) i
					.next();
			if ((downloadfirmwarethreaditerator.logChlNo == disk.getLogicalChannelNumber())
					&& (downloadfirmwarethreaditerator.deviceId == disk.getScsiID()))
				return downloadfirmwarethreaditerator.statusstring;
		}
		return "";
	}

	public int getSbodDownloadStatus(int encno) {
		Vector sbodencvector;
		Disk disk = null;
		String sbodtempstr1;
		String sbodtempstr2;
		for (Iterator i = device.dataManager.getEIObjects(DataManager.DISKS).iterator(); i.hasNext();) {
			disk = (Disk) i.next();
			if ((disk.getDriveStatus() & 0x00F0) != 0x0080) // not for sbod
				continue;
			sbodencvector = device.getSlotOfEnclosureByDisk(disk);
			sbodtempstr1 = (String) sbodencvector.get(0);
			sbodtempstr2 = (String) sbodencvector.get(2);
			if ((Integer.parseInt(sbodtempstr1) == encno))
				break;
		}
		// Disk is null here only when the device reports no disks at all.
		if (disk == null)
			return 0;
		for (Iterator i = downloadfirmwarethreadlist.iterator(); i.hasNext();) {
			DownloadFirmwareThread downloadfirmwarethreaditerator = (DownloadFirmwareThread) i
					.next();
			if ((downloadfirmwarethreaditerator.logChlNo == disk.getLogicalChannelNumber())
					&& (downloadfirmwarethreaditerator.deviceId == disk.getScsiID()))
				return downloadfirmwarethreaditerator.status;
		}
		return 0;
	}

	public String getSbodDownloadStatusString(int encno) {
		Vector sbodencvector;
		Disk disk = null;
		String sbodtempstr1;
		String sbodtempstr2;
		for (Iterator i = device.dataManager.getEIObjects(DataManager.DISKS).iterator(); i.hasNext();) {
			disk = (Disk) i.next();
			if ((disk.getDriveStatus() & 0x00F0) != 0x0080) // not for sbod
				continue;
			sbodencvector = device.getSlotOfEnclosureByDisk(disk);
			sbodtempstr1 = (String) sbodencvector.get(0);
			sbodtempstr2 = (String) sbodencvector.get(2);
			if ((Integer.parseInt(sbodtempstr1) == encno))
				break;
		}
		if (disk == null)
			return "";
		for (Iterator i = downloadfirmwarethreadlist.iterator(); i.hasNext();) {
			DownloadFirmwareThread downloadfirmwarethreaditerator = (DownloadFirmwareThread) i
					.next();
			if ((downloadfirmwarethreaditerator.logChlNo == disk.getLogicalChannelNumber())
					&& (downloadfirmwarethreaditerator.deviceId == disk.getScsiID()))
				return downloadfirmwarethreaditerator.statusstring;
		}
		return "";
	}

	/**
	 * Refuses to start when the list already holds any controller-type thread, so a second
	 * controller download is never started.
	 */
	public boolean DownloadFirmwareToController(String filename) {
		for (Iterator i = downloadfirmwarethreadlist.iterator(); i.hasNext();) {
			DownloadFirmwareThread downloadfirmwarethreaditerator = (DownloadFirmwareThread) i
					.next();
			if (downloadfirmwarethreaditerator.type == DownloadFirmwareThread.CONTROLLER){
				// The downloading is running
				return false;
			}
		}

		// The channel and ID arguments are unused for the controller and are passed as zeros.
		DownloadFirmwareThread downloadfirmwarethread = new DownloadFirmwareThread(this,
				DownloadFirmwareThread.CONTROLLER, 0, 0, 0, 0, filename);
		downloadfirmwarethreadlist.add(downloadfirmwarethread);
		downloadfirmwarethread.start();
		return true;
	}

	/**
	 * Starts a disk download only if a non-SBOD disk sits at the given enclosure and slot, no DISK
	 * thread already targets its channel and SCSI ID, and the disk reports isGood. Any exception
	 * returns false.
	 */
	public boolean DownloadFirmwareToDisks(String filename, int encno,
			int slotno) {
		Vector sbodencvector;
		Disk disk = null;
		String sbodtempstr1;
		String sbodtempstr2;
		boolean found = false;
		try {
			for (Iterator i = device.dataManager.getEIObjects(DataManager.DISKS).iterator(); i.hasNext();) {
				disk = (Disk) i.next();
				if ((disk.getDriveStatus() & 0x00F0) == 0x0080) // not for sbod
					continue;
				sbodencvector = device.getSlotOfEnclosureByDisk(disk);
				sbodtempstr1 = (String) sbodencvector.get(0);
				sbodtempstr2 = (String) sbodencvector.get(2);
				if ((Integer.parseInt(sbodtempstr1) == encno)
						&& (Integer.parseInt(sbodtempstr2) == slotno)) {
					found = true;
					break;
				}
			}

			if (!found)
				return false;

			for (Iterator i = downloadfirmwarethreadlist.iterator(); i.hasNext();) {
				DownloadFirmwareThread downloadfirmwarethreaditerator = (DownloadFirmwareThread) i
						.next();
				if ((downloadfirmwarethreaditerator.type == DownloadFirmwareThread.DISK)
						&& (downloadfirmwarethreaditerator.logChlNo == disk.getLogicalChannelNumber())
						&& (downloadfirmwarethreaditerator.deviceId == disk.getScsiID()))
					return false;
			}

			// Checked after the duplicate test, so a bad disk that already has a thread is refused
			// for that reason first.
			if (!disk.isGood()) {
				return false;
			}
			DownloadFirmwareThread downloadfirmwarethread = new DownloadFirmwareThread(this,
					DownloadFirmwareThread.DISK, disk.getLogicalChannelNumber(), disk
					.getPhysicalChannelNumber(), disk.getScsiID(), 0, filename);
			downloadfirmwarethreadlist.add(downloadfirmwarethread);
			downloadfirmwarethread.start();
			return true;
		} catch (Exception ex) {

		}
		return false;

	}

	/**
	 * Locates the first SBOD entry in the enclosure and starts an SBOD thread on that entry's
	 * logical channel and SCSI ID. Unlike the disk path, it does not check isGood.
	 */
	public boolean DownloadFirmwareToSBods(String filename, int encno) {
		Vector sbodencvector;
		Disk disk = null;
		String sbodtempstr;
		boolean found = false;

		try {
			for (Iterator i = device.dataManager.getEIObjects(DataManager.DISKS).iterator(); i.hasNext();) {
				disk = (Disk) i.next();
				if ((disk.getDriveStatus() & 0x00F0) != 0x0080) // not for sbod
					continue;
				sbodencvector = device.getSlotOfEnclosureByDisk(disk);
				sbodtempstr = (String) sbodencvector.get(0);

				if (Integer.parseInt(sbodtempstr) == encno) {
					found = true;
					break;
				}
			}

			if (!found)
				return false;

			for (Iterator i = downloadfirmwarethreadlist.iterator(); i.hasNext();) {
				DownloadFirmwareThread downloadfirmwarethreaditerator = (DownloadFirmwareThread) i
						.next();
				if ((downloadfirmwarethreaditerator.type == DownloadFirmwareThread.SBOD)
						&& (downloadfirmwarethreaditerator.logChlNo == disk.getLogicalChannelNumber())
						&& (downloadfirmwarethreaditerator.deviceId == disk.getScsiID()))
					return false;
			}

			DownloadFirmwareThread downloadfirmwarethread = new DownloadFirmwareThread(this,
					DownloadFirmwareThread.SBOD, disk.getLogicalChannelNumber(), disk
					.getPhysicalChannelNumber(), disk.getScsiID(), 0, filename);
			downloadfirmwarethreadlist.add(downloadfirmwarethread);
			downloadfirmwarethread.start();
			return true;
		} catch (Exception ex) {

		}
		return false;

	}

	/**
	 * Sends a 6-byte INQUIRY asking for 0xFC bytes, then reads the data and the response in three
	 * separate steps. Each step retries while the exception status is 1. Synchronised on this
	 * object, it cannot overlap downloadtoController.
	 */
	private synchronized byte[] inquirytarget(int logChlNo, int deviceId, int deviceLun) {
		byte[] cdb = new byte[6];
		long commandtag;
		byte[] output = null;
		int[] offsetAndCopiedLen = new int[] { 0, 0 };
		int options;

		cdb[0] = (byte) 0x12; // INQUIRY
		// Byte 4 is the allocation length: 0xFC = 252 bytes. The same length is passed to
		// issueSimpleCmd and issueScsiCmdRecv.
		cdb[4] = (byte) 0xFC;

		try {
			while (true) {
				try {
					options = 144;
					commandtag = device.issueSimpleCmd(logChlNo, deviceId, deviceLun, options,
							32, 0xFC, 20, cdb);
					break;
				} catch (IssueScsiCmdException ex) {
					if (ex.status == 1)
						continue;
					else
						return null;
				}
			}

			while (true) {
				try {
					offsetAndCopiedLen = device.issueScsiCmdRecv(commandtag, 0, 0xFC);
					output = device.issuerecvData;
					break;
				} catch (IssueScsiCmdException ex) {
					if (ex.status == 1)
						continue;
					else
						return null;
				}
			}

			while (true) {
				try {
					sensebuf = device.issueScsiCmdGetResp(commandtag, 0, 32);
					break;
				} catch (IssueScsiCmdException ex) {
					if (ex.status == 1) {
						continue;
					} else if (ex.ioOpStatus == 0xFFFF) {
						continue;
					} else
						return null;
				}
			}
		} catch (Exception ex) {
			return null;
		}
		return output;
	}

	/**
	 * Sends a 128-byte header, then the file in 512-byte blocks. It waits 15 seconds after each
	 * pass; for a redundant SBOD it repeats the whole pass on the alternate channel. It then waits
	 * 150 seconds before it reports the download as finished.
	 */
	protected boolean downloadtoSBod(DownloadFirmwareThread downloadfirmwarethread, int logChlNo,
			int deviceId, int deviceLun, String filename) {
		byte[] buffer = new byte[512];
		byte[] cdb = new byte[10];
		byte[] sensebuf1 = null;
		int offset = 0;
		int result;
		int secscount = 0;
		int redudantsbodlogChlNo = -1;

		try {
			Disk disk = null;

			// Picks the alternate channel of the matching entry that differs from its own. With
			// alternates {0, 1} and an entry on channel 0, redudantsbodlogChlNo becomes 1; it
			// stays -1 for a single-path SBOD.
			for (Iterator i = device.dataManager.getEIObjects(DataManager.DISKS).iterator(); i.hasNext();) {
				disk = (Disk) i.next();
				if ((disk.getLogicalChannelNumber() == logChlNo)
						&& (disk.getScsiID() == deviceId)) {
					if (disk.getActiveAltLogicalChl().length > 1) {
						for (int j = 0; j < disk.getActiveAltLogicalChl().length; j++) {
							if (disk.getActiveAltLogicalChl()[j] != disk.getLogicalChannelNumber())
								redudantsbodlogChlNo = disk.getActiveAltLogicalChl()[j];
						}

					}
				}
			}

			// Each pass reopens the file and resets offset so that the second channel receives the
			// full image from its start.
			while (true) {
				offset = 0;
				File infile = new File(filename);
				FileInputStream fwis = new FileInputStream(infile);
				long fwLen = infile.length();
				// 0x3B is the SCSI WRITE BUFFER opcode; mode byte 0x81 with bytes 2-3 set to 0 and
				// bytes 4-5 set to 128 sends the header block.
				cdb[0] = 0x3B;
				cdb[1] = (byte) 0x81;
				Tool.setValue(cdb, 0, 2, 2);
				Tool.setValue(cdb, 128, 4, 2);
				sensebuf1 = new byte[128];
				Arrays.fill(sensebuf1, (byte) 0);
				Tool.setValue(sensebuf1, 0xFACE, 0, 2);
				Tool.setValue(sensebuf1, 0x0101, 2, 2);
				Tool.setValue(sensebuf1, 0x80, 4, 2);
				Tool.setValue(sensebuf1, 0x0081, 6, 2);
				Tool.setValue(sensebuf1, (int) (fwLen & 0xFFFFFFFFL), 12, 4);
				Tool.setValue(sensebuf1, 0x0BAD2BAD, 16, 4);

				// The checksum at bytes 8-9 is computed over the whole header after every other
				// field is written, so it must stay the last field set.
				Tool.setValue(sensebuf1, device.sdp_checksum(sensebuf1, sensebuf1.length), 8, 2);
				// Result above 0 means sent and -2 means retry; any other value abandons the
				// download with false.
				while (true) {
					result = device.SendCommandtoTarget(1, logChlNo,
							deviceId, deviceLun, cdb, sensebuf1, 0);
					if (result > 0)
						break;
					else if (result != -2)
						return false;
				}
				secscount = 0;
				// Status string "first" means the pass on the original channel and "second" the
				// pass on the alternate channel.
				while (offset < fwLen) {
					cdb[0] = 0x3B;
					cdb[1] = (byte) 0x82;
					int readlength = fwis.read(buffer);
					downloadfirmwarethread.status = 1;
					if (redudantsbodlogChlNo == -1) // single sbod
						downloadfirmwarethread.statusstring = "signle sbod firmware file is sending "
								+ (offset + readlength) + "/" + fwLen;
					else if (redudantsbodlogChlNo == logChlNo) // second sbod
						downloadfirmwarethread.statusstring = "second redudant sbod firmware file is sending "
								+ (offset + readlength) + "/" + fwLen;
					else
						// first sbod
						downloadfirmwarethread.statusstring = "first redudant sbod firmware file is sending "
								+ (offset + readlength) + "/" + fwLen;
					if (offset + readlength >= fwLen) {
						if (redudantsbodlogChlNo == -1) // single sbod
							downloadfirmwarethread.statusstring = "signle sbod firmware is downloading";

						else if (redudantsbodlogChlNo == logChlNo) // second sbod
							downloadfirmwarethread.statusstring = "second redudant sbod firmware is downloading";
						else
							// first sbod
							downloadfirmwarethread.statusstring = "first redudant sbod firmware is downloading";
						downloadfirmwarethread.status = 2;
					}
					// Bytes 2-3 carry a block counter starting at 0 for each pass, and bytes 4-5
					// carry this block's byte count, for example 512 or a shorter final read.
					Tool.setValue(cdb, secscount++, 2, 2);
					Tool.setValue(cdb, readlength, 4, 2);
					// Unlike the header loop, only -1 stops here; 0, -2 or other non-positive
					// results are retried without limit.
					while (true) {
						result = device.SendCommandtoTarget(1, logChlNo,
								deviceId, deviceLun, cdb, buffer, 0);
						if (result > 0)
							break;
						else if (result == -1)
							break;

					}
					if (result > 0) // success to transfer this block
					{
						// Offset advances by what the target accepted, not by readlength, so the
						// loop ends when accepted bytes reach the file length.
						offset += result;
						continue;
					} else
						return false;
				}
				try {
					Thread.sleep(15000);
				} // Wait for 15 seconds
				catch (Exception ex) {
				}
				if (redudantsbodlogChlNo == -1) // single jbod
					break;
				if ((redudantsbodlogChlNo >= 0) && (redudantsbodlogChlNo == logChlNo)) // double
																						// jbod
					break;
				// After the first pass on a redundant SBOD, the second pass runs on the alternate
				// channel; the check above ends the loop once that pass is done.
				logChlNo = redudantsbodlogChlNo;
			}
		} catch (Exception ex) {
			return false;
		}

		try {

			Thread.sleep(150000);
		} // Wait
		catch (Exception ex) {
		}
		downloadfirmwarethread.statusstring = "sbod firmware was downloaded";
		downloadfirmwarethread.status = 0;
		return true;
	}

	/**
	 * Writes the file with WRITE BUFFER (0x3B, mode byte 0x07) in chunks of up to 2048 bytes, then
	 * sends an INQUIRY to the disk. For a 5000-byte file and full acceptance, it sends chunks at
	 * offsets 0, 2048 and 4096, and the third chunk (4096 + 904 = 5000) sets status 2.
	 */
	protected boolean downloadtoDisk(DownloadFirmwareThread downloadfirmwarethread, int logChlNo,
			int deviceId, int deviceLun, String filename) {
		BufferedInputStream in = null;
		byte[] buffer = new byte[2048];
		byte[] cdb = new byte[10];
		byte[] sensebuf = null;
		int offset = 0;
		int result;

		try {
			File fw = new File(filename);
			FileInputStream fwis = new FileInputStream(fw);
			long fwLen = fw.length();

			while (offset < fwLen) {
				int readlength = fwis.read(buffer);
				cdb[0] = 0x3B;
				cdb[1] = 0x07;
				// Bytes 3-5 hold the file offset and bytes 6-8 the chunk length; each 3-byte field
				// is passed through offsetbytereverse after it is set.
				Tool.setValue(cdb, offset, 3, 3);
				Tool.setValue(cdb, readlength, 6, 3);
				cdb = Tool.offsetbytereverse(cdb, 3, 3);
				cdb = Tool.offsetbytereverse(cdb, 6, 3);
				downloadfirmwarethread.status = 1;
				downloadfirmwarethread.statusstring = "disk firmware file is sending "
						+ (offset + readlength) + "/" + fwLen;
				if (offset + readlength >= fwLen) {
					downloadfirmwarethread.statusstring = "disk firmware is downloading";
					downloadfirmwarethread.status = 2;
				}
				// A result above 0 or -1 leaves the retry loop; other values resend the same
				// chunk.
				while (true) {
					result = device.SendCommandtoTarget(1, logChlNo,
							deviceId, deviceLun, cdb, buffer, 0);
					if (result > 0)
						break;
					else if (result == -1)
						break;
				}

				if (result > 0) // success to transfer this block
				{
					offset += result;
				} else
					return false;
			}
		} catch (Exception ex) {
			return false;
		}

		// Runs after the last chunk, and its result does not affect the true return.
		inquirytarget(logChlNo, deviceId, deviceLun);

		downloadfirmwarethread.statusstring = "disk firmware was downloaded";
		downloadfirmwarethread.status = 0;
		return true;
	}

	/**
	 * Announces the total length in a first boot record, then sends the file as subsequent records
	 * of up to 2048 bytes, with dlOffset tracking the controller-side position. Synchronised on
	 * this object, it cannot overlap inquirytarget.
	 */
	protected synchronized boolean downloadtoController(DownloadFirmwareThread downloadfirmwarethread,
			String filename) {
		long fwLen = 0;
		int dlOffset = 0;
		int fileOffset = 0;
		int len = -1;
		byte[] data = new byte[2048];
		int[] eistatus = null;
		File fw;
		FileInputStream fwis;
		try {
			fw = new File(filename);
			fwLen = fw.length();

			device.systemFunction.DownloadFirmwareBootRecordFirstRecord(0, (int) fwLen, 0);

			fileOffset = 0;
			// With an empty file, no records are sent, the eistatus checks are skipped and the
			// method reports success.
			if (fwLen > 0) {
				fwis = new FileInputStream(fw);
				while (fileOffset < fwLen) {
					len = fwis.read(data);
					downloadfirmwarethread.status = 1;
					downloadfirmwarethread.statusstring = "controller firmware file is sending "
							+ (fileOffset + len) + "/" + fwLen;
					// Only the final record is sent with the agent's I/O timeout set to 0; it is
					// restored to 1 afterwards.
					if (fileOffset + len >= fwLen) {
						downloadfirmwarethread.statusstring = "controller firmware is downloading";
						downloadfirmwarethread.status = 2;
						Agent agent = device.agent;
						agent.setIOTimeout(0);
						eistatus = device.systemFunction.DownloadFirmwareBootRecordSubsequentRecord(
								data, dlOffset, len);
						agent = device.agent;
						agent.setIOTimeout(1);
					} else
						eistatus = device.systemFunction.DownloadFirmwareBootRecordSubsequentRecord(
								data, dlOffset, len);

					fileOffset += len;
					dlOffset += len;
				}
				// Only the status of the last record sent is examined.
				if (eistatus == null)
					return false;
				// A reply of {0, 1} sets the flag that RollingController needs before it will act.
				if ((eistatus[0] == 0) && (eistatus[1] == 1)) {
					rollingornot = true; // need to do rolling for shuting down or
										  // resting
				}
			}
		} catch (Exception Ex) {
			Ex.printStackTrace();
			return false;
		}
		downloadfirmwarethread.statusstring = "controller firmware was downloaded";
		downloadfirmwarethread.status = 0;
		return true;

	}

}
