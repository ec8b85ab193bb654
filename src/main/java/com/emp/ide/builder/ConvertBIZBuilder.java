/*
 * Rewrites a biz file so that its datas section holds data definitions from the data dictionary
 * instead of references to them, and adds session data from a channel datas file. buildBiz
 * resolves each refData through the dictionary. A dataElement is copied in, and a dataCollection
 * is rebuilt with its id, its label and its refData members resolved. It then runs convert over
 * the root datas and the channel's sessionDatas in the datas file, replaces the old datas node,
 * and saves over the source file.
 */
package com.emp.ide.builder;

import com.obmerex.ide.editor.XMLNode;

public class ConvertBIZBuilder extends AbstractBuilder {
	//数据字典信息
	private XMLNode dataDictionary;
	public void buildBiz(String srcFile,String datasFile) throws Exception {
		srcFileName = srcFile;
		XMLNode bizNode = loadXMLContent(srcFileName);
		XMLNode datas = bizNode.getChild("datas");
		XMLNode targetDatas = new XMLNode("datas");
		for(int i=0; i<datas.getChilds().size(); i++){
			XMLNode child =(XMLNode)datas.getChilds().elementAt(i);
			// A refId the dictionary lacks is dropped without error; any other child, text nodes
			// included, is copied across unchanged.
			if("refData".equals(child.getNodeName())){
				XMLNode dictNode = dataDictionary.findChildNode(child.getAttrValue("refId"));
				if(dictNode!=null){
					if("dataElement".equals(dictNode.getNodeName())){
						targetDatas.add(dictNode);
					} else if("dataCollection".equals(dictNode.getNodeName())){
						XMLNode icollNode = new XMLNode("dataCollection");
						icollNode.setAttrValue("id", dictNode.getAttrValue("id"));
						icollNode.setAttrValue("label", dictNode.getAttrValue("label"));
						// Members are resolved one level deep: a refData member that points at
						// another dataCollection adds that dictionary node as it is, without
						// rebuilding it.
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
		XMLNode channelsNode = loadXMLContent(datasFile);
		XMLNode commondatas = channelsNode.getChild("root").findChild("datas");
		XMLNode sessionDatas = channelsNode.getChild("channelSettings").findChild("channel").findChild("sessionDatas");
		convert(commondatas,targetDatas);
		convert(sessionDatas,targetDatas);
		bizNode.remove(datas);
		bizNode.add(targetDatas);
		saveXMLFile(srcFileName, bizNode);
	}
	private void convert(XMLNode datas,XMLNode targetDatas){
		for(int i=0; i<datas.getChilds().size(); i++){
			XMLNode child =(XMLNode)datas.getChilds().elementAt(i);
			if("#text".equals(child.getNodeName()))continue;
			else if("refData".equals(child.getNodeName())){	
				// Only refData with access="session" is taken here, so a refData for refId userId
				// with access session is appended, while one with no access attribute is skipped;
				// other node kinds are ignored.
				if(!"session".equals(child.getAttrValue("access"))){
					continue;
				}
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
		}
	}
	public static ConvertBIZBuilder getInstance(
			BuilderModel builderModel) throws Exception {
		ConvertBIZBuilder builder = new ConvertBIZBuilder();
		try {
			if (builderModel != null) {
				// buildBiz needs this dictionary, so use an instance that getInstance built from a
				// non-null model.
				builder.dataDictionary = builderModel.getDict();

				builder.xmlEncoding = builderModel.getXmlEncoding();				
			}
		} catch (Exception e) {
			throw new Exception("get biz builder failed! pls check initEnv task");
		}
		return builder;
	}
}
