/*
 * Stand-in for the installer that loads query plug-ins: a query's failure, its message the
 * description, the detail kept as its cause.
 */
package oracle.sysman.oii.oiil;

public class OiilQueryException extends Exception
{
  public OiilQueryException(String description, String detail) {
    super(description, new Exception(detail));
  }
}
