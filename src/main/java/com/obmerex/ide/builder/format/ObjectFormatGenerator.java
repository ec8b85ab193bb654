/*
 * Builds an object format tree: an fmtDef root with one record, an optional refFmt to the message
 * head set by setMessageHeadID, then an ObjectFormat per refData and an iColl per refColl.
 * Collections recurse, each with its own record, so the output nests exactly as the data
 * definition does. Only the dataName attribute is carried over from each data node.
 */
package com.obmerex.ide.builder.format;

import com.obmerex.ide.editor.XMLNode;
import com.emp.ide.builder.BuildProblemReporter;

public class ObjectFormatGenerator implements FormatGenerator {
	/**
	 * Static and shared by all instances; it counts the current collection depth, is reset in
	 * generateFormatNode, and is raised and lowered around each collection.
	 */
	static int deep = 0;
	private BuildProblemReporter reporter;
	public void setProblemReporter(BuildProblemReporter reporter){
		this.reporter = reporter;
	}
	//消息头名称
	private String msgHeadID = null;

	public ObjectFormatGenerator() {
		super();
	}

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
		//格式定义子节点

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
			strNode.setNodeName("ObjectFormat");
			strNode.setAttrValue("dataName", dataNode.getAttrValue("refId"));
			pNode.add(strNode);
		} else if (nodeName.equals("refColl")) {
			deep++;
			XMLNode iCollNode = new XMLNode();
			iCollNode.setNodeName("iColl");
			// times is always *, so collections carry no fixed repeat count.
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

	public void setMessageHeadID(String headID) {
		this.msgHeadID = headID;
	}
}
