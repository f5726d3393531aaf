/*
 * Stand-in for the Apache configuration library: one line of a configuration file, a name and its
 * parameters. A comment or blank line is kept as a directive whose name is the whole line, so that
 * it is written back where it stood.
 */
package apache;

import java.util.Vector;

public class Directive
{
  String name;
  Vector params;
  ContainerDirective parent;

  Directive(String name, ParameterList params) {
    this.name = name;
    this.params = (Vector)params.params.clone();
  }

  public String getName() {
    return name;
  }

  /** The parameters joined by one space, "" when there are none. */
  public String getValue() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < params.size(); i++) {
      if (i > 0) {
        sb.append(' ');
      }
      sb.append(params.elementAt(i));
    }
    return sb.toString();
  }

  public ContainerDirective getParent() {
    return parent;
  }

  public Parameter getParameter(int i) {
    return (Parameter)params.elementAt(i);
  }

  public void setParameterList(ParameterList ps) {
    params = (Vector)ps.params.clone();
  }

  /** A plain directive has no children. */
  public DirectiveIterator getChildren() {
    return new DirectiveIterator(new DirectiveList());
  }

  /**
   * The directive's line as it is written in its file.
   * @param indent Indent two spaces for each container it sits in within its file.
   * @param withParameters Write the parameters after the name.
   */
  public String toStringWithIndent(boolean indent, boolean withParameters) {
    return indent(indent) + text(withParameters);
  }

  /** Two spaces for each container the directive sits in within its file. */
  String indent(boolean indent) {
    StringBuffer sb = new StringBuffer();
    for (ContainerDirective c = parent;
         indent && c != null && !(c instanceof FileLevelContainer); c = c.parent) {
      sb.append("  ");
    }
    return sb.toString();
  }

  String text(boolean withParameters) {
    if (withParameters && params.size() > 0) {
      return name + " " + getValue();
    }
    return name;
  }
}
