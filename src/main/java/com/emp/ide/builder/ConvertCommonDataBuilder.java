/*
 * Builds a standalone datas.xml under dstPath from the non-session data of a channel datas file,
 * resolving each refData through the data dictionary. buildBiz runs convert over the root datas
 * node and then over the channel's sessionDatas node, appending both into one new datas node, so
 * the entries keep that order.
 */
package com.emp.ide.builder;

import com.obmerex.ide.editor.XMLNode;

public class ConvertCommonDataBuilder extends AbstractBuilder {
	//数据字典信息
	private XMLNode dataDictionary;
	public void buildBiz(String datasFile) throws Exception {
		XMLNode channelsNode = loadXMLContent(datasFile);
		XMLNode datas = channelsNode.getChild("root").findChild("datas");	
		XMLNode targetDatas = new XMLNode("datas");
		XMLNode sessionDatas = channelsNode.getChild("channelSettings").findChild("channel").findChild("sessionDatas");
		convert(datas,targetDatas);
		convert(sessionDatas,targetDatas);
		saveXMLFile(dstPath+"/datas.xml", targetDatas);
	}
	private void convert(XMLNode datas,XMLNode targetDatas){
		for(int i=0; i<datas.getChilds().size(); i++){
			XMLNode child =(XMLNode)datas.getChilds().elementAt(i);
			if("#text".equals(child.getNodeName()))continue;
			else if("refData".equals(child.getNodeName())){
				// This mirrors ConvertBIZBuilder.convert: a refData with access="session" is
				// skipped, and every other refData, including one with no access attribute, is
				// resolved and kept.
				if("session".equals(child.getAttrValue("access")))continue;
				XMLNode dictNode = dataDictionary.findChildNode(child.getAttrValue("refId"));
				if(dictNode!=null){
					if("dataElement".equals(dictNode.getNodeName())){
						targetDatas.add(dictNode);
					} else if("dataCollection".equals(dictNode.getNodeName())){
						XMLNode icollNode = new XMLNode("dataCollection");
						icollNode.setAttrValue("id", dictNode.getAttrValue("id"));
						icollNode.setAttrValue("label", dictNode.getAttrValue("label"));
						for(int w=0; w<dictNode.getChilds().size(); w++){
							XMLNode icollChild =(XMLNode)dictNode.getChilds().elementAt(w);
							if("refData".equals(icollChild.getNodeName())){
								XMLNode icollChildDictNode = dataDictionary.findChildNode(icollChild.getAttrValue("refId"));
								if(icollChildDictNode!=null){
									icollNode.add(icollChildDictNode);
								}
							}
							else {icollNode.add(icollChild);}							
						}
						targetDatas.add(icollNode);
					}
				}	
			}
			else targetDatas.add(child);				
		}
	}
	public static ConvertCommonDataBuilder getInstance(
			BuilderModel builderModel) throws Exception {
		ConvertCommonDataBuilder builder = new ConvertCommonDataBuilder();
		try {
			if (builderModel != null) {
				// With a null model the dictionary stays unset, so buildBiz needs an instance
				// built from a real model.
				builder.dataDictionary = builderModel.getDict();
				builder.xmlEncoding = builderModel.getXmlEncoding();				
			}
		} catch (Exception e) {
			throw new Exception("get biz builder failed! pls check initEnv task");
		}
		return builder;
	}
}
