/*
 * Turns an MVC model definition file into an action definition XML file written under dstPath.
 * buildMVCModel loads the model, collects its top-level action nodes and passes each to
 * buildAction, which fills one output action node from the references it follows. The other
 * private builders each turn one kind of model node (flow, chart, wizard page, model updater) into
 * its output form. The model tree is shared by all of them, and buildFlowNode reorders children
 * inside it. getInstance picks this class or MVCBuilder11 by the builder model's version.
 */
package com.emp.ide.builder;

import com.obmerex.ide.editor.XMLNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;

public class MVCBuilder extends AbstractBuilder {
	/**
	 * 根据MVC模型定义文件生成Action定义文件
	 */
	public void buildMVCModel(String srcFile) throws Exception {
		// The source path is kept in the inherited field before loading, so inherited code can
		// read it during the build.
		srcFileName = srcFile;

		XMLNode modelDefNode = loadXMLContent(srcFileName);
		if (modelDefNode == null)
			return;

		XMLNode contextNode = new XMLNode();
		contextNode.setNodeName("actionDefines");

		// Actions are gathered first and built afterwards, in document order; only direct children
		// named action count.
		ArrayList actions = new ArrayList();

		for (int i = 0; i < modelDefNode.getChilds().size(); i++) {
			XMLNode node = (XMLNode) modelDefNode.getChilds().elementAt(i);
			if ("action".equals(node.getNodeName())) {
				actions.add(node);
			}
		}

		for (int i = 0; i < actions.size(); i++) {
			XMLNode actionNode = (XMLNode) actions.get(i);
			buildAction(actionNode, modelDefNode, contextNode);
		}

        //gen file
        File file = new File(srcFile);
        String fileName = file.getName();
        // The extension is cut at the last dot, so "order.mvc" gives "order.xml". A name with no
        // dot gives lastIndexOf of -1, and substring(0, -1) throws.
        fileName = fileName.substring(0, fileName.lastIndexOf("."));

		saveXMLFile(dstPath + "/" + fileName + ".xml", contextNode);
	}

	protected void buildAction(XMLNode actionNode, XMLNode modelDefNode,
			XMLNode contextNode) {
		String actionId = actionNode.getAttrValue("id");

		// An action with the same id already in the output is reused and emptied rather than
		// duplicated, so a repeated id keeps the content of its last build.
		XMLNode ctxActionNode = contextNode.findChildNode("action", actionId);
		if (ctxActionNode == null) {
			ctxActionNode = new XMLNode("action");
			contextNode.add(ctxActionNode);
		} else {
			ctxActionNode.removeAllChilds();
		}

		ctxActionNode.setAttrValue("id", actionId);
		
		//设置Action的类型 type
		ctxActionNode.setAttrValue("type", actionNode.getAttrValue("type"));
		//设置Action的返回结束值 endValue
		ctxActionNode.setAttrValue("endValue", actionNode.getAttrValue("endValue"));

		// Copies every other attribute of the model action; layout attributes and name, listed
		// with a trailing semicolon each, are left out.
		copyNodeAttributes(actionNode, ctxActionNode, 
				"x;y;width;height;name;");
		
		//设置默认的class属性
		try {
			// The default class is applied only when the property is non-empty and the action has
			// no class yet. Any exception from the property lookup is swallowed and leaves the
			// class unset.
			String actionDefaultClass = getProperties("mvcbuilder.actionDefaultClass");
			if(actionDefaultClass!=null&&actionDefaultClass.length()>0) {
				String temp = ctxActionNode.getAttrValue("class");
				if(temp==null||temp.length()==0) {
					ctxActionNode.setAttrValue("class", actionDefaultClass);
				}
			}
		}catch(Exception ex) {
		}
		
		for (int i = 0; i < actionNode.getChilds().size(); i++) {
			XMLNode aRef = (XMLNode) actionNode.getChilds().get(i);
			
			//支持自定义元素,并原样生成到结构定义文件中
			if(aRef.getNodeName().equals("selfDefNode")) {
				// Only the first child of a selfDefNode is carried over, unchanged.
				XMLNode selfDefNode = aRef.getFirstNode();
				if(selfDefNode!=null) {
					ctxActionNode.add(selfDefNode);
				}
			}else if ("reference".equals(aRef.getNodeName())) {
				// A reference whose dest matches no node in the model is skipped.
				XMLNode refNode = modelDefNode.findChildNodeNamed(aRef.getAttrValue("dest"));
				if (refNode != null) {
					XMLNode jspNode = null;
	
					if (refNode.getNodeName().equals("flow")) {
						XMLNode flowNode = buildFlowNode(refNode, modelDefNode);
						XMLNode outputViewNode = buildOutputViewNode(refNode, modelDefNode);
						ctxActionNode.add(flowNode);
						ctxActionNode.add(outputViewNode);
					}else if(refNode.getNodeName().equals("chartView")){
						XMLNode chartNode = buildChartNode(refNode);
						// Chart views share one outputViews map per action, created on first use,
						// so several chart references end up as entries of the same map.
						XMLNode outputViewNode = ctxActionNode.findChildNodeNamed("Map", "outputViews");
						if(outputViewNode==null){
							outputViewNode = new XMLNode("Map");
							outputViewNode.setAttrValue("name", "outputViews");
							outputViewNode.setAttrValue("class", "java.util.HashMap");
							ctxActionNode.add(outputViewNode);
						}
						outputViewNode.add(chartNode);
					} else {
						if (refNode.getNodeName().equals("jspWizzardView")) {
							// The returned node is the last wizard page reached, still named
							// jspWizzardView. Neither view branch below matches it, so jspNode
							// stays null and its references can only add flows; its updaters were
							// already added by buildWizardNode.
							refNode = buildWizardNode(refNode, modelDefNode, ctxActionNode, 0);
						}
						if (refNode.getNodeName().equals("view")) {
							jspNode = new XMLNode("jspView");
							ctxActionNode.add(jspNode);
							
							jspNode.setAttrValue("id", refNode.getAttrValue("id"));
							jspNode.setAttrValue("url", refNode.getAttrValue("jspFile"));
						} 
						//支持XMLView，如果refNode是XMLView，以后同样按照view对待
						if (refNode.getNodeName().equals("XMLView")) {
							jspNode = new XMLNode("XMLView");
							ctxActionNode.add(jspNode);
							
							jspNode.setAttrValue("id", refNode.getAttrValue("id"));
							jspNode.setAttrValue("url", refNode.getAttrValue("jspFile"));
						} 
	
						if (refNode.getNodeName().equals("modelUpdater")) {
							XMLNode updaterNode = buildModelUpdaterNode(refNode);
							ctxActionNode.add(updaterNode);
						} else {
							// For a plain view, referenced flows add a flow plus its outputViews
							// map. Any other referenced node is built as an updater tied to the
							// view's id, but only when a view node was created above.
							for (int k = 0; k < refNode.getChilds().size(); k++) {
								XMLNode vrNode = (XMLNode) refNode.getChilds().elementAt(k);
								if ("reference".equals(vrNode.getNodeName())) {
									XMLNode dstNode = modelDefNode.findChildNodeNamed(vrNode.getAttrValue("dest"));
									if (dstNode != null) {
										if ("flow".equals(dstNode.getNodeName())) {
											XMLNode flowNode = buildFlowNode(dstNode, modelDefNode);
											XMLNode outputViewNode = buildOutputViewNode(dstNode, modelDefNode);
											ctxActionNode.add(flowNode);
											ctxActionNode.add(outputViewNode);
										} else if (jspNode != null) {
											XMLNode updaterNode = buildModelUpdaterNode(dstNode);
											updaterNode.setAttrValue("viewId", jspNode.getAttrValue("id"));
											ctxActionNode.add(updaterNode);
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Emits one jspWizzardView entry per page by following wizard references recursively. The
	 * post-increment passes pageIndex + 1 to the next page, so a chain A to B to C gets indexes 0,
	 * 1, 2. Model updaters referenced by a page are tied to that page's id through viewId.
	 */
	private XMLNode buildWizardNode(XMLNode refNode, XMLNode modelDefNode, XMLNode ctxActionNode, int pageIndex) {
		XMLNode wizardNode = new XMLNode("jspWizzardView");
		wizardNode.setAttrValue("id", refNode.getAttrValue("id"));
		wizardNode.setAttrValue("url", refNode.getAttrValue("jspFile"));
		wizardNode.setAttrValue("pageIndex", String.valueOf(pageIndex++));
		ctxActionNode.add(wizardNode);
		
		XMLNode retNode = refNode;
		for (int k = 0; k < refNode.getChilds().size(); k++) {
			XMLNode vrNode = (XMLNode) refNode.getChilds().elementAt(k);
			if ("reference".equals(vrNode.getNodeName())) {
				XMLNode dstNode = modelDefNode.findChildNodeNamed(vrNode.getAttrValue("dest"));
				if (dstNode != null) {
					if ("jspWizzardView".equals(dstNode.getNodeName())) {
						// When a page references a further page, retNode becomes whatever that
						// recursion returns, which is the last page of the chain.
						retNode = buildWizardNode(dstNode, modelDefNode, ctxActionNode, pageIndex);
					} else if ("modelUpdater".equals(dstNode.getNodeName())) {
						XMLNode updaterNode = buildModelUpdaterNode(dstNode);
						updaterNode.setAttrValue("viewId", refNode.getAttrValue("id"));
						ctxActionNode.add(updaterNode);
					}
				}
			}
		}
		
		return retNode;
	}
	
	private XMLNode buildChartNode(XMLNode node){
		XMLNode chartNode = new XMLNode("chartView");
		chartNode.setAttrValue("id", node.getAttrValue("id"));
		chartNode.setAttrValue("class", node.getAttrValue("class"));
		chartNode.setAttrValue("type", node.getAttrValue("type"));
		chartNode.setAttrValue("imageTitle", node.getAttrValue("imageTitle"));
		chartNode.setAttrValue("imageDomain", node.getAttrValue("imageDomain"));
		chartNode.setAttrValue("imageRange", node.getAttrValue("imageRange"));
		chartNode.setAttrValue("chartType", node.getAttrValue("chartType"));
		chartNode.setAttrValue("iCollName", node.getAttrValue("iCollName"));
		chartNode.setAttrValue("valueFieldName", node.getAttrValue("valueFieldName"));
		chartNode.setAttrValue("keyFieldName", node.getAttrValue("keyFieldName"));
		chartNode.setAttrValue("categoryFieldName", node.getAttrValue("categoryFieldName"));
		chartNode.setAttrValue("seriesFields", node.getAttrValue("seriesFields"));
		chartNode.setAttrValue("seriesNames", node.getAttrValue("seriesNames"));
		return chartNode;
	}
	
	/**
	 * The match is by substring, so each excluded name must be followed by a semicolon in the
	 * exclude string, including the last.
	 */
	private void copyNodeAttributes(XMLNode srcNode,XMLNode dstNode,String exclude) {
		Enumeration keys = srcNode.getAttrs().keys();
		while (keys.hasMoreElements()) {
			String attrName = (String) keys.nextElement();
			if (exclude.indexOf(attrName + ";") != -1)
				continue;

			String value = srcNode.getAttrValue(attrName);
			dstNode.setAttrValue(attrName, value);
		}
	}

	/**
	 * Builds the output updater with a kColl of fields from the model node's datas child. A
	 * missing or empty datas returns an updater with no kColl.
	 */
	private XMLNode buildModelUpdaterNode(XMLNode node) {
		XMLNode updaterNode = new XMLNode("modelUpdator");
		String classStr = node.getAttrValue("class");
		if(classStr!=null && classStr.length()>0){
			updaterNode.setAttrValue("class", classStr);
		}
		XMLNode datasNode = node.getChild("datas");
		if (datasNode == null || datasNode.getChilds().size() == 0)
			return updaterNode;

		XMLNode kCollNode = new XMLNode("kColl");
		updaterNode.add(kCollNode);

		for (int i = 0; i < datasNode.getChilds().size(); i++) {
			XMLNode aNode = (XMLNode) datasNode.getChilds().get(i);
			if ("refData".equals(aNode.getNodeName())) {
				// A refData with more than one child is a nested structure. Each inner refData
				// becomes a field whose dstName is outer refId, a dot and inner refId, with type
				// and required taken from the outer node. For example, outer "cust" with inner
				// "name" gives dstName "cust.name".
				if (aNode.getChilds().size() > 1) {
					String id = aNode.getAttrValue("refId");
					for (int k = 0; k < aNode.getChilds().size(); k++) {
						XMLNode kNode = (XMLNode) aNode.getChilds().get(k);
						if ("refData".equals(kNode.getNodeName())) {
							XMLNode fieldNode = new XMLNode("field");
							if (kNode.getAttrValue("srcDataName") != null) {
								fieldNode.setAttrValue("id", kNode.getAttrValue("srcDataName"));
								fieldNode.setAttrValue("dstName", id + "." + kNode.getAttrValue("refId"));
							} else {
								fieldNode.setAttrValue("id", kNode.getAttrValue("refId"));
								fieldNode.setAttrValue("dstName", id + "." + kNode.getAttrValue("refId"));
							}
							fieldNode.setAttrValue("type", aNode.getAttrValue("type"));
							fieldNode.setAttrValue("required", aNode.getAttrValue("required"));
							kCollNode.add(fieldNode);
						}
					}
				} else {
					// A refData with one child or none gives a single field. dstName is set only
					// when srcDataName renames the source.
					XMLNode fieldNode = new XMLNode("field");
					if (aNode.getAttrValue("srcDataName") != null) {
						fieldNode.setAttrValue("id", aNode.getAttrValue("srcDataName"));
						fieldNode.setAttrValue("dstName", aNode.getAttrValue("refId"));
					} else {
						fieldNode.setAttrValue("id", aNode.getAttrValue("refId"));
					}
					fieldNode.setAttrValue("type", aNode.getAttrValue("type"));
					fieldNode.setAttrValue("required", aNode.getAttrValue("required"));
					
					kCollNode.add(fieldNode);
				}
			} else if ("refColl".equals(aNode.getNodeName())) {
				// A refColl becomes an iColl holding one kColl of fields, one per inner refData.
				XMLNode iCollNode = new XMLNode("iColl");
				kCollNode.add(iCollNode);
				iCollNode.setAttrValue("id", aNode.getAttrValue("refId"));
				
				XMLNode kColl = new XMLNode("kColl");
				iCollNode.add(kColl);
				for (int k = 0; k < aNode.getChilds().size(); k++) {
					XMLNode kNode = (XMLNode) aNode.getChilds().get(k);
					if ("refData".equals(kNode.getNodeName())) {
						XMLNode fieldNode = new XMLNode("field");
						kColl.add(fieldNode);

						if (kNode.getAttrValue("srcDataName") != null) {
							fieldNode.setAttrValue("id", kNode.getAttrValue("srcDataName"));
							fieldNode.setAttrValue("dstName", kNode.getAttrValue("refId"));
						} else {
							fieldNode.setAttrValue("id", kNode.getAttrValue("refId"));
						}
						fieldNode.setAttrValue("type", kNode.getAttrValue("type"));
						fieldNode.setAttrValue("required", kNode.getAttrValue("required"));
					}
				}
			}
		}
		return updaterNode;
	}

	private XMLNode buildFlowNode(XMLNode node, XMLNode modelNode) {
		XMLNode flowNode = new XMLNode("refFlow");

		// op falls back to refId when the model flow has no op attribute.
		flowNode.setAttrValue("flowId", node.getAttrValue("id"));
		if (node.getAttrValue("op") != null) {
			flowNode.setAttrValue("op", node.getAttrValue("op"));
		} else {
			flowNode.setAttrValue("op", node.getAttrValue("refId"));
		}

		// 没有条件和返回值的transition移到最后
		// After a move the same index holds the next child, and the moved ones are not seen again.
		for (int i = 0, n = node.getChilds().size(); i < n; i++) {
			XMLNode transitionNode = (XMLNode) node.getChilds().elementAt(i);
			if("transition".equalsIgnoreCase(transitionNode.getNodeName())){
				String condition = transitionNode.getAttrValue("condition");
				String retValue = transitionNode.getAttrValue("retValue");
				if( (condition==null || condition.trim().length()==0) && (retValue==null||retValue.trim().length()==0) ){
					node.getChilds().remove(transitionNode);
					node.getChilds().add(transitionNode);
					i--;
					n--;
				}
			}
		}
		
		for (int i = 0; i < node.getChilds().size(); i++) {
			XMLNode aNode = (XMLNode) node.getChilds().get(i);
			if ("transition".equals(aNode.getNodeName())) {
				XMLNode transitionNode = new XMLNode("transition");
				flowNode.add(transitionNode);

				String retValue = aNode.getAttrValue("retValue");
				if (retValue != null && retValue.trim().length() != 0) {
					// A return value becomes a condition expression, so retValue "ok" gives
					// $retValue='ok', and it takes precedence over any explicit condition.
					retValue = "$retValue='" + retValue + "'";
					transitionNode.setAttrValue("condition", retValue);
				} else {
					transitionNode.setAttrValue("condition", aNode.getAttrValue("condition"));
				}

				transitionNode.setAttrValue("dest", aNode.getAttrValue("dest"));
			}
		}

		return flowNode;
	}

	/**
	 * Collects one view entry per transition whose dest names a node, keyed by that dest.
	 */
	private XMLNode buildOutputViewNode(XMLNode node, XMLNode modelNode) {
		XMLNode outputViewNode = new XMLNode("Map");
		outputViewNode.setAttrValue("name", "outputViews");
		outputViewNode.setAttrValue("class","java.util.HashMap");

		for (int i = 0; i < node.getChilds().size(); i++) {
			XMLNode aNode = (XMLNode) node.getChilds().get(i);
			if ("transition".equals(aNode.getNodeName())) {
				XMLNode viewNode = new XMLNode("jspView");
				XMLNode viewModelNode = modelNode.findChildNodeNamed(aNode.getAttrValue("dest"));
				// A dest that names no node of the model adds no view.
				if (viewModelNode == null)
					continue;
				//支持viewModelNode是XMLView，因此viewNode也要做相应的修改
				if("XMLView".equals(viewModelNode.getNodeName())){
					// An XMLView dest gives an XMLView entry instead of jspView; the url comes
					// from jspFile in both cases.
					viewNode.setNodeName("XMLView");
				}
				viewNode.setAttrValue("id", aNode.getAttrValue("dest"));
				viewNode.setAttrValue("url", viewModelNode.getAttrValue("jspFile"));
				outputViewNode.add(viewNode);
			}
		}

		return outputViewNode;
	}
	
	/**
	 * Only the exact version string "2.1" selects this class. Any other value, null included,
	 * gives an MVCBuilder11. Both get the model's XML encoding.
	 */
	public static MVCBuilder getInstance(BuilderModel builderModel) {
		if ("2.1".equals(builderModel.getVersion())) {
			MVCBuilder builder = new MVCBuilder();
			builder.setXMLEncoding(builderModel.getXmlEncoding());
			return builder;
		} else {
			MVCBuilder11 builder = new MVCBuilder11();
			builder.setXMLEncoding(builderModel.getXmlEncoding());
			return builder;
		}
	}
}
