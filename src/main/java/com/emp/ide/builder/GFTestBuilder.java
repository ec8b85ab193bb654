/*
 * Merges data elements from a secondary dictionary file into a main one. A top-level dataElement
 * is added when its id is not found in the main dictionary. A dataGroup is merged element by
 * element into the main group of the same name, or added whole when no such group exists.
 */
package com.emp.ide.builder;

import com.obmerex.ide.editor.XMLNode;

/**
 * 测试中通用规则数据元导入的构造器
 *
 */
public class GFTestBuilder extends AbstractBuilder {
	public void buildDict(String dictFileMain, String dictFileSec) throws Exception {
		// Counter for the numbered progress lines; it starts at 1 and goes up once for each added
		// element.
		int w=1;
		XMLNode dictFileMainNode = loadXMLContent(dictFileMain);
		XMLNode dictFileNode = loadXMLContent(dictFileSec);
		for(int i=0; i<dictFileNode.getChilds().size(); i++){
			XMLNode child =(XMLNode)dictFileNode.getChilds().elementAt(i);
			if("#text".equals(child.getNodeName()))continue;
			if("dataElement".equals(child.getNodeName())){
				String dataId = child.getAttrValue("id");
				if(dictFileMainNode.findChildNode(dataId)!=null)continue;
				dictFileMainNode.add(child);
				System.out.println(w+" add DataElement ["+child.getAttrValue("id")+"]");
				w++;
			}
			if("dataGroup".equals(child.getNodeName())){
				String groupName = child.getAttrValue("name");
				XMLNode groupNode = dictFileMainNode.findChildNodeNamed(groupName);
				if(groupNode!=null){
					for(int j=0; j<child.getChilds().size(); j++){
						XMLNode childchild =(XMLNode)child.getChilds().elementAt(j);
						if("#text".equals(childchild.getNodeName()))continue;
						if("dataElement".equals(childchild.getNodeName())){
							String dataId = childchild.getAttrValue("id");
							if(groupNode.findChildNode(dataId)!=null)continue;
							groupNode.add(childchild);
							System.out.println(w+" add DataElement ["+childchild.getAttrValue("id")+"] to DataGroup ["+groupName+"]");
							w++;
						}
					}		
				}
				else{
					dictFileMainNode.add(child);
				}
			}
		}
		// The millisecond clock value is appended to the main file's path, so the result goes to a
		// new file and the main file itself is left unchanged.
		this.saveXMLFile(dictFileMain+System.currentTimeMillis(), dictFileMainNode);
	}
}
