/*
 * Stand-in for the Apache configuration library: the directives of one configuration file; its
 * value is the file's path.
 */
package apache;

public class FileLevelContainer extends ContainerDirective
{
  /** The file's text when it was last read or written; null for a file not yet on disk. */
  String savedText;

  FileLevelContainer(String path) {
    super("File", new ParameterList());
    params.addElement(new Parameter(path));
  }

  public String toStringWithIndent(boolean indent, boolean withParameters) {
    return getValue();
  }
}
