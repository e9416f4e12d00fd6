/*
 * Subclass of Target whose constructors ignore every argument (name, principal, risk, color,
 * description, detail, help link, sub-targets); enablePrivilege always throws
 * NoClassDefFoundError, an Error, so catch blocks for Exception do not intercept it.
 */
package netscape.security;

public class UserTarget extends Target
{
  public UserTarget(String name, Principal principal, int risk, String riskColor, String description, String detail, String helpUrl, Target[] targets)
  {
  }

  public UserTarget(String name, Principal principal, int risk, String riskColor, String description, String detail, String helpUrl)
  {
  }

  public UserTarget(String name, Principal principal, int risk, String riskColor, String description, String detail, Target[] targets)
  {
  }

  public UserTarget(String name, Principal principal, int risk, String riskColor, String description, String detail)
  {
  }

  public UserTarget()
  {
  }

  public Privilege enablePrivilege(Principal principal, Object data)
  {
    throw new NoClassDefFoundError("netscape.security.UserTarget");
  }
}
