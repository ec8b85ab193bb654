/*
 * Converts a data definition tree into an XML message format: a fmtDef root whose xmlWrap holds an
 * xmlHead with the source's version and encoding, followed by the mapped children.
 * addFmtElementDefine recurses through the source. It turns constant nodes into xmlConstantTag,
 * refData into xmlFullTag, dataGroup into a nested xmlWrap and refColl into xmlIColl. It appends a
 * trace line to buff for each constant, refData and refColl it emits. buff is replaced and deep is
 * reset at the start of each build, so both carry state only within one call.
 */
package com.obmerex.ide.builder.format;

import com.obmerex.ide.editor.XMLNode;
import com.emp.ide.builder.BuildProblemReporter;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Builds an xmlWrap tree with an xmlHead followed by one element per child. A text trace of each
 * emitted element is collected in buff and written out at the end of every build; an error is
 * added to the trace and then rethrown.
 */
public class CCXMLFormatGenerator implements FormatGenerator {
  
	/**
	 * Trace text for the current build. generateFormatNode swaps in a new buffer before each
	 * build.
	 */
	StringBuffer buff = new StringBuffer();
  
  /**
   * Nesting depth of refColl elements. It is static, so every instance shares it, and it is reset
   * to 0 at each build.
   */
  static int deep = 0;
  private String msgHeadID = null;
  private BuildProblemReporter reporter;
  private XMLNode dataDictionary;
 

  public void setProblemReporter(BuildProblemReporter r) {
    this.reporter = r;
    
  }

  public XMLNode generateFormatNode(XMLNode refDataNode,XMLNode dataDictionary) {
    this.dataDictionary  = dataDictionary;
    XMLNode node = new XMLNode();
    // A fresh buffer per call keeps the traces of earlier builds out of this build's log.
    buff = new StringBuffer();
    try{
    node.setNodeName("fmtDef");
    XMLNode recordNode = new XMLNode();
    recordNode.setNodeName("xmlWrap");
    node.add(recordNode);
    buff.append("fmtDef:xmlWrap" + "\n");

    XMLNode xmlHeadNode = new XMLNode();
    xmlHeadNode.setNodeName("xmlHead");
    recordNode.add(xmlHeadNode);
    xmlHeadNode.setAttrValue("version",refDataNode.getAttrValue("version"));
    xmlHeadNode.setAttrValue("encoding",refDataNode.getAttrValue("encoding"));
    buff.append("xmlHeader" + "\n");
    
    deep = 0;
    XMLNode pNode = recordNode;
    for (int i = 0 ; i < refDataNode.getChilds().size() ; i++){
      XMLNode childNode = (XMLNode)refDataNode.getChilds().elementAt(i);
      addFmtElementDefine(pNode, childNode);
    }
    
    }catch (Throwable t){
    	// Any failure, checked or unchecked, has its stack trace appended to the trace and is then
    	// rethrown unchanged. The log therefore shows how far the build got.
    	StringWriter stringWriter = new StringWriter();
    	PrintWriter print = new PrintWriter(stringWriter);
    	t.printStackTrace(print);
    	
    	buff.append(stringWriter.getBuffer() + "\n");
    	throw t;
    }finally{
    // Runs on success and on failure, so the log file is rewritten after every build.
    log(buff);
    }
    return node;
  }
  
  /**
   * Overwrites test.log, resolved against the process working directory, with the buffer content.
   * An IOException is printed and swallowed instead of failing the build.
   */
  private void log(StringBuffer buff){
	  FileWriter writer = null; 
	  try {
		  writer = new FileWriter("test.log");
		  writer.write(buff.toString());
	  }catch (IOException e) {
		  e.printStackTrace();
	  }finally{
		  // writer stays null if the FileWriter constructor threw, so there is nothing to close.
		  if (writer != null) {
			  try { writer.close();} catch (IOException e) {
				  e.printStackTrace();
			  }
		  }
	  }
  }
  /**
   * Maps one source node under pNode, recursing into dataGroup and refColl children. A node that
   * matches no branch adds nothing.
   */
  private void addFmtElementDefine(XMLNode pNode,XMLNode dataNode){
    String nodeName = dataNode.getNodeName();
    
    String constant = dataNode.getAttrValue("constant");
    
    
    // The constant test runs before any name test. Any node with constant="true" becomes an
    // xmlConstantTag whatever its node name, and its children are not visited. The tag's value
    // comes from constValue and its format from constFormat.
    if ("true".equals(constant)){
    	String value = dataNode.getAttrValue("constValue");
    	String type = dataNode.getAttrValue("constFmt");
    	XMLNode constNode = new XMLNode();
    	constNode.setNodeName("xmlConstantTag");
    	// tagName falls back to refId when no xmlTag is given. The refData branch below uses the
    	// same rule.
    	if (dataNode.getAttrValue("xmlTag") != null)
			constNode.setAttrValue("tagName",dataNode.getAttrValue("xmlTag"));
    	else{
    		constNode.setAttrValue("tagName",dataNode.getAttrValue("refId"));
    	}

    	constNode.setAttrValue("value", dataNode.getAttrValue("constValue"));
    	constNode.setAttrValue("format", dataNode.getAttrValue("constFormat"));
    	buff.append("constant:" + constNode.getAttrValue("tagName") + "\n");
    	pNode.add(constNode);    	
    }
    else if (nodeName.equals("refData")){
      XMLNode strNode = new XMLNode();
      strNode.setNodeName("xmlFullTag");
      strNode.setAttrValue("dataName",dataNode.getAttrValue("refId"));
      // Without an explicit name, the last dotted segment of refId is used. For example, refId
      // a.b.custNo gives name custNo, and a refId with no dot is used whole.
      if (dataNode.getAttrValue("name") != null)
    	  strNode.setAttrValue("name",dataNode.getAttrValue("name"));
      else{
    	  String dataName = dataNode.getAttrValue("refId");
    	  int idx = dataName.lastIndexOf('.');
    	  if (idx != -1)
    		  dataName = dataName.substring(idx+1);
    	  strNode.setAttrValue("name",dataName);
      }
      // pin is copied only for the exact value "true". Any other value leaves the attribute off.
      if ("true".equals(dataNode.getAttrValue("pin")))
    	  strNode.setAttrValue("pin","true");
      if (dataNode.getAttrValue("xmlTag") != null)
    	  strNode.setAttrValue("tagName",dataNode.getAttrValue("xmlTag"));
      else
    	  strNode.setAttrValue("tagName",dataNode.getAttrValue("refId"));
      	
      pNode.add(strNode);
      buff.append("xmlFullTag:" + strNode.getAttrValue("tagName") + "\n");
    }else if ("dataGroup".equals(nodeName)){
    	// The wrap is attached to pNode only after its children are filled, and it writes no trace
    	// line.
    	XMLNode wrapNode = new XMLNode("xmlWrap");
    	wrapNode.setAttrValue("tagName",dataNode.getAttrValue("xmlTag"));
      for (int i = 0; i < dataNode.getChilds().size(); ++i){
    	  XMLNode aNode = (XMLNode) dataNode.getChilds().elementAt(i);
          addFmtElementDefine(wrapNode, aNode);    	  
      }
      
      pNode.add(wrapNode);
      return;
    } else if (nodeName.equals("refColl")){
      // deep is raised before the children are visited and lowered afterwards, so during the
      // recursion it counts the enclosing refColl levels.
      deep++;
      XMLNode iCollNode = new XMLNode();
      iCollNode.setNodeName("xmlIColl");
      iCollNode.setAttrValue("tagName",dataNode.getAttrValue("xmlTag"));
      iCollNode.setAttrValue("dataName",dataNode.getAttrValue("refId"));
      iCollNode.setAttrValue("times",dataNode.getAttrValue("iCollTimes"));
      pNode.add(iCollNode);
      
      buff.append("xmlIColl:" + iCollNode.getAttrValue("tagName") + "\n");
      
      // When iCollElementsAny is "true", the declared children are ignored. A single xmlFullTag
      // with tagName and dataName "*" stands in for all of them.
      String iCollElementsAny = dataNode.getAttrValue("iCollElementsAny");
      if (!"true".equals(iCollElementsAny))
      	for (int i = 0 ; i < dataNode.getChilds().size() ; i++){
         XMLNode aNode = (XMLNode)dataNode.getChilds().elementAt(i);
         addFmtElementDefine(iCollNode,aNode);
    	}
      else{
    	  XMLNode strNode = new XMLNode();
    	  strNode.setNodeName("xmlFullTag");
	      strNode.setAttrValue("tagName","*");
	      strNode.setAttrValue("dataName","*");
	      iCollNode.add(strNode);

      }


      deep--;
    }
  }

  
  


  public void setMessageHeadID(String headerID) {
    this.msgHeadID = headerID;
    
  }
}
