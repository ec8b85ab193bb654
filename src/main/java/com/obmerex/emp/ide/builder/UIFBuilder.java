/*
 * Compiles an editor UI flow into an actionDefines tree whose uiFlow element is rebuilt in place.
 * compile first gathers the actions, the start action, the exception handler and the views. It
 * then clears uiFlow and adds a views map, a modelUpdators map, an actions list, a refFlow
 * reference and the handler. removeAttr then strips editor attributes from the whole flow.
 */
package com.obmerex.emp.ide.builder;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.emp.ide.builder.BuilderModel;

import java.util.Vector;

public class UIFBuilder extends EMPBuilder {

	public XMLNode compile(XMLNode uiFlow, String id) throws Exception {
		XMLNode destNode = new XMLNode("actionDefines");
		destNode.add(uiFlow);
		uiFlow.setAttrValue("id", id);
		uiFlow.setAttrValue("name", null);
		Vector actions = new Vector();
		// Only viewAction and bizAction children become candidates; if several StartAction
		// children exist, the last one is used.
		XMLNode flowNode = uiFlow.getChild("flow");
		XMLNode startAction = null;
		if (flowNode != null) {
			for (int i = 0; i < flowNode.getChilds().size(); i++) {
				XMLNode child = (XMLNode) flowNode.getChilds().elementAt(i);
				if ("#text".equals(child.getNodeName())) {
					continue;
				}
				if ("viewAction".equals(child.getNodeName())) {
					actions.add(child);
				}
				if ("bizAction".equals(child.getNodeName())) {
					actions.add(child);
				}
				if ("StartAction".equals(child.getNodeName())) {
					startAction = child;
				}
			}
		}
		XMLNode handler = uiFlow.getChild("exceptionHandler");
		// A handler with no children is dropped and left out of the output.
		if (handler != null && handler.getChilds().size() == 0) {
			handler = null;
		}
		if (handler != null) {
			EditorProfile uifProfile = BuilderModel.getInstance()
					.getUIFProfile();
			String handlerClass = uifProfile.getElementClass("exceptionHandler");
			String exceptionViewClass = uifProfile.getElementClass("exceptionView");
			handler.setAttrValue("class",handlerClass);
			for (int i = 0; i < handler.getChilds().size(); i++) {
				XMLNode child = (XMLNode) handler.getChilds().elementAt(i);
				if ("exceptionView".equals(child.getNodeName())) {
					// Each exceptionView is keyed by its exceptionName; both class names come from
					// the UIF profile.
					child.setAttrValue("id", child.getAttrValue("exceptionName"));
					child.setAttrValue("class", exceptionViewClass);
				}
			}
		}

		// views and handler are held before removeAllChilds because they are read or re-added
		// after the old children are gone.
		XMLNode views = uiFlow.getChild("views");
		uiFlow.removeAllChilds();
		//=======begin to create views Map element
		XMLNode viewMap = new XMLNode("Map");
		viewMap.setAttrValue("name", "views");
		viewMap.setAttrValue("class", "java.util.HashMap");
		uiFlow.add(viewMap);
		//=======begin to create modelUpdaters Map element
		XMLNode updatersMap = new XMLNode("Map");
		updatersMap.setAttrValue("name", "modelUpdators");
		updatersMap.setAttrValue("class", "java.util.HashMap");
		uiFlow.add(updatersMap);
		
		//=========add view elements into views map element=========
		for (int i = 0; views != null && i < views.getChilds().size(); i++) {
			XMLNode view = (XMLNode) views.getChilds().elementAt(i);
			if ("#text".equals(view.getNodeName())) {
				continue;
			}
			
			if ("jspView".equals(view.getNodeName())) {
				if(view.findChild("modelUpdater") != null)
				{
					XMLNode updater = view.findChild("modelUpdater");
					// An updater with children goes into the modelUpdators map under its view's
					// id. The jspView then loses all its children, including an empty updater, and
					// goes into the views map.
					if(updater.getChilds().size() > 0){
						updater.setAttrValue("id", view.getAttrValue("id"));
						updatersMap.add(updater);
					}
				}
				view.removeAllChilds();
			}
			viewMap.add(view);
		}
		
		
		
		
		
		XMLNode actionList = new XMLNode("List");
		actionList.setAttrValue("name", "actions");
		actionList.setAttrValue("class", "java.util.ArrayList");
		uiFlow.add(actionList);
		XMLNode refFlow = new XMLNode("refFlow");
		// bizId must be read here, before removeAttr clears it from the uiFlow element.
		refFlow.setAttrValue("flowId", uiFlow.getAttrValue("bizId"));
		uiFlow.add(refFlow);
		// Without a start action, every collected action is listed in flow order. With one, only
		// actions reachable through transitions are listed, and the start action itself is not.
		if (startAction == null) {
			for (int i = 0; i < actions.size(); i++) {
				XMLNode action = (XMLNode) actions.elementAt(i);
				actionList.add(action);
			}
		} else {
			addActionNode(actionList, startAction, actions);
		}
		if (handler != null) {
			uiFlow.add(handler);
		}

		uiFlow = removeAttr(uiFlow);
		return destNode;
	}
	
	/**
	 * Adds every direct destination of startAction, then recurses into each newly added one in
	 * turn. An action already listed is neither added nor expanded again, which ends cycles: with
	 * StartAction to A, A to B and A to A, the list becomes A, B. Added actions get their class
	 * from the UIF profile, with lookup failures ignored. An action with no children is marked
	 * finalAction.
	 */
	private void addActionNode(XMLNode actionList,XMLNode startAction,Vector actions){
		XMLNode[] dests = getDestAction(startAction, actions);
		Vector temp = new Vector();
		for(int i=0;i<dests.length;i++){
			if (!checkExist(actionList,dests[i])){
				try {
					dests[i].setAttrValue("class",
							BuilderModel.getInstance().getUIFProfile().getElementClass(dests[i].getNodeName()));
				} catch (Exception e) {
				}
				actionList.add(dests[i]);
				if(dests[i].getChilds().size() == 0){
					dests[i].setAttrValue("finalAction", "true");
				}
				temp.add(dests[i]);
			}
		}
		for(int i=0;i<temp.size();i++){
			addActionNode(actionList,(XMLNode)temp.elementAt(i),actions);
		}
	}
	
	/**
	 * Membership is decided by XMLNode.equals against each current entry.
	 */
	private boolean checkExist(XMLNode list,XMLNode action){
		for (int i=0;i<list.getChilds().size();i++){
			XMLNode child = (XMLNode)list.getChilds().elementAt(i);
			if (action.equals(child)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns every action whose name equals a transition's dest. A dest matching no action, or
	 * no dest, adds nothing.
	 */
	private XMLNode[] getDestAction(XMLNode action,Vector actions){
	    Vector result = new Vector();
	    for(int i=0;i<action.getChilds().size();i++){
	        XMLNode child = (XMLNode)action.getChilds().elementAt(i);
	        if ("transition".equals(child.getNodeName())){
	            String dest = child.getAttrValue("dest");
	            for(int j=0;j<actions.size();j++){
	                XMLNode aaction = (XMLNode) actions.elementAt(j);
	                if (dest != null && dest.equals(aaction.getAttrValue("name"))){
	                    result.add(aaction);
	                }
	            }
	        }
	    }
		// Destinations come out in transition order and repeat when two transitions name the same
		// action; checkExist in addActionNode skips the repeats.
		XMLNode[] dests = new XMLNode[result.size()];
		for(int i=0;i<dests.length;i++){
			dests[i] = (XMLNode)result.elementAt(i);
		}
		return dests;

		
	}

	private XMLNode removeAttr(XMLNode node) {
		// url, version, bizId and builder are removed only from uiFlow elements; the geometry and
		// fileName attributes are removed from every node in the subtree.
		if ("uiFlow".equals(node.getNodeName())) {
			node.setAttrValue("url", null);
			node.setAttrValue("version", null);
			node.setAttrValue("bizId", null);
			node.setAttrValue("builder", null);
		}
		node.setAttrValue("x", null);
		node.setAttrValue("y", null);
		node.setAttrValue("width", null);
		node.setAttrValue("height", null);
		node.setAttrValue("fileName", null);
		for (int i = 0; i < node.getChilds().size(); i++) {
			XMLNode child = (XMLNode) node.getChilds().elementAt(i);
			child = removeAttr(child);
		}
		return node;
	}

}
