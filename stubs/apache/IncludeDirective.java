/*
 * Stand-in for the Apache configuration library: an Include line, whose one child is the
 * FileLevelContainer of the file it pulls in.
 */
package apache;

public class IncludeDirective extends ContainerDirective
{
  IncludeDirective(String name, ParameterList params, FileLevelContainer included) {
    super(name, params);
    add(included);
  }

  public FileLevelContainer getIncludedConfig() {
    return (FileLevelContainer)children.elementAt(0);
  }

  /** The Include line itself; the included file is written on its own. */
  public String toStringWithIndent(boolean indent, boolean withParameters) {
    return indent(indent) + text(withParameters);
  }
}
