package com.obmerex.util.xmlloader;

import org.w3c.dom.Node;

/**
 * An object that XMLLoader fills from a DOM node, then hands each built child through add.
 */
public interface Externalizable {

    public Externalizable initializeFrom(Node node);

    public void add(Externalizable obj);
}
