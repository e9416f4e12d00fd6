/*
 * Runs a polling loop that drains a shared buffer of raw notification byte arrays and dispatches
 * each one by the 2-byte opcode at offset 4. Data update notifications of one update type are
 * taken out of the buffer as a batch. The batch reloads the matching device data through
 * agent.device and is then forwarded to agent.handler. Event notifications make pulling fetch new
 * events into the observable's event buffer. handleEventNotify turns those events into synthesized
 * notifications appended to the same buffer, so they pass through the loop later. Any exception
 * ends the loop and the thread.
 */
package jalterix;

import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import java.util.concurrent.CopyOnWriteArrayList;
import jalterix.data.Channel;
import jalterix.data.DataManager;
import jalterix.data.Disk;
import jalterix.dataService.BAT;
import jalterix.event.Event;
import jalterix.message.CreateNotifyEmu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import tool.Tool;

/**
 * NotifyHandleThread thread
 * This thread retrieves the notifications from the buffer and handles them one by one.
 * Data update notifications (opcode 114) of the same update type are merged and
 * handled together; of several pending event notifications (opcode 52) only the
 * last one is handled.
 */
public class NotifyHandleThread implements Runnable {
	Agent agent;
	/**
	 * Shared with producers and with addToNotifyBuf: entries are byte arrays, consumed from index
	 * 0 and appended at the end.
	 */
	List notifyBuf;
	EventObservable evtObservable;
	/**
	 * Builds the synthesized notifications for handleEventNotify; its uid is set from the device
	 * in pulling before any are built.
	 */
	CreateNotifyEmu notifyEmu;
	public List evtList = new LinkedList();

	/**
	 * Reused for every batch and cleared before each one; it holds the first message followed by
	 * the matching ones in buffer order.
	 */
	ArrayList dataUpdates = new ArrayList();

	public NotifyHandleThread(Agent agent, List notifyBuf,
			EventObservable evtObservable) {
		this.agent = agent;
		this.notifyBuf = notifyBuf;
		this.evtObservable = evtObservable;
		notifyEmu = new CreateNotifyEmu();
	}

	static int tr = 0;

	/**
	 * Only an interrupt or an exception stops the loop; the catch sits outside the while, so an
	 * InterruptedException from the sleep also ends the thread.
	 */
	public void run() {
		try {
			while (!Thread.currentThread().isInterrupted()) {
				if (notifyBuf.size() == 0) {
					// if there is no notification in the buffer, the
					// thread sleeps
					Thread.currentThread().sleep(1000);
					continue;
				}
				// The oldest message is taken first, so notifications are handled in arrival order
				// apart from the merging below.
				byte[] mes = (byte[]) notifyBuf.remove(0);
				Tool.printDebugMsg("NotifyHandleThread handle notify code:"
						+ Tool.getInt(mes, 4, 2));

				if (Tool.getInt(mes, 4, 2) == 114) {
					// EVT_AutoRAID Data Update Notification, update type at offset 44
					// merge notify
					dataUpdates.clear();
					dataUpdates.add(mes);
					// All later buffered opcode 114 messages with this same one-byte type join the
					// batch, so handleDataUpdateNotify can read the type from the first entry
					// only.
					int updateType = Tool.getInt(mes, 44, 1);
					for (Iterator i = notifyBuf.iterator(); i.hasNext();) {
						byte[] mes2 = (byte[]) i.next();
						if (Tool.getInt(mes2, 4, 2) == 114
								&& Tool.getInt(mes2, 44, 1) == updateType) {
							notifyBuf.remove(mes2);
							dataUpdates.add(mes2);
						}
					}
					Tool.printDebugMsg("NotifyHandleThread Agent_Data_Update_Notify type:"
							+ updateType + " size" + dataUpdates.size());
					handleDataUpdateNotify(dataUpdates);
				} else {
					// For event notifications, each later buffered opcode 52 message is removed
					// and replaces mes, so only the newest is handled; e.g. three queued 52s lead
					// to a single pull.
					if (Tool.getInt(mes, 4, 2) == 52) {
						for (Iterator i = notifyBuf.iterator(); i.hasNext();) {
							byte[] mes2 = (byte[]) i.next();
							if (Tool.getInt(mes2, 4, 2) == 52) {
								notifyBuf.remove(mes2);
								mes = mes2;
							}
						}
						Tool.printDebugMsg("NotifyHandleThread EventNotification");
					}
					// Every opcode other than 114 goes here, including a 52 after merging.
					handleNotify(mes);
				}
			}
		} catch (Exception e) {
			Tool.printDebugMsg("IO service NotifyHandleThread exception", e);
		}
		Tool.printDebugMsg("IO service NotifyHandleThread stop");
	}

	/**
	 * Synchronized so that curEvtIndex is advanced by one fetch sequence at a time. A value of -1,
	 * or an index not beyond curEvtIndex, does nothing.
	 */
	public synchronized void pulling(long nIndex) {
		if (nIndex != -1 && nIndex > agent.curEvtIndex) {
			int addSize = 0;
			try {
				while (nIndex > agent.curEvtIndex) {
					long sIndex = 0;
					// clientType 7 fetches up to 1024 events without a device id; every other type
					// fetches up to 2048 for agent.device.deviceID.
					if (agent.clientType == 7) {
						sIndex = agent.getVdsEvent(agent.curEvtIndex, 1024,
								evtObservable.eventBuf);
					} else {
						sIndex = agent.getEvent(agent.curEvtIndex, 2048,
								evtObservable.eventBuf, agent.device.deviceID);
					}
					// addSize holds the buffer size after the previous fetch, so the difference
					// counts what this fetch appended; e.g. 0 before and 5 after gives 5, and
					// curEvtIndex becomes sIndex + 5.
					addSize = evtObservable.eventBuf.size() - addSize;
					// if there is no new event, stop pulling
					if (addSize == 0)
						break;
					agent.curEvtIndex = sIndex + addSize;
					addSize = evtObservable.eventBuf.size();
				} // while
				// The uid must be set before handleEventNotify builds notifications. An
				// AgentException skips both that and notifyEvtReady.
				notifyEmu.setUid(agent.device.uid);
				handleEventNotify();
				evtObservable.notifyEvtReady();
			} catch (AgentException e) {
				e.printStackTrace();
				Tool.printDebugMsg(e);
			}
		}
	}

	/**
	 * Walks every event currently in eventBuf and maps each event type to device refreshes and
	 * synthesized notifications. These are appended to notifyBuf and reach the GUI only after the
	 * run loop takes them out again.
	 */
	public void handleEventNotify() {
		for (Iterator j = evtObservable.eventBuf.iterator(); j.hasNext();) {
			Event evt = (Event) j.next();
			int type = 0;
			Tool.printDebugMsg("handleEventNotify event type:" + evt.evtType);
			switch (evt.evtType) {
			case 1:
				pageUpdate();

				// Controller events first refresh pages 5-1 and 5-2 and the peripheral status,
				// then pick the synthesized notification by controller code; code 137 instead
				// reloads all device data directly.
				switch (evt.Controller_getCode()) {
				case 17:
					addToNotifyBuf(notifyEmu.ctlrDownNotifyEmu(-1));
					break;
				case 37:
				case 165:
					addToNotifyBuf(notifyEmu.pageNotifyEmu(0, 0, -1));
					break;
				case 129:
					addToNotifyBuf(notifyEmu.redundantNotifyEmu(2, -1));
					break;
				case 137:
					initAllData();
					break;
				case 146:
					// Only the low two bits of the modifier are tested; e.g. modifier 0x06 gives 2
					// and posts a logical drive notification.
					int evtCode = evt.Controller_getModifier() & 0x3;
					if (evtCode == 2 || evtCode == 3) {
						addToNotifyBuf(notifyEmu.ldNotifyEmu(0, 0, 0));
					}
					break;
				}
				break;
			// Drive events scan the drive channels whose logical number matches the event. A
			// matching disk posts a logical drive or a drive notification, and a channel
			// notification follows in every case.
			case 17:
				DataManager dataManager = agent.device.dataManager;
				DataManager dataManager1 = agent.device.dataManager;
				ArrayList chls = dataManager.getEIObjects(DataManager.CHANNELS);
				for (Iterator i = chls.iterator(); i.hasNext();) {
					Channel chl = (Channel) i.next();
					if (chl.isDrive()
							&& chl.getLogicalChannelNumber() == evt
									.Drive_getLogicalChlNum()) {
						Disk disk = agent.device
								.getDiskObject(evt.Drive_getLogicalChlNum(),
										evt.Drive_getScsiID());
						if (disk != null) {
							// A disk with status at most 19, other than 9, and a nonzero logical
							// drive id is reported through its logical drive; any other disk is
							// reported as a drive.
							if (disk.getDriveStatus() <= 19
									&& disk.getDriveStatus() != 9
									&& disk.getLogicalDriveID() != 0) {
								addToNotifyBuf(notifyEmu.ldNotifyEmu(evt
										.Drive_getLDId(), 1, -1));
							} else {
								addToNotifyBuf(notifyEmu.driveNotifyEmu(evt
										.Drive_getLogicalChlNum(), evt
										.Drive_getScsiID(), -1));
							}
						}
						if (evt.Drive_getLDId() != 0) {
							addToNotifyBuf(notifyEmu.ldNotifyEmu(evt
									.Drive_getLDId(), 1, -1));
						}
					}
				}
				addToNotifyBuf(notifyEmu.channelNotifyEmu(evt
						.Drive_getLogicalChlNum(), 1, -1));
				break;
			case 18:
				addToNotifyBuf(notifyEmu.channelNotifyEmu(evt
						.Drive_getLogicalChlNum(), 2, -1));
				break;
			case 33:
				// Logical drive events report the drive, with kind 2 for a logical volume and 1
				// otherwise, then post drive or mapping notifications chosen by the event code.
				addToNotifyBuf(notifyEmu.ldNotifyEmu(evt.LD_getLDId(), evt
						.LD_isLV() ? 2 : 1, -1));
				switch (evt.LD_getCode()) {
				case 1:
				case 67:
				case 139:
				case 140:
				case 225:
					addToNotifyBuf(notifyEmu.driveNotifyEmu(evt
							.LD_getLogicalChlNum(), evt.LD_getScsiID(),
							evt.LD_getCode()));
					break;
				case 3:
				case 131:
				case 132:
					addToNotifyBuf(notifyEmu.driveNotifyEmu(-1, -1, -1));
					break;
				case 129:
					addToNotifyBuf(notifyEmu.mappingNotifyEmu(-1, -1, -1, -1));
					break;
				case 161:
				case 162:
					addToNotifyBuf(notifyEmu.driveNotifyEmu(-1, -1, -1));
					break;
				}
				break;
			case 63:
				// refresh the status of the reporting SAF-TE device
				updateGeneralTargetStatus(evt.Gene_getUnitDescriptor(), evt
						.Gene_getDeviceDescriptor());
				break;
			case 127:
				// object deleted event: a deleted SI entry carries "SI ID:<hex id> "
				if (evt.evtString.indexOf("SI ID") >= 0
						&& evt.evtString.indexOf("Del") >= 0) {
					// The id runs from just after "SI ID:" up to the next space and is parsed as
					// hex; e.g. "SI ID:1F Del" yields "1F", which is 31.
					int idpos = evt.evtString.indexOf("SI ID:") + 6;
					int spacepos = evt.evtString.indexOf(" ", idpos);
					String id = evt.evtString.substring(idpos, spacepos);
					long batid = Long.parseLong(id, 16);
					BAT bat = agent.device.getBATObject(batid);
					if (bat != null) {
						addToNotifyBuf(notifyEmu.dataServiceNotifyEmu(
								Device.deleteCode, 18,
								bat.getBASUid(), 1));
					}
				}

				break;
			}
		}
	}

	/**
	 * Expects a non-empty batch sharing one update type, as built by run. Per type it reloads the
	 * affected device data, then forwards each entry's fields to agent.handler with opcode 114.
	 */
	public void handleDataUpdateNotify(ArrayList list) {
		// every notification: offset 40 uid, 44 update type, 56 command code
		byte[] data0 = (byte[]) list.get(0);
		final int notify_code = 114;
		int updateType = Tool.getInt(data0, 44, 1);
		boolean pass1 = false;
		boolean pass2 = false;
		switch (updateType) {
		case 0:
			try {
				agent.device.initPeripheralDevice();
			} catch (Exception ex1) {
				ex1.printStackTrace();
			}

			// Declared outside the loop, so the SAF-TE refresh happens at most once per batch, on
			// the first entry naming page 1 subpage 1.
			boolean refreshGeneTarget = false;
			for (Iterator i = list.iterator(); i.hasNext();) {
				byte[] data = (byte[]) i.next();
				int uid = Tool.getInt(data, 40, 4);
				int cmdCode = Tool.getInt(data, 56, 2);
				int page = Tool.getInt(data, 46, 1);
				int subpage = Tool.getInt(data, 47, 1);

				if (!refreshGeneTarget && page == 0x01 && subpage == 0x01) {
					refreshGeneTarget = true;
					// refresh SAF-TE devices once
					try {
						agent.device.refreshAllSAFTEDevices();
					} catch (Exception e) {
						Tool.printDebugMsg(e);
					}
				}
				refreshPageData(page, subpage);

				// notify gui
				if (agent.handler != null) {
					agent.handler.notifyCall(notify_code, updateType, uid,
							page, subpage, 0, 0, cmdCode);
				}
			}
			break;
		case 1:
			if (agent.handler != null) {
				for (Iterator i = list.iterator(); i.hasNext();) {
					byte[] data = (byte[]) i.next();
					int uid = Tool.getInt(data, 40, 4);
					int cmdCode = Tool.getInt(data, 56, 2);
					int chlLogNo = Tool.getInt(data, 46, 1);
					int chlType = Tool.getInt(data, 47, 1);

					agent.handler.notifyCall(notify_code, updateType, uid,
							chlLogNo, chlType, 0, 0, cmdCode);
				}
			}
			break;
		case 2:
			for (Iterator i = list.iterator(); i.hasNext();) {
				pass1 = false;
				pass2 = false;
				byte[] data = (byte[]) i.next();
				int uid = Tool.getInt(data, 40, 4);
				int cmdCode = Tool.getInt(data, 56, 2);
				// Bytes 46 to 49 hold the logical drive or volume id and byte 50 its kind.
				int ldLvId = Tool.getInt(data, 46, 4);
				int type = Tool.getInt(data, 50, 1);
				// Kind 1 reloads channels, disks and logical drives; any other kind also reloads
				// logical volumes.
				if (type == 1 && !pass1) {
					pass1 = true;

					try {
						agent.device.initAllChannels();
						agent.device.initAllDisks();
						agent.device.initAllLogicalDrives();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else if (!pass2) {
					pass2 = true;
					pass1 = true;
					try {
						agent.device.initAllChannels();
						agent.device.initAllDisks();
						agent.device.initAllLogicalDrives();
						agent.device.initAllLogicalVolumes();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				if (agent.handler != null) {
					agent.handler.notifyCall(notify_code, updateType, uid,
							ldLvId, type, 0, 0, cmdCode);
				}
			}
			break;
		case 3:
			for (Iterator i = list.iterator(); i.hasNext();) {
				byte[] data = (byte[]) i.next();
				int uid = Tool.getInt(data, 40, 4);
				int cmdCode = Tool.getInt(data, 56, 2);
				int logicalMediaID = Tool.getInt(data, 46, 4);

				// The id is looked up as a logical drive first and then as a logical volume;
				// unknown ids skip the partition refresh but are still forwarded, and refresh
				// errors are ignored.
				Object ld = agent.device.getLDObject(logicalMediaID);
				if (ld == null)
					ld = agent.device.getLogicalVolumeObject(logicalMediaID);
				if (ld != null) {
					try {
						agent.device.updatePartitionData(ld, logicalMediaID);
					} catch (Exception ex) {
					}
				}

				if (agent.handler != null) {
					agent.handler.notifyCall(notify_code, updateType, uid,
							logicalMediaID, 0, 0, 0, cmdCode);
				}
			}
			break;
		case 4:
			if (agent.handler != null) {
				for (Iterator i = list.iterator(); i.hasNext();) {
					byte[] data = (byte[]) i.next();
					int uid = Tool.getInt(data, 40, 4);
					int cmdCode = Tool.getInt(data, 56, 2);
					int chlLogNo2 = Tool.getInt(data, 46, 1);
					int scsiId = Tool.getInt(data, 47, 1);
					int lunNo = Tool.getInt(data, 48, 1);
					int volIdFormat = Tool.getInt(data, 49, 1);
					// opcode 114
					agent.handler.notifyCall(notify_code, updateType, uid,
							chlLogNo2, scsiId, lunNo, volIdFormat, cmdCode);
				}
			}
			break;
		case 5:
			for (Iterator i = list.iterator(); i.hasNext();) {
				pass1 = false;
				byte[] data = (byte[]) i.next();
				int uid = Tool.getInt(data, 40, 4);
				int cmdCode = Tool.getInt(data, 56, 2);
				int chlLogNo3 = Tool.getInt(data, 46, 1);
				int scsiId3 = Tool.getInt(data, 47, 1);
				int op = Tool.getInt(data, 48, 1);
				int subOp = Tool.getInt(data, 49, 1);

				// Entries with command code 35 are dropped entirely: no refresh and no handler
				// call.
				if (cmdCode == 35) {
					continue;
				}

				// 0xFF in either the channel or the SCSI id reloads all channels and disks;
				// otherwise only the addressed disk refreshes itself.
				if ((chlLogNo3 == 0xFF || scsiId3 == 0xFF) && !pass1) {
					// no single disk given: reload all channels and disks
					pass1 = true;
					try {
						agent.device.initAllChannels();
						agent.device.initAllDisks();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					Disk disk = agent.device.getDiskObject(chlLogNo3, scsiId3);
					try {
						disk.refreshData();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				if (agent.handler != null) {
					agent.handler.notifyCall(notify_code, updateType, uid,
							chlLogNo3, scsiId3, op, subOp, cmdCode);
				}
			}
			break;
		case 6:
			// Only the first entry of the batch is forwarded, through the four-argument overload;
			// the rest of the batch is not reported.
			int uid0 = Tool.getInt(data0, 40, 4);
			int cmdCode0 = Tool.getInt(data0, 56, 2);

			if (agent.handler != null) {
				agent.handler.notifyCall(notify_code, updateType, uid0,
						cmdCode0);
			}
			break;
		case 7:
			for (Iterator i = list.iterator(); i.hasNext();) {
				pass1 = false;
				byte[] data = (byte[]) i.next();
				int uid = Tool.getInt(data, 40, 4);
				int cmdCode = Tool.getInt(data, 56, 2);
				int subCmd = Tool.getInt(data, 46, 1);
				int op2 = Tool.getInt(data, 47, 1);
				int sn = Tool.getInt(data, 48, 4);
				int taskId = Tool.getInt(data, 52, 4);

				// Operation 3 reloads channels, disks and logical drives before the entry is
				// forwarded.
				if (op2 == 3 && !pass1) {
					pass1 = true;
					try {
						agent.device.initAllChannels();
						agent.device.initAllDisks();
						agent.device.initAllLogicalDrives();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				if (agent.handler != null) {
					agent.handler.notifyCall(notify_code, updateType, uid,
							subCmd, op2, sn, taskId, cmdCode);
				}
			}
			break;
		case 8:
			for (Iterator i = list.iterator(); i.hasNext();) {
				pass1 = false;
				byte[] data = (byte[]) i.next();
				int uid = Tool.getInt(data, 40, 4);
				int cmdCode = Tool.getInt(data, 56, 2);
				int earlierIdx = Tool.getInt(data, 46, 4);
				if (agent.handler != null) {
					agent.handler.notifyCall(notify_code, updateType, uid,
							earlierIdx, 0, 0, 0, cmdCode);
				}
			}
			break;
		case 9:
			for (Iterator i = list.iterator(); i.hasNext();) {
				pass1 = false;
				byte[] data = (byte[]) i.next();
				int uid = Tool.getInt(data, 40, 4);
				int cmdCode = Tool.getInt(data, 56, 2);
				int evtType = Tool.getInt(data, 46, 1);

				if (evtType == 1 && !pass1) {
					// peripheral device update
					pass1 = true;
					try {
						agent.device.initPeripheralDevice();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				if (agent.handler != null) {
					agent.handler.notifyCall(notify_code, updateType, uid,
							evtType, 0, 0, 0, cmdCode);
				}
			}
			break;
		case 10:
			for (Iterator i = list.iterator(); i.hasNext();) {
				byte[] data = (byte[]) i.next();
				int uid = Tool.getInt(data, 40, 4);
				int cmdCode = Tool.getInt(data, 56, 2);
				int op3 = Tool.getInt(data, 46, 1);
				int objType = Tool.getInt(data, 47, 1);
				// The 8-byte object id fills the long detail5 slot of the handler call.
				long objId = Tool.getLong(data, 48, 8);

				// Without snapshot support, these entries are neither refreshed nor forwarded.
				if (agent.device.supportSnapshot) {
					if (agent.handler != null) {
						agent.handler.notifyCall(notify_code, updateType, uid,
								op3, objType, objId, 0, cmdCode);
					}
				}
			}
			break;
		case 11:
			for (Iterator i = list.iterator(); i.hasNext();) {
				pass1 = false;
				byte[] data = (byte[]) i.next();
				int uid = Tool.getInt(data, 40, 4);
				int cmdCode = Tool.getInt(data, 56, 2);
				int pageNo = Tool.getInt(data, 46, 1);
				int modeFlag = Tool.getInt(data, 47, 1);

				// Page 3 with mode flag 0 triggers setResetStatistics(0, 0xc2).
				if (pageNo == 3 && modeFlag == 0
						&& !pass1) {
					pass1 = true;
					try {
						agent.device.setResetStatistics(0, 0xc2);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				if (agent.handler != null) {
				}
			}
			break;
		}
	}

	/**
	 * update device status
	 */
	public void updateGeneralTargetStatus(int unitDesc, int deviceDesc) {
		// Walks the SAF-TE map, whose keys are units and whose values are device lists. Units
		// without a list are skipped, and the walk stops at the first device whose status read
		// succeeds; a failing read lets the search go on.
		for (Iterator i = agent.device.SAFTEDevices.entrySet().iterator(); i
				.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			SAFTEUnit unit = (SAFTEUnit) entry.getKey();
			if (unit.descriptor == unitDesc) {
				CopyOnWriteArrayList devs = (CopyOnWriteArrayList) entry
						.getValue();
				if (devs == null)
					continue;
				for (Iterator j = devs.iterator(); j.hasNext();) {
					SAFTEDevice dev = (SAFTEDevice) j.next();
					if (dev.descriptor == deviceDesc) {
						try {
							agent.device.getDeviceStatus(dev);
							return;
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}

	/**
	 * Runs the reloads in this order inside one try, so a failure stops all later steps.
	 */
	public void initAllData() {
		try {
			agent.device.initControllerPagesData();
			agent.device.initAllChannels();
			agent.device.initPeripheralDevice();
			agent.device.initAllSAFTEDevices();
			agent.device.initAllDisks();
			agent.device.initAllLogicalDrives();
			agent.device.initAllLogicalVolumes();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A failure in one refresh skips the remaining ones.
	 */
	private void pageUpdate() {
		try {
			agent.device.getPage51().refreshData();
			agent.device.getPage52().refreshData();
			agent.device.getPeripheralDeviceStatus().refreshData();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Appends to the shared buffer read by run, so the entry is handled after everything already
	 * queued.
	 */
	public void addToNotifyBuf(byte[] data) {
		notifyBuf.add(data);
	}

	/**
	 * Handles the event notification (opcode 52) and the other notifications
	 * that are not data update notifications.
	 */
	public void handleNotify(byte[] data) {
		// Handles opcode 52 by pulling events and forwards the other known opcodes to
		// agent.handler; unknown opcodes are ignored.
		int opCode = Tool.getInt(data, 4, 2);
		int cmdCode = 0;

		switch (opCode) {
		case 52:
			// entries of device id and event index start at offset 40
			long nIndex = -1;
			// Events are pulled only while observers are registered.
			if (evtObservable.countObservers() > 0) {
				int pos = 40;
				// clientType 7 reads the index straight from offset 44. Other types scan 8-byte
				// entries, each a 4-byte device id and a 4-byte index, from offset 40; e.g. a
				// match in the second entry reads the index at 52.
				if (agent.clientType == 7) {
					nIndex = Tool.getLong(data, pos + 4, 4);
				} else {
					while (pos < data.length) {
						if (Tool.getInt(data, pos, 4) == agent.device.deviceID) {
							nIndex = Tool.getLong(data, pos + 4, 4);
							break;
						}
						pos += 8;
					}
				}
				Tool.printDebugMsg("notify pulling event index:" + nIndex);
				pulling(nIndex);
			}
			break;
		case 59:
			// Clears the agent's lock flag and forwards the 4-byte values at offsets 40 and 44.
			agent.HASLOCK = false;
			agent.handler.notifyCall(opCode, 0, Tool.getInt(data, 40, 4),
					Tool.getInt(data, 44, 4));
			break;
		case 113:
			if (agent.handler != null) {
				agent.handler.notifyCall(opCode, 0, 0, cmdCode);
			}
			break;
		case 61:
			int currentMode = Tool.getInt(data, 40, 1);
			// Forwarded only when the mode byte at offset 40 equals 6.
			if (currentMode == 6) {
				agent.handler.notifyCall(opCode, 0, 0, cmdCode);
			}
			break;
		case 350:
			agent.handler.notifyCall(opCode, 0, Tool.getInt(data, 40, 4), 0);
			break;
		case 362:
			agent.handler.notifyCall(opCode, 0, Tool.getInt(data, 40, 4), 0);
			break;
		}
	}

	/**
	 * Refreshes the cached page named by page and subpage; pairs not listed do nothing, and
	 * refresh errors are printed, not thrown.
	 */
	void refreshPageData(int page, int subpage) {
		try {
			if (page == 0 && subpage == 0) {
				agent.device.getPage00().refreshData();
			} else if (page == 1 && subpage == 8) {
				agent.device.getPage18().refreshData();
			} else if (page == 1 && subpage == 9) {
				agent.device.getPage19().refreshData();
			} else if (page == 2 && subpage == 1) {
				agent.device.getPage21().refreshData();
			} else if (page == 2 && subpage == 4) {
				agent.device.getPage24().refreshData();
			} else if (page == 3 && subpage == 1) {
				agent.device.getPage31().refreshData();
			} else if (page == 4 && subpage == 1) {
				agent.device.getPage41().refreshData();
			} else if (page == 5 && subpage == 1) {
				agent.device.getPage51().refreshData();
			} else if (page == 5 && subpage == 2) {
				agent.device.getPage52().refreshData();
			} else if (page == 6 && subpage == 1) {
				agent.device.getPage61().refreshData();
			} else if (page == 6 && subpage == 2) {
				agent.device.getPage62().refreshData();
			} else if (page == 6 && subpage == 9) {
				agent.device.getPage69().refreshData();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
