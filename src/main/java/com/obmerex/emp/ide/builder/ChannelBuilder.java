/*
 * Turns a channel definition into a servletContext tree. compile adds each child of the source to
 * the new root. Before that, it passes TCPIPService, TCPIPRequestHandler, HttpService and
 * HttpRequestHandler children through buildFormat. buildFormat swaps each of their children that
 * genPackageFmt can convert for the generated format node, renamed by the source element's name.
 * Finally the label attribute is cleared across the whole result.
 */
package com.obmerex.emp.ide.builder;

import com.obmerex.ide.editor.XMLNode;

import java.util.Vector;

public class ChannelBuilder extends EMPBuilder {

	public XMLNode compile(XMLNode node, String id) throws Exception {
		XMLNode channelNode = new XMLNode("servletContext");

		for (int k = 0; k < node.getChilds().size(); k++) {
			XMLNode child = (XMLNode) node.getChilds().elementAt(k);
			// service and request handler elements carry message formats
			if ("TCPIPService".equals(child.getNodeName())
					|| "TCPIPRequestHandler".equals(child.getNodeName())
					|| "HttpService".equals(child.getNodeName())
					|| "HttpRequestHandler".equals(child.getNodeName())) {
				buildFormat(child);
			}
			channelNode.add(child);
		}
		// This runs after every child is added, so labels on the added children and on generated
		// format nodes are cleared too.
		filterAttr(channelNode, "label");
		return channelNode;

	}

	public void buildFormat(XMLNode child) {
		XMLNode fmtDefNode = null;
		XMLNode fNode;
		Vector childs = child.getChilds();
		String fmtId = null;
		for (int j = 0; j < childs.size(); j++) {
			fmtDefNode = null;
			fNode = (XMLNode) childs.elementAt(j);
			fmtId = fNode.getAttrValue("id");
			if ("#text".equals(fNode.getNodeName())) {
				continue;
			}
			// A conversion that throws is ignored: fmtDefNode stays null and the source child is
			// left in place.
			try {
				fmtDefNode = genPackageFmt(fmtId, fNode);
			} catch (Exception e) {
			}
			if (fmtDefNode != null) {
				// The generated node keeps the source child's id and is appended at the end of the
				// children; the next child moves into this index, so it is visited again.
				fmtDefNode.setAttrValue("id", fmtId);
				child.remove(fNode);
				child.add(fmtDefNode);
				j--;
			}
		}
	}

	public XMLNode genPackageFmt(String headMsgID, XMLNode aNode)
			throws Exception {
		XMLNode fmtNode = super.genPackageFmt(headMsgID, aNode);

		// reqHead, repHead, reqFmt and repFmt map to format element names; any other source name
		// keeps the name the generator gave.
		if ("reqHead".equals(aNode.getNodeName())) {
			fmtNode.setNodeName("RequestHeadFormat");
		}
		if ("repHead".equals(aNode.getNodeName())) {
			fmtNode.setNodeName("ResponseHeadFormat");
		}
		if ("reqFmt".equals(aNode.getNodeName())) {
			fmtNode.setNodeName("requestDataFormat");
		}
		if ("repFmt".equals(aNode.getNodeName())) {
			fmtNode.setNodeName("responseDataFormat");
		}

		return fmtNode;
	}
}
