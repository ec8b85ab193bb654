/*
 * Builds an ICBS host request format tree. An fmtDef root holds an ICBSHostReqFormat record, which
 * receives selected attributes of the data node, then one ICBSHostReqField per refData child and
 * one iColl per refColl child. addFmtElementDefine recurses through collections.
 * addAttributesToNode copies only codeSet, maxMessageSize, fieldIdx, fieldType and fieldLen.
 */
package com.obmerex.ide.builder.format;

import com.obmerex.ide.editor.XMLNode;
import com.emp.ide.builder.BuildProblemReporter;

import java.util.Enumeration;

public class ICBSFormatGenerator implements FormatGenerator {
	/**
	 * Static, so one counter is shared by every instance; generateFormatNode resets it to zero and
	 * each element visit increments it.
	 */
	static int deep = 0;
	private BuildProblemReporter reporter;

	public void setProblemReporter(BuildProblemReporter reporter) {
		this.reporter = reporter;
	}

	public ICBSFormatGenerator() {
		super();
	}

	public XMLNode generateFormatNode(XMLNode refDataNode, XMLNode dataDictionary) {
		XMLNode node = new XMLNode();
		node.setNodeName("fmtDef");

		XMLNode recordNode = new XMLNode();
		recordNode.setNodeName("ICBSHostReqFormat");
		node.add(recordNode);
		addAttributesToNode(recordNode, refDataNode);

		// 格式定义子节点

		deep = 0;
		for (int i = 0; i < refDataNode.getChilds().size(); i++) {
			XMLNode aNode = (XMLNode) refDataNode.getChilds().elementAt(i);
			addFmtElementDefine(recordNode, aNode);
		}
		return node;
	}

	private void addFmtElementDefine(XMLNode pNode, XMLNode dataNode) {
		deep++;
		String nodeName = dataNode.getNodeName();
		if (nodeName.equals("refData")) {
			XMLNode strNode = new XMLNode();
			strNode.setNodeName("ICBSHostReqField");
			strNode.setAttrValue("dataName", dataNode.getAttrValue("refId"));

			pNode.add(strNode);
			addAttributesToNode(strNode, dataNode);
		} else if (nodeName.equals("refColl")) {
			XMLNode iCollNode = new XMLNode();
			iCollNode.setNodeName("iColl");
			// Every collection is declared with times set to *, whatever the source holds.
			iCollNode.setAttrValue("times", "*");
			iCollNode.setAttrValue("dataName", dataNode.getAttrValue("refId"));
			pNode.add(iCollNode);
			XMLNode recordNode = new XMLNode();
			recordNode.setNodeName("ICBSHostFormat");
			iCollNode.add(recordNode);
			// The copied attributes go onto iColl, not onto the inner ICBSHostFormat record.
			addAttributesToNode(iCollNode, dataNode);
			for (int i = 0; i < dataNode.getChilds().size(); i++) {
				XMLNode aNode = (XMLNode) dataNode.getChilds().elementAt(i);
				addFmtElementDefine(recordNode, aNode);
			}
		}
	}

	private void addAttributesToNode(XMLNode node, XMLNode src) {

		for (Enumeration keys = src.getAttrs().keys(); keys.hasMoreElements();) {
			String aKey = (String) keys.nextElement();
			if (aKey.equals("codeSet") || aKey.equals("maxMessageSize") || aKey.equals("fieldIdx")
					|| aKey.equals("fieldType") || aKey.equals("fieldLen")) {
				node.setAttrValue(aKey, src.getAttrValue(aKey));
			}
		}
	}

	// this format uses no message head
	public void setMessageHeadID(String headID) {
	}
}
