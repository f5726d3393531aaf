/*
 * Stand-in for the Apache configuration library: a container such as <Location /pls/x>, holding
 * its child directives in order until its closing tag.
 */
package apache;

public class ContainerDirective extends Directive
{
  DirectiveList children = new DirectiveList();

  ContainerDirective(String name, ParameterList params) {
    super(name, params);
  }

  public DirectiveIterator getChildren() {
    return new DirectiveIterator(children);
  }

  public void add(Directive d) {
    d.parent = this;
    children.add(d);
  }

  public void add(DirectiveList list) {
    for (int i = 0; i < list.size(); i++) {
      add(list.elementAt(i));
    }
  }

  public void remove(Directive d) {
    if (children.directives.removeElement(d)) {
      d.parent = null;
    }
  }

  public void setParameter(int i, Parameter p) {
    params.setElementAt(p, i);
  }

  /** The opening tag, such as <Location /pls/x>. */
  public String toStringWithIndent(boolean indent, boolean withParameters) {
    return indent(indent) + "<" + text(withParameters) + ">";
  }
}
