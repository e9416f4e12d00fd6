/*
 * Holds a single IP address; equality and hashing use only the address string, so isAlive does not
 * affect either.
 */
package jalterix;

public class IPEntry
{
	public String ip;
	boolean isAlive = true;
	
	public IPEntry(String ip)
	{
		this.ip = ip;
	}
	
	public String toString()
	{
		return "IP Entry:"+ip;
	}
	
	public boolean equals( Object o )
	{
		IPEntry no = (IPEntry) o;
		return no.ip.equals(this.ip);
	}
	
	public int hashCode()
	{
		return ip.hashCode();
	}		
}
