/*
 * Produces a delimited string format: a fmtDef root with a record that may begin with a refFmt to
 * the header ID. Each refData child becomes a field node, optionally followed by a nullCheck and
 * up to two delim nodes. The field's node name comes from its fieldType and defaults to fString. A
 * constant field carries a literal value instead of a data name. refColl children become iColl
 * nodes of unbounded times around a nested record built by the same recursion.
 */
package com.obmerex.ide.builder.format;

import com.obmerex.ide.editor.XMLNode;
import com.emp.ide.builder.BuildProblemReporter;

public class ICBCStringFormatGenerator implements FormatGenerator {
  
  
  static final String delimStr = "|#^*@&$"; //分割符

  private String msgHeadID = null;
  private BuildProblemReporter reporter;

  public void setProblemReporter(BuildProblemReporter r) {
    this.reporter = r;
  }

  public XMLNode generateFormatNode(XMLNode refDataNode,
                                    XMLNode dataDictionary) {
    XMLNode node = new XMLNode();
    node.setNodeName("fmtDef");
    XMLNode recordNode = new XMLNode();
    recordNode.setNodeName("record");
    node.add(recordNode);

    if (msgHeadID != null && msgHeadID.length() > 0) {
      XMLNode refHeadNode = new XMLNode();
      refHeadNode.setNodeName("refFmt");
      refHeadNode.setAttrValue("refId", msgHeadID);
      recordNode.add(refHeadNode);
    }

    deep = 0;
    for (int i = 0; i < refDataNode.getChilds().size(); i++) {
      XMLNode aNode = (XMLNode) refDataNode.getChilds().elementAt(i);
      addFmtElementDefine(recordNode, aNode);
    }
    return node;
  }

  private void addFmtElementDefine(XMLNode pNode, XMLNode dataNode) {
    String nodeName = dataNode.getNodeName();
    if (nodeName.equals("refData")) {
      XMLNode strNode = new XMLNode();
      strNode.setNodeName("fString");
      // When fieldType is present it replaces the default element name fString, so fieldType
      // "constant" yields a constant node.
      String fieldType = dataNode.getAttrValue("fieldType");
      if (fieldType != null)
        strNode.setNodeName(fieldType);
      // Only constant fields take their value from the source's value attribute. Every other kind
      // binds to the data element named by refId.
      if ("constant".equals(fieldType))
        strNode.setAttrValue("value", dataNode.getAttrValue("value"));
      else
        strNode.setAttrValue("dataName", dataNode.getAttrValue("refId"));
      pNode.add(strNode);
      // The nullCheck marker and the delimiters are siblings placed after the field in pNode, not
      // children of it, so their order defines the layout. For example, a field with nullable=true
      // and delimChar=| gives fString, nullCheck, delim, in that order.
      if ("true".equals(dataNode.getAttrValue("nullable"))) {
        XMLNode nullCheckNode = new XMLNode();
        nullCheckNode.setNodeName("nullCheck");
        pNode.add(nullCheckNode);
      }
      
      String delimChar = dataNode.getAttrValue("delimChar");
      if (delimChar != null) {
        XMLNode delimNode = new XMLNode();
        delimNode.setNodeName("delim");
        delimNode.setAttrValue("delimChar", delimChar);
        pNode.add(delimNode);
      }
      
      // A second delimiter comes from delimChar1 and is emitted after the first, still under the
      // attribute name delimChar.
      delimChar = dataNode.getAttrValue("delimChar1");
      if (delimChar != null) {
        XMLNode delimNode = new XMLNode();
        delimNode.setNodeName("delim");
        delimNode.setAttrValue("delimChar", delimChar);
        pNode.add(delimNode);
      }
    } else if (nodeName.equals("refColl")) {
      // deep counts open collections during the recursion and drops back once the children are
      // done.
      deep++;
      XMLNode iCollNode = new XMLNode();
      iCollNode.setNodeName("iColl");
      iCollNode.setAttrValue("times", "*");
      iCollNode.setAttrValue("dataName", dataNode.getAttrValue("refId"));
      pNode.add(iCollNode);

      XMLNode recordNode = new XMLNode();
      recordNode.setNodeName("record");
      iCollNode.add(recordNode);

      for (int i = 0; i < dataNode.getChilds().size(); i++) {
        XMLNode aNode = (XMLNode) dataNode.getChilds().elementAt(i);
        addFmtElementDefine(recordNode, aNode);
      }
      deep--;
    }
  }

  /**
   * Static, so every instance shares it. generateFormatNode resets it at the start of each build.
   */
  static int deep = 0;

  /**
   * The ID is kept on the instance and used by every later build until it is replaced.
   */
  public void setMessageHeadID(String headerID) {
    this.msgHeadID = headerID;

  }
}
