/*
 * Builds a binary ISO 8583 package format. An fmtDef root marked isBin true holds an ISO8583PkgFmt
 * record whose codeSet, msgType, maxMessageSize and formatDefine are read from the data node. The
 * record is followed by one ISO8583Field per refData child. Other child kinds, including
 * collections, produce nothing, and there is no recursion.
 */
package com.obmerex.ide.builder.format;

import com.obmerex.ide.editor.XMLNode;
import com.emp.ide.builder.BuildProblemReporter;

import java.util.Enumeration;

public class ISO8583FormatGenerator implements FormatGenerator {
	private BuildProblemReporter reporter;

	public void setProblemReporter(BuildProblemReporter reporter) {
		this.reporter = reporter;
	}

	public ISO8583FormatGenerator() {
		super();
	}

	public XMLNode generateFormatNode(XMLNode refDataNode, XMLNode dataDictionary) {
		XMLNode node = new XMLNode();
		node.setNodeName("fmtDef");
		node.setAttrValue("isBin", "true");
		XMLNode recordNode = new XMLNode();
		recordNode.setNodeName("ISO8583PkgFmt");
		recordNode.setAttrValue("codeSet", refDataNode.getAttrValue("codeSet"));

		recordNode.setAttrValue("msgType", refDataNode.getAttrValue("msgType"));
		recordNode.setAttrValue("maxMessageSize", refDataNode.getAttrValue("maxMessageSize"));
		recordNode.setAttrValue("formatDefine", refDataNode.getAttrValue("formatDefine"));

		node.add(recordNode);
		// Runs after the explicit copies. Of those four record attributes only codeSet is also on
		// the copy list, so it is written again with the same value.
		addAttributesToNode(recordNode, refDataNode);
		// 格式定义子节点

		int childNodesSize = refDataNode.getChilds().size();
		for (int i = 0; i < childNodesSize; i++) {
			XMLNode aNode = (XMLNode) refDataNode.getChilds().elementAt(i);
			addFmtElementDefine(recordNode, aNode);
		}
		return node;
	}

	private void addFmtElementDefine(XMLNode pNode, XMLNode dataNode) {
		String nodeName = dataNode.getNodeName();
		if (nodeName.equals("refData")) {
			XMLNode strNode = new XMLNode();
			strNode.setNodeName("ISO8583Field");
			strNode.setAttrValue("dataName", dataNode.getAttrValue("refId"));
			pNode.add(strNode);
			addAttributesToNode(strNode, dataNode);
		}

	}

	/**
	 * Copies each source attribute whose key is on the fixed list, keeping the source value. Keys
	 * match case-sensitively, so padchar and IOType must be spelled exactly that way in the
	 * source.
	 */
	private void addAttributesToNode(XMLNode node, XMLNode src) {

		for (Enumeration keys = src.getAttrs().keys(); keys.hasMoreElements();) {
			String aKey = (String) keys.nextElement();
			if (aKey.equals("codeSet") || aKey.equals("fieldType") || aKey.equals("fieldLength")
					|| aKey.equals("fieldValue") || aKey.equals("padchar") || aKey.equals("alignment")
					|| aKey.equals("fieldIdx") || aKey.equals("IOType") || aKey.equals("fieldState")
					|| aKey.equals("codeConvert") || aKey.equals("refFormat")) {
				node.setAttrValue(aKey, src.getAttrValue(aKey));
			}
		}
	}

	// this format uses no message head
	public void setMessageHeadID(String headID) {
	}
}
