/*
 * Builds, finds, inspects and edits dads in a parsed Apache configuration tree, where a dad is a
 * Location container holding a SetHandler child with the value pls_handler. The create methods
 * turn name/value pairs from Properties or a resource bundle into child directives and wrap them
 * in a Location container whose only parameter is the URL. The search, update and remove methods
 * all start from getDads, which walks the tree recursively and collects matching containers into a
 * DirectiveList. That list is then iterated separately, so edits touch the tree and not the list
 * being walked. Nothing here writes files: changes reach disk only through the ApacheConfig commit
 * calls, as main shows.
 */
import apache.ApacheConfig;
import apache.ContainerDirective;
import apache.Directive;
import apache.DirectiveFactory;
import apache.DirectiveIterator;
import apache.DirectiveList;
import apache.FileLevelContainer;
import apache.IncludeDirective;
import apache.Parameter;
import apache.ParameterList;

import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

public class DadUtil
{
  // directive ID of SetHandler
  public static final String dadDirectiveID = "SetHandler";
  /**
   * Value a SetHandler child must carry, compared case-insensitively, before isDad and isHtmldbDad
   * treat a Location container as a dad.
   */
  public static final String vDadDirectiveID = "pls_handler";
  // directive ID of Location
  public static final String dadDirectiveName = "Location";
  // URL location of the HTML DB DAD
  public static final String dadURLLocation = "pls/htmldb";
  // name of the resource bundle file. It must exist somewhere in the classpath.
  public static String rbName = "oracle/sysman/htmldb/defaultdad";
  
  /** Create a default DAD from a set of properties. If no properties are
   * given, the default resource bundle is used.
   * @param url URL Prefix of the -- config -
   * @param props Names and values of the directives used to populate the DAD.
   * @return Directive. 
   */
  static public ContainerDirective createDefaultDad(String url, Properties props) {
     // With no properties, the work goes to the resource-bundle overload, which uses the bundle
     // name in rbName.
     if (props == null) {
        return createDefaultDad(url, rbName);
     }
     /* create list of directives */
     DirectiveList dList = new DirectiveList();
     String pname = null, pvalue = null;
     // Properties gives no defined key order, so the child directives may be added in any order.
     Enumeration e = props.propertyNames();
     while (e.hasMoreElements()) {
       pname = (String)e.nextElement();
       pvalue = props.getProperty(pname);
       // Each key becomes a directive name and its value the directive's value, for example
       // PlsqlDefaultPage=x gives a PlsqlDefaultPage directive with value x.
       dList.add(DirectiveFactory.create(pname, pvalue));                
     }     
     // Returns null when url is null, even though the directive list has already been built.
     return createDad(url, dList);
  }
  
  /** Create a default DAD with a resource bundle file name
   * @param url URL Prefix of the -- config -
   * @param pFileName Name of the resource bundle file used to populate the DAD.
   * @return Directive. 
   */
  static public ContainerDirective createDefaultDad(String url, String pFileName) {
    // rbName is static and can be changed through setRBName, so a null name picks up whatever
    // bundle was set last.
    if (pFileName == null) {
      pFileName = rbName;
    }
    try {
      // If the bundle cannot be found, getBundle throws MissingResourceException; the catch below
      // prints it and the method returns null.
      ResourceBundle rb = ResourceBundle.getBundle(pFileName);
      /* create list of directives */
      DirectiveList dList = new DirectiveList();
      String pname = null, pvalue = null;
      
      // Every key in the bundle, including keys inherited from parent bundles, becomes one child
      // directive of the new dad.
      Enumeration en = rb.getKeys();
      
      while (en.hasMoreElements()) {
        pname = (String)en.nextElement();
        pvalue = rb.getString(pname);
        dList.add(DirectiveFactory.create(pname, pvalue));                
      }
      return createDad(url, dList);      
    } catch(Exception e) {
      // Any failure, including one raised while building a directive, is only printed, so callers
      // must check for a null result.
      e.printStackTrace();
    }
    return null;
  }


  /** Create a DAD (a Location container) based on a url prefix, containing
   * the given directives.
   * @param url URL Prefix of the -- config -
   * @param dList Directives added to the DAD, may be null.
   * @return Directive. null if <code>url</code> is null.
   */
  static public ContainerDirective createDad(String url, DirectiveList dList) {
    // A null url yields null with no container built, so callers such as main must check the
    // result before using it.
    if (url != null) {
	    /* dad parameter list */
	    ParameterList ps = new ParameterList();
	    /* create dad url prefix */
	    Parameter p = new Parameter(url);
	    // The URL is the container's only parameter, which is why replaceDadURL can overwrite it
	    // at index 0.
	    ps.add(p);
	    /* create container */
	    ContainerDirective dad =
	      DirectiveFactory.createContainerDirective(dadDirectiveName,
	        ps);      
	
	      // A null list gives a Location container with no children; such a container fails isDad
	      // until a SetHandler pls_handler child is added.
	      if (dList != null)
	        dad.add(dList);
	      return dad;
    }
    return null;
  }
  

  /** Searches for a dad with the given url (parameter of the container
   * directive) in the configuration.
   * @param root The root of the configuration.
   * @param url The url of the container directive.
   * @return Directive. If found the Directive otherwise null.
   */
  static public ContainerDirective getDadByURL(ContainerDirective root, String url) {
    ContainerDirective dad = null;
    if (root == null || url == null) {
      return null;
    }
    // A matching root is remembered, but the loop below still runs and replaces it with the first
    // matching dad that getDads finds.
    if (isDad(root) && root.getValue().equals(url))
    {
      dad = root;
    }
    DirectiveList dadList = new DirectiveList();
    // getDads stops descending at the first dad on each branch, so a dad nested inside another dad
    // is never found here.
    getDads(root, dadList);
    DirectiveIterator itr = new DirectiveIterator(dadList);
    Directive d = null;
    while (itr.hasNext())
    {
      d = (Directive)itr.next();
      // The URL comparison is exact and case-sensitive, unlike the case-insensitive name checks in
      // isDad.
      if (d instanceof ContainerDirective && d.getValue().equals(url))
      {
        dad = (ContainerDirective)d;
        break;
      }
    }
    return dad;
  }


  /** Determines if a container directive is a dad or not
   * @param d Directive to be checked.
   * @return boolean true if <code>d</code> is a dad else false.
   */
  static public boolean isDad(Directive d)
  {
    if (d == null) {
      return false;
    }
    // Both the name check and the container check must pass, so a plain directive named Location
    // is never a dad.
    if (d.getName().equalsIgnoreCase(dadDirectiveName) &&
      d instanceof ContainerDirective)
    {
      // Children are scanned until the first SetHandler pls_handler pair; for example Location
      // /pls/x containing SetHandler PLS_HANDLER returns true, because names and values are
      // compared ignoring case.
      DirectiveIterator itr = d.getChildren();
      while (itr.hasNext())
      {
        d = (Directive)itr.next();
        // Only direct children are checked; a SetHandler nested deeper inside the Location does
        // not count.
        if (d.getName().equalsIgnoreCase(dadDirectiveID) &&
          d.getValue().equalsIgnoreCase(vDadDirectiveID)) {
          return true;
        }
      }
    }
    return false;
  }

  /** Determines if a container directive is an HTML DB dad or not, i.e. a dad
   * using the HTML DB public user and default page.
   * @param d Directive to be checked.
   * @return boolean true if <code>d</code> is an HTML DB dad else false.
   */
  static public boolean isHtmldbDad(Directive d)
  {
    if (d == null) {
      return false;
    }
    // Same container test as isDad, with two more children that must match.
    if (d.getName().equalsIgnoreCase(dadDirectiveName) &&
      d instanceof ContainerDirective)
    {
      final String dadUser =  "PlsqlDatabaseUsername";
      final String vDadUser = "HTMLDB_PUBLIC_USER";
      final String dadPage =  "PlsqlDefaultPage";
      final String vDadPage = "htmldb";
      boolean isDad = false;
      boolean correctDadUser = false;
      boolean correctDadPage = false;
      // All children are scanned with no early exit, so the three required children may appear in
      // any order, and duplicates or extra directives do not change the result.
      DirectiveIterator itr = d.getChildren();
      while (itr.hasNext())
      {
        d = (Directive)itr.next();
        if (d.getName().equalsIgnoreCase(dadDirectiveID) &&
            d.getValue().equalsIgnoreCase(vDadDirectiveID))
        {
          isDad = true;
        }
        if (d.getName().equalsIgnoreCase(dadUser) &&
            d.getValue().equalsIgnoreCase(vDadUser))
        {
          correctDadUser = true;
        }
        if (d.getName().equalsIgnoreCase(dadPage) &&
            d.getValue().equalsIgnoreCase(vDadPage))
        {
          correctDadPage = true;
        }
      }
      // All three flags must be set; a dad whose PlsqlDefaultPage is anything other than htmldb
      // returns false.
      if (isDad && correctDadUser && correctDadPage)
      {
        return true;
      }
    }
    return false;
  }



  /** Return all the dads in a configuration.
   * @param d Root of the configuration
   * @param dadList List of the dads which is populated by this function. The
   * dads in a configuration is added to this list.
   */
  static public void getDads(Directive d, DirectiveList dadList)
  {
    if (d == null) {
      return;
    }
    // A dad is added whole and its children are not searched, so each branch contributes at most
    // its outermost dad.
    if (isDad(d))
    {
      dadList.add(d);
    }
    else
    {
      // Non-container directives are leaves and end the recursion; containers are searched
      // depth-first, so dads land in dadList in tree order.
      if (d instanceof ContainerDirective)
      {
        DirectiveIterator itr = d.getChildren();
        while (itr.hasNext())
        {
          d = (Directive)itr.next();
          // Recursion depth equals the nesting depth of containers in the configuration.
          getDads(d, dadList);
        }
      }
    }
  }

  /** Return all the HTML DB dads in a configuration.
   * @param d Root of the configuration
   * @param dadList List of the dads which is populated by this function. The
   * dads in a configuration is added to this list.
   */
  static public void getHtmldbDads(Directive d, DirectiveList dadList)
  {
    if (d == null) {
      return;
    }
    if (isHtmldbDad(d))
    {
      dadList.add(d);
    }
    else
    {
      if (d instanceof ContainerDirective)
      {
        DirectiveIterator itr = d.getChildren();
        while (itr.hasNext())
        {
          d = (Directive)itr.next();
          getHtmldbDads(d, dadList);
        }
      }
    }
  }

  /** For debugging purpose. Show directives in an easy-to-read format.  */
  public static void printDirectiveTree(Directive d) {
    if (d == null) {
      return;
    }
    // Each directive prints its own line before its children, giving a pre-order listing of the
    // whole tree.
    System.out.println(d.toStringWithIndent(true, true));

    // Only containers have children to descend into; leaf directives end the recursion.
    if (d instanceof ContainerDirective) {
      DirectiveIterator itr = d.getChildren();
      while (itr.hasNext()) {
        d = (Directive)itr.next();
        printDirectiveTree(d);
      }
    }
  }
  
  /** Checks to see if  dad  exists in a configuration.
   * @param root The root of the configuration.
   * @param url The url of the dad.
   * @return true If <code>url</code> exists in the <code>root</code>, or if
   * <code>root</code> or <code>url</code> is null.
   */
  static public boolean dadExists(ContainerDirective root, String url)
  {
    boolean exists = false;
    if (root == null || url == null) {
      return true;
    }
    if (isDad(root) && root.getValue() == url)
    {
      exists = true;
    }
    DirectiveList dadList = new DirectiveList();
    // Collects every outermost dad under root; the loop below returns true on the first one whose
    // value equals url.
    getDads(root, dadList);
    DirectiveIterator itr = new DirectiveIterator(dadList);
    Directive d = null;
    while (itr.hasNext())
    {
      d = (Directive)itr.next();
      // Matching uses equals, so a URL that differs only by a trailing slash or by case counts as
      // absent.
      if (d.getValue().equals(url))
      {
       exists = true;
       break;
      }
    }
    return exists;
  }
  
  /**
   * Removes a dad from a configuration without committing the change.
   * Will walk the whole tree and identify all dads with the URL <code>url</code>. 
   * All dads found will be removed from the tree (note that this is from client side)
   * @param root The root of an apache Server config hierarchy.
   * @param url The dad URL of a dad.
   * @return boolean true == found
   */
  static public boolean removeDadNoCommit(Directive root, String url) {
    boolean isRemoved = false;
    if (root == null || url == null) {
      return false;
    }
    
    DirectiveList dadList = new DirectiveList();
    // Dads are gathered into a separate list first, so removing them from their parents never
    // changes the list being iterated.
    getDads(root, dadList);
    DirectiveIterator itr = new DirectiveIterator(dadList);
    while (itr.hasNext())
    {
      Directive d = (Directive)itr.next();
      // All matching dads are removed, not just the first, which is why a second call with the
      // same URL returns false.
      if (d.getValue().equals(url))
      {
        ((ContainerDirective)d.getParent()).remove(d);
        // The cast assumes every dad found has a container parent, which holds for any dad reached
        // by getDads below root.
        isRemoved = true;
      }
    }
    return isRemoved;
  }  

  /** Replace a dad URL
   * @param d - Container directive of the dad
   * @param newURL - New URL
   */
	static public void replaceDadURL(ContainerDirective d, String newURL)
	{
	  // Directives that are not dads are left unchanged, and no error is raised.
	  if (isDad(d))
	  {
      // create new parameter from the new URL
	    Parameter newParam = new Parameter(newURL);
      // overwrite the old url in the dad with the new url
	    d.setParameter(0,newParam);
	  }
	}
	
  /** Replace a dad URL
   * @param root - root of a configuration
   * @param oldURL - old URL
   * @param newURL - New URL
   */
	static public void replaceDadURL(ContainerDirective root, String oldURL, String newURL)
	{
    DirectiveList dadList = new DirectiveList();
    // Only dads reached through getDads are candidates, so a dad nested inside another dad keeps
    // its old URL.
    getDads(root, dadList);
    DirectiveIterator itr = new DirectiveIterator(dadList);
    while (itr.hasNext())
    {
      ContainerDirective d = (ContainerDirective)itr.next();
      // if this dad has the old-dad-url
      if (isDad(d) && d.getValue().equals(oldURL)) {
        // Every dad whose value equals oldURL is changed, not just the first one.
        replaceDadURL(d,newURL);
      }
    }
	}
	
  /** Modify a child directive of dad
   * @param dad Directive of a dad which parameters will be replaced
   * @param subDirectiveName Name of the child directive to modify
   * @param params New parameters of the child directive
   */
	static public void updateDadSubDirective
    (ContainerDirective dad, String subDirectiveName, ParameterList params)
	{
	  // Only direct children of the dad are examined.
	  DirectiveIterator itr = dad.getChildren();
	  while (itr.hasNext()) {
	    Directive d = (Directive)itr.next();
	    if (d.getName().equalsIgnoreCase(subDirectiveName)) {
        // Every child with a matching name, compared ignoring case, gets the same parameter list,
        // and a missing name changes nothing.
        d.setParameterList(params);
      }
    }
  }

	 /**
   * Set the name of the resource bundle file that contains the default
   * DAD directives.
	 */
  static public void setRBName(String fileName) {
    // Changes the default bundle for all later createDefaultDad calls that pass null, across the
    // whole JVM, since rbName is static.
    rbName = fileName;
  }

 
  public static void main(String[] args) {
    try
    {
      // if a file name is passed in as the first parameter to this program,
      // this file will be parsed.
      // Otherwise, use the files defined by apacheConfPath.
      String apacheConfPath = "/scratch/user1/oracle/product/10.2.0/db_1/Apache/Apache/conf/httpd.conf";
      // The first command-line argument, when present, replaces the built-in configuration path.
      if (args.length > 0 && args[0] != null) {
        apacheConfPath = args[0];
      }
      // read parses the main file and, through include directives, the files it pulls in, giving
      // one FileLevelContainer root.
      ApacheConfig apacheConfig = new ApacheConfig(apacheConfPath);
     
      // Read configuration file.
      FileLevelContainer cntrRoot = apacheConfig.read();
      
      DirectiveList dList = new DirectiveList();
      // The parent of each dad found is printed below as the file it sits in.
      getDads(cntrRoot, dList);
      DirectiveIterator itr = new DirectiveIterator(dList);
      Directive d;
      System.out.println("begin printing all DADs ");
      while (itr.hasNext())
      {
        d = (Directive)itr.next();
        System.out.println("In file " + d.getParent().getValue() +
          " : " + d.toStringWithIndent(true, true));
      }
      System.out.println("end of printing all DADs");

      // list all HTML DB dads in the configuration.
      dList = new DirectiveList();
      // A second walk using the stricter isHtmldbDad test; it lists a subset of the dads printed
      // above.
      getHtmldbDads(cntrRoot, dList);
      itr = new DirectiveIterator(dList);
      System.out.println("begin printing all HTML DB DADs ");
      while (itr.hasNext()) {
        d = (Directive)itr.next();
        System.out.println("In file " + d.getParent().getValue() +
          " : " + d.toStringWithIndent(true, true));
      }
      System.out.println("end of printing all HTML DB dads");
     
     
      // create a new dad
      ContainerDirective dad = createDefaultDad("/pls/sample", "oracle.sysman.htmldb.defaultdad");
      // createDefaultDad returns null, after printing why, if the bundle is missing or a directive
      // cannot be built; the demo then stops before it changes anything.
      if (dad == null) {
        return;
      }
      System.out.println("The new DAD is " + dad.toStringWithIndent(true, true));

      // replace the url of a dad
      replaceDadURL(dad, "/pls/example");
      // The new dad is not yet attached to the tree, so its URL change is not part of this commit.
      apacheConfig.commitChanges(1, 1L);

      // Renames matching dads in the parsed tree; cancelChanges on the next line then discards
      // pending edits.
      replaceDadURL(cntrRoot, "/pls/example", "pls/demo");
      apacheConfig.cancelChanges();
      
      // modify dad subdirective, that's the directives inside <Location ..></Location> element
      ParameterList ps = new ParameterList();
      // Builds a one-parameter list that replaces the value of the new dad's PlsqlDatabasePassword
      // children.
      ps.add(new Parameter("PASSWORD_PLACEHOLDER"));
      updateDadSubDirective(dad, "PlsqlDatabasePassword", ps);

      // remove an existing dad
      boolean isRemoved = false;
      String removeURL = "/pls/example";
      // Removal touches only the in-memory tree; it is written out by the commit at the end.
      isRemoved = removeDadNoCommit(cntrRoot, removeURL);
      if (isRemoved) {
        System.out.println("Dad " + removeURL + " was removed");
      }
      else {
        System.out.println("Dad " + removeURL + " was not removed");
      }

      // remove it again
      isRemoved = removeDadNoCommit(cntrRoot, removeURL);
      // The first call removed every dad with this URL, so this branch reports whether any was
      // left.
      if (isRemoved) {
        System.out.println("Second try: Dad " + removeURL + " was removed");
      }
      else {
        System.out.println("Second try: Dad " + removeURL + " was not removed");
      }
     
      System.out.println("Next let's try to insert the dad to a configuration file");
      boolean confExists = false;
      
      // Looks for an already loaded configuration file whose name contains the target fragment, so
      // the new dad is added to an existing file where possible.
      itr = apacheConfig.getFileLevelContainers();
      while (itr.hasNext()) {
        FileLevelContainer container = (FileLevelContainer)itr.next();
        // do your own stuff here to decide which configuration file to insert
        // this dad into if the conf file already exists.
        if (container.getValue().indexOf("marvel.conf") > -1)
        {
          // dadExists returns true on a null url, so a dad without a value is never added.
          if (!dadExists(container, dad.getValue()))
          {
            container.add(dad);
            System.out.println("adding  " + dad.toStringWithIndent(true, true) + " to existing " +
              container.getValue().toString());
          }
          else
          {
            System.out.println("Cannot add duplicate " + dad.toStringWithIndent(true, true) + " to " + 
                container.getValue().toString());
          }
          confExists = true;
          break;
        }
      }
      // When no such file is loaded, a new included file is created, but only if the URL is not
      // used anywhere in the configuration.
      if (!confExists)
      {  
        if (!dadExists(apacheConfig.getRootFileLevelContainer(), dad.getValue()))
        {
          String confFilePath = "/scratch/user1/product/10.1.0/db_2/Apache/modplsql/conf/marvel.conf";
          // The include directive carries its own file-level container; the dad goes into that,
          // and the include is appended to the root file.
          IncludeDirective conf = DirectiveFactory.createIncludeDirective(confFilePath);
          ((FileLevelContainer)conf.getIncludedConfig()).add(dad);
          // Appending at the root puts the include after every existing directive of the main
          // file.
          apacheConfig.getRootFileLevelContainer().add(conf);
          System.out.println("adding  " + dad.toStringWithIndent(true, true) + " to new file" +
            ((FileLevelContainer)(conf.getIncludedConfig())).getValue().toString());
        }
      }

      // write changes to temp file
      apacheConfig.writeChangesToTempFile();
      // commit changes to config file.
      apacheConfig.commitChanges(1, 1L);
     }
    catch (Exception e)
    {
      // Any failure, including a parse or commit error, is only printed, and main then returns
      // normally.
      e.printStackTrace();
    }
  }

   
}
