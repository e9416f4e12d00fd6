/*
 * Opens a TLS server socket on loopback only, with its key from the bundled JKS keystore.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** TLS listening socket of the stand-in RAID agent, on the keystore that the client uses (jalterix/ift.ks). */
class Tls {
	static final char[] PASSWORD = "swserver".toCharArray();

	static ServerSocket serverSocket(int port) throws IOException {
		try {
			KeyStore ks = KeyStore.getInstance("JKS");
			InputStream in = Tls.class.getResourceAsStream("/jalterix/ift.ks");
			ks.load(in, PASSWORD);
			in.close();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
			kmf.init(ks, PASSWORD);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			return context.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("TLS: " + e);
		}
	}
}
