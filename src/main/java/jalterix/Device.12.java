package jalterix;
import jalterix.data.DataManager;
import jalterix.data.EIObject;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.message.CreateDataServiceCmd;
import java.util.ArrayList;
import java.util.Iterator;

import tool.Tool;

public class Device {

	CreateDataServiceCmd dcmd;

	public int uid;

	public DataManager dataManager = new DataManager();

	public boolean supportSnapshot = false;

	public int objInterfaceIdCode = -1;

	@Override
	public String toString() {
		if (getPage18() != null)
			return "Device(UID:" + uid + ", Name:" + getControllerName() + ", Model:" + getModelName() + ")";
		else
			return "Device(UID:" + uid + ")";
	}

	public synchronized void initObjInterfaceIdentifierCode() throws AgentException, EIException {
		int status;
		int OIIS = "Quadefen Data Services".length();
		byte[] out = new byte[28 + OIIS];
		getControllerConfiguration(0x01, 0x02, dcmd.getInitObjInterfaceIdentifier(), out);
		status = Tool.getInt(out, 4, 2);
		if (status == 0) {
			out = Tool.shiftByte(out, 16);
			int IISLLL = Tool.getInt(out, 4, 2);
			int IISLLO = Tool.getInt(out, 6, 2);
			byte[] IISLL = Tool.getByte(out, IISLLO, IISLLL);
			int DSIC = Tool.getInt(IISLL, 0, 2);
			int offset1 = Tool.getInt(IISLL, 2, 2);
			objInterfaceIdCode = Tool.getInt(IISLL, offset1, 2);
			if (objInterfaceIdCode <= 0)
				return;
			supportSnapshot = true;
			initGlobalAttribute();

		}
	}

	public synchronized BAT updateBAT(BAT oldBAT) throws AgentException, EIException {
		byte[] data = new byte[0x68];
		getBATData(oldBAT.getSASUid(), oldBAT.getBASUid(), oldBAT.getBATUid(), data);
		oldBAT.source = Tool.shiftByte(data, 24);
		return oldBAT.mapping();
	}

	public synchronized BAS updateBAS(BAS oldBAS) throws AgentException, EIException {
		byte[] data = new byte[0x7c];
		getBASData(oldBAS.getSASUid(), oldBAS.getBASUid(), data);
		oldBAS.source = Tool.shiftByte(data, 24);
		return oldBAS.mapping();
	}

	public synchronized SAS updateSAS(SAS oldSAS) throws AgentException, EIException {
		byte[] data = new byte[0x68];
		getSASData(oldSAS.getSASUid(), data);
		oldSAS.source = Tool.shiftByte(data, 24);
		return oldSAS.mapping();
	}

	public synchronized SASMediaExtent updateSASMediaExtent(SASMediaExtent oldSASMediaExtent)
			throws AgentException, EIException {
		byte[] data = new byte[0x90];
		getSASMediaExtentData(oldSASMediaExtent.getSASUid(), oldSASMediaExtent.getMediaExtentUid(), data);
		oldSASMediaExtent.source = Tool.shiftByte(data, 24);
		return oldSASMediaExtent.mapping();
	}

	public synchronized void getBATData(long SASUid, long BASUid, long BATUid, byte[] outputData)
			throws AgentException, EIException {
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		byte[] output = null;
		int addiStatus = 0;
		getControllerConfiguration(0x01, 0x02,
				dcmd.get_or_delObj(head, 0x11, 0x12, SASUid, -1, BASUid, BATUid), outputData);
		output = Tool.shiftByte(outputData, 16);
		chkStatus(output);
	}

	public synchronized void getBASData(long SASUid, long BASUid, byte[] outputData)
			throws AgentException, EIException {
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		byte[] output = null;
		int addiStatus = 0;
		getControllerConfiguration(0x01, 0x02,
				dcmd.get_or_delObj(head, 0x11, 0x11, SASUid, -1, BASUid, -1), outputData);
		output = Tool.shiftByte(outputData, 16);
		addiStatus = Tool.getInt(output, 6, 2);
		chkStatus(output);
	}

	public synchronized void getSASData(long sasId, byte[] outputData) throws AgentException, EIException {
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		byte[] output = null;
		int addiStatus = 0;
		getControllerConfiguration(0x01, 0x02,
				dcmd.get_or_delObj(head, 0x11, 0x1, sasId, -1, -1, -1), outputData);
		output = Tool.shiftByte(outputData, 16);
		addiStatus = Tool.getInt(output, 6, 2);
		chkStatus(output);
	}

	public synchronized void getSASMediaExtentData(long sasId, long sasMeId, byte[] outputData)
			throws AgentException, EIException {
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		byte[] output = null;
		int addiStatus = 0;
		getControllerConfiguration(0x01, 0x02,
				dcmd.get_or_delObj(head, 0x11, 0x2, sasId, sasMeId, -1, -1), outputData);
		output = Tool.shiftByte(outputData, 16);
		addiStatus = Tool.getInt(output, 6, 2);
		chkStatus(output);
	}

	public synchronized void initAllSASAndBASAndBAT() throws AgentException, EIException {
		byte[] out = new byte[104], head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		SAS sas = null;
		byte[] output = null;
		int addiStatus = 0;
		long sasId = 0;
		ArrayList SASs = dataManager.getEIObjects(20);
		if (SASs == null) {
			SASs = new ArrayList();
			dataManager.addData(20, SASs);
		} else
			SASs.clear();
		ArrayList BASs = dataManager.getEIObjects(22);
		if (BASs == null) {
			BASs = new ArrayList();
			dataManager.addData(22, BASs);
		} else
			BASs.clear();
		ArrayList SAS_MEs = dataManager.getEIObjects(21);
		if (SAS_MEs == null) {
			SAS_MEs = new ArrayList();
			dataManager.addData(21, SAS_MEs);
		} else
			SAS_MEs.clear();
		ArrayList BATs = dataManager.getEIObjects(23);
		if (BATs == null) {
			BATs = new ArrayList();
			dataManager.addData(23, BATs);
		} else
			BATs.clear();
		// Each request asks for the object after the last UID read; a non-zero additional status ends the walk.
		while (addiStatus == 0) {
			getControllerConfiguration(
					0x01,
					0x02,
					dcmd.get_or_delObj(head, 0x1, 0x1, sasId, -1, -1, -1),
					out);
			output = Tool.shiftByte(out, 16);
			addiStatus = Tool.getInt(output, 6, 2);
			chkStatus(output);
			if (addiStatus == 1)
				continue;
			byte[] rawData = Tool.shiftByte(output, 8);
			sas = new SAS(rawData, this);
			SASs.add(sas);
			sasId = sas.getSASUid();
			initAllMediaExtents(sasId);
			initAllBAS(sasId);
		}
	}

	public synchronized void refreshAllSASs() throws AgentException, EIException {
		byte[] out = new byte[104];
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		SAS sas = null;
		byte[] output = null;
		int addiStatus = 0;
		long sasId = 0;
		ArrayList SASs = dataManager.getEIObjects(20);
		if (SASs == null) {
			SASs = new ArrayList();
			dataManager.addData(20, SASs);
		} else
			SASs.clear();
		while (addiStatus == 0) {
			getControllerConfiguration(
					0x01,
					0x02,
					dcmd.get_or_delObj(head, 0x1, 0x1, sasId, -1, -1, -1),
					out);
			output = Tool.shiftByte(out, 16);
			addiStatus = Tool.getInt(output, 6, 2);
			chkStatus(output);
			if (addiStatus == 1)
				continue;
			byte[] rawData = Tool.shiftByte(output, 8);
			sas = new SAS(rawData, this);
			SASs.add(sas);
			sasId = sas.getSASUid();
		}
	}

	public synchronized void refreahAllMediaExtents() throws AgentException, EIException {
		ArrayList SAS_MEs = dataManager.getEIObjects(21);
		if (SAS_MEs == null) {
			SAS_MEs = new ArrayList();
			dataManager.addData(21, SAS_MEs);
		} else
			SAS_MEs.clear();
		ArrayList SASs = dataManager.getEIObjects(20);
		for (Iterator i = SASs.iterator(); i.hasNext();) {
			SAS sas = (SAS) i.next();
			refreshMediaExtents(sas.getSASUid());
		}
	}

	public synchronized void refreshMediaExtents(long SASUid) throws AgentException, EIException {
		ArrayList SAS_MEs = dataManager.getEIObjects(21);
		byte[] out = new byte[144];
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		SASMediaExtent extent = null;
		byte[] output = null;
		int addiStatus = 0;
		long MEUid = 0;
		if (SAS_MEs == null) {
			SAS_MEs = new ArrayList();
			dataManager.addData(21, SAS_MEs);
		} else {
			ArrayList tmp = (ArrayList) SAS_MEs.clone();
			SAS_MEs = new ArrayList();
			for (Iterator i = tmp.iterator(); i.hasNext();) {
				SASMediaExtent sasME = (SASMediaExtent) i.next();
				if (sasME.getSASUid() != SASUid)
					SAS_MEs.add(sasME);
			}
			dataManager.addData(21, SAS_MEs);
		}
		while (addiStatus == 0) {
			getControllerConfiguration(
					0x01,
					0x02,
					dcmd.get_or_delObj(head, 0x1, 0x2, SASUid, MEUid, -1, -1),
					out);
			output = Tool.shiftByte(out, 16);
			addiStatus = Tool.getInt(output, 6, 2);
			chkStatus(output);
			if (addiStatus == 1)
				continue;
			byte[] rawData = Tool.shiftByte(output, 8);
			extent = new SASMediaExtent(rawData, this);
			SAS_MEs.add(extent);
			MEUid = extent.getMediaExtentUid();
		}
		return;
	}

	public synchronized void refreshAllBASs() throws AgentException, EIException {
		ArrayList BASs = dataManager.getEIObjects(22);
		if (BASs == null) {
			BASs = new ArrayList();
			dataManager.addData(22, BASs);
		} else
			BASs.clear();
		ArrayList SASs = dataManager.getEIObjects(20);
		for (Iterator i = SASs.iterator(); i.hasNext();) {
			SAS sas = (SAS) i.next();
			refreshBASs(sas.getSASUid());
		}
	}

	public synchronized void refreshBASs(long SASUid) throws AgentException, EIException {
		ArrayList BASs = dataManager.getEIObjects(22);
		if (BASs == null) {
			BASs = new ArrayList();
			dataManager.addData(22, BASs);
		} else {
			ArrayList tmp = (ArrayList) BASs.clone();
			BASs = new ArrayList();
			for (Iterator i = tmp.iterator(); i.hasNext();) {
				BAS bas = (BAS) i.next();
				if (bas.getSASUid() != SASUid)
					BASs.add(bas);
			}
			dataManager.addData(22, BASs);
		}
		byte[] out = new byte[144];
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		EIObject bas = null;
		byte[] output = null;
		int addiStatus = 0;
		long BASUid = 0;
		while (addiStatus == 0) {
			getControllerConfiguration(
					0x01,
					0x02,
					dcmd.get_or_delObj(head, 0x1, 0x11, SASUid, -1, BASUid, -1),
					out);
			output = Tool.shiftByte(out, 16);
			addiStatus = Tool.getInt(output, 6, 2);
			chkStatus(output);
			if (addiStatus == 1)
				continue;
			byte[] rawData = Tool.shiftByte(output, 8);
			bas = new BAS(rawData, this);
			BASs.add(bas);
			BASUid = ((BAS) bas).getBASUid();
		}
	}

	public synchronized void refreshAllBATs() throws AgentException, EIException {
		ArrayList BATs = dataManager.getEIObjects(23);
		if (BATs == null) {
			BATs = new ArrayList();
			dataManager.addData(23, BATs);
		} else
			BATs.clear();
		ArrayList BASs = dataManager.getEIObjects(22);
		for (Iterator i = BASs.iterator(); i.hasNext();) {
			BAS bas = (BAS) i.next();
			refreshBATs(bas.getSASUid(), bas.getBASUid());
		}
	}

	public synchronized void refreshBATs(long SASUid, long BASUid) throws AgentException, EIException {
		byte[] out = new byte[100];
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		BAT bat = null;
		byte[] output = null;
		int addiStatus = 0;
		long BATUid = 0;
		ArrayList tmp = new ArrayList();
		while (addiStatus == 0) {
			getControllerConfiguration(
					0x01,
					0x02,
					dcmd.get_or_delObj(head, 0x1, 0x12, SASUid, -1, BASUid, BATUid),
					out);
			output = Tool.shiftByte(out, 16);
			addiStatus = Tool.getInt(output, 6, 2);
			chkStatus(output);
			if (addiStatus == 1)
				continue;
			byte[] rawData = Tool.shiftByte(output, 8);
			bat = new BAT(rawData, this);
			tmp.add(bat);
			BATUid = bat.getBATUid();
		}
		ArrayList BATs = dataManager.getEIObjects(23);
		if (BATs == null) {
			BATs = new ArrayList();
			dataManager.addData(23, BATs);
		}
		ArrayList tmp2 = (ArrayList) BATs.clone();
		for (Iterator i = tmp2.iterator(); i.hasNext();) {
			BAT batt = (BAT) i.next();
			if (batt.getBASUid() == BASUid) {
				i.remove();
			}
		}
		tmp2.addAll(tmp);
		dataManager.addData(23, tmp2);
		return;
	}

	public synchronized void initAllMediaExtents(long SASUid) throws AgentException, EIException {
		ArrayList SAS_MEs = dataManager.getEIObjects(21);
		byte[] out = new byte[144];
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		SASMediaExtent extent = null;
		byte[] output = null;
		int addiStatus = 0;
		long MEUid = 0;
		while (addiStatus == 0) {
			getControllerConfiguration(
					0x01,
					0x02,
					dcmd.get_or_delObj(head, 0x1, 0x2, SASUid, MEUid, -1, -1),
					out);
			output = Tool.shiftByte(out, 16);
			addiStatus = Tool.getInt(output, 6, 2);
			chkStatus(output);
			if (addiStatus == 1)
				continue;
			byte[] rawData = Tool.shiftByte(output, 8);
			extent = new SASMediaExtent(Tool.shiftByte(output, 8), this);
			if (extent.getMediaExtentUid() > 0x0) {
				if (SAS_MEs.contains(extent)) {
					SAS_MEs.remove(extent);
				}
				SAS_MEs.add(extent);
				MEUid = extent.getMediaExtentUid();
			}
		}
	}

	private synchronized void initAllBAS(long SASUid) throws AgentException, EIException {
		ArrayList BASs = dataManager.getEIObjects(22);
		byte[] out = new byte[144];
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		BAS bas = null;
		byte[] output = null;
		int addiStatus = 0;
		long BASUid = 0;
		while (addiStatus == 0) {
			getControllerConfiguration(
					0x01,
					0x02,
					dcmd.get_or_delObj(head, 0x1, 0x11, SASUid, -1, BASUid, -1),
					out);
			output = Tool.shiftByte(out, 16);
			addiStatus = Tool.getInt(output, 6, 2);
			chkStatus(output);
			if (addiStatus == 1)
				continue;
			byte[] rawData = Tool.shiftByte(output, 8);
			bas = new BAS(rawData, this);
			BASs.add(bas);
			BASUid = bas.getBASUid();
			initAllBAT(SASUid, BASUid);
		}
		return;
	}

	private synchronized void initAllBAT(long SASUid, long BASUid)
			throws AgentException, EIException {
		ArrayList BATs = dataManager.getEIObjects(23);
		byte[] out = new byte[100];
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		BAT bat = null;
		byte[] output = null;
		int addiStatus = 0;
		long BATUid = 0;
		while (addiStatus == 0) {
			getControllerConfiguration(0x01, 0x02, dcmd.get_or_delObj(head, 0x1, 0x12, SASUid, -1, BASUid, BATUid),
					out);
			output = Tool.shiftByte(out, 16);
			addiStatus = Tool.getInt(output, 6, 2);
			chkStatus(output);
			if (addiStatus == 1)
				continue;
			byte[] rawData = Tool.shiftByte(output, 8);
			bat = new BAT(rawData, this);
			BATs.add(bat);
			BATUid = bat.getBATUid();
		}
	}

	static boolean isForNewFirmware = true;

	public static int createCode = isForNewFirmware ? 0xa1 : 0x21;

	public static int deleteCode = isForNewFirmware ? 0xa2 : 0x22;

	public static int extendCode = isForNewFirmware ? 0xa3 : 0x23;

	public synchronized void deleteSAS(SAS sas) throws AgentException, EIException {
		byte[] out = new byte[32];
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		getControllerConfiguration(0x01, 0x02, dcmd.get_or_delObj(head, 0x22, 0x1, sas.getSASUid(), -1, -1, -1), out);
		byte[] output = Tool.shiftByte(out, 16);
		chkStatus(output);
		ArrayList SASs = dataManager.getEIObjects(20);
		SASs.remove(sas);
	}

	public synchronized void deleteBAS(BAS bas) throws AgentException, EIException {
		byte[] out = new byte[40];
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		getControllerConfiguration(0x01, 0x02, dcmd.get_or_delObj(head, 0x22, 0x11, bas.getSASUid(), -1, bas.getBASUid(), -1), out);
		out = Tool.shiftByte(out, 16);
		chkStatus(out);
		ArrayList BASs = dataManager.getEIObjects(22);
		BASs.remove(bas);
	}

	public synchronized void deleteBAT(BAT bat) throws AgentException, EIException {
		byte[] out = new byte[40];
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		getControllerConfiguration(0x01, 0x02, dcmd.get_or_delObj(head, deleteCode, 0x12, bat.getSASUid(), -1, bat.getBASUid(), bat.getBATUid()), out);
		byte[] output = Tool.shiftByte(out, 16);
		chkStatus(output);
		ArrayList BATs = dataManager.getEIObjects(23);
		BATs.remove(bat);
	}
}
