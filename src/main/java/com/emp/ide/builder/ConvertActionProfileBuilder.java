/*
 * Rewrites an action profile file in place, pointing the icon of every Element under any
 * elementCatalog node at one shared icon path.
 */
package com.emp.ide.builder;

import com.obmerex.ide.editor.XMLNode;

public class ConvertActionProfileBuilder extends AbstractBuilder {
	public void buildBiz(String srcFile) throws Exception {
		//把所有带图标的Element的iconName统一设置为/icons/empactions/self.gif
		srcFileName = srcFile;
		XMLNode elementsNode = loadXMLContent(srcFileName);
		// A null load leaves the file untouched, because the save below is never reached.
		if(elementsNode==null)return;
		for(int i=0; i<elementsNode.getChilds().size(); i++){
			XMLNode child =(XMLNode)elementsNode.getChilds().elementAt(i);
			if("elementCatalog".equals(child.getNodeName())){
				for(int w=0; w<child.getChilds().size(); w++){
					XMLNode element =(XMLNode)child.getChilds().elementAt(w);
					if ("Element".equals(element.getNodeName())){
						// Only Element nodes that already have a non-empty iconName change; the
						// others stay without one.
						if(element.getAttrValue("iconName")!=null&&element.getAttrValue("iconName").length()>0)
							element.setAttrValue("iconName", "/icons/empactions/self.gif");	
					}					
				}
			}				
		}
		saveXMLFile(srcFileName, elementsNode);
	}

	public static ConvertActionProfileBuilder getInstance() throws Exception {
		ConvertActionProfileBuilder builder = new ConvertActionProfileBuilder();
		return builder;
	}
}
