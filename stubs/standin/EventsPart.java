package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in RAID agent: the controller event logs. Serves register (op 8) and the event index
 * (op 71) with the current (next) and earliest index, event reads (op 9) with the 152-byte records from an
 * index on, and clears the log (op 73; index 0 clears it all and restarts at 0, index n drops the events
 * below n). Each record gets state 1 and its log index at [4..7].
 *
 * Entries:
 *   event <deviceID> <severity> <yyyy/mm/dd> <hh:mm:ss> <record>      an event in the log; the record is the
 *                                                                      event body: @ offsets count from byte 24
 *   new-event <deviceID> <severity> <yyyy/mm/dd> <hh:mm:ss> <record>  held back: 2 s after a client registers
 *                                                                      for the device it is appended and an
 *                                                                      event notify (op 52) is pushed
 *   new-notify <op> <record>                                          held back: pushed as a notify 2 s after
 *                                                                      a client registers
 *   busy <deviceID> <count>                                           the next count event reads of the
 *                                                                      device are answered 355 (agent busy)
 */
public class EventsPart implements RaidAgentStandIn.Part {
	static final int EVTSIZE = 152;
	final Map logs = new HashMap();     // Integer did -> Log
	final Map busy = new HashMap();     // Integer did -> Integer count
	final List held = new ArrayList();     // Object[]{Integer did, byte[] event}
	final List notifies = new ArrayList(); // Object[]{Integer op, byte[] payload}

	static class Log {
		long earliest;
		final List events = new ArrayList();
	}

	public synchronized boolean load(RaidAgentStandIn agent, List t) throws IOException {
		String kind = (String) t.get(0);
		if (kind.equals("event"))
			append(number(t, 1), event(t));
		else if (kind.equals("new-event"))
			held.add(new Object[] {Integer.valueOf(number(t, 1)), event(t)});
		else if (kind.equals("new-notify"))
			notifies.add(new Object[] {Integer.valueOf(number(t, 1)), RaidAgentStandIn.record(t.subList(2, t.size()))});
		else if (kind.equals("busy"))
			busy.put(Integer.valueOf(number(t, 1)), Integer.valueOf(number(t, 2)));
		else
			return false;
		return true;
	}

	/** One event record from: did, severity, date, time, body fields. */
	static byte[] event(List t) throws IOException {
		List f = new ArrayList();
		f.add("size=" + EVTSIZE);
		f.add("at=24");
		f.addAll(t.subList(5, t.size()));
		byte[] e = RaidAgentStandIn.record(f);
		String[] d = ((String) t.get(3)).split("/"), h = ((String) t.get(4)).split(":");
		e[0] = 1;
		e[1] = (byte) RaidAgentStandIn.number((String) t.get(2));
		e[2] = 3;
		e[3] = 5;
		RaidAgentStandIn.setInt(e, 16, 2, Integer.parseInt(d[0]));
		e[18] = (byte) Integer.parseInt(d[1]);
		e[19] = (byte) Integer.parseInt(d[2]);
		for (int i = 0; i < 3; i++)
			e[20 + i] = (byte) Integer.parseInt(h[i]);
		return e;
	}

	static int number(List t, int i) {
		return RaidAgentStandIn.number((String) t.get(i));
	}

	Log log(int did) {
		Log l = (Log) logs.get(Integer.valueOf(did));
		if (l == null)
			logs.put(Integer.valueOf(did), l = new Log());
		return l;
	}

	/** Appends one event to the log of the device; returns the new current index. */
	synchronized long append(int did, byte[] event) {
		Log l = log(did);
		RaidAgentStandIn.setInt(event, 4, 4, l.earliest + l.events.size());
		l.events.add(event);
		return l.earliest + l.events.size();
	}

	public synchronized byte[] answer(final RaidAgentStandIn agent, RaidAgentStandIn.Session session,
			RaidAgentStandIn.Request r, int outputSize, int[] status) throws IOException {
		if (r.op != 8 && r.op != 71 && r.op != 9 && r.op != 73)
			return null;
		Log l = log(r.deviceID);
		long cur = l.earliest + l.events.size();
		long index = r.payload.length >= 8 ? RaidAgentStandIn.getInt(r.payload, 4, 4) & 0xFFFFFFFFL : 0;
		byte[] rc;
		switch (r.op) {
		case 9:
			Integer n = (Integer) busy.get(Integer.valueOf(r.deviceID));
			if (n != null && n.intValue() > 0) {
				busy.put(Integer.valueOf(r.deviceID), Integer.valueOf(n.intValue() - 1));
				status[0] = 355;
				return new byte[0];
			}
			long start = Math.min(Math.max(index, l.earliest), cur);
			int count = (int) Math.min(cur - start, Math.max(0, (outputSize - 8) / EVTSIZE));
			rc = new byte[8 + count * EVTSIZE];
			for (int i = 0; i < count; i++)
				System.arraycopy((byte[]) l.events.get((int) (start - l.earliest) + i), 0, rc, 8 + i * EVTSIZE, EVTSIZE);
			RaidAgentStandIn.setInt(rc, 0, 4, r.deviceID);
			RaidAgentStandIn.setInt(rc, 4, 4, start);
			return rc;
		case 73:
			if (index == 0) {
				l.events.clear();
				l.earliest = 0;
			} else {
				while (l.earliest < index && l.events.size() > 0) {
					l.events.remove(0);
					l.earliest++;
				}
			}
			rc = new byte[8];
			RaidAgentStandIn.setInt(rc, 4, 4, l.earliest);
			return rc;
		case 8:
			later(agent, r.deviceID);
		}
		rc = new byte[20];
		RaidAgentStandIn.setInt(rc, 4, 4, cur);
		RaidAgentStandIn.setInt(rc, 16, 4, l.earliest);
		return rc;
	}

	/** Appends the held-back events of the device and pushes the notifies 2 s from now. */
	void later(final RaidAgentStandIn agent, final int did) {
		final List events = new ArrayList(), pushes = new ArrayList(notifies);
		for (int i = 0; i < held.size(); i++)
			if (((Integer) ((Object[]) held.get(i))[0]).intValue() == did)
				events.add(((Object[]) held.remove(i--))[1]);
		notifies.clear();
		if (events.isEmpty() && pushes.isEmpty())
			return;
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(2000);
					long cur = 0;
					for (int i = 0; i < events.size(); i++)
						cur = append(did, (byte[]) events.get(i));
					if (!events.isEmpty()) {
						byte[] p = new byte[8];
						RaidAgentStandIn.setInt(p, 0, 4, did);
						RaidAgentStandIn.setInt(p, 4, 4, cur);
						agent.push(52, p);
					}
					for (int i = 0; i < pushes.size(); i++) {
						Object[] n = (Object[]) pushes.get(i);
						agent.push(((Integer) n[0]).intValue(), (byte[]) n[1]);
					}
				} catch (Exception e) {
					// the client is gone
				}
			}
		}, "stand-in events");
		t.setDaemon(true);
		t.start();
	}
}
