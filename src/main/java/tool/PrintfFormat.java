/*
 * Splits a C-style control string around its first conversion into prefix, Formatter spec and
 * suffix; each sprintf call joins the three around one argument, converted to the type the
 * conversion needs (double for f, e and g, char for c, text for s).
 */
package tool;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * C-style format of one argument: the conversion that starts the control string
 * (such as %d, %02x or %s) is formatted, the literal text after it is kept.
 */
public class PrintfFormat
{
    private static final Pattern CONVERSION = Pattern.compile("%([-+ 0#]*)(\\d*)(\\.\\d+)?(?:[hl]{1,2}(?=[diuoxX]))?([a-zA-Z%])");

    private String spec = null;   // java.util.Formatter form of the conversion
    private char conversion;
    private String prefix = "";
    private String suffix = "";

    public PrintfFormat(String control)
    {
        Matcher m = CONVERSION.matcher(control);
        if (!m.find())
        {
            prefix = control;
            return;
        }
        // Example: "Temp: %02xh" gives prefix "Temp: ", spec "%02x" and suffix "h", so
        // sprintf(255) returns "Temp: ffh"; a control string with no conversion becomes all prefix
        // and is returned unchanged.
        prefix = control.substring(0, m.start());
        suffix = control.substring(m.end());
        conversion = m.group(4).charAt(0);
        if (conversion == 'i' || conversion == 'u')
            conversion = 'd';
        else if (conversion == 'l' || conversion == 'h')
            conversion = 'd';
        // The precision is dropped for d because Formatter rejects a precision on integer
        // conversions; a bare h or l with no integer conversion after it was mapped to d just
        // above.
        spec = "%" + m.group(1) + m.group(2) + (m.group(3) == null || conversion == 'd' ? "" : m.group(3)) + conversion;
    }

    public String sprintf(int x)
    {
        if (spec == null)
            return prefix + suffix;
        if (conversion == '%')
            return prefix + "%" + suffix;
        if (conversion == 's' || conversion == 'c' && (x < 0 || x > 0xFFFF))
            return prefix + String.format(spec.replace(conversion, 's'), String.valueOf(x)) + suffix;
        if (conversion == 'f' || conversion == 'e' || conversion == 'g')
            return prefix + String.format(spec, (double) x) + suffix;
        if (conversion == 'c')
            return prefix + String.format(spec, (char) x) + suffix;
        return prefix + String.format(spec, x) + suffix;
    }

    public String sprintf(String x)
    {
        if (spec == null)
            return prefix + suffix;
        if (conversion == 's')
            return prefix + String.format(spec, x) + suffix;
        try
        {
            return sprintf(Integer.parseInt(x.trim()));
        }
        catch (NumberFormatException e)
        {
            return prefix + x + suffix;
        }
    }
}
