/*
 * Builds a fmtDef tree with one BCCBComplexFormat record named after the source's dataName. The
 * record may start with a refFmt node pointing at the header set through setMessageHeadID. One
 * BCCBInteral8583Field follows for each top-level refData child. Only padChar, fieldLen and
 * alignment are carried onto each field. Other child kinds, and anything below the top level, are
 * skipped.
 */
package com.obmerex.ide.builder.format;

import com.obmerex.ide.editor.XMLNode;
import com.emp.ide.builder.BuildProblemReporter;

import java.util.Enumeration;

public class BOBComplexFormatGenerator implements FormatGenerator {
  
  
  
  
  /*
   * 内部拆包8583定长字段：在自定义复杂数据定义初编辑器下的定长字段
   * 
   */
  private String msgHeadID = null;
  private BuildProblemReporter reporter;
  
  public void setProblemReporter(BuildProblemReporter r) {
    this.reporter = r;
  }

  public XMLNode generateFormatNode(XMLNode refDataNode,XMLNode dataDictionary) {
    XMLNode node = new XMLNode();
    node.setNodeName("fmtDef");
    XMLNode recordNode = new XMLNode();
    recordNode.setNodeName("BCCBComplexFormat");
    recordNode.setAttrValue("dataName",refDataNode.getAttrValue("dataName"));
    node.add(recordNode);

    // The header reference is added only when an ID was set and is non-empty. It goes in before
    // the fields, so it is the record's first child. msgHeadID stays on the instance, so later
    // builds reuse it until it is set again.
    if (msgHeadID != null && msgHeadID.length() > 0){
      XMLNode refHeadNode = new XMLNode();
      refHeadNode.setNodeName("refFmt");
      refHeadNode.setAttrValue("refId",msgHeadID);
      recordNode.add(refHeadNode);
    } 

    // deep is static, so this reset is seen by every instance of the class.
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
      XMLNode strNode = new XMLNode();
      strNode.setNodeName("BCCBInteral8583Field");
      strNode.setAttrValue("dataName",dataNode.getAttrValue("refId"));
      pNode.add(strNode);
      addAttributesToNode(strNode,dataNode);
    }
  }
  
  /**
   * Copies only the three listed keys. Each key is written once, so the order keys() yields them
   * in does not change the result.
   */
  private void addAttributesToNode(XMLNode node,XMLNode src){
    Enumeration keys = src.getAttrs().keys();
    while (keys.hasMoreElements()){
      String aKey = (String)keys.nextElement();
      if (aKey.equals("padChar") || 
          aKey.equals("fieldLen")|| 
          aKey.equals("alignment")){
         node.setAttrValue(aKey,src.getAttrValue(aKey)); 
      }
    }
  }
  static int deep = 0;

  public void setMessageHeadID(String headerID) {
    this.msgHeadID = headerID;
    
  }
}
