/*
 * Splits one MVC file into one .mvc file per top-level action node, written under dstPath. Each
 * output has an EMPMVC root named after the action and a controller that holds the action. The
 * controller also holds every node the action reaches through the dest attribute of its reference
 * or transition nodes, which appendRefNode gathers.
 */
package com.emp.ide.builder;

import com.obmerex.ide.editor.XMLNode;

import java.util.ArrayList;

public class ConvertMvcBuilder extends AbstractBuilder {
	public void buildMvc(String srcFile) throws Exception {
		srcFileName = srcFile;
		XMLNode srcMvcNode = loadXMLContent(srcFileName);
		ArrayList actions = new ArrayList();
		// Actions are collected before any conversion, so the scan over the source children
		// finishes before convertAction clears ids and adds nodes to new trees.
		for(int i=0; i<srcMvcNode.getChilds().size(); i++){
			XMLNode node =(XMLNode)srcMvcNode.getChilds().elementAt(i);
			if("action".equals(node.getNodeName())){
				actions.add(node);
			}
		}
		
		for(int i=0; i<actions.size(); i++)
		{
			XMLNode actionNode = (XMLNode)actions.get(i);
			XMLNode destMvcNode = convertAction(srcMvcNode, actionNode);
			String mvcId = destMvcNode.getAttrValue("id");
			// The file name comes from the action id, so an action with id query is written to
			// dstPath/query.mvc.
			String destFile = dstPath + "/" + mvcId + ".mvc";
			saveXMLFile(destFile, destMvcNode);
		}
	}

	private XMLNode convertAction(XMLNode srcMvcNode, XMLNode actionNode) {
		XMLNode destMvcNode = new XMLNode("EMPMVC");
		// The id is copied to the root before it is cleared below; clearing it first would leave
		// the root id null and name every output file null.mvc.
		destMvcNode.setAttrValue("id", actionNode.getAttrValue("id"));
		destMvcNode.setAttrValue("name", actionNode.getAttrValue("id"));
		XMLNode controllerNode = new XMLNode("controller");
		destMvcNode.add(controllerNode);
		actionNode.setAttrValue("id", null);
		controllerNode.add(actionNode);
		appendRefNode(srcMvcNode, controllerNode, actionNode);
		return destMvcNode;
	}

	/**
	 * Pulls in every node reached through a reference or transition dest, following the chain
	 * recursively; modelUpdater targets and anything reached only through them are left out. A
	 * node already taken is neither taken nor followed again, so shared targets and cycles end.
	 */
	private void appendRefNode(XMLNode srcMvcNode, XMLNode destNode, XMLNode headNode) {
		for(int i=0; i<headNode.getChilds().size(); i++){
			XMLNode aRef = (XMLNode)headNode.getChilds().get(i);
			if("reference".equals(aRef.getNodeName())||"transition".equals(aRef.getNodeName())){
				XMLNode refNode=srcMvcNode.findChildNodeNamed(aRef.getAttrValue("dest"));
				if(refNode!=null && !"modelUpdater".equals(refNode.getNodeName())
						&& !destNode.getChilds().contains(refNode)){
					 destNode.add(refNode);
					 appendRefNode(srcMvcNode, destNode, refNode);
				}
			}
		}
	}
	public static ConvertMvcBuilder getInstance(BuilderModel builderModel) throws Exception {
		ConvertMvcBuilder builder = new ConvertMvcBuilder();
		try {
			if (builderModel != null) {
				// Only the XML encoding is copied; dstPath is not set here.
				builder.xmlEncoding = builderModel.getXmlEncoding();				
			}
		} catch (Exception e) {
			throw new Exception("get mvc builder failed! pls check initEnv task");
		}
		return builder;
	}
	
	/**
	 * Runs one conversion against fixed local paths and prints any failure.
	 */
	public static void main(String[] args) {
		ConvertMvcBuilder builder = new ConvertMvcBuilder(); 
		builder.xmlEncoding = "UTF-8";
		builder.dstPath = "C:\\mvc convert";
		try {
			builder.buildMvc("C:\\mvc convert\\Tasktree.mvc");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
