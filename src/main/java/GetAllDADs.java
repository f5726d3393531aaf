/*
 * Answers an installer query by listing dads and their connection details from the Apache
 * configuration under a given home directory. performQuery reads the home path from the input
 * vector through retItem, parses httpd.conf, and collects dads through DadUtil.getHtmldbDads. For
 * each dad it fills four slots of a flat String array: the last URL segment, then the host, port
 * and SID tokens of its connect string. Parser errors become OiilQueryException; main runs one
 * query and prints every slot.
 */
import apache.ApacheConfig;
import apache.Directive;
import apache.DirectiveIterator;
import apache.DirectiveList;
import apache.FileLevelContainer;
import apache.ParserException;

import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sysman.oii.oiil.OiilActionInputElement;
import oracle.sysman.oii.oiil.OiilQuery;
import oracle.sysman.oii.oiil.OiilQueryException;
import oracle.sysman.oii.oiix.OiixVectorOps;

/*
	DAD extraction: 
    This component (java based) is to give a list of DADs and their connection details (host:port:sid).
*/




public class GetAllDADs implements OiilQuery {

  /**
   * Child directive whose colon-separated value supplies the host, port and SID slots.
   */
  public static final String connStringDirectiveID = "PlsqlDatabaseConnectString";
  
    
  public Object performQuery(Vector inputs) throws OiilQueryException {
  	 String [] RetList=null;
     // retItem yields null when no orahome_path element is present.
     String OraHome = (String) retItem(inputs,"orahome_path");
     String fileseparator =  System.getProperty("file.separator");
      try {
        // The configuration path is built as home/Apache/Apache/conf/httpd.conf using the platform
        // file separator.
        ApacheConfig apacheConfig = new ApacheConfig(OraHome + fileseparator + "Apache" + fileseparator + "Apache" + fileseparator + "conf" + fileseparator + "httpd.conf");
      // Read configuration file.
        FileLevelContainer cntrRoot = apacheConfig.read();
        DirectiveList dList = new DirectiveList();
        int j=0;
        // Only dads that also pass isHtmldbDad are listed; other dads are skipped.
        DadUtil.getHtmldbDads(cntrRoot, dList);
        // four entries per DAD: name, host, port, SID
        RetList=new String[dList.size()*4]; 
	     for(int i=0;i<dList.size();i++){
	     	j=i*4;
	     	String tempDADNameStr=dList.elementAt(i).getParameter(0).toString();
	      // Keeps the text after the last slash, so a dad with URL /pls/apex is listed as apex; a
	      // URL with no slash is kept whole.
	      tempDADNameStr=tempDADNameStr.substring(tempDADNameStr.lastIndexOf('/')+1);
	      RetList[j]=tempDADNameStr;
	      DirectiveIterator DI=dList.elementAt(i).getChildren();
	      Directive d1=null;
	      while (DI.hasNext())
        {
          d1 = (Directive)DI.next();
          // Slots for a dad with no connect-string child stay null.
          if(d1!=null && d1.getName().equalsIgnoreCase(connStringDirectiveID)){
          	String ConnDtls=d1.getValue();
          	// The tokens fill the host, port and SID slots after the name, from the host on for each
          	// connect string, and tokens past the SID are dropped; for example h1:5000:s1
          	// ServiceNameFormat x fills host h1, port 5000 and s1 ServiceNameFormat x.
          	StringTokenizer st = new StringTokenizer(ConnDtls, ":");
            j=i*4;
            while(st.hasMoreTokens() && j<i*4+3){
            	++j;
            	RetList[j]= st.nextToken();	
            }
            //Format of ConnectDetails passed in DAD=host:port:SID ServiceNameFormat LongServiceName
	        	//Extract only host:port:SID from that. Kind Of Service details doesnt matter.
	        	//From buffer pos till " ServiceNameFormat" - we chop it off
	        	int formatPos=RetList[j].indexOf(" ServiceNameFormat");
	        	// Cuts the last token at " ServiceNameFormat", so the example above leaves s1 as
	        	// the SID.
	        	if(formatPos>=0){
	        		RetList[j]=RetList[j].substring(0,formatPos);
	        	}
          }
        }
	     	
	     }
      
     // Entry i*4 is the name, i*4+1 the host, i*4+2 the port and i*4+3 the SID.
     return RetList;
     } catch (ParserException Pe)
  {
  	String exString = OiJarResourceLoader.getString("ParserException_desc");
      // Only parse errors are converted here; other runtime failures propagate unchanged.
      throw new OiilQueryException(exString, Pe.getMessage());
  }

    
}

  private Object retItem(java.util.Vector inputs, String param) {
    // Finds the input element matching param through OiixVectorOps and returns its payload, or
    // null when there is none.
    int pos = OiixVectorOps.vectIndexOf(inputs, param);
    if (pos == -1) {
      return null;
    }
    OiilActionInputElement aie = (OiilActionInputElement)inputs.elementAt(pos);
    return aie.getObject();
  }
  
  public static void main(String a[]) throws OiilQueryException{
  	GetAllDADs gd=new GetAllDADs();
  	Vector inp=new Vector();
  	// Supplies the single orahome_path input that performQuery reads.
  	inp.addElement(new OiilActionInputElement("orahome_path","d:\\test-installs\\10.2\\htmldb3"));
  	 String [] Result=(String [])gd.performQuery(inp);
  	for(int i=0;i<Result.length;i++){
	System.out.println(Result[i]);	
	}
  }
  
}
