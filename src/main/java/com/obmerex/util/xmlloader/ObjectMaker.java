package com.obmerex.util.xmlloader;

import org.w3c.dom.Node;

/**
 * Creates the object for a DOM node; null leaves the node to the next maker.
 */
public interface ObjectMaker {

    public Externalizable createObject(Node node);
}
