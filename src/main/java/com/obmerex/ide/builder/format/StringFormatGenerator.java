/*
 * Builds a delimited string format tree: an fmtDef root with one record, an optional refFmt to the
 * message head, then nodes for each child. Each refData yields a field node, a nullCheck and a
 * delim. Each refColl yields an iColl with a nested record, followed by a delim. The static deep
 * counter tracks collection nesting, so fields without their own delimChar get a default separator
 * picked from delimStr by depth.
 */
package com.obmerex.ide.builder.format;

import com.obmerex.ide.editor.XMLNode;
import com.emp.ide.builder.BuildProblemReporter;

public class StringFormatGenerator implements FormatGenerator {
	/**
	 * Default separators indexed by nesting depth: top-level fields use the first character and
	 * fields one collection deep use the second. The seven characters cover depths zero to six.
	 */
	static final String delimStr = "|#^*@&$";
	static int deep = 0;
	private BuildProblemReporter reporter;

	public void setProblemReporter(BuildProblemReporter reporter) {
		this.reporter = reporter;
	}
	//消息头名称
	private String msgHeadID = null;
	public StringFormatGenerator() {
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
			strNode.setNodeName("fString");

			String fieldType = dataNode.getAttrValue("fieldType");
			if (fieldType != null) {
				// A present fieldType replaces fString as the node name. The value constant
				// selects a literal value instead of a dataName.
				strNode.setNodeName(fieldType);
			}
			if ("constant".equals(fieldType)){
				strNode.setAttrValue("value",dataNode.getAttrValue("value"));
			}else{
				strNode.setAttrValue("dataName", dataNode.getAttrValue("refId"));
			}

			pNode.add(strNode);
			XMLNode nullCheckNode = new XMLNode();
			nullCheckNode.setNodeName("nullCheck");
			pNode.add(nullCheckNode);

			XMLNode delimNode = new XMLNode();
			delimNode.setNodeName("delim");
			if (dataNode.getAttrValue("delimChar") != null) {
				delimNode.setAttrValue("delimChar", dataNode.getAttrValue("delimChar"));
			} else {

				delimNode.setAttrValue("delimChar", delimStr.substring(deep, deep + 1));
			}
			pNode.add(delimNode);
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
			// Decremented before the trailing delim, so a collection is closed with its enclosing
			// level's separator. For example, a top-level collection's fields use #, while the
			// collection itself ends with |.
			deep--;
			XMLNode delimNode = new XMLNode();
			delimNode.setNodeName("delim");
			delimNode.setAttrValue("delimChar", delimStr.substring(deep, deep + 1));
			pNode.add(delimNode);
		}
	}

	public void setMessageHeadID(String headID) {
		this.msgHeadID = headID;
	}
}
