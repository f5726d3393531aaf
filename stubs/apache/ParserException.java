/*
 * Stand-in for the Apache configuration library: a configuration file that can't be read or
 * parsed; the message names the file and line.
 */
package apache;

public class ParserException extends Exception
{
  public ParserException(String message) {
    super(message);
  }
}
