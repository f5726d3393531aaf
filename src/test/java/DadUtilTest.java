/*
 * Tests DadUtil's listing, creating, renaming, editing and removing of Location containers in an
 * Apache configuration split over httpd.conf and an included conf/marvel.conf. Each test writes
 * both files into a temporary folder through home, which parses them with ApacheConfig and hands
 * back the config whose root container the DadUtil calls act on. After an edit, commitChanges
 * writes the changed files, and marvel() reads the included file back for an exact text
 * comparison.
 */
import static org.junit.jupiter.api.Assertions.*;

import apache.ApacheConfig;
import apache.ContainerDirective;
import apache.Directive;
import apache.DirectiveList;
import apache.FileLevelContainer;
import apache.Parameter;
import apache.ParameterList;
import apache.ParserException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class DadUtilTest
{
  /**
   * With only this handler line a Location is listed as a DAD, while one with only a default page
   * is not; HTMLDB adds the lines that make isHtmldbDad true.
   */
  static final String DAD = "  SetHandler pls_handler\n";
  static final String HTMLDB = DAD + "  PlsqlDatabaseUsername HTMLDB_PUBLIC_USER\n"
    + "  PlsqlDefaultPage htmldb\n";

  @TempDir
  Path dir;

  static String location(String url, String body) {
    return "<Location " + url + ">\n" + body + "</Location>\n";
  }

  /** Writes httpd.conf including conf/marvel.conf, and reads it. */
  ApacheConfig home(String main, String marvel) throws Exception {
    Files.createDirectories(dir.resolve("conf"));
    Files.writeString(dir.resolve("conf/marvel.conf"), marvel);
    // The relative, quoted path is resolved against httpd.conf's folder, and the lowercase keyword
    // still matches Include.
    Files.writeString(dir.resolve("httpd.conf"), main + "include \"conf/marvel.conf\"\n");
    ApacheConfig config = new ApacheConfig(dir.resolve("httpd.conf").toString());
    config.read();
    return config;
  }

  String marvel() throws Exception {
    return Files.readString(dir.resolve("conf/marvel.conf"));
  }

  /**
   * Joins each directive's parameters with a space, so the DADs at /pls/a and /pls/b give "/pls/a
   * /pls/b".
   */
  static String urls(DirectiveList list) {
    String s = "";
    for (int i = 0; i < list.size(); i++) {
      s += list.elementAt(i).getValue() + " ";
    }
    return s.trim();
  }

  @Test
  void createsDadsFromPropertiesAndBundle() {
    Properties props = new Properties();
    props.setProperty("SetHandler", "pls_handler");
    props.setProperty("PlsqlDefaultPage", "x");
    ContainerDirective dad = DadUtil.createDefaultDad("/pls/p", props);
    // The new container has no parent, so its line has no indent and its only parameter is the
    // URL.
    assertEquals("<Location /pls/p>", dad.toStringWithIndent(true, true));
    assertTrue(DadUtil.isDad(dad));
    assertFalse(DadUtil.isHtmldbDad(dad));
    // Null properties still give an HTMLDB DAD, while a null URL gives null.
    assertTrue(DadUtil.isHtmldbDad(DadUtil.createDefaultDad("/pls/b", (Properties)null)));
    assertNull(DadUtil.createDefaultDad(null, "oracle.sysman.htmldb.defaultdad"));
  }

  @Test
  void listsDadsAcrossIncludedFile() throws Exception {
    // /pls/b is found inside VirtualHost, but /pls/inner nested within it and /pls/none are not,
    // and /pls/c comes from the included file, third in order.
    ApacheConfig config = home(location("/pls/a", HTMLDB) + "<VirtualHost *>\n"
      + location("/pls/b", DAD + location("/pls/inner", DAD)) + "</VirtualHost>\n",
      "# dads\n" + location("/pls/c", HTMLDB) + location("/pls/none", "  PlsqlDefaultPage x\n"));
    DirectiveList dads = new DirectiveList();
    DadUtil.getDads(config.getRootFileLevelContainer(), dads);
    assertEquals("/pls/a /pls/b /pls/c", urls(dads));
    // The parent of a DAD in marvel.conf is that file's container, whose value is its path.
    assertTrue(dads.elementAt(2).getParent().getValue().endsWith("marvel.conf"));
    DirectiveList htmldb = new DirectiveList();
    DadUtil.getHtmldbDads(config.getRootFileLevelContainer(), htmldb);
    assertEquals("/pls/a /pls/c", urls(htmldb));
  }

  @Test
  void findsDadByURL() throws Exception {
    FileLevelContainer root = home(location("/pls/a", DAD), location("/pls/c", DAD)).read();
    assertEquals("/pls/c", DadUtil.getDadByURL(root, "/pls/c").getValue());
    // URL matching is case-sensitive, and a trailing slash gives no match.
    assertNull(DadUtil.getDadByURL(root, "/pls/C"));
    assertTrue(DadUtil.dadExists(root, "/pls/a"));
    assertFalse(DadUtil.dadExists(root, "/pls/a/"));
  }

  @Test
  void cancelsThenCommitsRename() throws Exception {
    ApacheConfig config = home("", "# kept\n" + location("/pls/c", DAD));
    ContainerDirective root = config.getRootFileLevelContainer();
    DadUtil.replaceDadURL(root, "/pls/c", "/pls/d");
    // cancelChanges parses again into the same root object, so root still sees the file's URL
    // /pls/c.
    config.cancelChanges();
    assertTrue(DadUtil.dadExists(root, "/pls/c"));
    DadUtil.replaceDadURL(root, "/pls/c", "/pls/d");
    // One try and a 1 ms wait; the comment line survives because comment lines are kept as
    // directives.
    config.commitChanges(1, 1L);
    assertEquals("# kept\n" + location("/pls/d", DAD), marvel());
  }

  @Test
  void updatesDadSubDirective() throws Exception {
    ApacheConfig config = home("", location("/pls/c", DAD + "  plsqldefaultpage a b\n"));
    ParameterList ps = new ParameterList();
    ps.add(new Parameter("home"));
    // The sub-directive is matched regardless of case, and its two parameters become one, keeping
    // its lowercase name.
    DadUtil.updateDadSubDirective(
      DadUtil.getDadByURL(config.getRootFileLevelContainer(), "/pls/c"), "PlsqlDefaultPage", ps);
    config.commitChanges(1, 1L);
    assertEquals(location("/pls/c", DAD + "  plsqldefaultpage home\n"), marvel());
  }

  @Test
  void removesDadThenCommits() throws Exception {
    ApacheConfig config = home("", location("/pls/c", DAD) + location("/pls/d", DAD));
    assertTrue(DadUtil.removeDadNoCommit(config.getRootFileLevelContainer(), "/pls/c"));
    // Removing a URL that is already gone returns false.
    assertFalse(DadUtil.removeDadNoCommit(config.getRootFileLevelContainer(), "/pls/c"));
    config.commitChanges(1, 1L);
    assertEquals(location("/pls/d", DAD), marvel());
  }

  @Test
  void mainAddsBundleDadToMarvelConf() throws Exception {
    home("", location("/pls/example", DAD));
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // The printed output is captured, and System.out is restored in finally so later tests print
    // normally.
    System.setOut(new PrintStream(printed));
    try {
      DadUtil.main(new String[] {dir.resolve("httpd.conf").toString()});
    } finally {
      System.setOut(out);
    }
    assertTrue(printed.toString().contains("Second try: Dad /pls/example was not removed"));
    // A fresh ApacheConfig checks what main wrote to disk, not the tree it held in memory.
    FileLevelContainer root = new ApacheConfig(dir.resolve("httpd.conf").toString()).read();
    ContainerDirective dad = DadUtil.getDadByURL(root, "/pls/example");
    assertTrue(DadUtil.isHtmldbDad(dad));
    assertTrue(marvel().contains("  PlsqlDatabasePassword PASSWORD_PLACEHOLDER\n"));
  }

  @Test
  void openContainerFailsToParse() throws Exception {
    ParserException e = assertThrows(ParserException.class,
      () -> home("", "<Location /pls/c>\n" + DAD));
    assertTrue(e.getMessage().contains("marvel.conf:2"), e.getMessage());
  }
}
