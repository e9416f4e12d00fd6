/*
 * Output stream that accepts every write, single byte or array range, and throws the data away.
 */
package COM.telranor.ptls.benchmark;

import java.io.IOException;
import java.io.OutputStream;

class NullOutputStream extends OutputStream
{
    @Override
	public void write(int b){}

    @Override
	public void write(byte[] b, int off, int len) throws IOException
    {
    }
}
