/*
 * Stand-in for the Apache configuration library: reads an httpd.conf and every file that it
 * includes into one tree of directives, and writes the files whose text the edits changed.
 */
package apache;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

public class ApacheConfig
{
  private String path;
  private FileLevelContainer root;

  public ApacheConfig(String path) {
    this.path = path;
  }

  /** Parses the file and every file it includes, into the same root container at each call. */
  public FileLevelContainer read() throws ParserException {
    if (root == null) {
      root = new FileLevelContainer(path);
    }
    root.children = new DirectiveList();
    parse(root, "");
    return root;
  }

  public FileLevelContainer getRootFileLevelContainer() {
    return root;
  }

  /** Every file container now in the tree, root first. */
  public DirectiveIterator getFileLevelContainers() {
    DirectiveList files = new DirectiveList();
    collectFiles(root, files);
    return new DirectiveIterator(files);
  }

  /** Writes the new text of each changed file into a temporary file beside it. */
  public void writeChangesToTempFile() throws IOException {
    DirectiveIterator itr = getFileLevelContainers();
    while (itr.hasNext()) {
      FileLevelContainer file = (FileLevelContainer)itr.next();
      String text = render(file);
      if (!text.equals(file.savedText)) {
        write(tempFile(file), text);
      }
    }
  }

  /**
   * Writes each changed file in place.
   * @param tries How many times to try the write of a file.
   * @param wait Milliseconds to wait between tries.
   */
  public void commitChanges(int tries, long wait) throws IOException {
    DirectiveIterator itr = getFileLevelContainers();
    while (itr.hasNext()) {
      FileLevelContainer file = (FileLevelContainer)itr.next();
      String text = render(file);
      for (int i = 1; !text.equals(file.savedText); i++) {
        try {
          Path temp = tempFile(file);
          write(temp, text);
          Files.move(temp, Paths.get(file.getValue()), StandardCopyOption.REPLACE_EXISTING);
          file.savedText = text;
        } catch (IOException e) {
          if (i >= tries) {
            throw e;
          }
          try {
            Thread.sleep(wait);
          } catch (InterruptedException ie) {
            throw e;
          }
        }
      }
    }
  }

  /** Drops every edit since the last read or commit by reading the files again. */
  public void cancelChanges() throws ParserException {
    read();
  }

  private void parse(FileLevelContainer file, String from) throws ParserException {
    String name = file.getValue();
    List lines;
    try {
      lines = Files.readAllLines(Paths.get(name), StandardCharsets.ISO_8859_1);
    } catch (IOException e) {
      throw new ParserException(from + "cannot read " + name + ": " + e);
    }
    ContainerDirective open = file;
    for (int n = 1; n <= lines.size(); n++) {
      String line = ((String)lines.get(n - 1)).trim();
      String at = name + ":" + n + ": ";
      if (line.length() == 0 || line.startsWith("#")) {
        open.add(new Directive(line, new ParameterList()));
        continue;
      }
      boolean tag = line.startsWith("<");
      if (tag) {
        line = line.substring(1, line.endsWith(">") ? line.length() - 1 : line.length()).trim();
      }
      String[] parts = line.split("\\s+", 2);
      ParameterList ps = DirectiveFactory.parameters(parts.length > 1 ? parts[1] : "");
      if (tag && parts[0].startsWith("/")) {
        if (open == file || !open.getName().equalsIgnoreCase(parts[0].substring(1))) {
          throw new ParserException(at + "<" + line + "> does not close the open container");
        }
        open = open.parent;
      } else if (tag) {
        ContainerDirective c = new ContainerDirective(parts[0], ps);
        open.add(c);
        open = c;
      } else if (parts[0].equalsIgnoreCase("Include") && parts.length > 1) {
        String included = parts[1].replace("\"", "");
        if (!new File(included).isAbsolute()) {
          included = new File(new File(name).getParentFile(), included).toPath()
            .normalize().toString();
        }
        IncludeDirective include =
          new IncludeDirective(parts[0], ps, new FileLevelContainer(included));
        open.add(include);
        parse(include.getIncludedConfig(), at);
      } else {
        open.add(new Directive(parts[0], ps));
      }
    }
    if (open != file) {
      throw new ParserException(name + ":" + lines.size() + ": "
        + open.toStringWithIndent(false, true) + " is left open at the end of the file");
    }
    file.savedText = render(file);
  }

  private static void collectFiles(Directive d, DirectiveList files) {
    if (d instanceof FileLevelContainer) {
      files.add(d);
    }
    DirectiveIterator itr = d.getChildren();
    while (itr.hasNext()) {
      collectFiles(itr.next(), files);
    }
  }

  /** A file's text: each directive on its own line, each container closed by its end tag. */
  private static String render(ContainerDirective c) {
    StringBuffer sb = new StringBuffer();
    DirectiveIterator itr = c.getChildren();
    while (itr.hasNext()) {
      Directive d = itr.next();
      String line = d.toStringWithIndent(true, true);
      sb.append(line.trim().length() == 0 ? "" : line).append('\n');
      if (d instanceof ContainerDirective && !(d instanceof IncludeDirective)) {
        sb.append(render((ContainerDirective)d));
        sb.append(d.indent(true)).append("</").append(d.getName()).append(">\n");
      }
    }
    return sb.toString();
  }

  private static Path tempFile(FileLevelContainer file) {
    return Paths.get(file.getValue() + ".tmp");
  }

  private static void write(Path p, String text) throws IOException {
    Path folder = p.toAbsolutePath().getParent();
    Files.createDirectories(folder);
    Files.write(p, text.getBytes(StandardCharsets.ISO_8859_1));
  }
}
