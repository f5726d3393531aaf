/*
 * Tests the GetAllDADs installer query, which query calls with an orahome_path input element
 * naming a temporary home whose Apache/Apache/conf/httpd.conf holds the given text.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import oracle.sysman.oii.oiil.OiilActionInputElement;
import oracle.sysman.oii.oiil.OiilQuery;
import oracle.sysman.oii.oiil.OiilQueryException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class GetAllDADsTest
{
  @TempDir
  Path home;

  Object query(String httpd) throws Exception {
    Path conf = home.resolve("Apache/Apache/conf");
    Files.createDirectories(conf);
    Files.writeString(conf.resolve("httpd.conf"), httpd);
    Vector inputs = new Vector();
    inputs.addElement(new OiilActionInputElement("orahome_path", home.toString()));
    OiilQuery query = new GetAllDADs();
    return query.performQuery(inputs);
  }

  /**
   * An HTMLDB Location whose connect string holds host, port and SID joined by colons.
   */
  static String dad(String url, String page, String connect) {
    return "<Location " + url + ">\nSetHandler pls_handler\n"
      + "PlsqlDatabaseUsername HTMLDB_PUBLIC_USER\nPlsqlDefaultPage " + page + "\n"
      + "PlsqlDatabaseConnectString " + connect + "\n</Location>\n";
  }

  @Test
  void listsHostPortAndSidOfEachHtmldbDad() throws Exception {
    // Sits at the home root, reached from the conf folder by ../../../more.conf.
    Files.writeString(home.resolve("more.conf"), dad("/pls/apex", "htmldb", "h2:1522:s2"));
    Object result = query(dad("/pls/htmldb", "htmldb", "h1:1521:s1 ServiceNameFormat x")
      + dad("/pls/other", "other", "h3:1523:s3") + "Include ../../../more.conf\n");
    // Four strings per HTMLDB DAD: the URL's last segment, then host, port and SID. Words after
    // the SID are dropped, /pls/other is left out, and the included DAD follows.
    assertArrayEquals(new String[] {"htmldb", "h1", "1521", "s1", "apex", "h2", "1522", "s2"},
      (String[])result);
  }

  @Test
  void parseErrorGivesQueryException() {
    OiilQueryException e = assertThrows(OiilQueryException.class,
      () -> query("<Location /pls/x>\n"));
    assertEquals(OiJarResourceLoader.getString("ParserException_desc"), e.getMessage());
  }
}
