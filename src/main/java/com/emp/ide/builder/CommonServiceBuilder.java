/*
 * Fills in the implClass attribute across the common service configuration and writes the whole
 * tree to services.xml under dstPath. buildServices passes each top-level node that is not a text
 * node to addServiceImplClass. That method looks up the tag name in the service editor profile,
 * sets implClass when it is missing or empty, and recurses into the node's children. Both the tree
 * and the profile come from the BuilderModel through getInstance.
 */
package com.emp.ide.builder;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

public class CommonServiceBuilder extends AbstractBuilder {
	//公共服务配置信息
	private XMLNode service;
	//服务配置信息
	private EditorProfile serviceEditorProfile;
	//构造服务配置文件
	public void buildServices() throws Exception {
		String fileName = dstPath + "/services.xml";
		for(int i=0; i<service.getChilds().size(); i++){
			XMLNode serviceNode =(XMLNode)service.getChilds().elementAt(i);
			if(!"#text".equals(serviceNode.getNodeName()))
				addServiceImplClass(serviceNode);
		}
		saveXMLFile(fileName, service);
	}
	private XMLNode addServiceImplClass(XMLNode serviceNode) throws Exception {
		String serviceName = serviceNode.getNodeName();
		// A tag the profile has no class for is returned unchanged, and its children are not
		// visited.
		if(serviceEditorProfile.getElementClass(serviceName)==null)return serviceNode;
		String implClass = serviceEditorProfile.getElementClass(serviceName);
		// A non-empty implClass already in the file is kept instead of the profile's class.
		if(serviceNode.getAttrValue("implClass")!=null&&serviceNode.getAttrValue("implClass").length()!=0){		
		}else{
			if(implClass==null){
				throw new Exception("Service ["+serviceName+"] implClass is not defined!");
				
			}
			serviceNode.setAttrValue("implClass", implClass);
		}
		for(int i=0; i<serviceNode.getChilds().size(); i++){
			XMLNode temp = (XMLNode)serviceNode.getChilds().elementAt(i);
			if("#text".equals(temp.getNodeName()))continue;
			if("document".equals(temp.getNodeName()))continue;
			else temp = addServiceImplClass(temp);
		}
		return serviceNode;
	}
	
	public static CommonServiceBuilder getInstance(BuilderModel buildModel ) throws Exception {
		CommonServiceBuilder builder = new CommonServiceBuilder();
		builder.setXMLEncoding(buildModel.getXmlEncoding());
		try {
			builder.serviceEditorProfile = buildModel.getServiceProfile();
			builder.service = buildModel.getCommonService();
		} catch (Exception e) {
			throw new Exception("get common service builder failed! pls check initEnv task");
		}
		return builder;
	}
}
