/*
 * Loads a table design file into an XMLNode tree, strips the layout attributes from every node at
 * any depth, and hands the tree to saveXMLFile under dstPath with the source's base name and an
 * .xml extension. getInstance sets only the XML encoding.
 */
package com.emp.ide.builder;

import com.obmerex.ide.editor.XMLNode;

import java.io.File;

/**
 * Writes a table model as its runtime file, without the editor's layout attributes.
 */
public class TableBuilder extends AbstractBuilder {

    /**
     * For example, order.table produces dstPath/order.xml.
     */
    public void buildTableModel(String srcFile) throws Exception {
        srcFileName = srcFile;
        XMLNode tableNode = loadXMLContent(srcFileName);
        removeLayout(tableNode);
        String fileName = new File(srcFile).getName();
        // Only the text after the last dot is dropped, so a.b.table gives a.b; a name with no dot
        // makes substring throw.
        fileName = fileName.substring(0, fileName.lastIndexOf("."));
        saveXMLFile(dstPath + "/" + fileName + ".xml", tableNode);
    }

    /**
     * Recurses into every child, text nodes included; setAttrValue with null removes each
     * attribute.
     */
    private void removeLayout(XMLNode node) {
        node.setAttrValue("x", null);
        node.setAttrValue("y", null);
        node.setAttrValue("width", null);
        node.setAttrValue("height", null);
        for (int i = 0; i < node.getChilds().size(); i++) {
            removeLayout((XMLNode) node.getChilds().elementAt(i));
        }
    }

    public static TableBuilder getInstance(BuilderModel builderModel) {
        TableBuilder builder = new TableBuilder();
        builder.setXMLEncoding(builderModel.getXmlEncoding());
        return builder;
    }
}
