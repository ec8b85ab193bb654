/*
 * Builds a fmtDef tree whose root ICBSHostFormat record takes the source's codeSet,
 * maxMessageSize, fieldType and fieldLen attributes. Each refData child becomes an ICBSHostField.
 * Each refColl child becomes an iColl of unbounded times wrapping its own nested ICBSHostFormat,
 * and the recursion continues into that, so collections may nest to any depth. Other node kinds
 * are skipped.
 */
package com.obmerex.ide.builder.format;

import com.obmerex.ide.editor.XMLNode;
import com.emp.ide.builder.BuildProblemReporter;

import java.util.Enumeration;

public class CRSFormatGenerator implements FormatGenerator {
  private BuildProblemReporter reporter;
  
  public void setProblemReporter(BuildProblemReporter r) {
    this.reporter = r;
  }

  public XMLNode generateFormatNode(XMLNode refDataNode,XMLNode dataDictionary) {
    XMLNode node = new XMLNode();
    node.setNodeName("fmtDef");
    XMLNode recordNode = new XMLNode();

    recordNode.setNodeName("ICBSHostFormat");
    node.add(recordNode);
    addAttributesToNode(recordNode,refDataNode);

    deep = 0;
    for (int i = 0 ; i < refDataNode.getChilds().size() ; i++){
      XMLNode aNode = (XMLNode)refDataNode.getChilds().elementAt(i);
      addFmtElementDefine(recordNode,aNode);
    }
    
    return node;
  }
  /**
   * Static, so shared across instances. It is reset to 0 per build and raised once for every
   * visited node, including skipped kinds, with no decrement. It ends a build equal to the number
   * of nodes visited.
   */
  static int deep = 0;
  
  private void addFmtElementDefine(XMLNode pNode,XMLNode dataNode){
    deep++;
    String nodeName = dataNode.getNodeName();
    if (nodeName.equals("refData")){
      XMLNode strNode = new XMLNode();
      strNode.setNodeName("ICBSHostField");
      strNode.setAttrValue("dataName",dataNode.getAttrValue("refId"));
      pNode.add(strNode);
      addAttributesToNode(strNode,dataNode);
    }else if (nodeName.equals("refColl")){
      //iColl
      XMLNode iCollNode = new XMLNode();
      iCollNode.setNodeName("iColl");
      // "*" leaves the repetition count open, and no attribute copied afterwards can replace it.
      iCollNode.setAttrValue("times","*");
      iCollNode.setAttrValue("dataName",dataNode.getAttrValue("refId"));
      pNode.add(iCollNode);

      XMLNode recordNode = new XMLNode();
      recordNode.setNodeName("ICBSHostFormat");
      iCollNode.add(recordNode);
      // The collection's whitelisted attributes go onto the iColl, not onto its inner record. The
      // nested record therefore carries no codeSet or fieldLen of its own.
      addAttributesToNode(iCollNode,dataNode);

      for (int i = 0 ; i < dataNode.getChilds().size() ; i++){
         XMLNode aNode = (XMLNode)dataNode.getChilds().elementAt(i);
         addFmtElementDefine(recordNode,aNode);
       }
    }
  }
  
  /**
   * Copies just the four listed keys, in keys() order. None of them is dataName or times, so
   * values already set on the target are not overwritten.
   */
  private void addAttributesToNode(XMLNode node,XMLNode src){
    Enumeration keys = src.getAttrs().keys();
    while (keys.hasMoreElements()){
      String aKey = (String)keys.nextElement();
      if (aKey.equals("codeSet") ||  
          aKey.equals("maxMessageSize") ||
          aKey.equals("fieldType")  ||  
          aKey.equals("fieldLen")){
         node.setAttrValue(aKey,src.getAttrValue(aKey)); 
      }
    }
  }

  /**
   * The header ID is ignored, so this generator adds no refFmt reference.
   */
  public void setMessageHeadID(String headerID) {
  }
}
