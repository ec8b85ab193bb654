/*
 * Turns a data definition node into a fmtDef tree holding one BCCBISO8583Format record, with one
 * BCCBISO8583Field per refData child. Other child kinds are skipped, and grandchildren are never
 * visited. The record and each field get their attributes through the same key whitelist.
 */
package com.obmerex.ide.builder.format;

import com.obmerex.ide.editor.XMLNode;
import com.emp.ide.builder.BuildProblemReporter;

import java.util.Enumeration;

public class BOB8583FormatGenerator implements FormatGenerator {
  
 //BCCB8583Format 8583报文
  private BuildProblemReporter reporter;
  
  public void setProblemReporter(BuildProblemReporter r) {
    this.reporter = r;
  }

  public XMLNode generateFormatNode(XMLNode refDataNode,XMLNode dataDictionary) {
    XMLNode node = new XMLNode();
    node.setNodeName("fmtDef");
    XMLNode recordNode = new XMLNode();
    recordNode.setNodeName("BCCBISO8583Format");
    // The EBCDIC flag is set only when codeSet is exactly "EBCDIC", case-sensitive. Otherwise no
    // EBCDIC attribute is written at all.
    if ("EBCDIC".equals(refDataNode.getAttrValue("codeSet"))) {
        recordNode.setAttrValue("EBCDIC", "true");
    }
    node.add(recordNode);
    addAttributesToNode(recordNode,refDataNode);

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
      strNode.setNodeName("BCCBISO8583Field");
      strNode.setAttrValue("dataName",dataNode.getAttrValue("refId"));
      pNode.add(strNode);
      addAttributesToNode(strNode,dataNode);
    }
  }
  
  /**
   * Copies only the seven listed keys from src to node, in whatever order keys() yields. Every
   * other attribute, including codeSet and refId, is dropped. A field's dataName therefore comes
   * only from its refId, and no source attribute can overwrite it.
   */
  private void addAttributesToNode(XMLNode node,XMLNode src){
    Enumeration keys = src.getAttrs().keys();
    while (keys.hasMoreElements()){
      String aKey = (String)keys.nextElement();
      if (aKey.equals("refFmt") ||
          aKey.equals("maxMessageSize") ||
          aKey.equals("msgTypeField") ||
          aKey.equals("msgType") ||  
          aKey.equals("fieldIdx") ||  
          aKey.equals("IOType") ||
          aKey.equals("fieldState")
      		){
         node.setAttrValue(aKey,src.getAttrValue(aKey)); 
      }
    }
  }

  /**
   * The header ID is ignored, so no refFmt header node is built from it.
   */
  public void setMessageHeadID(String headerID) {
  }
}
