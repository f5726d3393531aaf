/*
 * Stand-in for the Apache configuration library: one parameter of a directive, kept as it is
 * written in the file, quotes included.
 */
package apache;

public class Parameter
{
  private String text;

  public Parameter(String text) {
    this.text = text;
  }

  public String toString() {
    return text;
  }
}
