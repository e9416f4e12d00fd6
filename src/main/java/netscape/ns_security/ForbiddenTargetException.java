package netscape.ns_security;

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
