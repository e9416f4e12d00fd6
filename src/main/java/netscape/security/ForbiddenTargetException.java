/*
 * Unchecked exception type, carrying an optional message, for callers to throw.
 */
package netscape.security;

public class ForbiddenTargetException extends RuntimeException
{
  public ForbiddenTargetException(String message)
  {
    super(message);
  }
  public ForbiddenTargetException()
  {
  }
}
