/*
 * Listens on a fixed TCP port and starts a ClientThread, sharing one VdsMain, for each accepted
 * connection. The loop runs until close() sets the stop flag and closes the server socket.
 */
package jalterix;

import jalterix.vds.VdsMain;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class HBAListener extends Thread{

	/**
	 * The ServerSocket is bound in run, not in the constructor, so close() before run has started
	 * can find serverSocket still null; the exception that follows is swallowed.
	 */
	int listenerPort= 58629;
	boolean stop = false;
	ServerSocket serverSocket;
	VdsMain vds;
  	public HBAListener(VdsMain vds,String name){
  		super(name);
  		this.vds = vds;
  	}
  	
  	public void close(){
  		try{
  			stop = true;
  			serverSocket.close();
  		}catch(Exception ex){}
  	}
	
	@Override
	public void run(){
		
		try {
            serverSocket = new ServerSocket(listenerPort);
            // After 120 seconds with no new connection, accept throws SocketTimeoutException and
            // the handler closes the listener, so it idles out after two quiet minutes.
            serverSocket.setSoTimeout(120*1000);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        Socket clientSocket = null;
        
        while (!stop) {
            try {                
                clientSocket = serverSocket.accept();
                System.err.println("serverSocket accept");
                ClientThread clientThread = new ClientThread(clientSocket, vds);
                clientThread.start();
                
            } catch (SocketTimeoutException stEx) {
                close();
            } catch (IOException ex) {
                // Closing here also sets stop, so any accept error ends the loop instead of
                // retrying.
                close();
                ex.printStackTrace();
            }
        }
        System.err.println("HBAListener stop");
	}
	
	
}
