package com.obmerex.ide.editor;

import com.obmerex.util.xmlloader.Externalizable;
import com.obmerex.util.xmlloader.ObjectMaker;

import org.w3c.dom.Node;

/**
 * ObjectMaker of XMLNode: every element and text node becomes an XMLNode.
 */
public class XMLElementObjectMaker implements ObjectMaker {

    public Externalizable createObject(Node node) {
        return new XMLNode();
    }
}
