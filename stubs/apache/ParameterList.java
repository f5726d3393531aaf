/*
 * Stand-in for the Apache configuration library: the parameters of a directive, in order.
 */
package apache;

import java.util.Vector;

public class ParameterList
{
  Vector params = new Vector();

  public void add(Parameter p) {
    params.addElement(p);
  }
}
