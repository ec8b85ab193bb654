/*
 * Generates a fixed-length string format: a fmtDef root whose record may start with a refFmt
 * reference to the header ID set beforehand, then one fixedLenString per refData child. Each
 * refColl becomes an iColl of unbounded times around a nested record, filled by the same
 * recursion, so the output mirrors the source nesting. Layout attributes such as padChar, fieldLen
 * and alignment are copied onto fields, never onto records or collections.
 */
package com.obmerex.ide.builder.format;

import com.obmerex.ide.editor.XMLNode;
import com.emp.ide.builder.BuildProblemReporter;

import java.util.Enumeration;

public class FixedLenStringFormatGenerator implements FormatGenerator {
  
  private String msgHeadID = null;
  private BuildProblemReporter reporter;
  
  public void setProblemReporter(BuildProblemReporter r) {
    this.reporter = r;
  }

  public XMLNode generateFormatNode(XMLNode refDataNode,XMLNode dataDictionary) {
    XMLNode node = new XMLNode();
    node.setNodeName("fmtDef");
    XMLNode recordNode = new XMLNode();
    recordNode.setNodeName("record");
    node.add(recordNode);

    // The header reference goes at the top level only, and nested collection records never get
    // one. An empty ID counts as unset.
    if (msgHeadID != null && msgHeadID.length() > 0){
      XMLNode refHeadNode = new XMLNode();
      refHeadNode.setNodeName("refFmt");
      refHeadNode.setAttrValue("refId",msgHeadID);
      recordNode.add(refHeadNode);
    } 

    deep = 0;
    for (int i = 0 ; i < refDataNode.getChilds().size() ; i++){
       XMLNode aNode = (XMLNode)refDataNode.getChilds().elementAt(i);
       addFmtElementDefine(recordNode,aNode);
    }
    return node;
  }
  private void addFmtElementDefine(XMLNode pNode,XMLNode dataNode){
    String nodeName = dataNode.getNodeName();
    if (nodeName.equals("refData")){
      //fixedLenString
      XMLNode strNode = new XMLNode();
      strNode.setNodeName("fixedLenString");
      // dataName is set before the attribute copy. dataName is not whitelisted, so a source
      // attribute of that name cannot replace it.
      strNode.setAttrValue("dataName",dataNode.getAttrValue("refId"));
      pNode.add(strNode);
      addAttributesToNode(strNode,dataNode);
    }else if (nodeName.equals("refColl")){
      // deep counts open collection levels while their children are built, then returns to its
      // previous value.
      deep++;
      XMLNode iCollNode = new XMLNode();
      iCollNode.setNodeName("iColl");
      iCollNode.setAttrValue("times","*");
      iCollNode.setAttrValue("dataName",dataNode.getAttrValue("refId"));
      pNode.add(iCollNode);

      XMLNode recordNode = new XMLNode();
      recordNode.setNodeName("record");
      iCollNode.add(recordNode);
      
      for (int i = 0 ; i < dataNode.getChilds().size() ; i++){
         XMLNode aNode = (XMLNode)dataNode.getChilds().elementAt(i);
         addFmtElementDefine(recordNode,aNode);
       }
      deep--;
    }
  }
  
  /**
   * Copies the eight listed keys. For example, a source with fieldLen=10, padChar=0 and refId=acct
   * yields a field with fieldLen and padChar copied and refId dropped.
   */
  private void addAttributesToNode(XMLNode node,XMLNode src){
    Enumeration keys = src.getAttrs().keys();
    while (keys.hasMoreElements()){
      String aKey = (String)keys.nextElement();
      if (aKey.equals("padChar") || 
          aKey.equals("fieldLen")|| 
          aKey.equals("alignment")||  
          aKey.equals("codingFlag")|| 
          aKey.equals("integerLen") ||  
          aKey.equals("delim") ||  
          aKey.equals("dist") ||  
          aKey.equals("iLength")){
         node.setAttrValue(aKey,src.getAttrValue(aKey)); 
      }
    }
  }
  /**
   * Static, so shared by every instance of the class.
   */
  static int deep = 0;

  public void setMessageHeadID(String headerID) {
    this.msgHeadID = headerID;
    
  }
}
