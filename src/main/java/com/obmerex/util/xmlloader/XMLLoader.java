package com.obmerex.util.xmlloader;

import java.io.File;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses an XML file with the JDK's DOM parser and builds it bottom-up through the registered
 * ObjectMakers: each child is built completely before it is handed to its parent's add.
 */
public class XMLLoader {

    private Vector makers = new Vector();

    public void addObjectMaker(ObjectMaker maker) {
        makers.add(maker);
    }

    /**
     * Returns the object built for the root element.
     */
    public Object loadXMLFile(String file) throws Exception {
        Node root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(file)).getDocumentElement();
        return build(root);
    }

    private Externalizable build(Node node) {
        Externalizable obj = null;
        for (int i = 0; i < makers.size() && obj == null; i++) {
            obj = ((ObjectMaker) makers.elementAt(i)).createObject(node);
        }
        if (obj == null)
            return null;
        obj = obj.initializeFrom(node);
        NodeList list = node.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node child = list.item(i);
            // Elements and text that is not whitespace only; comments and the rest are skipped.
            boolean text = child.getNodeType() == Node.TEXT_NODE
                    || child.getNodeType() == Node.CDATA_SECTION_NODE;
            if (child.getNodeType() == Node.ELEMENT_NODE
                    || (text && child.getNodeValue().trim().length() > 0)) {
                Externalizable childObj = build(child);
                if (childObj != null)
                    obj.add(childObj);
            }
        }
        return obj;
    }
}
