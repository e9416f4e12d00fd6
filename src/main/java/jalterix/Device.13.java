package jalterix;
import jalterix.data.DataManager;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.BackupSchedule;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.SpaceThresholdDes;
import jalterix.dataService.dataServiceCode;
import jalterix.message.CreateDataServiceCmd;
import jalterix.message.CreateEICmd;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import tool.Tool;

public class Device {
	public DataManager dataManager = new DataManager();
	Agent agent;
	public int deviceID;
	public int objInterfaceIdCode = -1;
	CreateEICmd cmd;
	CreateDataServiceCmd dcmd;

	public static int createCode = isForNewFirmware ? 0x00000000000000a1 : 0x000000000000021;
	public static int extendCode = isForNewFirmware ? 0x00000000000000a3 : 0x000000000000023;

	public synchronized SAS createAndGetSAS(long SASUid, long ldID, int partIdx,
			long SASMeUid, long MEOffset, long MESize) throws AgentException,
			EIException {
		byte[] out = new byte[76];

		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		MESize = MESize << 11;
		MEOffset = MEOffset << 11;
		getControllerConfiguration(1, 2, dcmd.create_extend_SASME(head,
				createCode, SASUid, SASMeUid, ldID, getPartitionTag(ldID,
						partIdx), MEOffset, MESize, 9, 0), out);
		byte[] output = Tool.shiftByte(out, 16);
		chkStatus(output);
		byte[] data = new byte[104];
		if (Tool.getLong(output, 8, 8) == 0)
			throw new EIException(Tool.getInt(output, 2, 2),
					"Create SAS return id is zero");
		getControllerConfiguration(1, 2, dcmd.get_or_deleteObjById(head,
				17, 1, Tool
						.getByte(output, 8, 8)), data);
		chkStatus(Tool.shiftByte(data, 16));
		SAS sas = new SAS(Tool.shiftByte(data, 24), this);
		ArrayList list = (ArrayList) dataManager
				.getEIObjects(20);
		if (list == null)
			list = new ArrayList();
		list.add(sas);
		return sas;
	}

	public synchronized BAS createAndGetBAS(long SASUid, int ldID,
			int partIdx, int dataBlkIndex, int maxBATBlocksForCreate)
			throws AgentException, EIException {
		byte[] out = new byte[76];

		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		getControllerConfiguration(1, 2, dcmd.createBAS(head, SASUid, 0L, ldID,
				getPartitionTag(ldID, partIdx), dataBlkIndex,
				maxBATBlocksForCreate), out);
		byte[] output = Tool.shiftByte(out, 16);
		chkStatus(output);
		if (Tool.getLong(output, 16, 8) == 0)
			throw new EIException(Tool.getInt(output, 2, 2),
					"Create BAS return id is zero");
		byte[] data = new byte[144];
		getControllerConfiguration(1, 2, dcmd.get_or_deleteObjById(head,
				17, 17, Tool
						.getByte(output, 8, 16)), data);
		chkStatus(Tool.shiftByte(data, 16));
		BAS bas = new BAS(Tool.shiftByte(data, 24), this);
		ArrayList list = (ArrayList) dataManager
				.getEIObjects(22);
		if (list == null)
			list = new ArrayList();
		list.add(bas);
		return bas;
	}

	public synchronized BAT createAndGetBAT(long BASUid, long BATUid)
			throws AgentException, EIException {
		byte[] out = new byte[56];

		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		getControllerConfiguration(1, 2, dcmd.createBAT(head, BASUid, BATUid),
				out);
		byte[] output = Tool.shiftByte(out, 16);
		chkStatus(output);
		if (Tool.getLong(output, 24, 8) == 0)
			throw new EIException(Tool.getInt(output, 2, 2),
					"Create BAT return id is zero");
		byte[] data = new byte[96];
		getControllerConfiguration(1, 2, dcmd.get_or_deleteObjById(head,
				17, 18, Tool
						.getByte(output, 8, 24)), data);
		chkStatus(Tool.shiftByte(data, 16));
		BAT bat = new BAT(Tool.shiftByte(data, 24), this);
		ArrayList list = (ArrayList) dataManager
				.getEIObjects(23);
		if (list == null)
			list = new ArrayList();
		list.add(bat);
		return bat;
	}

	public synchronized SASMediaExtent setSASExtend(long SASUid, long ldID,
			int partIdx, long MEOffset, long MESize) throws AgentException,
			EIException {
		byte[] out = new byte[76];

		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		MESize = MESize << 11;
		MEOffset = MEOffset << 11;
		getControllerConfiguration(1, 2, dcmd.create_extend_SASME(head,
				extendCode, SASUid, 0L, ldID, getPartitionTag(ldID, partIdx),
				MEOffset, MESize, 9, 0), out);
		byte[] output = Tool.shiftByte(out, 16);
		chkStatus(output);
		byte[] data = new byte[130];
		getControllerConfiguration(1, 2, dcmd.get_or_deleteObjById(head,
				17, 2, Tool.getByte(
						output, 8, 16)), data);
		chkStatus(Tool.shiftByte(data, 16));
		SASMediaExtent sasMe = null;
		ArrayList list = (ArrayList) dataManager
				.getEIObjects(21);
		byte[] medata = Tool.shiftByte(data, 24);
		long uid = Tool.getLong(medata, 8, 8);
		long sasUid = Tool.getLong(medata, 0, 8);
		if (uid != 0 && sasUid == SASUid) {
			sasMe = new SASMediaExtent(medata, this);
			if (list == null)
				list = new ArrayList();
			list.add(sasMe);
		} else
			throw (new EIException(1, "Media Extend's ID is 0"));
		return sasMe;
	}

	public synchronized void addSnapshotLunFilter(int chlLogicalNum,
			int scsiId, int lun, int filterType, int writeMode, long VolId,
			String strMask, String strName) throws AgentException, EIException {
		int descriptor = strMask.toLowerCase().equals("ffffffffffffffff") ? 0 : 1;
		if (strName != null && strName.length() > 0) {
			descriptor += (int) Math.floor(strName.length() / 8);
			if (strName.length() % 8 != 0)
				descriptor++;
		}
		byte[] dataBlock = new byte[20];
		byte[] outputData = new byte[8];

		Tool.setValue(dataBlock, (filterType << 1) | (writeMode << 2)
				| (descriptor == 0 ? 0 : 8), 0, 1);

		Tool.setValue(dataBlock, 0, 1, 2);
		Tool.setValue(dataBlock, 0x80, 3, 1);
		Tool.setValue(dataBlock, VolId, 4, 8);
		Tool.setValue(dataBlock, 0, 12, 8);
		agent.ndPassThrough(cmd.setScsiLunDef(chlLogicalNum, scsiId, lun,
				0xFFFF, 0, dataBlock), outputData, deviceID);
		chkStatus(outputData);
	}

	public synchronized void addSnapshotLunFilter_mask(int chlLogicalNum,
			int scsiId, int lun, int filterType, int writeMode, long VolId,
			String strMask, String strId, String strName) throws AgentException,
			EIException {
		byte[] mask = new byte[8];
		for (int i = 7; i >= 0; i--) {
			mask[7 - i] = (byte) Integer.parseInt(strMask
					.substring(2 * i, 2 * (i + 1)), 16);
		}
		byte[] id = new byte[8];
		for (int i = 7; i >= 0; i--) {
			id[7 - i] = (byte) Integer
					.parseInt(strId.substring(2 * i, 2 * (i + 1)), 16);
		}
		int descriptor = strMask.toLowerCase().equals("ffffffffffffffff") ? 0 : 1;
		int startDescriptor = descriptor;
		if (strName != null && strName.length() > 0) {
			descriptor += (int) Math.floor(strName.length() / 8);
			if (strName.length() % 8 != 0)
				descriptor++;
		}
		byte[] dataBlock = new byte[20 * (descriptor + 1)];
		byte[] outputData = new byte[8];

		Tool.setValue(dataBlock, (filterType << 1) | (writeMode << 2)
				| (descriptor == 0 ? 0 : 8), 0, 1);

		Tool.setValue(dataBlock, 0, 1, 2);
		Tool.setValue(dataBlock, 0x80, 3, 1);
		Tool.setValue(dataBlock, VolId, 4, 8);
		Tool.setValue(dataBlock, id, 12, 8);
		if (!strMask.toLowerCase().equals("ffffffffffffffff")) {
			Tool.setValue(dataBlock, strName != null && strName.length() > 0
					? 8
					: 0, 20, 1);
			Tool.setValue(dataBlock, 0, 21, 11);
			Tool.setValue(dataBlock, mask, 32, 8);
		}

		// one 20-byte descriptor per 8 characters of the name
		for (int i = startDescriptor + 1, j = 0; i <= descriptor; i++, j++) {
			if (i == descriptor) {
				Tool.setValue(dataBlock, 1, 20 * i, 1);
			} else {
				Tool.setValue(dataBlock, 9, 20 * i, 1);

			}
			Tool.setValue(dataBlock, 0, 20 * i + 1, 11);

			int startIdx = j * 8;
			int endIdx = startIdx + 8;
			if (strName.length() <= endIdx)
				endIdx = strName.length();

			byte[] nameBlock = strName.substring(startIdx, endIdx).getBytes();
			Tool.setValue(dataBlock, nameBlock, 20 * i + 12, endIdx - startIdx);

		}

		agent.ndPassThrough(cmd.setScsiLunDef(chlLogicalNum, scsiId, lun,
				0xFFFF, descriptor + 1, dataBlock), outputData, deviceID);
		chkStatus(outputData);
	}

	public SpaceThresholdDes getSpaceThreadHold(Object SASorBAS)
			throws AgentException, EIException {
		SpaceThresholdDes rc = null;
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		long SASUid = -1;
		long BASUid = -1;
		int type;
		int idlen;
		String key;
		if (SASorBAS instanceof SAS) {
			SAS sas = (SAS) SASorBAS;
			SASUid = sas.getSASUid();
			key = "SASSpaceUtilThresholds";
			idlen = 8;
			type = 1;
		} else
		{
			BAS bas = (BAS) SASorBAS;
			SASUid = bas.getSASUid();
			BASUid = bas.getBASUid();
			key = "BASSpaceAllocThresholds";
			idlen = 16;
			type = 17;
		}

		byte[] out = new byte[40 + idlen + key.length() + 1024];
		getControllerConfiguration(1, 2, dcmd.getObjAttribute(head, type,
				SASUid, -1L, BASUid, -1L, key), out);
		byte[] output = Tool.shiftByte(out, 16);
		chkStatus(output);
		Tool.getInt(output, 20, 2);
		int attriLen = Tool.getInt(output, 16, 2);
		int attriOff = Tool.getInt(output, 18, 2);
		if (attriLen > 0) {
			rc = new SpaceThresholdDes(Tool.getByte(output, attriOff, attriLen));

		}
		return rc;
	}

	public void setSpaceThreadHold(Object SASorBAS) throws AgentException,
			EIException {
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		long SASUid = -1;
		long BASUid = -1;
		int type;
		int idlen;
		String key;
		SpaceThresholdDes space;
		if (SASorBAS instanceof SAS) {
			SAS sas = (SAS) SASorBAS;
			SASUid = sas.getSASUid();
			key = "SASSpaceUtilThresholds";
			idlen = 8;
			type = 1;
			space = sas.spaceThres;
		} else
		{
			BAS bas = (BAS) SASorBAS;
			SASUid = bas.getSASUid();
			BASUid = bas.getBASUid();
			key = "BASSpaceAllocThresholds";
			idlen = 16;
			type = 17;
			space = bas.spaceThres;
		}
		byte[] attri = space.toAttributeData();
		byte[] out = new byte[24];
		getControllerConfiguration(1, 2, dcmd.setObjAttribute(head, type,
				SASUid, -1L, BASUid, -1L, key, attri), out);
		byte[] output = Tool.shiftByte(out, 16);
		chkStatus(output);
	}

	public ArrayList getBackupSchedule(BAS bas) throws AgentException,
			EIException {
		ArrayList rc = new ArrayList();
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		long SASUid = -1;
		long BASUid = -1;
		int type;
		int idlen;
		String key;

		type = 17;
		idlen = 16;
		SASUid = bas.getSASUid();
		BASUid = bas.getBASUid();
		key = "BASBackupSchedule";

		byte[] out = new byte[40 + idlen + key.length() + 1024];
		getControllerConfiguration(1, 2, dcmd.getObjAttribute(head, type,
				SASUid, -1L, BASUid, -1L, key), out);
		byte[] output = Tool.shiftByte(out, 16);
		chkStatus(output);
		Tool.getInt(output, 20, 2);
		int attriLen = Tool.getInt(output, 16, 2);
		int attriOff = Tool.getInt(output, 18, 2);
		while (attriLen > 0) {
			int desLen = Tool.getInt(output, attriOff + 2, 2);
			BackupSchedule sche = new BackupSchedule(Tool.getByte(output,
					attriOff, desLen));
			rc.add(sche);
			attriOff += desLen;
			attriLen = attriLen - desLen;
		}
		return rc;
	}

	public void setBackupSchedule(BAS bas) throws AgentException, EIException {
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		long SASUid = -1;
		long BASUid = -1;
		int type;
		int idlen;
		String key;

		type = 17;
		idlen = 16;
		SASUid = bas.getSASUid();
		BASUid = bas.getBASUid();
		key = "BASBackupSchedule";
		byte[] attri;
		try {
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			for (Iterator i = bas.backups.iterator(); i.hasNext();) {
				BackupSchedule bak = (BackupSchedule) i.next();
				bs.write(bak.toListData());
			}
			attri = bs.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			attri = new byte[0];
		}

		byte[] out = new byte[24];
		getControllerConfiguration(1, 2, dcmd.setObjAttribute(head, type,
				SASUid, -1L, BASUid, -1L, key, attri), out);
		byte[] output = Tool.shiftByte(out, 16);
		chkStatus(output);
	}

	public ArrayList getPruneGroup(BAT bat) throws AgentException, EIException {
		ArrayList rc = new ArrayList();
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		long SASUid = -1;
		long BASUid = -1;
		long BATUid = -1;
		int type;
		int idlen;
		String key;

		type = 18;
		idlen = 16;
		SASUid = bat.getSASUid();
		BASUid = bat.getBASUid();
		BATUid = bat.getBATUid();
		key = "BATPruneGroup";

		byte[] out = new byte[40 + idlen + key.length() + 1024];
		getControllerConfiguration(1, 2, dcmd.getObjAttribute(head, type,
				SASUid, -1L, BASUid, BATUid, key), out);
		byte[] output = Tool.shiftByte(out, 16);
		chkStatus(output);
		Tool.getInt(output, 20, 2);
		int attriLen = Tool.getInt(output, 16, 2);
		int attriOff = Tool.getInt(output, 18, 2);
		while (attriLen > 0) {
			int desLen = Tool.getInt(output, attriOff + 2, 2);
			BackupSchedule sche = new BackupSchedule(Tool.getByte(output,
					attriOff, desLen));
			rc.add(sche);
			attriOff += desLen;
			attriLen = attriLen - desLen;
		}
		return rc;
	}

	public String getBASorBATLabel(Object BASorBAT, boolean name)
			throws AgentException, EIException {
		String ret = "";
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		long SASUid = -1;
		long BASUid = -1;
		long BATUid = -1;
		int type;
		int idlen;
		String key;
		if (BASorBAT instanceof BAS) {
			BAS bas = (BAS) BASorBAT;
			SASUid = bas.getSASUid();
			BASUid = bas.getBASUid();
			key = dataServiceCode.preDefinedObjAttribute[name
					? 1
					: 2];

			type = 17;
			idlen = 16;
		} else
		{
			BAT bat = (BAT) BASorBAT;
			SASUid = bat.getSASUid();
			BASUid = bat.getBASUid();
			BATUid = bat.getBATUid();
			key = dataServiceCode.preDefinedObjAttribute[name
					? 3
					: 4];

			type = 18;
			idlen = 24;
		}

		byte[] out = new byte[40 + idlen + key.length() + 1024];
		getControllerConfiguration(1, 2, dcmd.getObjAttribute(head, type,
				SASUid, -1L, BASUid, BATUid, key), out);
		byte[] output = Tool.shiftByte(out, 16);
		try {
			chkStatus(output);
		} catch (Exception e) {
			// a failed status is ignored; whatever was returned is read
		}
		Tool.getInt(output, 20, 2);
		int attriLen = Tool.getInt(output, 16, 2);
		int attriOff = Tool.getInt(output, 18, 2);
		ret = new String(Tool.getByte(output, attriOff, attriLen));

		return ret;
	}

	public void setBASorBATLabel(Object BASorBAT, boolean name, String value)
			throws AgentException, EIException {
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		long SASUid = -1;
		long BASUid = -1;
		long BATUid = -1;
		int type;
		int idlen;
		String key;
		if (BASorBAT instanceof BAS) {
			BAS bas = (BAS) BASorBAT;
			SASUid = bas.getSASUid();
			BASUid = bas.getBASUid();

			key = dataServiceCode.preDefinedObjAttribute[name
					? 1
					: 2];
			type = 17;
			idlen = 16;
		} else
		{
			BAT bat = (BAT) BASorBAT;
			SASUid = bat.getSASUid();
			BASUid = bat.getBASUid();
			BATUid = bat.getBATUid();
			key = dataServiceCode.preDefinedObjAttribute[name
					? 3
					: 4];
			type = 18;
			idlen = 24;
		}
		byte[] attri = value.trim().getBytes();
		byte[] out = new byte[24];
		getControllerConfiguration(1, 2, dcmd.setObjAttribute(head, type,
				SASUid, -1L, BASUid, BATUid, key, attri), out);
		byte[] output = Tool.shiftByte(out, 16);
		chkStatus(output);
	}

	public void setPruneGroup(BAT bat) throws AgentException, EIException {
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		long SASUid = -1;
		long BASUid = -1;
		long BATUid = -1;
		int type;
		int idlen;
		String key;

		type = 18;
		idlen = 24;
		SASUid = bat.getSASUid();
		BASUid = bat.getBASUid();
		BATUid = bat.getBATUid();
		key = "BATPruneGroup";
		byte[] attri;
		try {
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			for (Iterator i = bat.backups.iterator(); i.hasNext();) {
				BackupSchedule bak = (BackupSchedule) i.next();
				bs.write(bak.toListData());
			}
			attri = bs.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			attri = new byte[0];
		}

		byte[] out = new byte[24];
		getControllerConfiguration(1, 2, dcmd.setObjAttribute(head, type,
				SASUid, -1L, BASUid, BATUid, key, attri), out);
		byte[] output = Tool.shiftByte(out, 16);
		chkStatus(output);
	}

	public void initGlobalAttribute() throws AgentException, EIException {
		HashMap rc = new HashMap();
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		int type;
		int idlen;
		byte[] out = null;

		idlen = "ActivatableFeatures".length();
		type = 0;
		for (int i = 0; i < dataServiceCode.GlobalAttribute.length; i++) {
			out = new byte[40 + idlen
					+ dataServiceCode.GlobalAttribute[i].length() + 1024];
			getControllerConfiguration(1, 2, dcmd.getObjAttribute(head, type,
					-1L, -1L, -1L, -1L, dataServiceCode.GlobalAttribute[i]), out);
			byte[] output = Tool.shiftByte(out, 16);
			chkStatus(output);
			Tool.getInt(output, 20, 2);
			int attriLen = Tool.getInt(output, 16, 2);
			int attriOff = Tool.getInt(output, 18, 2);
			rc.put(dataServiceCode.GlobalAttribute[i], new Integer(Tool.getInt(
					output, attriOff, attriLen)));
		}

		dataManager.addData(24, rc);
	}

	public void setSAS_Online_Recover_ClearSuspectData(Object obj, int index,
			int mask, int value) throws AgentException, EIException {
		byte[] head = dcmd.getObjIdentifierKnow(objInterfaceIdCode);
		int type = 1;
		byte[] out = new byte[24];
		if (obj instanceof SAS) {
			getControllerConfiguration(1, 2, dcmd.setObjParameter(head, type,
					((SAS) obj).getSASUid(), -1L, -1L, -1L, index, mask, value,
					null), out);
		} else if (obj instanceof SASMediaExtent) {
			getControllerConfiguration(1, 2, dcmd.setObjParameter(head, type,
					((SASMediaExtent) obj).getSASUid(),
					((SASMediaExtent) obj).getMediaExtentUid(), -1L, -1L, index,
					mask, value, null), out);
		} else if (obj instanceof BAS) {
			getControllerConfiguration(1, 2, dcmd.setObjParameter(head, type,
					((BAS) obj).getSASUid(), -1L, ((BAS) obj).getBASUid(), -1L,
					index, mask, value, null), out);
		}
		byte[] output = Tool.shiftByte(out, 16);
		chkStatus(output);
	}
}
