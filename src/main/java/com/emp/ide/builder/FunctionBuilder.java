/*
 * Generates function.xml under dstPath, a FunctionDef document that lists every function in the
 * common function definition. buildFunction adds a classMap header that maps id Functions to a
 * function manager class. It then flattens the definition with getFunNode and turns each function
 * into a Fuction node under a single Functions node through buildFunctionNode.
 */
package com.emp.ide.builder;

import com.obmerex.ide.editor.XMLNode;

import java.util.ArrayList;

public class FunctionBuilder extends AbstractBuilder  {
	private  XMLNode defFuncNode = null;
	
	public void buildFunction() throws Exception
	{
		XMLNode functionNode = new XMLNode("FunctionDef");
		//配置FunctionNode
		buildXmlHead(functionNode);
		ArrayList functions = new ArrayList();
		// defFuncNode must come from getInstance; getFunNode walks it depth first, so functions
		// keep their file order, with each group's contents in place.
		getFunNode(functions,defFuncNode);
		//创建Functions节点
        XMLNode functionsNode = new XMLNode("Functions");
        functionsNode.setAttrValue("id", "Functions");
        for(int i=0; i<functions.size(); i++){
        	
			XMLNode node = (XMLNode) functions.get(i);
			buildFunctionNode(node, functionsNode);
		}
		functionNode.add(functionsNode);
		
		saveXMLFile(dstPath+ "/function.xml", functionNode);
		
	}
	/**
	 * 取出xml中的所有FUNC节点
	 * @param oldFunction
	 * @param functions
	 */
	private void getFunNode(ArrayList functions, XMLNode oldFunction) {
		for(int i=0; i<oldFunction.getChilds().size(); i++){
			XMLNode node = (XMLNode)oldFunction.getChilds().elementAt(i);
			//空节点
			if("#text".equals(node.getNodeName())) continue;
			// Any non-text node that is not a FuncGroup is taken as a function, whatever its tag.
			if("FuncGroup".equals(node.getNodeName())){
				//组节点再遍历
				getFunNode(functions, node);
			}
			else{
				functions.add(node);
				
			}

		}
		
	}
	/**
	 * 为函数构造Fuction节点
	 * @param node 原函数节点
	 * @param fuctionNode Functions节点
	 */
	private void buildFunctionNode(XMLNode node, XMLNode fuctionNode) {
//		取到函数的id
		String functionId = node.getAttrValue("id");
		//子节点里找id
		XMLNode ctxFuctionNode  = fuctionNode.findChildNode("Fuction", functionId);
//		节点为空，创建
		if(ctxFuctionNode==null) {
			// A function whose id is already present reuses that Fuction, cleared of its children,
			// so duplicates collapse: two functions with id SUM in different groups give one
			// entry, at the first one's position, with the second one's name and class.
			ctxFuctionNode= new XMLNode("Fuction");
			fuctionNode.add(ctxFuctionNode);
		}
		else ctxFuctionNode.removeAllChilds();
		
		//设置参数
		ctxFuctionNode.setAttrValue("id", functionId);
		ctxFuctionNode.setAttrValue("name", node.getAttrValue("name"));
		ctxFuctionNode.setAttrValue("class", node.getAttrValue("className"));
}
	/**
	 * 头配置（classMap/map，class="com.obmerex.util.formula.function.FunctionManager"）
	 * @param fuctionNode
	 */
	private void buildXmlHead(XMLNode fuctionNode) {
		XMLNode headNode = new XMLNode("classMap");
		//配置节点
		XMLNode newNode = new XMLNode("map");
		// This map id matches the id given to the Functions node in buildFunction.
		newNode.setAttrValue("id", "Functions");
		newNode.setAttrValue("class", "com.obmerex.util.formula.function.FunctionManager");
		headNode.add( newNode);
		//加到添加的子节点中
		fuctionNode.add(headNode);		
	}
	/**
	 * 把系统函数文件中的函数加入到指定节点
	 * @param srcFile 系统函数文件
	 * @param node Functions节点
	 */
	private void buildSystemFuc(String srcFile,XMLNode node){
		 //源文件名称
        String srcFileName = srcFile;
        try {
			XMLNode SysFunction = loadXMLContent(srcFileName);
			if(SysFunction==null)
				return;
			ArrayList SysFuc = new ArrayList();
			getFunNode(SysFuc, SysFunction);
			for(int i=0; i<SysFuc.size(); i++){        	
				XMLNode Sysnode = (XMLNode) SysFuc.get(i);
				buildFunctionNode(Sysnode,node);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static  FunctionBuilder getInstance(
			BuilderModel builderModel) {
		
		FunctionBuilder builder = new FunctionBuilder();
		// The common function tree and the encoding come from the model; dstPath is not set here.
		builder.defFuncNode =builderModel.getCommonFunction() ;
		builder.setXMLEncoding(builderModel.getXmlEncoding());
		return builder;
	}
	
	
}
