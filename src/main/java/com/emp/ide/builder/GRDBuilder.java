/*
 * Turns an XML page model into a JSP page built from YUI layout classes and ctp tags.
 * buildGRDModel loads the model and creates the html/head/body skeleton once. It then fills the
 * page div from the model's head, content and foot sections, in that order, and finally writes the
 * head markup and a loadContent script. While walking the model, the builders record div,
 * workbench and menubar source nodes in shared fields, and the script step reads those records.
 * saveXMLFile serializes the finished tree and puts JSP directives in front of it.
 */
package com.emp.ide.builder;

import com.obmerex.ide.editor.XMLNode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 对EMPXRD模型文件进行解析的类。
 */
public class GRDBuilder extends AbstractBuilder{
	XMLNode srcNode = null; //源文件根节点
	XMLNode destNode = null; //目标文件根节点
	XMLNode bodyNode = null; //目标文件的body节点
	XMLNode docNode = null; //目标文件的doc节点
	
	String hdDivId = "hd";
	String ftDivId = "ft";
	
	/**
	 * 主体栏区域
	 */
	XMLNode mainUnit = null;
	
	XMLNode headNode = null; //head节点
	
	/**
	 * Id of the area that getMenuNode registers as the content area and turns into an iframe,
	 * taken from the menu node's ContentDiv attribute.
	 */
	String area_content_str = "";
	
	//相关区域
	String relaDiv_str = "";
	
	//帮助区域
	String helpDiv_str = "";
	
	//通知区域
	String advertDiv_str = "";
	
	//菜单数据文件
	String menuData_str = "";
	
	//菜单条1
	String menu1_str = "";
	
	//菜单条 2
	String menu2_str = "";
	
	//菜单条3
	String menu3_str = "";
	
	//菜单条4
	String menu4_str = "";
	
	//菜单条5
	String menu5_str = "";
	
	//头区源jsp
	String headSource_str = "";
	
	//尾区源jsp
	String footSource_str = "";
	
	//页面中划分的div节点列表，需要为这些div在head节点中增加脚本
	Vector divs = new Vector();
	
	//WorkBench组件节点列表
	Vector workbenchs = new Vector();
	
	//菜单条解析节点
	Hashtable menubars = new Hashtable();
	
	//content节点
	XMLNode contentSrcNode = null;
	
	//页面mode
	String pagemode = "doc3";
	
	/**
	 * Used in the META tag, in the JSP page directive and as the charset for the bytes saveXMLFile
	 * writes.
	 */
	String jspEncoding = "UTF-8";
	
	/**
	 * 解析模型文件，进行处理
	 * @throws Exception
	 */
	public void buildGRDModel(String srcFile, String relaPath, String fileName)
	throws Exception
	{		
		// srcFileName is inherited. destNode and the recorded lists are never reset, so an
		// instance builds one page; a second call would add to the same tree.
		srcFileName = srcFile;
		srcNode = loadXMLContent(srcFileName);
		
		// When the model cannot be loaded, nothing is built or written.
		if(srcNode == null)
		  return;
		
		// Builds the skeleton first, because the head, content and foot builders all add to
		// docNode.
		getDesktopNode();
		
		getHeadNode();
		
		getContentNode();
		
		getFootNode();
		
		// Runs last because it reads the menubars, divs and workbenchs collected by the section
		// builders, and searches the built tree for the content div.
		getMenuNode();
		
		// The output path is dstPath + relaPath + "/" + fileName + ".jsp"; the relaPath folder is
		// made first.
		createFolder(relaPath);
		saveXMLFile(dstPath + relaPath + "/"+fileName + ".jsp", destNode);
	}
	
	/**
	 * Emits a layout div whose class comes from the grid's mode attribute, and one child div per
	 * unit child; any other child of the grid is ignored.
	 */
	public void buildGridNode(XMLNode targetParentNode,XMLNode gridDefineNode)
	{
		if(targetParentNode == null)
		  return ;
		
		// A missing or non-numeric mode falls back to 0, which gives class yui-g.
		int mode = 0;
		try{
			mode = Integer.parseInt(gridDefineNode.getAttrValue("mode")); 
		}catch(Exception e)
		{
			mode = 0;
		}
		String classStr = getLayoutMode(mode);
		XMLNode contentGridNode = new XMLNode("div");
		contentGridNode.setAttrValue("class",classStr);
		targetParentNode.add(contentGridNode);
		
		boolean first = true;
		for(int i= 0;i<gridDefineNode.getChilds().size();i+=1)
		{
			XMLNode unitDefineNode = (XMLNode)gridDefineNode.getChilds().elementAt(i);
			if("unit".equals(unitDefineNode.getNodeName()))
			{
				XMLNode unitNode = new XMLNode("div");
				String unitclass;
				// Only the first unit gets the -ul suffix. For mode 1 with three units the classes
				// are yui-gc-ul, yui-gc-ur, yui-gc-ur.
				if(first)
				{
					first = false;
					unitclass = classStr+"-ul";
				}					
				else
				{
					unitclass = classStr+"-ur";
				}
				unitNode.setAttrValue("class",unitclass);
				
				buildUnitNode(unitNode,unitDefineNode);
				contentGridNode.add(unitNode);
			}
		}
	}
	
	/**
	 * 解析unit节点
	 * @param unitSrcNode
	 */
	public void buildUnitNode(XMLNode unitTargetNode,XMLNode unitSrcNode)
	{
		// Dispatches each child by element name and keeps source order; unknown names are skipped.
		// Nested grids recurse through buildGridNode, so grids can nest to any depth.
		for(int i =0;i<unitSrcNode.getChilds().size();i+=1)
		{
			XMLNode panelDefineNode = (XMLNode)unitSrcNode.getChilds().elementAt(i);
			if("panel".equals(panelDefineNode.getNodeName()))
			{
				buildPanelNode(unitTargetNode,panelDefineNode);
			}
			if("div".equals(panelDefineNode.getNodeName()))
			{
				buildDivNode(unitTargetNode,panelDefineNode);
			}
			if("menubar".equals(panelDefineNode.getNodeName()))
			{
				buildMenuBarNode(unitTargetNode,panelDefineNode);
			}
			if("grid".equals(panelDefineNode.getNodeName()))
			{
				buildGridNode(unitTargetNode,panelDefineNode);
			}
			if("customContent".equals(panelDefineNode.getNodeName()))
			{
				buildCustomNode(unitTargetNode,panelDefineNode);
			}
		}
	}
	
	/**
	 * Copies the content attribute verbatim as a text node with a trailing newline; a null or
	 * empty value adds nothing.
	 */
	public void buildCustomNode(XMLNode unitTargetNode,XMLNode unitSrcNode)
	{
		String content = unitSrcNode.getAttrValue("content");
		if(content == null || content.length() == 0)
		  return;
		
		content += "\n";
		XMLNode textNode = new XMLNode("#text");
		textNode.setTextValue(content);
		unitTargetNode.add(textNode);
	}
	
	/**
	 * Maps id, title and source to the ctp:panel attributes name, title and dataSrc; height is set
	 * only when panelHeight is non-empty.
	 */
	public void buildPanelNode(XMLNode targetParentNode,XMLNode unitSrcNode)
	{
		XMLNode panelNode =new XMLNode("ctp:panel");
		String name = unitSrcNode.getAttrValue("id");
		String title = unitSrcNode.getAttrValue("title");
		String dataSrc = unitSrcNode.getAttrValue("source");
		String height = unitSrcNode.getAttrValue("panelHeight");
		String style = unitSrcNode.getAttrValue("style");
		panelNode.setAttrValue("name", name);
		panelNode.setAttrValue("title", title);
		panelNode.setAttrValue("dataSrc", dataSrc);
		if(height != null && height.length()>0)
		{
			panelNode.setAttrValue("height",height);
		}
		
		// Each non-empty style token becomes a boolean attribute, e.g. "collapse;border;" yields
		// collapse="true" and border="true", and the trailing empty token is skipped.
		String[] styles = getArrayFromStr(style);
		if(styles == null || styles.length ==0)
		{}
		else
		{
			for(int i =0; i < styles.length;i+=1)
			{
				String attr = styles[i];
				if(attr.length() == 0)
				  continue;
				
				panelNode.setAttrValue(attr,"true");
			}
		}
		targetParentNode.add(panelNode);
	}
	
	/**
	 * Emits only an empty placeholder div; the menu bar itself is created by the script from the
	 * recorded source node.
	 */
	private void buildMenuBarNode(XMLNode targetParentNode,XMLNode menuBarSrcNode)
	{
		XMLNode panelNode =new XMLNode("div");
		String name = menuBarSrcNode.getAttrValue("id");
		String classname = menuBarSrcNode.getAttrValue("class");
		panelNode.setAttrValue("id", name);
		panelNode.setAttrValue("class",classname);
		targetParentNode.add(panelNode);		
		// Keyed by id, so a later menubar with the same id replaces the earlier one; Hashtable
		// rejects a null key, so id must be present.
		menubars.put(name,menuBarSrcNode);
	}
	
	/**
	 * Emits a div and recurses into workbench, div, panel and customContent children; menubar
	 * children of a div are ignored here.
	 */
	private void buildDivNode(XMLNode targetParentNode,XMLNode divSrcNode)
	{
		XMLNode panelNode =new XMLNode("div");
		String name = divSrcNode.getAttrValue("id");
		String classname = divSrcNode.getAttrValue("class");
		panelNode.setAttrValue("id", name);
		panelNode.setAttrValue("class",classname);
		targetParentNode.add(panelNode);
		// Recorded so that getMenuNode can emit a load call for each div carrying both id and
		// source, including divs from the head and foot.
		divs.add(divSrcNode);
		
		for(int w = 0;w<divSrcNode.getChilds().size();w+=1)
		{
			XMLNode benchDefineNode = (XMLNode)divSrcNode.getChilds().elementAt(w);
			if("workbench".equals(benchDefineNode.getNodeName()))
			{
				XMLNode benchNode =new XMLNode("div");
				String benchName = benchDefineNode.getAttrValue("id");
				String benchClassname = benchDefineNode.getAttrValue("class");
				benchNode.setAttrValue("id", benchName);
				benchNode.setAttrValue("class",benchClassname);
				panelNode.add(benchNode);
				// Only the first recorded workbench with an id produces script in getMenuNode.
				workbenchs.add(benchDefineNode);
			}
			if("div".equals(benchDefineNode.getNodeName()))
			{
				buildDivNode(panelNode,benchDefineNode);
			}
			if("panel".equals(benchDefineNode.getNodeName()))
			{
				buildPanelNode(panelNode,benchDefineNode);
			}
			if("customContent".equals(benchDefineNode.getNodeName()))
			{
				buildCustomNode(panelNode,benchDefineNode);
			}
		}
		
	}
	
	/**
	 * 获得content节点
	 *
	 */
	public void getContentNode()
	{
		// contentSrcNode is assigned in getDesktopNode, so that call must come first; without a
		// content section no bd div is added.
		if(destNode == null)
		  getDesktopNode();
		//<body>下的<div id="bd">元素
		if(contentSrcNode!=null)
		{
			XMLNode bdNode = new XMLNode("div");
			bdNode.setAttrValue("id", "bd");
			bdNode.setTextValue("");
			
			docNode.add(bdNode);
			getMode();
			// With any unit child, only units are built and grid, div and panel children directly
			// under content are ignored.
			if(isUnitStyle())
			{
				boolean mainUnitFlag = false;
				for(int i =0;i<contentSrcNode.getChilds().size();i+=1)
				{
					XMLNode unitSrcNode = (XMLNode)contentSrcNode.getChilds().elementAt(i);
					if("unit".equals(unitSrcNode.getNodeName()))
					{
						// The first unit becomes the main column, div#yui-main wrapping div.yui-b;
						// every later unit is a plain div.yui-b beside it.
						if(!mainUnitFlag)
						{
							mainUnitFlag = true;
							//设置当前布局为主布局，与比例布局相同，都必须是在组件布局中。
							mainUnit = new XMLNode("div");
							mainUnit.setAttrValue("id", "yui-main");
							XMLNode main_bUnit = new XMLNode("div");
							main_bUnit.setAttrValue("class", "yui-b");
							mainUnit.add(main_bUnit);
							bdNode.add(mainUnit);
							buildUnitNode(main_bUnit,unitSrcNode);
						}
						else
						{
							XMLNode unitNode = new XMLNode("div");
							unitNode.setAttrValue("class", "yui-b");
							bdNode.add(unitNode);
							buildUnitNode(unitNode,unitSrcNode);
						}
						
					}
				}					
			}
			else
			{
				// Without units, grid, div and panel children are built straight into bd in source
				// order.
				for(int i =0;i<contentSrcNode.getChilds().size();i+=1)
				{
					XMLNode childNode = (XMLNode)contentSrcNode.getChilds().elementAt(i);
					if("grid".equals(childNode.getNodeName()))
					{
						buildGridNode(bdNode,childNode);
					}if("div".equals(childNode.getNodeName()))
					{
						buildDivNode(bdNode,childNode);
					}if("panel".equals(childNode.getNodeName()))
					{
						buildPanelNode(bdNode,childNode);
					}
				}
			}
		}
	}
	
	/**
	 * Parses the content node's mode attribute, defaulting to 5 when the node or a numeric value
	 * is missing.
	 */
	private int getMode()
	{
		int mode = 5;
		XMLNode contentSrcNode = srcNode.findChild("content");
		if(contentSrcNode!=null)
		{
			try{
				mode = Integer.parseInt(contentSrcNode.getAttrValue("mode"));
			}catch(Exception e){
				mode = 5;
			}
		}
		return mode;
	}
	
	/**
	 * 在head节点中生成标题、样式引用及菜单脚本
	 */
	public void getMenuNode()
	{
		// Builds all head markup as one text block, appended as a single text node to headNode.
		if(destNode == null)
		  getDesktopNode();
		
		//menu节点
		XMLNode menuSrcNode = srcNode.findChild("menu");
		
		// A missing title gives an empty title element.
		String title = srcNode.getAttrValue("title");
		if(title==null)
		  title = "";
		
		String selfDef = srcNode.getAttrValue("selfDef");
		
		if(selfDef==null)
		 selfDef="";
		
		// Without a menu node the area and menu fields keep their initial empty strings, so no
		// menu bars or areas are registered.
		if(menuSrcNode!=null)
		{
			relaDiv_str = menuSrcNode.getAttrValue("RelativeDiv");
			advertDiv_str = menuSrcNode.getAttrValue("AdvertDiv");
			area_content_str = menuSrcNode.getAttrValue("ContentDiv");
			helpDiv_str = menuSrcNode.getAttrValue("HelpDiv");
			menuData_str = menuSrcNode.getAttrValue("MenuData");
			
			menu1_str = menuSrcNode.getAttrValue("menu1");
			menu2_str = menuSrcNode.getAttrValue("menu2");
			menu3_str = menuSrcNode.getAttrValue("menu3");
			menu4_str = menuSrcNode.getAttrValue("menu4");
			menu5_str = menuSrcNode.getAttrValue("menu5");			
		}
		
		String text = "\r\n<META http-equiv=\"Content-Type\" content=\"text/html; charset="+jspEncoding+"\" />\r\n";
		text+="<title>"+title+"</title>\r\n";			

		// With no style attribute a plain yuiInclude is written; otherwise each non-empty token is
		// added as attr="true".
		String include = srcNode.getAttrValue("style");
		String[] styles = getArrayFromStr(include);
		if(styles == null || styles.length ==0) {
			text+="<ctp:yuiInclude tabType=\"round\"/>\r\n";
		}
		else
		{
			text+="<ctp:yuiInclude tabType=\"round\"";
			for(int i =0; i < styles.length;i+=1)
			{
				String attr = styles[i];
				if(attr.length() == 0)
				  continue;
				text+=" "+attr+"=\"true\"";
			}
			text+="/>\r\n";
		}
		
		// Only the exact mode "doc" gets this rule. For pageWidth 950: 950/13 = 73.07692, cut to
		// two decimals gives width:73.07em and min-width:950px. A missing or non-numeric pageWidth
		// throws, and the rule is skipped.
		if("doc".equals(pagemode))
		{
			try{
				String pageWidthStr = srcNode.getAttrValue("pageWidth");
				int pageWidth = Integer.parseInt(pageWidthStr);
				float pageWidthEm = (float)pageWidth/13;
				String pageWidthEmStr = new Float(pageWidthEm).toString();
				if(pageWidthEmStr.indexOf(".")!=-1 && pageWidthEmStr.length()-pageWidthEmStr.indexOf(".")>3){
					pageWidthEmStr = pageWidthEmStr.substring(0, pageWidthEmStr.indexOf(".")+3);
				}
				text +="<style>\r\n\t#doc {\r\n\t\tmargin:auto;text-align:left;\r\n\t\twidth:"
						+ pageWidthEmStr +"em;\r\n\t\tmin-width:"
						+ pageWidthStr+"px;}\r\n\t</style>\r\n";
			}
			catch(Exception e) {
				
			}
		}
		
		// selfDef is inserted as raw markup into the head.
		if(selfDef!=null && selfDef.length()>0)
		{
			text += selfDef+"\r\n";
		}
		
		// loadContent is the handler that getDesktopNode sets as the body's onLoad.
		text +="<script type=\"text/JavaScript\" language=\"JavaScript\">\r\n\t";
		text+="var empMenu;\r\n\t";
		text+="var empWorkBench;\r\n\t";
		text+="function loadContent(){\r\n\t\t";

		//构造菜单对象
		// Made on every page: the div and workbench scripts below call it, with or without a menu.
		text+="empMenu = new EMP.widget.EMPMenu('empMenu');\r\n\t\t";
		// defaultMenuId is optional and only read when a menu node exists.
		if(menuSrcNode!=null)
		{
			String defaultMenuId = menuSrcNode.getAttrValue("defaultMenuId");
			if(defaultMenuId!=null && defaultMenuId.length()>0)
			{
				text+="empMenu.setDefaultMenuId('"+defaultMenuId+"');\r\n\t";
			}
		}
				
		//将菜单条注册到菜单组件中去
		if(menu1_str!=null && menu1_str.length()>0)
		{
			XMLNode menubar = (XMLNode)menubars.get(menu1_str);
			text = addMenuBarToHead(1,menu1_str,menubar,text);
		}
		if(menu2_str!=null && menu2_str.length()>0)
		{
			XMLNode menubar = (XMLNode)menubars.get(menu2_str);
			text = addMenuBarToHead(2,menu2_str,menubar,text);
		}
		if(menu3_str!=null && menu3_str.length()>0)
		{
			XMLNode menubar = (XMLNode)menubars.get(menu3_str);
			text = addMenuBarToHead(3,menu3_str,menubar,text);
		}
		if(menu4_str!=null && menu4_str.length()>0)
		{
			XMLNode menubar = (XMLNode)menubars.get(menu4_str);
			text = addMenuBarToHead(4,menu4_str,menubar,text);
		}
		if(menu5_str!=null && menu5_str.length()>0)
		{
			XMLNode menubar = (XMLNode)menubars.get(menu5_str);
			text = addMenuBarToHead(5,menu5_str,menubar,text);
		}		
		if(area_content_str!=null && area_content_str.length()>0)
		{
			text += "\tempMenu.registContentArea('" + area_content_str +"');\r\n\t\t";
			
			//修改内容div为IFrame.
			XMLNode temp = destNode.findIgnoreCaseThrowChildNode("div",area_content_str);
			if(temp != null){
				temp.setNodeName("iframe");
				temp.setAttrValue("name", area_content_str);
			}				
		}
		if(relaDiv_str!=null && relaDiv_str.length()>0)
		{
			text+="empMenu.registRelativeArea('" +relaDiv_str+"');\r\n\t\t";
		}
		if(helpDiv_str!=null && helpDiv_str.length()>0)
		{
			text+="empMenu.registHelpArea('" + helpDiv_str+"');\r\n\t\t";
		}
		if(advertDiv_str!=null && advertDiv_str.length()>0)
		{
			text+="empMenu.registAdvertArea('" +advertDiv_str+"');\r\n\t\t";
		}
		
		if(menuData_str!=null && menuData_str.length()>0)
		{
			text+="empMenu.loadMenuData('<ctp:jspURL jspFileName=\""+menuData_str+"\"/>');\r\n\t\t";
		}
		
		// Divs without both id and source are skipped; the others get one updateAreaContent call
		// each, in the order they were built.
		for(int i =0;i<divs.size();i+=1)
		{
			XMLNode divNode = (XMLNode)divs.elementAt(i);
			String id = divNode.getAttrValue("id");
			String source = divNode.getAttrValue("source");
			if(id==null || id.length()<=0 || source==null || source.length()<=0)
			{
				continue;
			}
			text+="var href = \"<ctp:jspURL jspFileName=\""+source+"\"/>\";\r\n\t\t";
			text+="empMenu.updateAreaContent(href, \""+id+"\", \"\" );\r\n\t\t";
		}
		
		// A missing orientation becomes "top", so only an empty id skips an entry.
		for(int i =0;i<workbenchs.size();i+=1)
		{
			XMLNode divNode = (XMLNode)workbenchs.elementAt(i);
			String id = divNode.getAttrValue("id");
			String orientation = divNode.getAttrValue("orientation");
			if(orientation==null || orientation.length()==0)
			{
				orientation = "top";
			}
			
			if(id==null || id.length()<=0 || orientation==null || orientation.length()<=0)
			{
				continue;
			}
			text+="empWorkBench = new EMP.widget.WorkBench( {";
			text+="id:'"+id+"', orientation:'"+orientation+"'});\r\n\t\t";
			text += "empMenu.setEMPWorkBench( empWorkBench );\r\n\t\t";
			// Stops after the first workbench that produced script, since empWorkBench holds a
			// single instance.
			break;
		}
		
		text += "}\r\n";		
		text+="</script>\r\n";
		
		XMLNode textNode = new XMLNode("#text");
		textNode.setTextValue(text);
		headNode.add(textNode);
	}

	
	/**
	 * 获得head头
	 */
	public void getHeadNode()
	{
		// Divs and menubars under the model's head go straight into docNode, ahead of the bd div
		// that getContentNode adds.
		if(destNode==null)
		{
			getDesktopNode();
		}
		
		XMLNode headSrcNode = srcNode.findChild("head");
		
		if(headSrcNode != null){
			for(int i =0;i<headSrcNode.getChilds().size();i+=1)
			{
				XMLNode panelSrcNode = (XMLNode)headSrcNode.getChilds().elementAt(i);
				if("div".equals(panelSrcNode.getNodeName()))
				{
					buildDivNode(docNode,panelSrcNode);
				}
				if("menubar".equals(panelSrcNode.getNodeName()))
				{
					buildMenuBarNode(docNode,panelSrcNode);
				}
			}
		}
	}

	/**
	 * 获得footer尾
	 */
	public void getFootNode()
	{
		// Divs and panels under the model's foot go into docNode; called after getContentNode, so
		// they follow bd.
		if(destNode==null)
		{
			getDesktopNode();
		}
		
		XMLNode footSrcNode = srcNode.findChild("foot");
		if(footSrcNode != null){
			for(int i =0;i<footSrcNode.getChilds().size();i+=1)
			{
				XMLNode panelSrcNode = (XMLNode)footSrcNode.getChilds().elementAt(i);
				if("div".equals(panelSrcNode.getNodeName()))
				{
					buildDivNode(docNode,panelSrcNode);
				}
				if("panel".equals(panelSrcNode.getNodeName()))
				{
					buildPanelNode(docNode,panelSrcNode);
				}
			}
		}
	}
	

	/**
	 * 获得desktop节点
	 */
	public void getDesktopNode()
	{
		// Builds the skeleton only once; later calls do nothing while destNode is set.
		if(destNode == null)
		{
			destNode = new XMLNode("html");
			destNode.setLineEnd(false);
			
			headNode = new XMLNode("head");
			destNode.add(headNode);	
			
			bodyNode = new XMLNode("body");
			bodyNode.setAttrValue("id","yahoo-com");
			bodyNode.setAttrValue("onLoad", "loadContent()");
			destNode.add(bodyNode);
			
			docNode = new XMLNode("div");
			// The page div's id is the model's mode, defaulting to doc3; doc1 is written as id
			// doc.
			pagemode = srcNode.getAttrValue("mode");
			if(pagemode==null || pagemode.length()==0)
			{
				pagemode="doc3";
			}
			
			if(pagemode.equals("doc1"))
			{
				docNode.setAttrValue("id","doc");
			}
			else
			{
				docNode.setAttrValue("id",pagemode);
			}
			
			bodyNode.add(docNode);
			
			contentSrcNode = srcNode.findChild("content");
			// In unit layout the page div also gets the layout class from the content mode, which
			// defaults to 0 (yui-g) when it cannot be parsed.
			if(contentSrcNode != null && isUnitStyle())
			{
				int mode = 0;
				try{
					mode = Integer.parseInt(contentSrcNode.getAttrValue("mode")); 
				}
				catch(Exception e){
					mode = 0;
				}
				docNode.setAttrValue("class", getLayoutMode(mode));
			}
		}
	}

	/**
	 * Factory that sets the encoding used for the META tag, the page directive and the saved
	 * bytes.
	 */
	public static GRDBuilder getInstance(String jspEncoding)
	{
	    GRDBuilder builder = new GRDBuilder ();
	    builder.setjspEncoding(jspEncoding);
	    return builder;
	}
	/**
	 * 保存jsp文件
	 * @param fileName jsp文件名
	 * @param node 页面根节点
	 * @throws Exception
	 */
	@Override
	public void saveXMLFile(String fileName, XMLNode node) throws
			Exception {
		// Any failure here, including an unsupported encoding name, is rethrown as a plain
		// Exception that carries only the file name.
		try {
			File file = new File(fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			StringBuffer strBuf = new StringBuffer();
			if(jspEncoding != null)
				node.setEncoding(jspEncoding);
			node.toYUIContent(0, strBuf, true);
			FileOutputStream fo = new FileOutputStream(fileName);
			String temp = strBuf.toString();
			// Drops the serialized text up to and including the first "?>", removing the XML
			// declaration before the JSP header is prepended.
			temp = temp.substring(temp.indexOf("?>")+2);
			temp = "<%@page language=\"java\" " + "contentType=\"text/html; charset="+jspEncoding+"\"" + "%>\n" +
				"<%@taglib uri=\"/WEB-INF/ctp.tld\" prefix=\"ctp\" %>\n" +
			    "<%@taglib uri=\"/WEB-INF/emp.tld\" prefix=\"emp\" %>\n" +
			    "<%@taglib uri=\"/WEB-INF/c.tld\" prefix=\"c\" %>\n" +
				"<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">\n" +
				temp;
			try {
				// A null encoding falls back to GB18030 for the bytes.
				if(jspEncoding != null)
				   fo.write(temp.getBytes(jspEncoding));
				else
				   fo.write(temp.getBytes("GB18030"));
			} finally {
				fo.close();
			}
		} catch (Exception e) {			
			throw new Exception(fileName + " saved failed!");
		}
	}
	
	//mode 0-4 对应 yui-g 系列比例布局，5-10 对应 yui-t 系列模板布局
	private String getLayoutMode(int mode)
	{
		// Values below 0 fall back to yui-g, and values above 10 fall back to yui-t1; e.g. mode 7
		// gives yui-t3.
		String classStr = "";		
		if(mode<5)
		{
			classStr = "yui-g";			
			if(mode==0){
				classStr = "yui-g";
			}
			if(mode==1){
				classStr = "yui-gc";
			}
			if(mode==2){
				classStr = "yui-gd";
			}
			if(mode==3){
				classStr = "yui-ge";
			}
			if(mode==4){
				classStr = "yui-gf";
			}
		}
		else
		{
			classStr = "yui-t1";
			if(mode==5)
			{
				classStr = "yui-t1";
			}
			if(mode==6)
			{
				classStr = "yui-t2";
			}
			if(mode==7)
			{
				classStr = "yui-t3";
			}
			if(mode==8)
			{
				classStr = "yui-t4";
			}
			if(mode==9)
			{
				classStr = "yui-t5";
			}
			if(mode==10)
			{
				classStr = "yui-t6";
			}
		}
		return classStr;
	}

	/**
	 * True as soon as one direct child of the content node is a unit; false when there is no
	 * content node.
	 */
	public boolean isUnitStyle()
	{
		boolean unitStyle = false;
		if(contentSrcNode == null)
		  return false;
		for(int i =0;i<contentSrcNode.getChilds().size();i+=1)
		{
			XMLNode node = (XMLNode)contentSrcNode.getChilds().elementAt(i);
			if("unit".equals(node.getNodeName()))
			{
				unitStyle = true;
				break;
			}
		}
		return unitStyle;
	}
	
	/**
	 * 往head节点中添加菜单条对象
	 *
	 */
	private String addMenuBarToHead(int index,String id,XMLNode menubar,String text)
	{
		// A missing style or style "1" adds no style option, and "3" maps to style:"tree"; any
		// other value is passed through as written.
		String style = menubar.getAttrValue("style");
		if(style==null || "1".equals(style))
		{
			style = "";
		}
		else
		{
			style=",style:\""+style+"\"";
		}
		if("3".equals(menubar.getAttrValue("style")))
		{
			style = ",style:\"tree\"";
		}
		String normalClass = "";
		String activeClass = "";
		// menustyle is "active;normal", e.g. "on;off;" gives activeClass on and normalClass off,
		// with the trailing semicolon removed; a value without a semicolon sets neither class.
		String value = menubar.getAttrValue("menustyle");
		if(value!=null && value.indexOf(";")!=-1)
		{
			activeClass = value.substring(0,value.indexOf(";"));
			normalClass = value.substring(value.indexOf(";")+1);
			if(normalClass.endsWith(";"))
			{
				normalClass = normalClass.substring(0,normalClass.length()-1);
			}
		}
		
		// The text is appended to the caller's script and returned, so the caller must store the
		// result.
		text += "\tvar menuBar"+index+" = new EMP.widget.MenuBar({";
		text+= "id:\""+id+"\"";
		if(normalClass.length()>0)
		{
			text+= ",normalClass:\""+normalClass+"\"";
		}
		if(activeClass.length()>0)
		{
			text+= ", activeClass:\""+activeClass+"\"";
		}		
		text+=style+"});\r\n\t\tempMenu.registMenuBar( menuBar"+index+");\r\n\t";
		
		return text;
	}
	
	/**
	 * Splits on semicolons and keeps empty tokens; returns null for null or empty input, so
	 * callers check for null.
	 */
	private String[] getArrayFromStr(String str)
	{
		if(str==null)
		  return null;
		if(str.length()==0)
		  return null;
		Vector temp = new Vector();
		// For "a;;b" the loop collects "a" and "", and the remainder "b" is added after it, giving
		// three tokens.
		while(str.indexOf(";")!=-1)
		{
			String value = str.substring(0,str.indexOf(";"));
			temp.add(value);
			str = str.substring(str.indexOf(";")+1);			
		}
		temp.add(str);
		String[] result = new String[temp.size()];
		for(int i = 0;i<temp.size();i+=1)
		{
			result[i] = (String)temp.elementAt(i);
		}
		return result;
	}
	
	public void setjspEncoding(String jspEncoding) {
		this.jspEncoding = jspEncoding;
	}
}
