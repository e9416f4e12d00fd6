/*
 * Carries framed request and reply packets over one socket to an Agent. A receiver thread cuts the
 * byte stream into packets and queues them: packets with request id 0 go to a notify queue, which
 * a NotifyHandleThread drains, and all others go to a reply queue. sendAndReceive writes a
 * request, arms IOTimeoutThread with its id, and polls the reply queue until a packet with the
 * same id or a timeout marker shows up. When the stream ends, the agent's IO_DOWN flag is set, and
 * every later send fails at once.
 */
package jalterix;

import java.util.concurrent.CopyOnWriteArrayList;
import jalterix.message.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.LinkedList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import tool.Tool;

public class IOService implements Runnable {
	
	/**
	 * Loaded as a class resource next to this class; one store supplies both the client key and
	 * the trusted certificates.
	 */
	static String keystore = "ift.ks";
	static char[] keystorepass = "swserver".toCharArray();
	
	/**
	 * Every packet starts with these two bytes; handleReadByte only parses while the data at the
	 * current offset begins with them.
	 */
	static final byte[] MAGICCODE = new byte[]{(byte) 250, (byte) 174};
	
	/**
	 * These values are in milliseconds. IOTimeoutThread reads Timeout on each cycle, and a value
	 * equal to NoTimeout (0) makes it wait with no limit.
	 */
	public static int Timeout = 60*1000;
	public static int NoTimeout = 0*1000;
	public static int SANWatchTimeout = 600*1000;
	public static int DefaultManageTimeout = 600*1000;
	public static int RAIDWatchMiscTimeout = 600*1000;
	public static int CentralManageTimeout = 60*1000;
	public static int VDSTimeout = 90*1000;
	public static int EonPathTimeout = 600*1000;
	
	Socket so;
	NotifyHandleThread notifyObj;
	SESPollThread sesObj;
	Thread recThread, notifyThread, sesThread;
	
	BufferedInputStream in;
	BufferedOutputStream out;
	
	/**
	 * Shared with the receiver instance; both hold raw byte[] packets, and CopyOnWriteArrayList
	 * lets the caller and the receiver thread touch them without extra locking.
	 */
	CopyOnWriteArrayList recBuf, notifyBuf;
	Agent agent;
	/**
	 * Holds the unparsed tail of earlier reads until enough bytes arrive to complete a packet.
	 */
	byte[] leftbyte;
	IOTimeoutThread threadIOTimeoutMonitor = new IOTimeoutThread();
	int funcCode = 0;
	
	/**
	 * Opens the full service: socket, timeout monitor, receiver, notifier and SES poller. The
	 * caller must not send before this returns.
	 */
	public IOService(Agent agent, String ip, int port) throws IOException {
		if( agent.useSSL ) {
			SSLSocketFactory sf = null;
			try {
				KeyStore kks = KeyStore.getInstance("JKS");
				kks.load(this.getClass().getResource(keystore).openStream(), keystorepass);
				KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
				kmf.init( kks, keystorepass);
				KeyStore tks = KeyStore.getInstance ("JKS");
				tks.load(this.getClass().getResource(keystore).openStream(), keystorepass);
				TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
				tmf.init(tks);
				SSLContext sslcontext = SSLContext.getInstance("TLS");
				sslcontext.init( kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom() );
				sf = sslcontext.getSocketFactory();
			}
			catch( Exception ex ) {
				throw new IOException( "SSL Init error" );
			}
			
			try {
				// With SSL it tries port 58630 first and falls back to the given port only if that
				// connection fails; a failed fallback throws out of the constructor.
				so = sf.createSocket( ip, 58630 );
			}
			catch( Exception e ) {
				try {
				so.close();
				}
				catch( Exception ee ) { }
				so = sf.createSocket( ip, port );
			}
		}
		else {
			so = new Socket(ip, port);
		}
		
		if( so instanceof SSLSocket )
			System.err.println( ip+": use ssl connection" );
		// The monitor starts paused and does nothing until the first setReqId.
		threadIOTimeoutMonitor.start();
		threadIOTimeoutMonitor.setPriority(Thread.MIN_PRIORITY);
		this.agent = agent;
		
		in = new BufferedInputStream(so.getInputStream());
		out = new BufferedOutputStream(so.getOutputStream());
		this.recBuf=new CopyOnWriteArrayList( new LinkedList() );
		this.notifyBuf=new CopyOnWriteArrayList( new LinkedList() );
		// The receiver is a separate IOService built by the stream constructor, so it has its own
		// leftbyte but shares this stream and both queues.
		this.recThread = new Thread( new IOService(agent, in, recBuf, notifyBuf ), "receiver" );
		this.notifyObj = new NotifyHandleThread(agent, notifyBuf, agent.evtObservable);
		this.notifyThread = new Thread( notifyObj, "notifier");		
		
		this.sesObj = new SESPollThread(agent);
		this.sesThread = new Thread( sesObj );
		sesThread.setPriority(Thread.MAX_PRIORITY);
		recThread.start();
		notifyThread.start();
		sesThread.start();
	}
	
	/**
	 * Opens the same connection, but starts only the receiver; notifications are queued and
	 * nothing drains them.
	 */
	public IOService(Agent agent, String ip, int port, boolean simple ) throws IOException {		
		if( agent.useSSL ) {
			SSLSocketFactory sf = null;
			try {
				KeyStore kks = KeyStore.getInstance("JKS");
				kks.load(this.getClass().getResource(keystore).openStream(), keystorepass);
				KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
				kmf.init( kks, keystorepass );
				KeyStore tks = KeyStore.getInstance ("JKS");
				tks.load(this.getClass().getResource(keystore).openStream(), keystorepass);
				TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
				tmf.init(tks);
				SSLContext sslcontext = SSLContext.getInstance("TLS");
				sslcontext.init( kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom() );
				sf = sslcontext.getSocketFactory();
			}
			catch( Exception ex ) {				
				throw new IOException( "SSL Init error" );
			}
			
			try {
				so = sf.createSocket( ip, 58630 );
			}
			catch( Exception e ) {
				try {
				so.close();
				}
				catch( Exception ee ) { }
				so = sf.createSocket( ip, port );
			}
		}
		else {
			so = new Socket(ip, port);
		}
		
		if( so instanceof SSLSocket )
			System.err.println( ip+": use ssl connection" );
		
		threadIOTimeoutMonitor.start();
		threadIOTimeoutMonitor.setPriority(Thread.MIN_PRIORITY);
		this.agent = agent;
		in = new BufferedInputStream(so.getInputStream());
		out = new BufferedOutputStream(so.getOutputStream());
		this.recBuf=new CopyOnWriteArrayList( new LinkedList() );
		this.notifyBuf=new CopyOnWriteArrayList( new LinkedList() );
		this.recThread = new Thread( new IOService(agent, in, recBuf, notifyBuf ), "receiver" );
		recThread.start();
	}
	/**
	 * Builds only the receiver half: it has no socket, output stream or monitor, so it is only
	 * meant to be run as a thread.
	 */
	public IOService(Agent agent, BufferedInputStream in, CopyOnWriteArrayList recBuf, 
			CopyOnWriteArrayList notifyBuf ) {
		this.in = in;
		this.agent = agent;
		this.recBuf=recBuf;
		this.notifyBuf=notifyBuf;
	}
	
	/**
	 * Reads chunks of at most 6144 bytes and passes an exact-size copy to the framer. On end of
	 * stream or any read error it marks the agent down and notifies its handler with code 902, the
	 * same code sendAndReceive throws once IO_DOWN is set.
	 */
	public void run(){
		byte[] buf = new byte[6144];
		int readbytes;

		try{
			while ( (readbytes = in.read(buf))!=-1 ){
				byte[] data = new byte[readbytes];
				System.arraycopy(buf, 0, data, 0, readbytes);
				handleReadByte(data);
			}
		}catch(Exception e){			
		}
		
		agent.IO_DOWN = true;
		if( agent.handler!=null )
			agent.handler.notifyCall( 902, 0, 0, 0);
	}

	/**
	 * Frames packets as 44 bytes plus the length stored in the 4 bytes at offset 20. Example: a
	 * 30-byte read whose length field is 10 needs 54 bytes, so all 30 are kept in leftbyte. The
	 * next 24-byte read makes source 54 bytes, so one 54-byte packet is queued, offset reaches 54,
	 * and leftbyte is cleared.
	 */
	public void handleReadByte(byte[] data){
		int offset = 0;
		byte[] pack, source = data;
		if( leftbyte!=null ) {
			source = new byte[ data.length + leftbyte.length ];
			System.arraycopy(leftbyte, 0, source, 0, leftbyte.length);
			System.arraycopy(data, 0, source, leftbyte.length, data.length);
		}
		while( offset<source.length &&
				source[offset]==MAGICCODE[0] &&
				(offset+1>=source.length || source[offset+1]==MAGICCODE[1]) ) {
			int size = 0;
			// keep an incomplete packet until the rest arrives
			if( source.length<=offset+24 ||
					source.length < offset+44 + (size = Tool.getInt(source, offset+20, 4)) ) {
				leftbyte = new byte[source.length-offset];
				System.arraycopy(source, offset, leftbyte, 0, leftbyte.length);
				break;
			}
			else {
				pack = new byte[44+size];
				System.arraycopy(source, offset, pack, 0, pack.length);
				if( isNotifyData(pack) ) {
					notifyBuf.add(pack);
				}
				else {
					recBuf.add(pack);
				}
			}
			
			offset += pack.length;
		}
		
		// Bytes that do not begin with the marker end the scan, and leftbyte is cleared only when
		// every byte was consumed.
		if( offset==source.length )
			leftbyte = null;
	
	}

	/**
	 * Synchronized, so only one request is in flight per service. The request id is the 4 bytes at
	 * offset 12. Packets taken from the reply queue that carry another id are dropped. Errors are
	 * 902 for a dead link or write failure, 900 for the timeout marker, and 901 for interruption.
	 */
	public synchronized Message sendAndReceive(byte[] data) throws AgentException {
		if( agent.IO_DOWN ) {
			throw new AgentException(902, 0);
		}
		byte[] mes=null;
		boolean got=false;
		try {
			out.write(data);
			out.flush();
			Tool.printHexBytes_trace(data, "IOSend("+Tool.getInt(data, 12, 4)+"):");
			// Blocks until the monitor has finished its previous cycle, then starts the timer for
			// this id.
			threadIOTimeoutMonitor.setReqId( Tool.getLong(data, 12, 4) );
			while( !got ) {
				if(  agent.IO_DOWN )
					throw new AgentException(902, 0);
				if( recBuf.size()==0 ) {
					// Polls every 5 ms; nothing signals this thread when a reply arrives.
					Thread.currentThread().sleep(5);
				}
				else {
					for( int i=0; i<recBuf.size(); i++ ) {
						mes = (byte[]) recBuf.remove(i);
						// an 8-byte packet is the marker queued by IOTimeoutThread
						if( mes.length==8 )
							throw new AgentException(900, 0);
						if( Tool.getInt(mes, 12, 4) == Tool.getInt(data, 12, 4) ) {
							threadIOTimeoutMonitor.setResGot( Tool.getInt(mes, 12, 4) );
							got = true;
							break;
						}
					}
				}
				
			}
		} catch (IOException e) {
			// Wakes the monitor so it pauses and does not queue a timeout marker for a request
			// that already failed.
			threadIOTimeoutMonitor.setResGot( 0 );
			throw new AgentException(902, 0);			
		} catch (InterruptedException e) {
			threadIOTimeoutMonitor.setResGot( 0 );
			throw new AgentException(901, 0);			
		}
		Tool.printHexBytes_trace(mes, "IORcv("+Tool.getInt(mes, 12, 4)+"):");
		return new Message(mes);
	}
	
	/**
	 * Writes without arming the timeout or waiting, so no reply is matched to this data.
	 */
	public synchronized void onlySend(byte[] data) throws AgentException {
		if( agent.IO_DOWN ) {
			throw new AgentException(902, 0);
		}
		try {
			out.write(data);
			out.flush();
		} catch (IOException e) {
			throw new AgentException(902, 0);
		}
	}	
	/**
	 * Request id 0 marks an unsolicited packet; replies echo the nonzero id of their request.
	 */
	public boolean isNotifyData(byte[] data) {
		boolean rc=false;
		
		if( Tool.getInt(data, 12, 4) == 0 )
			rc=true;
		return rc;
	}

	
	/**
	 * Closing the socket makes the receiver's blocked read fail, so the receiver thread then sets
	 * IO_DOWN and calls the handler. Each step is guarded, so one failure does not stop the later
	 * ones.
	 */
	public void close() {
		try {
			threadIOTimeoutMonitor.setStop();
		}
		catch( Exception ex ) { }
		
		try {
			notifyThread.interrupt();
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}
		
		try {
			sesObj.setStop();
		}
		catch( Exception ex ) { }
		
		try {
			so.close();
		} catch( Exception ex ) { }
		
	}
	
	public void setSESPollThreadUpdateSafteDeviceStatus( long magicNo, boolean canUpdate ) {
		sesObj.setPollSafteDevices( magicNo, canUpdate );
	}
	
	
	/**
	 * Times one request at a time in three states: paused until setReqId, running while it waits
	 * up to Timeout, and stopped. If the wait ends with no response id recorded, it queues an
	 * 8-byte packet, the marker and six zero bytes. Real packets are at least 44 bytes, so
	 * sendAndReceive can tell the marker apart by length alone.
	 */
	class IOTimeoutThread extends Thread
	{
		private long reqId;
		private long resId;
		private byte[] bufTimeout = new byte[8];
		
		public int STATUS_STOP=0;
		public int STATUS_RUN=1;
		public int STATUS_PAUSE=2;
		
		protected int status=STATUS_PAUSE;
		
		public IOTimeoutThread() {
			bufTimeout[0] = MAGICCODE[0];
			bufTimeout[1] = MAGICCODE[1];
		}
		
		synchronized public void setContinue() {
			if( status==STATUS_PAUSE ) {
				status=STATUS_RUN;
				this.notifyAll();
			}
		}
		
		/**
		 * Not synchronized itself, but it is only called from run, which already holds the
		 * monitor.
		 */
		public void setPause() {
			if( status==STATUS_RUN ) {
				status=STATUS_PAUSE;
			}
		}
		
		synchronized public void setStop() {
			if( status!=STATUS_STOP ) {
				status=STATUS_STOP;
				this.notifyAll();
			}
		}
		
		/**
		 * Waits in 10 ms steps for the paused state, so one request's timer never overlaps the
		 * next. It then clears resId and wakes run.
		 */
		synchronized public void setReqId( long reqId ) {
			try {
				for(;;) {
					if( status==STATUS_PAUSE )
						break;
					else
						this.wait(10);
				}
			}
			catch( InterruptedException ex ) {
				
			}

			this.reqId = reqId;
			this.resId = 0;
			setContinue();
		}
		
		/**
		 * Records the reply only while the timer is running; the interrupt cuts run's timed wait
		 * short, so no marker is queued.
		 */
		synchronized public void setResGot( long resId ) {
			if( status==STATUS_RUN ) {
				this.resId = resId;
				interrupt();
			}
		}
		
		/**
		 * Holds the lock the whole time, but wait() releases it, which is what lets setReqId and
		 * setResGot get in.
		 */
		synchronized public void run() {
			do{
				if( status==STATUS_PAUSE ) {
					try {
						this.wait();
					} catch (InterruptedException e) {
						Tool.printDebugMsg("InterruptedException!! should not happened!! Req="+reqId+", Res="+resId+", status="+status);
					}
				}
				
				if( status==STATUS_RUN ) {
					try {
						if( Timeout==NoTimeout )
							this.wait();
						else
							this.wait(Timeout);
						// A notifyAll from setStop during a running wait also arrives here with
						// resId 0, so stopping queues one marker.
						if( resId==0 ) {
							recBuf.add(bufTimeout);
							System.err.println("agent timeout: Req="+reqId+", Res="+resId+", status="+status);
						}
					} catch ( InterruptedException e) {
						
					}
					setPause();
				}			
			}while( status!=STATUS_STOP );
		}
		
	}
	
}
