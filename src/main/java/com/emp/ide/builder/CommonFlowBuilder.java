/*
 * Turns the flow definitions into runtime operations and writes them as operations.xml under
 * dstPath. buildCommonFlow walks each flow element and hands it to buildOperationFlow, which emits
 * one validator or action step per node and one transition element per outgoing link. The editor
 * profile supplies each step's implementation class by element name. getInstance must create the
 * builder, since it sets the profile and flow fields, and the input flow tree is reordered in
 * place while building.
 */
package com.emp.ide.builder;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

import java.util.Enumeration;

/**
 * 交易流程构建
 */
public class CommonFlowBuilder extends AbstractBuilder {

    /**交易流程节点*/
    private XMLNode flow;

    /**交易流程的描述*/
    private EditorProfile flowEditorProfile;

    /**
     * 生成运行时流程
     * @throws Exception
     */
    public void buildCommonFlow() throws Exception {
        XMLNode operationNode = new XMLNode();
        operationNode.setNodeName("operations.xml");

        for (int i = 0; i < flow.getChilds().size(); i++) {
            XMLNode flowNode = (XMLNode)flow.getChilds().elementAt(i);

            if (! "#text".equals(flowNode.getNodeName())) {
                XMLNode opNode = new XMLNode();
                opNode.setNodeName("flow");
                opNode.setAttrValue("id", flowNode.getAttrValue("id"));
                operationNode.add(opNode);
                // implClass replaces the element name itself, not an attribute, so such a flow is
                // written as an element named after that class value.
                if(flowNode.getAttrValue("implClass") != null) {
                    opNode.setNodeName(flowNode.getAttrValue("implClass"));
                }
                if (flowNode.getChilds() != null) {
                    buildOperationFlow(opNode, flowNode);
                }
            }
        }

        String fileName = dstPath + "/operations.xml";
        saveXMLFile(fileName, operationNode);
    }


    /**
     * 构建交易流程节点
     * @param operationNode
     * @param flowNode
     */
    private void buildOperationFlow(XMLNode operationNode,XMLNode flowNode) {

        //确保startAction为第一个节点
        for (int i = 0; i < flowNode.getChilds().size(); i++) {
            // startAction nodes, matched in any case, are moved to the front of the source tree's
            // children so the start step is emitted first; with several, the last one found ends
            // up first.
            XMLNode actionNode = (XMLNode)flowNode.getChilds().elementAt(i);
            if ("startAction".equalsIgnoreCase(actionNode.getNodeName())) {
                flowNode.getChilds().remove(actionNode);
                flowNode.getChilds().add(0, actionNode);
            }
        }
        //对于处理每个节点
        for (int k = 0; k < flowNode.getChilds().size(); k++) {
            XMLNode actionNode = (XMLNode)flowNode.getChilds().elementAt(k);

            // Attributes, validateEnd, document and text children are skipped, as are transitions,
            // which are handled within their source action below.
            if ((actionNode.getNodeName().equals("attributes"))
                    || ("validateEnd".equals(actionNode.getNodeName()))
                    || ("document".equals(actionNode.getNodeName()))
                    || ("#text".equals(actionNode.getNodeName()))
                    || ("transition".equals(actionNode.getNodeName()))) {
                continue;
            }
            XMLNode stepNode = new XMLNode();
            if("validator".equals(actionNode.getNodeName())) {
                // validator处理
                stepNode.setNodeName("validator");
                stepNode.setAttrValue("id", actionNode.getAttrValue("name"));
            } else {
                stepNode.setNodeName("action");
                stepNode.setAttrValue("id", actionNode.getAttrValue("name"));
            }
            operationNode.add(stepNode);
            // The profile maps the node's element name to a class; when it has none, no implClass
            // is set here.
            if(flowEditorProfile.getElementClass(actionNode.getNodeName()) != null){
                stepNode.setAttrValue("implClass", flowEditorProfile.getElementClass(actionNode.getNodeName()));
            }

            Enumeration keys = actionNode.getAttrs().keys();
            while(keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                // Every other attribute is copied except name, which already became the id, and
                // the position and size attributes x, y, width and height; since copying comes
                // after, an implClass attribute on the node overrides the profile's class.
                if((!key.equals("name"))&&(!key.equals("x"))&&(!key.equals("y"))
                        &&(!key.equals("width"))&&(!key.equals("height"))) {
                    stepNode.setAttrValue(key,actionNode.getAttrValue(key));
                }
            }

            if (actionNode.getChilds() != null) {
                //将没有条件表达式的跳转放到后面
                for(int i = 0, n = actionNode.getChilds().size(); i < n; i++) {
                    XMLNode transitionNode = (XMLNode)actionNode.getChilds().elementAt(i);
                    if("transition".equalsIgnoreCase(transitionNode.getNodeName())) {
                        String condition = transitionNode.getAttrValue("condition");
                        String tid = transitionNode.getAttrValue("id");
                        if((condition == null || condition.trim().length() == 0)
                                && (tid == null || tid.length() == 0)) {
                            // Transitions with no condition or a blank one, and no id (a return
                            // value test), are moved to the end, so conditional transitions are
                            // written first. The same index then holds the next child, and the
                            // moved ones are not seen again.
                            actionNode.getChilds().remove(transitionNode);
                            actionNode.getChilds().add(transitionNode);
                            i--;
                            n--;
                        }
                    }
                }
                //处理跳转
                for (int j = 0; j < actionNode.getChilds().size(); j++) {
                    XMLNode transitionNode = (XMLNode)actionNode.getChilds().elementAt(j);
                    // Only children named exactly transition are emitted here, though the
                    // reordering above matched the name in any case.
                    if ("transition".equals(transitionNode.getNodeName())) {
                        String dst = transitionNode.getAttrValue("dest");
                        String idStr = transitionNode.getAttrValue("id");

                        XMLNode trNode = new XMLNode("transition");
                        trNode.setAttrValue("dest", dst);
                        if (idStr != null) {
                            // An id tests the return value, so id 0 gives condition $retValue='0';
                            // otherwise the condition text is copied as given, which may be null
                            // or blank for the transitions moved to the end.
                            trNode.setAttrValue("condition", "$retValue='" + idStr + "'");
                        } else {
                            trNode.setAttrValue("condition", transitionNode.getAttrValue("condition"));
                        }
                        stepNode.add(trNode);
                    }
                }
            }
        }
    }
    public static CommonFlowBuilder getInstance(BuilderModel buildModel) throws Exception {
        // As in the other builders, a failure reading the profile or flow is replaced by a generic
        // exception pointing to the initEnv task.
        CommonFlowBuilder builder = new CommonFlowBuilder();
        builder.setXMLEncoding(buildModel.getXmlEncoding());
        try {
            //解析交易流程
            builder.flowEditorProfile = buildModel.getFlowProfile();
            //流程文件
            builder.flow = buildModel.getCommonFlow();
        } catch (Exception e) {
            throw new Exception("get common flow builder failed! pls check initEnv task");
        }
        return builder;
    }
}
