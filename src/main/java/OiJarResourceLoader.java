/*
 * Gives the texts that the installer queries show, from the OiJarResources bundle shipped with
 * them.
 */
import java.util.ResourceBundle;

public class OiJarResourceLoader
{
  // name of the resource bundle file. It must exist somewhere in the classpath.
  public static final String bundleName = "OiJarResources";

  /** Return the text for a key of the bundle.
   * @param key Key of the text.
   * @return String the text.
   */
  public static String getString(String key) {
    return ResourceBundle.getBundle(bundleName).getString(key);
  }
}
