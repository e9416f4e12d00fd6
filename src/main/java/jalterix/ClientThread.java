/*
 * Reads one client's host report from a socket. The report is a server pack naming the host and
 * giving its HBA count and port counts, then one pack per HBA card and one per port; each pack
 * starts with 0xFA 0xAE and byte 8 gives its type. Each read is appended to the bytes so far and
 * the whole buffer is parsed again from the start, which rebuilds the card array, so a pack split
 * across reads is picked up on a later pass. Once the server pack has come and every card and port
 * slot is filled, a VdsHostMachine is added to the VdsMain and the socket is closed.
 */
package jalterix;

import jalterix.data.HBAcard;
import jalterix.data.HBAport;
import jalterix.vds.VdsHostMachine;
import jalterix.vds.VdsMain;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.Socket;

import tool.Tool;

class ClientThread extends Thread {

    private Socket clientSocket;
    private BufferedInputStream bis;
    private VdsMain Vds;

    public ClientThread(Socket client, VdsMain Vds) throws IOException {
        clientSocket = client;
        bis = new BufferedInputStream(client.getInputStream());
        this.Vds = Vds;
    }

    @Override
    public void run() {
        byte[] buf = new byte[4096];
        int readbytes;
        int nameLen;
        int totalHbaCount = -1, totalHbaPort[] = null;
        String name = null;
        HBAcard HBAs[] = null;
        boolean finished = true;
        byte[] all = new byte[0]; // the packs read so far, parsed again with each read: one may be split across reads

        try {
            while ((readbytes = bis.read(buf)) != -1) {
                byte[] data = new byte[all.length + readbytes];
                
                System.arraycopy(all, 0, data, 0, all.length);
                System.arraycopy(buf, 0, data, all.length, readbytes);
                all = data;
                
                Tool.printHexBytes(data);

                try {
                    do {
                        // A pack must start with 0xFA 0xAE and be longer than 10 bytes so that the
                        // type at byte 8 and the indexes at bytes 9 and 10 exist.
                        boolean isPack = (data.length > 10) && (data[0] == (byte) 0xFA) && (data[1] == (byte) 0xAE);

                        if (isPack && (data[8] == 0)) { //server data
                        
                            // Server pack layout: name length in bytes 9 and 10, the name from
                            // byte 11, then a one-byte HBA count and one port-count byte per HBA.
                            // A name AB puts the count at byte 13 and the port counts from byte
                            // 14.
                            nameLen = Tool.getInt(data, 9, 2);
                        
                            if (nameLen >= 0 && 11 + nameLen < data.length) {
                                int hbaCount = Tool.getInt(data, 11 + nameLen, 1);

                                // If the port-count bytes have not all arrived, nothing is set and
                                // a later read parses this pack again.
                                if (hbaCount >= 0 && 11 + nameLen + 1 + hbaCount <= data.length) {
                                    name = new String(Tool.getByte(data, 11, nameLen));
                                    System.err.println("Server name: " + name);

                                    totalHbaCount = hbaCount;
                                    System.err.println("totalHbaCount: " + totalHbaCount);

                                    // A host with no HBAs leaves the parse loop here; with no card
                                    // array built, the check below passes but no host is added.
                                    if (totalHbaCount == 0) {
                                        break;
                                    }

                                    totalHbaPort = new int[totalHbaCount];
                                    HBAs = new HBAcard[totalHbaCount];

                                    for (int i = 0; i < totalHbaCount; i++) {
                                        totalHbaPort[i] = Tool.getInt(data, 11 + nameLen + 1 + i, 1);
                                        HBAs[i] = null;
                                    }
                                }
                            }
                        } else if (isPack && (data[8] == 1)) {
                        
                            // Card pack: byte 9 is the card index, checked against the arrays from
                            // the server pack, and the card is built with that card's port count
                            // before parsing its own fields.
                            int hbaIdx = (int) data[9];

                            if (HBAs != null && totalHbaPort != null && hbaIdx >= 0 && hbaIdx < HBAs.length
                                    && hbaIdx < totalHbaPort.length) {
                                HBAs[hbaIdx] = new HBAcard(totalHbaPort[hbaIdx]);
                                HBAs[hbaIdx].parseData(data);
                            }

                        } else if (isPack && (data[8] == 2)) {
                        
                            // Port pack: byte 9 picks the card and byte 10 the port. It is kept
                            // only if that card's pack came earlier in the buffer.
                            int hbaIdx = (int) data[9];
                            int portIdx = (int) data[10];

                            if (HBAs != null && hbaIdx >= 0 && hbaIdx < HBAs.length && HBAs[hbaIdx] != null
                                    && HBAs[hbaIdx].hbaport != null && portIdx >= 0
                                    && portIdx < HBAs[hbaIdx].hbaport.length) {
                                HBAs[hbaIdx].hbaport[portIdx] = new HBAport();
                                HBAs[hbaIdx].hbaport[portIdx].parseData(data);
                            }

                        }

                        finished = true;
                    
                        // The next pack is found by scanning from byte 10 for the next 0xFA 0xAE;
                        // if none remains, parsing of this buffer ends.
                        for (int i = 10; i + 1 < data.length; i++) { //each pack should longer than 10
                        
                            if ((data[i] == (byte) 0xFA) && (data[i + 1] == (byte) 0xAE)) {
                                data = Tool.getByte(data, i, data.length - i);
                                finished = false;
                                break;
                            }
                        
                        }

                    } while (!finished);
                } catch (IndexOutOfBoundsException ex) {
                    continue; // the last pack is cut short: read the rest of it
                }
                
                finished = totalHbaCount >= 0; // the server pack has come
                
                // Every card and every port slot must be filled; a single gap means waiting for
                // another read.
                for (int i = 0; HBAs != null && i < HBAs.length && finished; i++) {
                    
                    if (HBAs[i] == null) {
                        finished = false;
                        break;
                    } else {
                        for (int j = 0; j < HBAs[i].hbaport.length; j++) {
                            if (HBAs[i].hbaport[j] == null) {
                                finished = false;
                                break;
                            }
                        }
                    }
                    
                }
                
                if (finished) {
                    
                    if (HBAs != null && HBAs.length > 0) {
                        
                        // The host takes the upper-cased server name and priority 0 before VdsMain
                        // receives it.
                        VdsHostMachine host = new VdsHostMachine(name.toUpperCase(), HBAs);
                        
                        host.setPriority(0);
                        Vds.addHostMachine(host);

                    }
                    break;
                }
                
            }

            // Reached both after a complete host and when the client ends the stream.
            clientSocket.close();
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
