/*
 * Stand-in for the Apache configuration library: an ordered list of directives.
 */
package apache;

import java.util.Vector;

public class DirectiveList
{
  Vector directives = new Vector();

  public void add(Directive d) {
    directives.addElement(d);
  }

  public int size() {
    return directives.size();
  }

  public Directive elementAt(int i) {
    return (Directive)directives.elementAt(i);
  }
}
