/*
 * Builds a typed string format tree: an fmtDef root with one record, an optional refFmt to the
 * message head, then nodes for each child. Each refData yields either a bare delim, or a
 * TypedString with padding and length attributes plus a nullCheck and an optional delim. Each
 * refColl yields a nested iColl record. No default separator is chosen, so delimiters appear only
 * where the data node gives delimChar.
 */
package com.obmerex.ide.builder.format;

import com.obmerex.ide.editor.XMLNode;
import com.emp.ide.builder.BuildProblemReporter;

import java.util.Enumeration;

public class TypedStringFormatGenerator implements FormatGenerator {
	/**
	 * Static and shared across instances; reset in generateFormatNode and raised and lowered
	 * around each collection to track nesting depth.
	 */
	static int deep = 0;
	private BuildProblemReporter reporter;

	public void setProblemReporter(BuildProblemReporter reporter) {
		this.reporter = reporter;
	}
	//消息头名称
	private String msgHeadID = null;
	public TypedStringFormatGenerator() {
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
			// 具有delim属性的数据项只生成分隔符
			if ("true".equals(dataNode.getAttrValue("delim"))) {
				XMLNode delimNode = new XMLNode();
				delimNode.setNodeName("delim");
				delimNode.setAttrValue("delimChar", dataNode.getAttrValue("delimChar"));
				pNode.add(delimNode);
				return;
			}
			XMLNode strNode = new XMLNode();

			strNode.setNodeName("TypedString");
			strNode.setAttrValue("dataName", dataNode.getAttrValue("refId"));
			pNode.add(strNode);
			addAttributesToNode(strNode, dataNode);
			XMLNode nullCheckNode = new XMLNode();
			nullCheckNode.setNodeName("nullCheck");
			pNode.add(nullCheckNode);

			// Without delimChar the field is followed only by its nullCheck, with no separator.
			if (dataNode.getAttrValue("delimChar") != null) {

				XMLNode delimNode = new XMLNode();
				delimNode.setNodeName("delim");
				delimNode.setAttrValue("delimChar", dataNode.getAttrValue("delimChar"));
				pNode.add(delimNode);
			}

		} else if (nodeName.equals("refColl")) {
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
	 * Copies only padChar, len, alignType, dataType and fixLen, keeping the source values. Other
	 * attributes of the data node, including delimChar, stay off the TypedString node.
	 */
	private void addAttributesToNode(XMLNode node, XMLNode src) {

		for (Enumeration keys = src.getAttrs().keys(); keys.hasMoreElements();) {
			String aKey = (String) keys.nextElement();
			if (aKey.equals("padChar") || aKey.equals("len") || aKey.equals("alignType") || aKey.equals("dataType")
					|| aKey.equals("fixLen")) {
				node.setAttrValue(aKey, src.getAttrValue(aKey));
			}
		}
	}

	public void setMessageHeadID(String headID) {
		this.msgHeadID = headID;
	}
}
