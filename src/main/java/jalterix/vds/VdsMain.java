/*
 * Connects to a storage agent, logs in and registers, starts an HBA listener thread, then builds
 * in-memory lists of hardware providers with their subsystems, software providers and host
 * machines. Each list is filled by sending a pass-through command and parsing the length-prefixed
 * records in the reply. The constructor runs init, which fills providers from the hardware and
 * software steps in that order, then sets up the local host. Later calls fetch events, re-send
 * enumerate and refresh commands to hardware providers, merge host machines into a
 * priority-ordered list, and close the connections.
 */
package jalterix.vds;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.HBAListener;
import jalterix.data.SubSystem;
import jalterix.data.VdsProvider;
import jalterix.message.CreateVdsCmd;

import java.util.ArrayList;
import java.util.Iterator;

import tool.Tool;

public class VdsMain
{
	/**
	 * Holds hardware and software providers together; only init clears it, so calling
	 * initVdsSystem or initHostSystem alone appends them again.
	 */
	public ArrayList providers = new ArrayList();
	public ArrayList vdss = new ArrayList();
	public ArrayList vdsHosts = new ArrayList();
	public ArrayList hosts = new ArrayList();
	public Agent agent;
	private HBAListener hbaListener;
	private VdsHostMachine localHost;

	final byte[] IFTProviderID = new byte[]
	{ -18, -22, -97, 108, -109, -127, 11, 64, -120, 44, 73, -88, 59, 80, -6,
			106 };
	final byte[] MSProviderID = new byte[]
	{ -18, -22, -97, 108, -109, -127, 11, 64, -120, 44, 73, -88, 59, 80, -8,
			98 };

	public VdsMain(String ip, int port, boolean useSSL)
			throws java.io.IOException, AgentException, VdsException
	{
		// The agent is support-checked, logged in and registered before init sends any
		// pass-through command.
		agent = new Agent(ip, port, (byte) 7, useSSL);
		agent.checkVDSSupport();
		agent.login();
		agent.register(0x00);
		hbaListener = new HBAListener(this, "HBAListener");
		hbaListener.start();
		init();
	}

	public void init() throws AgentException, VdsException
	{
		providers.clear();
		System.err
				.println("=============================initVdsSystem==================================");
		initVdsSystem();
		//--- host system
		System.err
				.println("=============================initHostSystem==================================");
		initHostSystem();
		//--- host machine
		System.err
				.println("=============================initHostMachine==================================");
		initHostMachine();
		System.err
				.println("=============================VdsMain init finish==================================");
	}

	public void initHostSystem() throws AgentException, VdsException
	{
		vdsHosts.clear();
		ArrayList swProviders = new ArrayList();
		byte[] cmd = new byte[4];
		byte[] out = new byte[2048];
		// The command code is written as a 2-byte value at offset 2; the reply's status is checked
		// before parsing.
		Tool.setValue(cmd, 0x0400, 2, 2);
		agent.ndPassThrough(cmd, out, 0);
		CreateVdsCmd.checkVDSStatus(out);
		// Reply layout: record count in 2 bytes at offset 12, records from offset 14, each
		// starting with its own 4-byte length that counts the length field too. With count 2 and a
		// first size of 40, the first record spans bytes 14 to 53 and the second starts at 54.
		int count = Tool.getInt(out, 12, 2);
		int offset = 14;
		for (int i = 0; i < count; i++)
		{
			int size = Tool.getInt(out, offset, 4);
			byte[] data = new byte[size];
			System.arraycopy(out, offset, data, 0, data.length);
			VdsProvider provider = new VdsProvider(data, null);
			offset += size;
			Tool.printHexBytes(provider.getID(), "swProvider ID:");
			System.err.println("provider name:"+provider.getName());
			System.err.println("provider dynamic:"+provider.isDynamic());
			swProviders.add(provider);
		}

		VdsHostSystem packSys = new VdsHostSystem(swProviders, agent);
		vdsHosts.add(packSys);
		providers.addAll(swProviders);
	}

	public void initVdsSystem() throws AgentException, VdsException
	{
		vdss.clear();
		byte[] cmd = new byte[4];
		byte[] out = new byte[2048];
		Tool.setValue(cmd, 0x0091, 2, 2);
		agent.ndPassThrough(cmd, out, 0);
		CreateVdsCmd.checkVDSStatus(out);
		int count = Tool.getInt(out, 12, 2);
		int offset = 14;
		for (int i = 0; i < count; i++)
		{
			int size = Tool.getInt(out, offset, 4);
			byte[] data = new byte[size];
			System.arraycopy(out, offset, data, 0, data.length);
			VdsProvider provider = new VdsProvider(data, null);
			offset += size;
			Tool.printHexBytes(provider.getID(), "hwProvider ID:");
			System.err.println("hwprovider name:"+provider.getName());
			System.err.println("hwprovider version:"+provider.getVersion());
			providers.add(provider);
			// query the subsystems of this provider
			cmd = new byte[20];
			byte[] sout = new byte[2048];
			Tool.setValue(cmd, 0x0092, 2, 2);
			System.arraycopy(provider.getID(), 0, cmd, 4, 16);
			agent.ndPassThrough(cmd, sout, 0);
			CreateVdsCmd.checkVDSStatus(sout);
			int scount = Tool.getInt(sout, 12, 2);
			int soffset = 14;
			int index = 0;
			for (int j = 0; j < scount; j++)
			{
				int ssize = Tool.getInt(sout, soffset, 4);
				byte[] sdata = new byte[ssize];
				System.arraycopy(sout, soffset, sdata, 0, sdata.length);
				SubSystem sub = new SubSystem(sdata, null, index);
				Tool.printHexBytes(sub.getID(),"=============SubSystem ID:");
				System.err.println("sub name:" + sub.getName());
				System.err.println("sub identification:" + sub.getIdentification());
				soffset += ssize;
				index++;

				// Each subsystem becomes one VdsSystem, so vdss holds one entry per provider and
				// subsystem pair.
				VdsSystem vds = new VdsSystem(provider, sub, agent, j);
				vdss.add(vds);
			}
		}
	}

	public synchronized java.util.List initAllEvents()
			throws AgentException
	{
		java.util.LinkedList evtList = new java.util.LinkedList();
		long getIndex = agent.earliestEvtIndex;
		int addSize = 0;
		// Returns an empty list when no event has been recorded since the earliest index.
		if (getIndex == agent.curEvtIndex) return evtList;
		try
		{
			while (getIndex < agent.curEvtIndex)
			{
				long sIndex = agent.getVdsEvent(getIndex, 1024, evtList);
				// addSize first holds the list size before the call, so this leaves the count just
				// added. If the list is empty and the call returns 100 after adding 30 events, the
				// next read starts at 130 and addSize becomes 30.
				addSize = evtList.size() - addSize;
				getIndex = sIndex + addSize;
				addSize = evtList.size();
			}
		}
		catch (AgentException agE)
		{
			agE.printStackTrace();
			// Status 0x166 ends the walk quietly and returns the events gathered so far; any other
			// status is rethrown.
			if (agE.status != 0x166) throw agE;
		}
		return evtList;
	}

	public void initHostMachine()
	{
		hosts.clear();
		agent.sendGetAllHbaNotify();
		String hostName;
		try
		{
			hostName = agent.getHostName();
		}
		catch(Exception e)
		{
			// Any failure to read the name still yields a local host entry.
			hostName = "Unknown";
		}
		localHost = new VdsHostMachine(hostName, this);
		// Priority 0 puts the local host in the first group that sortHost keeps.
		localHost.setPriority(0);
		hosts.add(localHost);
	}
	public String toString(){
		return "VDS System(" + agent.ip + ")";
	}
	public void sortHost()
	{
		ArrayList ary0 = new ArrayList();
		ArrayList ary1 = new ArrayList();
		Iterator iter = hosts.iterator();
		while(iter.hasNext())
		{
			VdsHostMachine host = (VdsHostMachine) iter.next();
			// Hosts with a priority other than 0 or 1 are in neither group and so leave the list;
			// order within each group is kept.
			if(host.getPriority()==0)
				ary0.add(host);
			else if(host.getPriority()==1)
				ary1.add(host);
		}
		hosts.clear();
		System.err.println("ary0.size(): "+ary0.size()+", ary1.size(): "+ary1.size());
		hosts.addAll(ary0);
		hosts.addAll(ary1);
		System.err.println("hosts.size(): "+hosts.size());
	}
	public void reenumerate() throws AgentException, VdsException {
		// A 12-byte reply only needs room for the status header that checkVDSStatus reads.
		byte[] out = new byte[12];
        byte[] cmd = new byte[4];
        Tool.setValue(cmd, 0x1002, 2, 2);
        agent.ndPassThrough(cmd, out, 0);
        CreateVdsCmd.checkVDSStatus(out);
	}
	public void refreshHwProvider() throws AgentException, VdsException {
		byte[] cmd = new byte[20];
        Tool.setValue(cmd, 0x1000, 2, 2);
        // One command buffer is reused, with each hardware provider's ID copied over the last at
        // offset 4; a failing status throws and skips the remaining providers.
        for(Iterator i =this.providers.iterator();i.hasNext();)
		{
			VdsProvider pro = (VdsProvider) i.next();
			if(pro.isHardware())
			{
				byte[] out = new byte[12];
				System.arraycopy(pro.getID(), 0, cmd, 4, 16);
		        agent.ndPassThrough(cmd, out, 0);
		        CreateVdsCmd.checkVDSStatus(out);
			}
		}
	}
	public void enumerateHwProvider() throws AgentException, VdsException {
		byte[] cmd = new byte[20];
		Tool.setValue(cmd, 0x1003, 2, 2);
		for(Iterator i =this.providers.iterator();i.hasNext();)
		{
			VdsProvider pro = (VdsProvider) i.next();
			if(pro.isHardware())
			{
				byte[] out = new byte[12];
				System.arraycopy(pro.getID(), 0, cmd, 4, 16);
		        agent.ndPassThrough(cmd, out, 0);
		        CreateVdsCmd.checkVDSStatus(out);
			}
		}
	}
	public void close()
	{
		// The agent connection is closed before the listener is stopped.
		agent.close();
		hbaListener.close();
	}

	public synchronized void addHostMachine(VdsHostMachine host)
	{
		boolean exist = false;
		for(int i=0; i < hosts.size(); i++)
		{
			VdsHostMachine h = (VdsHostMachine) hosts.get(i);
			// Names match case-insensitively, so a host whose name is already listed is ignored
			// entirely.
			if(h.getHostName().compareToIgnoreCase(host.getHostName())==0)
			{
				exist = true;
				break;
			}
		}
		if(!exist)
		{
			if(localHost!=null)
			{
				// Ports that the new host owns are taken off the local host so each port is listed
				// under one machine only.
				for(int j=0;j < host.getPortNumber(); j++)
				{
					VdsHostFibrePort port = (VdsHostFibrePort)host.ports.get(j);
					localHost.removePort(port);
				}
			}
			hosts.add(host);
			sortHost();
		}
	}
	public static void main(String[] args)
	{
		try
		{
			// arguments: [host [port]]
			VdsMain main = new VdsMain(args.length > 0 ? args[0] : "storagehost.example",
					args.length > 1 ? Integer.parseInt(args[1]) : 58632, false);
			main.close();
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}


}
