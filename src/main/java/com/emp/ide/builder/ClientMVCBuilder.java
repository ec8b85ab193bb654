/*
 * Extends the MVC build so each action also gets a small view file, <actionId>.do.json, listing
 * the views it can lead to. buildAction runs the parent build, then follows each child reference
 * of the action to its model definition: a flow yields one entry per transition reaching an
 * XMLView, and an XMLView yields a single entry for its jspFile. Files go to the
 * mvcbuilder.clientMvcPath property when it is non-empty, otherwise to the inherited dstPath.
 */
package com.emp.ide.builder;

import com.obmerex.ide.editor.XMLNode;

import java.io.File;
import java.io.FileOutputStream;

public class ClientMVCBuilder extends MVCBuilder{
    public ClientMVCBuilder() {
        super();
    }

    protected void buildAction(XMLNode actionNode,XMLNode modelDefNode,XMLNode contextNode)
    {
        super.buildAction(actionNode,modelDefNode,contextNode);
        try {
            String actionId = actionNode.getAttrValue("id");
            // Each reference writes the same file name, so when an action has several resolvable
            // references the last one written wins; an exception ends the loop and is only
            // printed.
            for(int j = 0;j < actionNode.getChilds().size();j++) {
                XMLNode aRef = (XMLNode)actionNode.getChilds().get(j);
                if ("#text".equals(aRef.getNodeName()))
                    continue;

                // A dest that names no model node, or a node other than flow or XMLView, produces
                // no file.
                XMLNode refNode = modelDefNode.findChildNodeNamed(aRef.getAttrValue("dest"));
                if (refNode != null){
                    if (refNode.getNodeName().equals("flow"))
                        buildOutputViewJSon(actionId,refNode,modelDefNode);
                    else if (refNode.getNodeName().equals("XMLView"))
                        buildInputViewJSon(actionId,refNode.getAttrValue("jspFile") );
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    protected XMLNode buildInputViewJSon(String actionId,String url){
        StringBuffer strBuf = new StringBuffer();
        // With url "a.jsp" the text is {\r\tviews:[\r\t{url:"a.jsp"}\r\t]\r}; a null url leaves an
        // empty {} entry.
        strBuf.append("{\r\tviews:[");
          strBuf.append("\r\t{");
              if (url != null) {
                strBuf.append("url:\"");
                strBuf.append(url + "\"");
              }
          strBuf.append("}");

        strBuf.append("\r\t]\r}");
        String path = dstPath;
        try {
            path = getProperties("mvcbuilder.clientMvcPath");
            if (path == null || path.length() == 0)
                path = dstPath;
        } catch (Exception ex) {
        }
        saveJSONFile(path + "/" + actionId  + ".do.json",strBuf);
        return null;
    }

    protected XMLNode buildOutputViewJSon(String actionId,XMLNode node,XMLNode modelNode) {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("{\r\tviews:[");
        // Only transitions whose dest resolves to an XMLView add an entry, separated by commas; the
        // condition, when present, comes before url, its quotes and backslashes escaped.
        for (int i = 0 ; i < node.getChilds().size();i++) {
            XMLNode aNode = (XMLNode)node.getChilds().get(i);
            if ("transition".equals(aNode.getNodeName())){
                XMLNode viewModelNode = modelNode.findChildNodeNamed(aNode.getAttrValue("dest"));
                if (viewModelNode != null && "XMLView".equals(viewModelNode.getNodeName())){
                    // A closing brace at the end means an entry was already written, so a comma
                    // goes first; right after the opening [ none is added. Two views give
                    // {url:"a.jsp"},\r\t{url:"b.jsp"}.
                    if (strBuf.charAt(strBuf.length() - 1) == '}')
                        strBuf.append(",");
                    strBuf.append("\r\t{");
                    String condition = aNode.getAttrValue("condition");
                    if ( condition !=  null && condition.length() > 0)
                        strBuf.append("condition:\"" + condition.replace("\\", "\\\\").replace("\"", "\\\"") + "\",");

                    if (viewModelNode.getAttrValue("jspFile") != null) {
                        strBuf.append("url:\"");
                        strBuf.append(viewModelNode.getAttrValue("jspFile") + "\"");
                    }
                    strBuf.append("}");
                }
            }
        }
        strBuf.append("\r\t]\r}");
        // A flow with no transitions reaching an XMLView still writes a file, with an empty views
        // list.
        String path = dstPath;
        try {
            path = getProperties("mvcbuilder.clientMvcPath");
            if (path == null || path.length() == 0)
                path = dstPath;
        } catch (Exception ex) {
        }
        saveJSONFile(path + "/" + actionId  + ".do.json",strBuf);
        return null;
    }

    /**
     * Written in xmlEncoding; a failure is printed, not rethrown.
     */
    public void saveJSONFile(String fileName,StringBuffer strBuf) {
        try {
            // An existing file is deleted and recreated first; errors there are ignored, and the
            // stream then writes the whole buffer to it.
            File file = new File(fileName);
            if (file.exists()) {
                try {
                    file.delete();
                    file.createNewFile();
                } catch (Exception e) {}
            } else {
                file.createNewFile();
            }
            FileOutputStream fo = new FileOutputStream(fileName);
            try {
                fo.write(strBuf.toString().getBytes(xmlEncoding));
            } finally {
                fo.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each call returns a new builder with only the model's encoding copied; properties, output
     * path and reporter are left for the caller to set.
     */
    public static ClientMVCBuilder getInstance(BuilderModel builderModel) {
        ClientMVCBuilder builder = new ClientMVCBuilder();
        builder.setXMLEncoding(builderModel.getXmlEncoding());
        return builder;
    }
}
