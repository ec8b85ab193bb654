package com.obmerex.ide.editorprofile;

import com.obmerex.util.xmlloader.Externalizable;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Pairs an editor element id with its implementation class, both read from XML attributes.
 */
public class Element implements Externalizable {
    protected String name = "" ;
    protected String className = "" ;
    
    public Externalizable initializeFrom(Node node) {
    	// Either field becomes null when its attribute is absent; EditorProfile.add skips such
    	// elements.
    	this.name = getAttributeValue("id", node) ;
        this.className = getAttributeValue("implClass", node) ;
        return this;
    }

    public void add(Externalizable obj) {
    }

	/**
	 * access node attribute with a id.
	 * 
	 * @param id
	 * @param node
	 * @return value of the node attribute with the given id.
	 */
	public String getAttributeValue(String id, Node node) {
		NamedNodeMap nm = node.getAttributes();
        Node attNode = nm.getNamedItem(id);
		if (attNode != null)
			return attNode.getNodeValue();
		else
			return null;
	}

}
