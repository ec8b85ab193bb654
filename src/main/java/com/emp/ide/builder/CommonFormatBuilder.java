/*
 * Generates the runtime formats.xml under dstPath from the format definitions. Each format with a
 * datas child is handed to a FormatGenerator chosen by its packageType, whose class name comes
 * from the package profile and is loaded by reflection; the generated node then takes the format's
 * id. getInstance must create the builder to set the dictionary, package profile and format
 * fields.
 */
package com.emp.ide.builder;

import com.obmerex.ide.builder.format.FormatGenerator;
import com.obmerex.ide.editor.XMLNode;

import java.util.Vector;

/**
 * 格式构建
 */
public class CommonFormatBuilder extends AbstractBuilder{

    /**数据字典节点*/
    private XMLNode dataDictionary;

    /**数据封装格式节点*/
    private XMLNode packageType;

    /**数据封装格式*/
    private XMLNode fmtsNode;

    /**
     * 生成运行时Format
     * @throws Exception 构建异常
     */
    public void buildFormats() throws Exception {
        XMLNode fmtRootNode = new XMLNode();
        fmtRootNode.setNodeName("formats.xml");

        // With no format definitions an empty formats.xml is still written; formats without a
        // datas child are skipped.
        if (fmtsNode != null) {
            Vector childs = fmtsNode.getChilds();
            for (int i = 0; i < childs.size(); i++) {
                XMLNode fmtNode = (XMLNode)childs.elementAt(i);
                if (!"#text".equals(fmtNode.getNodeName())) {
                    XMLNode datasNode = fmtNode.getChild("datas");
                    if (datasNode != null) { //交易格式
                        XMLNode fmtDefNode = genPackageFmt(datasNode);
                        // A null result from the generator leaves that format out.
                        if (fmtDefNode != null) {
                            fmtDefNode.setAttrValue("id", fmtNode.getAttrValue("id"));
                            fmtRootNode.add(fmtDefNode);
                        }
                    }
                }
            }
        }
        String fileName = dstPath + "/formats.xml";
        saveXMLFile(fileName, fmtRootNode);
    }

    /**
     * 处理组封装格式
     * @param aNode
     * @return XMLNode
     * @throws Exception
     */
    private XMLNode genPackageFmt(XMLNode aNode) throws Exception {
        //报文格式类型
        String pkgType = aNode.getAttrValue("packageType");
        // Each check here aborts the whole build with an exception: a missing packageType
        // attribute, a package type absent from the profile, or one without fmtGenClass.
        if (pkgType == null) {
            throw new Exception("packageType [" + pkgType + "] is not defined!");
        }
        //配置中心中的打包格式定义
        XMLNode pkgNode = packageType.findChildNode(pkgType);
        if (pkgNode == null) {
            throw new Exception("packageType [" + pkgType + "] is not defined!");
        }
        String fmtBuilderClass = pkgNode.getAttrValue("fmtGenClass");
        if (fmtBuilderClass == null) {
            throw new Exception("packageType [" + pkgType + "] builder class is not defined!");
        }
        FormatGenerator fmtGen = null;
        try {
            // The class needs an accessible no-argument constructor and must implement
            // FormatGenerator; only ClassNotFoundException is reworded, while other reflection and
            // cast errors propagate as they are.
            fmtGen = (FormatGenerator) Class.forName(fmtBuilderClass).newInstance();
        } catch (ClassNotFoundException e) {
            throw new Exception("packageType [" + pkgType + "] builder class [" + fmtBuilderClass + "} not found!");
        }
        // The generator receives the datas element together with the data dictionary and returns
        // the complete format node.
        XMLNode fmtNode = fmtGen.generateFormatNode(aNode, dataDictionary);
        return fmtNode;
    }
    public static CommonFormatBuilder getInstance(BuilderModel buildModel) throws Exception {
        CommonFormatBuilder builder = new CommonFormatBuilder();
        builder.setXMLEncoding(buildModel.getXmlEncoding());
        try {
            //解析数据字典
            builder.dataDictionary = buildModel.getDict();
            //解析打包格式定义
            builder.packageType = buildModel.getPackageProfile();
            //对于format的格式
            builder.fmtsNode = buildModel.getCommonFormat();
        } catch (Exception e) {
            throw new Exception("get common format builder failed! pls check initEnv task");
        }
        return builder;
    }

}
