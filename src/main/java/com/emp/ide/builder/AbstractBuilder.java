/*
 * Base for builders that read XML design files into XMLNode trees and write them back out, sharing
 * a string property map, an output folder and an encoding. setOutputPath should come before
 * createFolder, since folders are made under dstPath, and problems go to whatever reporter
 * setProblemReporter supplied.
 */
package com.emp.ide.builder;

import com.obmerex.ide.editor.IDEConstance;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class AbstractBuilder {

    /**
     * Raw map read back by getProperties with a String cast, so only String values should be
     * stored under keys that are later read.
     */
    protected HashMap properties = new HashMap();
    /**
     * Replaces the map reference itself, so later puts through setProperties(key, value) land in
     * the caller's own map.
     */
    public void setProperties(HashMap aProperties) {
        properties = aProperties;
    }

    public void setProperties(String key, String value) {
        properties.put(key, value);
    }
    public String getProperties(String key) {
        return (String) properties.get(key);
    }

    protected String xmlEncoding = "GB18030";
    private XMLLoader xmlLoader = null;
    protected String srcFileName = null;
    protected String dstPath = null;
    public void setXMLEncoding(String value){
        xmlEncoding = value;
    }

    protected BuildProblemReporter reporter = null;
    public void setProblemReporter(BuildProblemReporter reporter){
        this.reporter = reporter;
    }

    /**
     * The path is stored first, then it and any missing parents are made; an exception while
     * creating is swallowed, so dstPath is set even if the folder isn't.
     */
    public void setOutputPath(String path) {
        this.dstPath = path;
        try {
            File file = new File(path);
            if (!file.exists())
                file.mkdirs();
        } catch (Exception ex) {
        }
    }

    /**
     * Forwards to the five-argument reporter method with no attribute name and no exception.
     */
    public void reportProblem(int type, String msg, String location) {
        reporter.reportProblem(type, msg, location, null, null);
    }

    /**
     * Makes dstPath/folderName, e.g. dstPath "out" and "js" give "out/js"; a null, empty or
     * already existing name does nothing.
     */
    protected void createFolder(String folderName) throws Exception {
        try {
            if (folderName == null || folderName.length() == 0)
                return;
            File file = new File(dstPath + "/" + folderName);
            if (file.exists()) return;
            file.mkdirs();
        } catch (Exception ex) {
            // The original exception is dropped; only the folder name reaches the caller.
            throw new Exception(folderName + " create failed!");
        }
    }

    public XMLNode loadXMLContent(String file) throws Exception {
        try {
            // The loader is built once per builder and reused for every later file.
            if (xmlLoader == null) {
                xmlLoader = new XMLLoader();
                xmlLoader.addObjectMaker(new XMLElementObjectMaker());
            }
            XMLNode node = (XMLNode) xmlLoader.loadXMLFile(file);
            return node;
        } catch (Exception ex) {
            throw new Exception(file + " load failed!");
        }
    }


    public void saveXMLFile(String fileName,XMLNode node) throws Exception{
        try {
            File file = new File(fileName);
            // An existing file is deleted and recreated before writing; errors in that step are
            // ignored and the stream below still writes the file.
            if (file.exists()) {
                try {
                    file.delete();
                    file.createNewFile();
                } catch (Exception e) {}
            } else {
                file.createNewFile();
            }
            StringBuffer strBuf = new StringBuffer();

            // When xmlEncoding is set the node carries the same encoding used for the bytes below;
            // when it is null the node is left as is and the bytes use IDEConstance.encoding.
            if ( xmlEncoding != null )
                node.setEncoding( xmlEncoding );
            node.toXMLContent(0, strBuf, true);
            FileOutputStream fo = new FileOutputStream(fileName);
            try {
                if (xmlEncoding != null)
                    fo.write(strBuf.toString().getBytes(xmlEncoding));
                else
                    fo.write(strBuf.toString().getBytes(IDEConstance.encoding));
            } finally {
                fo.close();
            }
        } catch (Exception ex) {
            // Any failure, including during the write, becomes an Exception carrying only the file
            // name.
            throw new Exception(fileName + " save failed!");
        }
    }
}
