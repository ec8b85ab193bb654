/*
 * Turns a message data definition into an XML message format tree. generateFormatNode creates an
 * fmtDef root with one record. It adds a refFmt pointing at the head id set earlier through
 * setMessageHeadID, then an xmlHead whose version, encoding and standalone come from the data
 * node's parent, then the field definitions. addFmtElementDefine and addDataGroupDefine call each
 * other: collections nest under their own record, while data groups are flattened into sibling
 * opening tag, contents and closing tag nodes.
 */
package com.obmerex.ide.builder.format;

import com.obmerex.ide.editor.XMLNode;
import com.emp.ide.builder.BuildProblemReporter;

public class ICBCXMLFormatGenerator implements FormatGenerator {
    private BuildProblemReporter reporter;

    public void setProblemReporter(BuildProblemReporter reporter) {
        this.reporter = reporter;
    }

    //消息头名称
    private String msgHeadID = null;

    public ICBCXMLFormatGenerator() {
        super();
    }

    /**
     * refDataNode must have a parent, since the xmlHead attributes are read from it. Children are
     * appended in order, so the head reference, when present, comes before xmlHead, which comes
     * before every field definition.
     */
    public XMLNode generateFormatNode(XMLNode refDataNode, XMLNode dataDictionary) {
        XMLNode node = new XMLNode();
        node.setNodeName("fmtDef");

        XMLNode recordNode = new XMLNode();
        recordNode.setNodeName("record");
        node.add(recordNode);

        //特殊处理：如果消息中定义了消息头，格式定义中也增加消息头格式的定义
        if(msgHeadID!=null && msgHeadID.length()>0){
            XMLNode refHeadNode = new XMLNode();
            refHeadNode.setNodeName("refFmt");
            refHeadNode.setAttrValue("refId",msgHeadID);
            recordNode.add(refHeadNode);
        }

        XMLNode headNode = new XMLNode("xmlHead");
        headNode.setAttrValue("version",refDataNode.getParent().getAttrValue("version"));
        headNode.setAttrValue("encoding",refDataNode.getParent().getAttrValue("encoding"));
        headNode.setAttrValue("standalone",refDataNode.getParent().getAttrValue("standalone"));
        recordNode.add(headNode);

        addFmtElementDefine(recordNode,refDataNode);
        return node;
    }

    /**
     * Children named anything other than refData, refColl or dataGroup are skipped. A refData
     * whose refId is the literal constant becomes an xmlConstantTag with tagName, value and
     * format. Any other refData becomes an xmlFullTag whose dataName is its refId.
     */
    private void addFmtElementDefine(XMLNode pNode, XMLNode dataNode) {
        //格式定义子节点
        int childNodesSize = dataNode.getChilds().size();
        for (int i = 0; i < childNodesSize; i++) {
            XMLNode aNode = (XMLNode) dataNode.getChilds().elementAt(i);
            String nodeName = aNode.getNodeName();
            if (nodeName.equals("refData")) {
                XMLNode strNode = new XMLNode();
                String refId = aNode.getAttrValue("refId");
                if ("constant".equals(refId)){
                    strNode.setNodeName("xmlConstantTag");
                    strNode.setAttrValue("tagName",aNode.getAttrValue("tagName"));
                    strNode.setAttrValue("value",aNode.getAttrValue("value"));
                    strNode.setAttrValue("format",aNode.getAttrValue("format"));
                }else{
                    strNode.setNodeName("xmlFullTag");
                    strNode.setAttrValue("tagName",aNode.getAttrValue("tagName"));
                    strNode.setAttrValue("dataName", aNode.getAttrValue("refId"));
                }
                pNode.add(strNode);
            } else if (nodeName.equals("refColl")) {
                XMLNode iNode = new XMLNode("iCollF");
                iNode.setAttrValue("append",aNode.getAttrValue("append"));
                iNode.setAttrValue("times",aNode.getAttrValue("times"));
                iNode.setAttrValue("dataName",aNode.getAttrValue("refId"));
                pNode.add(iNode);

                // The collection's children go under a fresh record inside iCollF, so each
                // repetition is formatted as its own record.
                XMLNode recordNode = new XMLNode("record");
                iNode.add(recordNode);
                addFmtElementDefine(recordNode, aNode);
            }else if (nodeName.equals("dataGroup")){
                addDataGroupDefine(pNode, aNode);
            }
        }
    }

    /**
     * Emits the group as siblings rather than as one nested node. For a group with tagName acct
     * holding one field, pNode receives xmlTag acct, the field's xmlFullTag, then xmlEndTag acct.
     * Nested groups recurse here, so their tag pairs sit inside the outer pair.
     */
    private void addDataGroupDefine(XMLNode pNode,XMLNode defNode){
        XMLNode node = new XMLNode("xmlTag");
        node.setAttrValue("tagName",defNode.getAttrValue("tagName"));
        pNode.add(node);

        //格式定义子节点
        int childNodesSize = defNode.getChilds().size();
        for (int i = 0; i < childNodesSize; i++) {
            XMLNode aNode = (XMLNode) defNode.getChilds().elementAt(i);
            String nodeName = aNode.getNodeName();
            if (nodeName.equals("refData")) {
                XMLNode strNode = new XMLNode();
                String refId = aNode.getAttrValue("refId");
                if ("constant".equals(refId)){
                    strNode.setNodeName("xmlConstantTag");
                    strNode.setAttrValue("tagName",aNode.getAttrValue("tagName"));
                    strNode.setAttrValue("value",aNode.getAttrValue("value"));
                    strNode.setAttrValue("format",aNode.getAttrValue("format"));
                }else{
                    strNode.setNodeName("xmlFullTag");
                    strNode.setAttrValue("tagName",aNode.getAttrValue("tagName"));
                    strNode.setAttrValue("dataName", aNode.getAttrValue("refId"));
                }
                pNode.add(strNode);
            } else if (nodeName.equals("refColl")) {
                XMLNode iNode = new XMLNode("iCollF");
                iNode.setAttrValue("append",aNode.getAttrValue("append"));
                iNode.setAttrValue("times",aNode.getAttrValue("times"));
                iNode.setAttrValue("dataName",aNode.getAttrValue("refId"));
                pNode.add(iNode);

                XMLNode recordNode = new XMLNode("record");
                iNode.add(recordNode);
                addFmtElementDefine(recordNode, aNode);
            }else if (nodeName.equals("dataGroup")){
                addDataGroupDefine(pNode, aNode);
            }
        }

        XMLNode endNode = new XMLNode("xmlEndTag");
        endNode.setAttrValue("tagName",defNode.getAttrValue("tagName"));
        pNode.add(endNode);
    }

    /**
     * Only affects later generateFormatNode calls; null or an empty string means no refFmt is
     * added.
     */
    public void setMessageHeadID(String headID) {
        this.msgHeadID = headID;
    }
}
