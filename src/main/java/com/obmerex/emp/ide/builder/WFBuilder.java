/*
 * Converts an editor workflow into a wfs tree holding one wf element, with the given id and orgid
 * default. removeAttr first clears the editor attributes of the flow, its nodes and their
 * transitions; each attribute left then becomes a property child. Each flow child whose name
 * convertNodeID recognizes becomes a node element, and each transition under it becomes a route
 * element. Children with unrecognized names produce nothing.
 */
package com.obmerex.emp.ide.builder;

import com.obmerex.ide.editor.XMLNode;

import java.util.Enumeration;
import java.util.Hashtable;

public class WFBuilder extends EMPBuilder {

	public XMLNode compile(XMLNode srcFlow, String id) throws Exception {
		String wfid = id;
		String orgid = "default";

		// wfs
		XMLNode wfs = new XMLNode("wfs");
		// wf
		XMLNode wf = new XMLNode("wf");
		wf.setAttrValue("id", wfid);
		wf.setAttrValue("status", "A");
		wf.setAttrValue("orgid", orgid);
		wfs.add(wf);
		// erase editor attributes
		removeAttr(srcFlow);
		XMLNode property = new XMLNode("property");
		property.setAttrValue("name", "wfid");
		property.setAttrValue("value", wfid);
		wf.add(property);
		Hashtable attrs = srcFlow.getAttrs();
		// Properties follow Hashtable key order, which is unspecified, so their order in the
		// output can vary; wfname and wfmainformname appear here again as ordinary properties.
		Enumeration enu = attrs.keys();
		wf.setAttrValue("name", (String) attrs.get("wfname"));

		property = new XMLNode("property");
		property.setAttrValue("name", "wfmainformid");
		property.setAttrValue("value", (String) attrs.get("wfmainformname"));
		wf.add(property);
		property = new XMLNode("property");
		property.setAttrValue("name", "orgid");
		property.setAttrValue("value", orgid);
		wf.add(property);
		while (enu.hasMoreElements()) {
			String attrName = (String) enu.nextElement();
			property = new XMLNode("property");
			property.setAttrValue("name", attrName);
			property.setAttrValue("value", (String) attrs.get(attrName));
			wf.add(property);
		}
		// variable
		XMLNode variable = new XMLNode("variable");
		wf.add(variable);
		// flowappext
		XMLNode flowappext = new XMLNode("flowappext");
		wf.add(flowappext);
		// node and route
		String nodename = "";
		String nodetype = "";
		for (int i = 0; i < srcFlow.getChilds().size(); i++) {
			XMLNode srcNode = (XMLNode) srcFlow.getChilds().elementAt(i);
			if ("text".equals(srcNode.getNodeName())) {
				continue;
			}
			// node
			XMLNode destNode = new XMLNode("node");
			String nodeid = srcNode.getAttrValue("name");
			nodename = "";
			nodeid = convertNodeID(nodeid);
			if (nodeid != null) {
				// The type is the upper-cased first letter of the short id: activenode3 gives a3,
				// type A and id wfid_a3.
				nodetype = nodeid.substring(0, 1).toUpperCase();
				// nodename
				nodename = nodetype.equals("S") ? "\u5f00\u59cb"
						: nodetype.equals("E") ? "\u7ed3\u675f" : "";
				nodeid = wfid + "_" + nodeid;
				destNode.setAttrValue("id", nodeid);
				destNode.setAttrValue("name", nodename);
				destNode.setAttrValue("type", nodetype);

				wf.add(destNode);
				// erase editor attributes
				removeAttr(srcNode);
				// nodeid
				property = new XMLNode("property");
				property.setAttrValue("name", "nodeid");
				property.setAttrValue("value", nodeid);
				destNode.add(property);
				// nodename
				property = new XMLNode("property");
				property.setAttrValue("name", "nodename");
				property.setAttrValue("value", nodename);
				destNode.add(property);
				// nodetype
				property = new XMLNode("property");
				property.setAttrValue("name", "nodetype");
				property.setAttrValue("value", nodetype);
				destNode.add(property);
				// wfid
				property = new XMLNode("property");
				property.setAttrValue("name", "wfid");
				property.setAttrValue("value", wfid);
				destNode.add(property);
				// remaining attributes
				attrs = srcNode.getAttrs();
				enu = attrs.keys();
				while (enu.hasMoreElements()) {
					String attrName = (String) enu.nextElement();
					property = new XMLNode("property");
					property.setAttrValue("name", attrName);
					property.setAttrValue("value", (String) attrs.get(attrName));
					destNode.add(property);
					if (attrName != null && attrName.equals("nodename")) {
						destNode.setAttrValue("name", (String) attrs.get(attrName));
					}
				}
				// route
				XMLNode srcRoute;
				XMLNode destRoute;
				for (int w = 0; w < srcNode.getChilds().size(); w++) {
					srcRoute = (XMLNode) srcNode.getChilds().elementAt(w);
					if ("transition".equals(srcRoute.getNodeName())) {
						destRoute = new XMLNode("route");
						// The route id joins the workflow id and the transition's name, which is
						// read before removeAttr clears it; dest is not cleared, so it also
						// appears among the copied properties.
						String routeid = wfid + "_"
								+ srcRoute.getAttrValue("name");
						destRoute.setAttrValue("id", routeid);
						// routeid
						property = new XMLNode("property");
						property.setAttrValue("name", "routeid");
						property.setAttrValue("value", routeid);
						destRoute.add(property);
						// nodeid
						property = new XMLNode("property");
						property.setAttrValue("name", "nodeid");
						property.setAttrValue("value", nodeid);
						destRoute.add(property);
						destNode.add(destRoute);
						// erase editor attributes
						removeAttr(srcRoute);
						attrs = srcRoute.getAttrs();
						enu = attrs.keys();
						// target node of the route
						property = new XMLNode("property");
						property.setAttrValue("name", "noderouternodeid");
						// The target is converted like a node name, so a dest of endnode2 gives
						// wfid_e2, matching the id of that end node.
						property.setAttrValue("value", wfid
								+ "_"
								+ convertNodeID((String) attrs.get("dest")));
						destRoute.add(property);
						while (enu.hasMoreElements()) {
							String attrName = (String) enu.nextElement();
							property = new XMLNode("property");
							property.setAttrValue("name", attrName);
							property.setAttrValue("value", (String) attrs
									.get(attrName));
							destRoute.add(property);
						}
					}
				}
			}
		}
		return wfs;
	}

	private XMLNode removeAttr(XMLNode node) {
		node.setAttrValue("url", null);
		node.setAttrValue("version", null);
		node.setAttrValue("bizId", null);
		node.setAttrValue("builder", null);
		node.setAttrValue("name", null);
		node.setAttrValue("id", null);
		node.setAttrValue("x", null);
		node.setAttrValue("y", null);
		node.setAttrValue("width", null);
		node.setAttrValue("height", null);
		node.setAttrValue("fileName", null);
		return node;
	}

	/**
	 * Maps editor node names to short ids by prefix and keeps the suffix after it: endnode2 gives
	 * e2 and repairnode5 gives f5, while any startnode name gives s0. A null, empty or unknown
	 * name gives null. wholeautonode does not start with autonode, so the order of the tests does
	 * not change any result.
	 */
	private String convertNodeID(String nodeid) {
		if (nodeid == null || nodeid.length() < 1)
			return null;
		if (nodeid.startsWith("startnode"))
			return "s0";
		if (nodeid.startsWith("endnode"))
			return "e" + nodeid.substring(7);
		if (nodeid.startsWith("activenode"))
			return "a" + nodeid.substring(10);
		if (nodeid.startsWith("autonode"))
			return "c" + nodeid.substring(8);
		if (nodeid.startsWith("wholeautonode"))
			return "g" + nodeid.substring(13);
		if (nodeid.startsWith("exceptionnode"))
			return "x" + nodeid.substring(13);
		if (nodeid.startsWith("repairnode"))
			return "f" + nodeid.substring(10);
		return null;
	}

}
