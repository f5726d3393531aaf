/*
 * Stand-in for the Apache configuration library: builds directives, splitting a value into
 * parameters at white space, a quoted text being one parameter.
 */
package apache;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DirectiveFactory
{
  private static final Pattern PARAMETER = Pattern.compile("\"[^\"]*\"?|\\S+");

  public static Directive create(String name, String value) {
    return new Directive(name, parameters(value));
  }

  public static ContainerDirective createContainerDirective(String name, ParameterList ps) {
    return new ContainerDirective(name, ps);
  }

  /** An Include of path, holding a new empty file container for that path. */
  public static IncludeDirective createIncludeDirective(String path) {
    return new IncludeDirective("Include", parameters(path), new FileLevelContainer(path));
  }

  static ParameterList parameters(String value) {
    ParameterList ps = new ParameterList();
    Matcher m = PARAMETER.matcher(value);
    while (m.find()) {
      ps.add(new Parameter(m.group()));
    }
    return ps;
  }
}
