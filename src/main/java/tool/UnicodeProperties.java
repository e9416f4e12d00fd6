package tool;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Properties read from a text in a given charset (the .def and .lang files are UTF-16).
 */
public class UnicodeProperties extends Properties
{
    public synchronized void load(InputStream in, String charsetName) throws IOException
    {
        load(new InputStreamReader(in, charsetName));
    }
}
