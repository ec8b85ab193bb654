package com.obmerex.ide.editor;

import com.obmerex.util.xmlloader.Externalizable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The XML tree that the builders read and write. A text node is named "#text", as DOM names it.
 */
public class XMLNode implements Externalizable {

    private String nodeName = null;
    private String textValue = null;
    private String encoding = IDEConstance.encoding;
    private boolean lineEnd = true;
    private Hashtable attrs = new Hashtable();
    private Vector childs = new Vector();
    private XMLNode parent = null;

    public XMLNode() {
    }

    public XMLNode(String name) {
        nodeName = name;
    }

    public Externalizable initializeFrom(Node node) {
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            nodeName = node.getNodeName();
            NamedNodeMap map = node.getAttributes();
            for (int i = 0; i < map.getLength(); i++) {
                attrs.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
            }
        } else {
            nodeName = "#text";
            textValue = node.getNodeValue();
        }
        return this;
    }

    /**
     * Appends the child and makes this node its parent; the child stays in any other node's list,
     * so nodes of a shared tree can be added to an output tree.
     */
    public void add(Externalizable obj) {
        XMLNode child = (XMLNode) obj;
        child.parent = this;
        childs.add(child);
    }

    public void remove(XMLNode child) {
        childs.remove(child);
    }

    public void removeAllChilds() {
        childs.removeAllElements();
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String name) {
        nodeName = name;
    }

    public void setTextValue(String value) {
        textValue = value;
    }

    public String getAttrValue(String name) {
        return (String) attrs.get(name);
    }

    /**
     * A null value removes the attribute.
     */
    public void setAttrValue(String name, String value) {
        if (value == null)
            attrs.remove(name);
        else
            attrs.put(name, value);
    }

    public Hashtable getAttrs() {
        return attrs;
    }

    public Vector getChilds() {
        return childs;
    }

    public XMLNode getParent() {
        return parent;
    }

    public XMLNode getFirstNode() {
        return find(null, null, null, false, false);
    }

    /** The first direct child with that node name. */
    public XMLNode getChild(String name) {
        return find(name, null, null, false, false);
    }

    /** The first node of that name at any depth below this one. */
    public XMLNode findChild(String name) {
        return find(name, null, null, false, true);
    }

    /** The first node at any depth below this one whose id is id; null for a null id. */
    public XMLNode findChildNode(String id) {
        return find(null, "id", id, false, true);
    }

    public XMLNode findChildNode(String name, String id) {
        return find(name, "id", id, false, true);
    }

    /** The direct child whose name attribute is name. */
    public XMLNode findChildNodeNamed(String name) {
        return find(null, "name", name, false, false);
    }

    public XMLNode findChildNodeNamed(String nodeName, String name) {
        return find(nodeName, "name", name, false, false);
    }

    /** A node at any depth whose node name and id match, case ignored. */
    public XMLNode findIgnoreCaseThrowChildNode(String name, String id) {
        return find(name, "id", id, true, true);
    }

    /**
     * Depth first; a null name matches any element but "#text" when no attribute is asked for
     * either, and an attribute asked for must hold the non-null value.
     */
    private XMLNode find(String name, String attr, String value, boolean ignoreCase, boolean deep) {
        if (attr != null && value == null)
            return null;
        for (int i = 0; i < childs.size(); i++) {
            XMLNode child = (XMLNode) childs.elementAt(i);
            boolean nameOk = name == null ? !"#text".equals(child.nodeName)
                    : ignoreCase ? name.equalsIgnoreCase(child.nodeName) : name.equals(child.nodeName);
            String actual = attr == null ? null : child.getAttrValue(attr);
            boolean attrOk = attr == null
                    || (ignoreCase ? value.equalsIgnoreCase(actual) : value.equals(actual));
            if (nameOk && attrOk)
                return child;
            XMLNode found = deep ? child.find(name, attr, value, ignoreCase, deep) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * With false this node and all below it are written with no line breaks or indentation.
     */
    public void setLineEnd(boolean lineEnd) {
        this.lineEnd = lineEnd;
    }

    public void toXMLContent(int level, StringBuffer buf, boolean withHead) {
        if (withHead)
            buf.append("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n");
        write(level, buf, false, true);
    }

    /**
     * The same tree as an HTML page: text nodes raw, and every element with its end tag.
     */
    public void toYUIContent(int level, StringBuffer buf, boolean withHead) {
        if (withHead)
            buf.append("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n");
        write(level, buf, true, true);
    }

    private void write(int level, StringBuffer buf, boolean html, boolean lines) {
        if ("#text".equals(nodeName)) {
            buf.append(html ? textValue : escape(textValue, false));
            return;
        }
        lines = lines && lineEnd;
        String indent = "";
        for (int i = 0; lines && i < level; i++)
            indent += "\t";
        buf.append(indent).append('<').append(nodeName);
        for (Enumeration keys = attrs.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            buf.append(' ').append(key).append("=\"").append(escape((String) attrs.get(key), true)).append('"');
        }
        boolean text = textValue != null && textValue.length() > 0;
        if (childs.size() == 0 && !text && !html) {
            buf.append("/>");
        } else {
            buf.append('>');
            if (text)
                buf.append(html ? textValue : escape(textValue, false));
            // Mixed content is written as it stands, without line breaks between the children.
            boolean inner = lines && !text && getChild("#text") == null && childs.size() > 0;
            if (inner)
                buf.append('\n');
            for (int i = 0; i < childs.size(); i++)
                ((XMLNode) childs.elementAt(i)).write(level + 1, buf, html, inner);
            buf.append(inner ? indent : "").append("</").append(nodeName).append('>');
        }
        if (lines)
            buf.append('\n');
    }

    private static String escape(String value, boolean attr) {
        if (value == null)
            return "";
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '&')
                buf.append("&amp;");
            else if (c == '<')
                buf.append("&lt;");
            else if (c == '>')
                buf.append("&gt;");
            else if (c == '"' && attr)
                buf.append("&quot;");
            else
                buf.append(c);
        }
        return buf.toString();
    }
}
