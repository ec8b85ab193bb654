/*
 * Turns one business definition XML file into one output XML document. buildBiz loads the source
 * and builds a root named after its trxCode. Under it go an EMPBusinessLogic node whose operations
 * hold flows of action and validator steps, a context node, a kColl of data fields, the service
 * nodes and the generated formats. The dictionary, editor profiles, package types and channel
 * settings are set once from a BuilderModel in getInstance. Each buildBiz call replaces the
 * per-transaction nodes kept in fields, which the private helpers read and extend, so the helpers
 * only work inside a buildBiz run.
 */
package com.emp.ide.builder;

import com.obmerex.ide.builder.format.FormatGenerator;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

import java.util.Enumeration;
import java.util.Vector;

public class BIZBuilder extends AbstractBuilder {

	/**
	 * Dictionary searched with findChildNode by data id; a field, collection or format entry whose
	 * id is not found here is left out.
	 */
	private XMLNode dataDictionary;

	/**
	 * Package type definitions looked up by a request's packageType attribute; each must carry a
	 * fmtGenClass naming a FormatGenerator.
	 */
	private XMLNode packageType;

	private XMLNode fmtsNode;

	/**
	 * Maps flow node names to the implClass written on each generated step; a name without a class
	 * leaves implClass off.
	 */
	private EditorProfile flowEditorProfile;

	/**
	 * Maps service node names to the implClass filled into services that have none.
	 */
	private EditorProfile serviceEditorProfile;

	/**
	 * Parsed source file of the current buildBiz call; the helpers read operations, datas,
	 * services, hostAccess and formats from it.
	 */
	private XMLNode bizNode;

	/**
	 * Output root for the current call; every generated node ends up under it and it is what gets
	 * saved.
	 */
	private XMLNode trxNode;

	/**
	 * Service context of the current call; buildServices appends a refService per service, so it
	 * must be built before that call.
	 */
	private XMLNode contextNode;

	/**
	 * EMPBusinessLogic node of the current call; operations and refFormat entries are appended to
	 * it, the latter after it is already inside trxNode.
	 */
	private XMLNode operationNode;

	/**
	 * Channel definitions searched by chainedChannelId to find the parent context name.
	 */
	private XMLNode channelSettingsNode;

	/**
	 * The steps run in a fixed order: operationNode and contextNode must exist before
	 * buildServices and buildFormats add references to them. For trxCode "T1" the ids are
	 * "T1SrvCtx" and "T1SrvData", and the file is written to dstPath + "/T1.xml".
	 */
	public void buildBiz(String srcFile) throws Exception {
		this.srcFileName = srcFile;
		this.trxNode = new XMLNode();
		this.bizNode = loadXMLContent(this.srcFileName);
		String trxCode = this.bizNode.getAttrValue("trxCode");
		this.trxNode.setNodeName("SelfDefinedOp.xml");
		this.trxNode.setAttrValue("id", trxCode);
		this.operationNode = new XMLNode();
		this.operationNode.setNodeName("EMPBusinessLogic");
		this.operationNode.setAttrValue("id", trxCode);
		this.operationNode.setAttrValue("operationContext", trxCode
				+ "SrvCtx");
		this.buildTransactionFlow();
		this.trxNode.add(this.operationNode);
		this.contextNode = new XMLNode();
		this.contextNode.setNodeName("context");
		this.contextNode.setAttrValue("id", trxCode + "SrvCtx");
		this.contextNode.setAttrValue("type", "op");
		// A parent context is set only for a non-session transaction that names a chained channel.
		// "Root" maps to rootCtx. Any other channel uses its channelCtxName, or else the channel
		// id plus "ChannelCtx", so "ch1" gives "ch1ChannelCtx".
		if("true".equals(this.bizNode.getAttrValue("nonSessionTrx"))){
			String chainedChannelId = this.bizNode.getAttrValue("chainedChannelId");
			if(chainedChannelId != null){
				if("Root".equals(chainedChannelId)){
					this.contextNode.setAttrValue("parent", "rootCtx");
				} else {
					// findChildNode's result is used without a null check, so the channel id must
					// exist in the channel settings.
					XMLNode channelNode = this.channelSettingsNode.findChildNode(chainedChannelId);
					if(channelNode.getAttrValue("channelCtxName") != null){
						this.contextNode.setAttrValue("parent", channelNode.getAttrValue("channelCtxName"));
					} else {
						this.contextNode.setAttrValue("parent", chainedChannelId + "ChannelCtx");
					}					
				}
			}
		}		
		XMLNode refDataNode = new XMLNode();
		refDataNode.setNodeName("refKColl");
		refDataNode.setAttrValue("refId", trxCode + "SrvData");
		this.contextNode.add(refDataNode);
		this.trxNode.add(this.contextNode);
		XMLNode dataNode = new XMLNode();
		dataNode.setNodeName("kColl");
		dataNode.setAttrValue("id", trxCode + "SrvData");
		// The data kColl's id matches the refId of the refKColl added to the context above, which
		// links the context to its data.
		this.buildData(dataNode, this.bizNode.getChild("datas"));
		this.trxNode.add(dataNode);
		this.buildServices();
		this.buildFormats();
		String fileName = this.dstPath + "/" + trxCode + ".xml";
		this.saveXMLFile(fileName, this.trxNode);
	}

	/**
	 * Copies every non-text child of services into the output, with implClass filled in. Each
	 * service also gets a private refService in the context whose refId and alias are the service
	 * id. Without a services node, or with no children, it does nothing.
	 */
	private void buildServices() {
		XMLNode servicesNode = this.bizNode.getChild("services");
		if(servicesNode == null || servicesNode.getChilds() == null){
			return;
		}
		for(int i = 0; i < servicesNode.getChilds().size(); i++) {
			XMLNode serviceNode = (XMLNode)servicesNode.getChilds().elementAt(i);
			if("#text".equals(serviceNode.getNodeName())){
				continue;
			}
			String svcId = serviceNode.getAttrValue("id");
			serviceNode = this.addServiceImplClass(serviceNode);
			this.trxNode.add(serviceNode);
			XMLNode refSvcNode = new XMLNode();
			refSvcNode.setNodeName("refService");
			refSvcNode.setAttrValue("refId", svcId);
			refSvcNode.setAttrValue("alias", svcId);
			refSvcNode.setAttrValue("type", "prv");	
			this.contextNode.add(refSvcNode);
		}		
	}

	/**
	 * Fills in implClass from the service profile when the attribute is missing or empty, then
	 * applies the same to each non-text child except document nodes, walking the whole subtree.
	 * The nodes are changed in place and the same node is returned. getChilds must not be null on
	 * any node it visits.
	 */
	private XMLNode addServiceImplClass(XMLNode serviceNode) {
		String serviceName = serviceNode.getNodeName();
		String implClass = this.serviceEditorProfile.getElementClass(serviceName);
		if(serviceNode.getAttrValue("implClass") == null || serviceNode.getAttrValue("implClass").length() == 0){
			serviceNode.setAttrValue("implClass", implClass);
		}
		for(int i = 0; i < serviceNode.getChilds().size(); i++) {
			XMLNode temp = (XMLNode)serviceNode.getChilds().elementAt(i);
			if("#text".equals(temp.getNodeName())){
				continue;
			} else if("document".equals(temp.getNodeName())){
			} else {
				temp = this.addServiceImplClass(temp);
			}
		}
		return serviceNode;
	}

	/**
	 * Emits one output operation for each source operation that has a flow child; operations
	 * without a flow are skipped entirely. refFlowId is copied only when non-empty. Input and
	 * output blocks are added only when buildInOutData produced at least one child for them.
	 */
	private void buildTransactionFlow(){
		for(int i = 0; i < this.bizNode.getChilds().size(); i++){
			XMLNode node = (XMLNode)this.bizNode.getChilds().get(i);			
			if(!"operation".equals(node.getNodeName())){
				continue;
			}
			XMLNode flowNode = node.getChild("flow");
			if(flowNode == null){
				continue;
			}
			XMLNode opNode = new XMLNode("operation");
			this.operationNode.add(opNode);
			opNode.setAttrValue("id", node.getAttrValue("id"));
			opNode.setAttrValue("name", node.getAttrValue("name"));
			opNode.setAttrValue("transaction", node.getAttrValue("transaction"));
			String refFlowId = node.getAttrValue("refFlowId");
			if(refFlowId != null && refFlowId.length() > 0){
				opNode.setAttrValue("refFlowId", refFlowId);
			}
			XMLNode inputNode = node.getChild("input");
			if(inputNode != null){
				XMLNode inNode = new XMLNode("input");			
				this.buildInOutData(inNode, inputNode);
				if(inNode.getChilds().size() > 0){
					opNode.add(inNode);
				}
			}
			XMLNode outputNode = node.getChild("output");
			if(outputNode != null){
				XMLNode outNode = new XMLNode("output");
				this.buildInOutData(outNode, outputNode);
				if(outNode.getChilds().size() > 0){
					opNode.add(outNode);
				}				
			}

			XMLNode nflowNode = new XMLNode("flow");
			opNode.add(nflowNode);
			this.buildOperationFlow(nflowNode, flowNode);
		}
	}

	private void buildCommonFmts(){
		for(int i = 0; i < this.fmtsNode.getChilds().size(); i++){
			XMLNode formatNode = (XMLNode)this.fmtsNode.getChilds().elementAt(i);
			if("format".equalsIgnoreCase(formatNode.getNodeName())){
				XMLNode refFmtNode = new XMLNode("refFormat");
				String fmtId = formatNode.getAttrValue("id");
				refFmtNode.setAttrValue("name", fmtId);
				refFmtNode.setAttrValue("refId", fmtId);
				this.operationNode.add(refFmtNode);
			}
		}	
	}
	
	/**
	 * The first loop moves each startAction to the front of the source flow, so it becomes the
	 * first emitted step. With children [a, b, S, c] and i = 2, removing S and inserting it at 0
	 * gives [S, a, b, c]. Index 3 then reaches c, so nothing is skipped. The source node is
	 * reordered in place.
	 */
	private void buildOperationFlow(XMLNode operationNode, XMLNode flowNode){
		
		for(int i = 0; i < flowNode.getChilds().size(); i++) {
			XMLNode actionNode = (XMLNode)flowNode.getChilds().elementAt(i);
			if("startAction".equalsIgnoreCase(actionNode.getNodeName())){
				flowNode.getChilds().remove(actionNode);
				flowNode.getChilds().add(0, actionNode);
			}
		}
		
		// Only real steps become output nodes; layout attributes, document, validateEnd, text and
		// free-standing transition nodes are skipped.
		for(int k = 0; k < flowNode.getChilds().size(); k++) {
			XMLNode actionNode = (XMLNode)flowNode.getChilds().elementAt(k);
			if(actionNode.getNodeName().equals("attributes")){
				continue;
			}
			if("validateEnd".equals(actionNode.getNodeName())){
				continue;
			}
			if("document".equals(actionNode.getNodeName())){
				continue;
			}
			if("#text".equals(actionNode.getNodeName())){
				continue;
			}
			if("transition".equals(actionNode.getNodeName())){
				continue;
			}
			XMLNode stepNode = new XMLNode();
			// A validator keeps its name as id. Any other node becomes an action, whose id is
			// extendId for ExtendedAction and name for the rest.
			if("validator".equals(actionNode.getNodeName())){
				stepNode.setNodeName("validator");
				stepNode.setAttrValue("id", actionNode.getAttrValue("name"));
			}else{
				stepNode.setNodeName("action");
				if("ExtendedAction".equals(actionNode.getNodeName())){
					stepNode.setAttrValue("id", actionNode.getAttrValue("extendId"));
				}else{
					stepNode.setAttrValue("id", actionNode.getAttrValue("name"));
				}
			}

			operationNode.add(stepNode);
			if(flowEditorProfile.getElementClass(actionNode.getNodeName()) != null){
				stepNode.setAttrValue("implClass",flowEditorProfile.getElementClass(actionNode.getNodeName()));
			}
			// Every remaining source attribute is copied, except name, which already became the
			// id, and the diagram coordinates x, y, width and height.
			Enumeration keys = actionNode.getAttrs().keys();
			while(keys.hasMoreElements()){
				String key = (String)keys.nextElement();
				if(key.equals("name")){
					continue;
				}
				if(key.equals("x")
						|| key.equals("y")
						|| key.equals("width") 
						|| key.equals("height")){
					continue;
				}
				stepNode.setAttrValue(key, actionNode.getAttrValue(key));
			}
			if(actionNode.getChilds() == null) continue;
			
			// Transitions with neither a condition nor an id are moved to the end of the child
			// list. Conditioned transitions are then emitted before them, and the unconditioned
			// one acts as the fallback. After a move the same index holds the next child, and the
			// moved ones are not seen again.
			for(int i = 0, n = actionNode.getChilds().size(); i < n; i++) {
				XMLNode transitionNode = (XMLNode)actionNode.getChilds().elementAt(i);
				if(!"transition".equalsIgnoreCase(transitionNode.getNodeName())){
					continue;
				}
				String condition = transitionNode.getAttrValue("condition");
				String tid = transitionNode.getAttrValue("id");
				if((condition == null || condition.trim().length() == 0)
						&& (tid == null || tid.length() == 0)){
					actionNode.getChilds().remove(transitionNode);
					actionNode.getChilds().add(transitionNode);
					i--;
					n--;
				}
			}
			// ExtendedAction steps get no transitions here because their children are handled as a
			// nested flow below. For CallBiz, the input, output and service children are attached
			// to the step. For other actions, non-transition children are dropped.
			for(int j = 0; j < actionNode.getChilds().size(); j++) {

				if("ExtendedAction".equals(actionNode.getNodeName())){
					continue;
				}
				XMLNode transitionNode = (XMLNode)actionNode.getChilds().elementAt(j);
				if(!"transition".equals(transitionNode.getNodeName())){
					if("CallBiz".equals(actionNode.getNodeName())){
						if("input".equals(transitionNode.getNodeName())){
							stepNode.add(transitionNode);
						} 

						if("output".equals(transitionNode.getNodeName())){
							stepNode.add(transitionNode);
						}

						if("service".equals(transitionNode.getNodeName())){
							stepNode.add(transitionNode);
						}
					} else {
						continue;
					}
				} else {
					String dst = transitionNode.getAttrValue("dest");
					String idStr = transitionNode.getAttrValue("id");
					XMLNode trNode = new XMLNode("transition");
					trNode.setAttrValue("dest", dst);
					// A transition with an id becomes a return-value test, so id "0" gives
					// condition "$retValue='0'". Otherwise the source condition is copied as it
					// stands.
					if(idStr != null){
						trNode.setAttrValue("condition", "$retValue='" + idStr + "'");
					} else {
						trNode.setAttrValue("condition", transitionNode.getAttrValue("condition"));
					}
					stepNode.add(trNode);
				}		
			}

			// Nested flow children are built recursively as steps inside this step, and an
			// ExtendedAction's own children are treated as its flow.
			for(int j = 0; j < actionNode.getChilds().size(); j++) {
				XMLNode childNode = (XMLNode)actionNode.getChilds().elementAt(j);
				if("flow".equals(childNode.getNodeName())){
					this.buildOperationFlow(stepNode, childNode);
				}
			}

			if("ExtendedAction".equals(actionNode.getNodeName())){
				this.buildOperationFlow(stepNode, actionNode);
			}
		}
	}

	/**
	 * Resolves input or output references against the dictionary into field and iColl nodes. Text
	 * and unknown child kinds are ignored, and a null or childless source gives nothing.
	 */
	private void buildInOutData(XMLNode dataNode, XMLNode datas){
		if(datas == null
				|| datas.getChilds() == null){
			return;
		}
		for(int i = 0; i < datas.getChilds().size(); i++) {
			XMLNode refNode = (XMLNode)datas.getChilds().elementAt(i);
			if("#text".equals(refNode.getNodeName())){
				continue;
			}
			if("refData".equals(refNode.getNodeName())){
				String refId = refNode.getAttrValue("refId");
				String dataId = refId;
				// Only the part after the last dot is looked up, but the field keeps the full
				// path, so "acct.no" is looked up as "no" and emitted with id "acct.no".
				int idx = refId.lastIndexOf('.');
				if(idx != -1){
					dataId = refId.substring(idx + 1);
				}
				XMLNode childNode = this.dataDictionary.findChildNode(dataId);
				if(childNode != null){
					XMLNode fieldNode = new XMLNode("field");
					fieldNode.setAttrValue("id", refId);	
					fieldNode.setAttrValue("dataType", childNode.getAttrValue("dataType"));
					dataNode.add(fieldNode);
				}
				continue;
			}
			if("refColl".equals(refNode.getNodeName())){
				// A collection missing from the dictionary is left out, as a missing field is.
				XMLNode tempICollNode = this.dataDictionary.findChildNode(refNode.getAttrValue("refId"));
				if(tempICollNode == null){
					continue;
				}
				XMLNode iCollNode = new XMLNode("iColl");
				iCollNode.setAttrValue("id", refNode.getAttrValue("refId"));
				dataNode.add(iCollNode);
				XMLNode kCollNode = new XMLNode("kColl");
				iCollNode.add(kCollNode);	
				// The source refColl's children are replaced by the non-text children of the
				// dictionary collection. The recursion then resolves those entries into the
				// collection's kColl, so nested collections expand to any depth.
				refNode.removeAllChilds();

				for (int w = 0; w < tempICollNode.getChilds().size(); w++) {
					XMLNode tempChild = (XMLNode)tempICollNode.getChilds().elementAt(w);
					if("#text".equals(tempChild.getNodeName())){
					} else {
						refNode.add(tempChild);
					}
				}
				this.buildInOutData(kCollNode, refNode);
				continue;
			}
		}
	}

	/**
	 * Builds the service data kColl from datas. dataGroup becomes a kColl, or an iColl wrapping an
	 * unnamed kColl when icoll is "true". refCommData, refDatas and refSessionDatas become refData
	 * references. Any other entry is expanded from the dictionary.
	 */
	private void buildData(XMLNode dataNode, XMLNode datas){
		if(datas == null
				|| datas.getChilds() == null){
			return;
		}
		for(int i = 0; i < datas.getChilds().size(); i++) {
			XMLNode refNode = (XMLNode)datas.getChilds().elementAt(i);
			String rn = refNode.getNodeName();
			if("#text".equals(rn)){
				continue;
			}			
			if("dataGroup".equals(rn)){
				XMLNode newRefNode = null;
				// For a grouped collection the id moves to the iColl, and each group member found
				// in the dictionary is expanded into the inner kColl with its own defaultValue.
				String icoll = refNode.getAttrValue("icoll");
				if("true".equals(icoll)){
					XMLNode iColl = new XMLNode("iColl");
					iColl.setAttrValue("id", refNode.getAttrValue("id"));
					dataNode.add(iColl);
					newRefNode = new XMLNode("kColl");
					iColl.add(newRefNode);
				} else {
					newRefNode = new XMLNode("kColl");
					newRefNode.setAttrValue("id", refNode.getAttrValue("id"));
					dataNode.add(newRefNode);
				}
				for(int k = 0; k < refNode.getChilds().size(); k++) {
					XMLNode aRefNode = (XMLNode)refNode.getChilds().elementAt(k);
					String nodeName = aRefNode.getNodeName();
					if("#text".equals(nodeName)){
						continue;
					}
					String refId = aRefNode.getAttrValue("refId");
					String defaultValue = aRefNode.getAttrValue("defaultValue");
					XMLNode childNode = this.dataDictionary.findChildNode(refId);
					if(childNode != null){
						this.addDataDefine(newRefNode, childNode, defaultValue);
					}					
				}
				continue;
			}
			if("refCommData".equals(rn)){
				String icoll = refNode.getAttrValue("icoll");
				// As an indexed collection the reference is wrapped in an iColl whose id is the
				// refId prefixed with "ICOLL_", so refId "acct" gives "ICOLL_acct".
				if("true".equals(icoll)){
					String refId = refNode.getAttrValue("refId");
					XMLNode iColl = new XMLNode("iColl");
					iColl.setAttrValue("id", "ICOLL_" + refId);
					XMLNode newRefNode = new XMLNode("refData");
					newRefNode.setAttrValue("refId", refId);
					iColl.add(newRefNode);
					dataNode.add(iColl);
				} else {
					XMLNode newRefNode = new XMLNode("refData");
					newRefNode.setAttrValue("refId", refNode.getAttrValue("refId"));
					dataNode.add(newRefNode);					
				}
				continue;
			}
			if("refDatas".equals(rn)){
				XMLNode newRefNode = new XMLNode("refData");
				newRefNode.setAttrValue("refId", refNode.getAttrValue("refId"));
				dataNode.add(newRefNode);
				continue;				
			}
			
			if("refSessionDatas".equals(rn)){
				XMLNode newRefNode = new XMLNode("refData");
				newRefNode.setAttrValue("refId", refNode.getAttrValue("refId"));
				dataNode.add(newRefNode);
				continue;				
			}			

			String refId = refNode.getAttrValue("refId");
			String defaultValue = refNode.getAttrValue("defaultValue");
			XMLNode childNode = this.dataDictionary.findChildNode(refId);
			if(childNode != null){
				// Only entries with no access attribute or with access "private" are defined
				// locally; other access values are not emitted here.
				String accessStr = refNode.getAttrValue("access");
				if(accessStr == null || "private".equals(accessStr)){
					this.addDataDefine(dataNode, childNode, defaultValue);
				}
			}
		}
	}

	/**
	 * Appends the definition of one dictionary node to dataNode. A non-null value overrides the
	 * dictionary's defaultValue. Fields marked isSecureField become secureField. dataElement and
	 * selectData become fields, and a dataCollection becomes an iColl over a kColl of its members,
	 * with refData members resolved through the dictionary. Other node names add nothing.
	 */
	private void addDataDefine(XMLNode dataNode, XMLNode dictionaryNode, 
			String value){
		String nodeName = dictionaryNode.getNodeName();
		XMLNode node = new XMLNode();		
		if(nodeName.equals("dataElement") || nodeName.equals("selectData")){
			if("true".equals(dictionaryNode.getAttrValue("isSecureField"))){	
				node.setNodeName("secureField");
			} else {				
				node.setNodeName("field");
			}
			node.setAttrValue("id", dictionaryNode.getAttrValue("id"));
			node.setAttrValue("value", 
					dictionaryNode.getAttrValue("defaultValue"));
			if(value != null){
				node.setAttrValue("value", value);
			}
			String dataType = dictionaryNode.getAttrValue("dataType");
			node.setAttrValue("dataType", dataType);				
			dataNode.add(node);
		}
		else if(nodeName.equals("dataCollection")){
			node.setNodeName("iColl");	
			node.setAttrValue("id", dictionaryNode.getAttrValue("id"));
			dataNode.add(node);	

			XMLNode kNode = new XMLNode();
			kNode.setNodeName("kColl");
			node.add(kNode);

			for(int i = 0; i < dictionaryNode.getChilds().size(); i++) {
				XMLNode aNode = (XMLNode)dictionaryNode.getChilds().elementAt(i);
				if("#text".equals(aNode.getNodeName())){
					continue;
				}
				if("refData".equals(aNode.getNodeName())){
					String refId = aNode.getAttrValue("refId");
					XMLNode dicNode = this.dataDictionary.findChildNode(refId);
					if(dicNode != null){
						this.addDataDefine(kNode, dicNode, null);
					}
				} else {
					this.addDataDefine(kNode, aNode, null);
				}
			}
		} else if(nodeName.equals("refData")){
			node.setNodeName("field");
			node.setAttrValue("id", dictionaryNode.getAttrValue("refId"));
			node.setAttrValue("value", dictionaryNode.getAttrValue("defaultValue"));
			dataNode.add(node);
		}
	}

	/**
	 * For each host entry, a non-empty request or reply gets a generated format and a refFormat in
	 * the operation. The id "default" becomes empty, so hostId "H" gives "HReqFmt", while id "q"
	 * gives "qHReqFmt".
	 */
	private void buildFormats() throws Exception {
		XMLNode hostAccessNode = this.bizNode.getChild("hostAccess");
		if(hostAccessNode != null){
			for(int i = 0; i < hostAccessNode.getChilds().size(); i++) {
				XMLNode hostNode = (XMLNode)hostAccessNode.getChilds().elementAt(i);
				if("#text".equals(hostNode.getNodeName())){
					continue;
				}
				String id = hostNode.getAttrValue("id");
				String hostId = hostNode.getAttrValue("hostId");
				if(id.equals("default")){
					id = "";
				}	
				XMLNode reqNode = hostNode.getChild("request");
				if(reqNode != null 
						&& reqNode.getChilds() != null
						&& reqNode.getChilds().size() > 0){
					String headMsgID = null;
					// With refToHead "true", the header format id is passed to the generator and a
					// refFormat to it is added. That reference is added even when no body format
					// was generated.
					if("true".equals(reqNode.getAttrValue("refToHead"))){
						headMsgID = hostId + "ReqHeadFmt";
					}
					XMLNode fmtNode = this.genPackageFmt(headMsgID, reqNode);
					if(fmtNode != null){
						String fmtId = id + hostId + "ReqFmt";
						String fmtName = fmtId;
						fmtNode.setAttrValue("id", fmtId);
						this.trxNode.add(fmtNode);
						XMLNode refFmtNode = new XMLNode();
						refFmtNode.setNodeName("refFormat");
						refFmtNode.setAttrValue("name", fmtName);
						refFmtNode.setAttrValue("refId", fmtId);
						this.operationNode.add(refFmtNode);
					}
					if("true".equals(reqNode.getAttrValue("refToHead"))){
						XMLNode refReqHeadFmtNode = new XMLNode();
						refReqHeadFmtNode.setNodeName("refFormat");
						String fmtName = hostId + "ReqHeadFmt";
						refReqHeadFmtNode.setAttrValue("name", fmtName);
						refReqHeadFmtNode.setAttrValue("refId", hostId + "ReqHeadFmt");
						this.operationNode.add(refReqHeadFmtNode);
					}
				}
				XMLNode repNode = hostNode.getChild("reply");
				if(repNode != null && repNode.getChilds() != null
						&& repNode.getChilds().size() > 0){
					String headMsgID = null;
					if("true".equals(repNode.getAttrValue("refToHead"))){
						headMsgID = hostId + "RepHeadFmt";
					}
					XMLNode fmtNode = this.genPackageFmt(headMsgID, repNode);
					if(fmtNode != null){
						String fmtId = id +  hostId + "RepFmt";
						String fmtName = fmtId;
						fmtNode.setAttrValue("id", fmtId);
						this.trxNode.add(fmtNode);
						XMLNode refFmtNode = new XMLNode();
						refFmtNode.setNodeName("refFormat");
						refFmtNode.setAttrValue("name", fmtName);
						refFmtNode.setAttrValue("refId", fmtId);
						this.operationNode.add(refFmtNode);
					}
					if("true".equals(repNode.getAttrValue("refToHead"))){
						XMLNode refRepHeadFmtNode = new XMLNode();
						refRepHeadFmtNode.setNodeName("refFormat");
						String fmtName = hostId + "RepHeadFmt";
						refRepHeadFmtNode.setAttrValue("name", fmtName);
						refRepHeadFmtNode.setAttrValue("refId", hostId + "RepHeadFmt");
						this.operationNode.add(refRepHeadFmtNode);
					}
				}
			}
		}
		// Each formats child with a datas block becomes a format with the child's id, referenced
		// from the operation under that same id.
		XMLNode fmtsNode = this.bizNode.getChild("formats");
		if(fmtsNode == null || fmtsNode.getChilds().size() == 0){
			return;
		}
		Vector childs = fmtsNode.getChilds();
		for(int i = 0; i < childs.size(); i++){
			XMLNode fmtNode = (XMLNode)childs.elementAt(i);
			if("#text".equals(fmtNode.getNodeName())){
				continue;
			}
			String fmtName = fmtNode.getAttrValue("id");
			XMLNode datasNode = fmtNode.getChild("datas");
			if(datasNode != null){
				XMLNode fmtDefNode = this.genPackageFmt(null, datasNode);
				if(fmtDefNode != null){
					fmtDefNode.setAttrValue("id", fmtNode.getAttrValue("id"));
					this.trxNode.add(fmtDefNode);
					XMLNode refFmtNode = new XMLNode();
					refFmtNode.setNodeName("refFormat");
					refFmtNode.setAttrValue("name", fmtNode.getAttrValue("id"));
					refFmtNode.setAttrValue("refId", fmtNode.getAttrValue("id"));
					this.operationNode.add(refFmtNode);
				}
			}
		}
	}

	/**
	 * Picks the generator class from the packageType definition, creates it through its
	 * no-argument constructor, then produces the format node from the source node and the
	 * dictionary. An undefined package type, a missing fmtGenClass or a class that cannot be found
	 * each raise an Exception naming the package type. A null headMsgID is passed when no header
	 * is referenced.
	 */
	private XMLNode genPackageFmt(String headMsgID, XMLNode aNode) throws Exception{
		String pkgType = aNode.getAttrValue("packageType");
		XMLNode pkgNode = this.packageType.findChildNode(pkgType);
		if(pkgNode == null){
			throw new Exception("packageType [" + pkgType + "] is not defined!");
		}
		String fmtBuilderClass = pkgNode.getAttrValue("fmtGenClass");
		if(fmtBuilderClass == null){
			throw new Exception("packageType [" + pkgType + "] builder class is not defined!");			
		}
		FormatGenerator fmtGen = null;
		try{
			fmtGen = (FormatGenerator)Class.forName(fmtBuilderClass).newInstance();
		}catch(ClassNotFoundException e){
			throw new Exception("packageType [" + pkgType + "] builder class [" 
					+ fmtBuilderClass + "} not found!");
		}
		fmtGen.setMessageHeadID(headMsgID);
		XMLNode fmtNode = fmtGen.generateFormatNode(aNode, this.dataDictionary);
		return fmtNode;
	}


	/**
	 * Copies the shared definitions from the model into a new builder, which must be done before
	 * buildBiz. With a null model the builder has none of them. Any exception from the model is
	 * replaced by one telling to check the environment setup.
	 */
	public static BIZBuilder getInstance(BuilderModel builderModel) throws Exception {
		BIZBuilder biz = new BIZBuilder();
		try{
			if(builderModel != null){
				biz.flowEditorProfile = builderModel.getFlowProfile();

				biz.serviceEditorProfile = builderModel.getServiceProfile();

				biz.dataDictionary = builderModel.getDict();

				biz.packageType = builderModel.getPackageProfile();

				biz.channelSettingsNode = builderModel.getChannelDefine();

				biz.fmtsNode = builderModel.getCommonFormat();

				biz.xmlEncoding = builderModel.getXmlEncoding();
			}
		}catch(Exception e){
			throw new Exception("get biz builder failed! pls check initEnv task");
		}
		return biz;
	}
}
