/*
 * Stand-in for the Apache configuration library: walks a DirectiveList from first to last.
 */
package apache;

public class DirectiveIterator
{
  private DirectiveList list;
  private int next = 0;

  public DirectiveIterator(DirectiveList list) {
    this.list = list;
  }

  public boolean hasNext() {
    return next < list.size();
  }

  public Directive next() {
    return list.elementAt(next++);
  }
}
