/*
 * Builds the runtime context and data definitions from the channel definition, the data dictionary
 * and the service definitions, and writes them as data.xml and contexts.xml under dstPath.
 * getInstance must create the builder, since it fills the three fields that every other method
 * reads. buildContextAndData then fills two in-memory trees in a fixed order: the root context and
 * rootKColl, then the common data, then one channel context and one session context per channel
 * entry, each with its own kColl. Every data path ends in addDataDefine, which turns a dictionary
 * entry into a field, secureField or iColl.
 */
package com.emp.ide.builder;

import com.obmerex.ide.editor.XMLNode;

import java.util.Vector;

/**
 * 上下文构建器
 */
public class CommonContextBuilder extends AbstractBuilder{

    /**Data层的数据字典*/
    private XMLNode dataDictionary;
    /**通道和组合交易定义*/
    private XMLNode nodeDefine;
    /**服务定义信息*/
    private XMLNode service;

    /**
     * 生成运行时上下文文件
     * @throws Exception 构建异常
     */
    public void buildContextAndData() throws Exception {
        // contextNode collects every context element; the rootCtx context below is the parent that
        // each channel context names in processNodeDefine.
        XMLNode contextNode = new XMLNode();
        contextNode.setNodeName("contexts.xml");

        XMLNode rootContextNode = new XMLNode();
        rootContextNode.setNodeName("context");
        rootContextNode.setAttrValue("id", "rootCtx");
        rootContextNode.setAttrValue("type", "root");

        // rootCtx points at its data only by id, so the kColl built under data.xml must carry the
        // same id, rootKColl.
        XMLNode refRootKColl = new XMLNode();
        refRootKColl.setNodeName("refKColl");
        refRootKColl.setAttrValue("refId", "rootKColl");
        rootContextNode.add(refRootKColl);
        contextNode.add(rootContextNode);
        XMLNode dataNode = new XMLNode();
        dataNode.setNodeName("data.xml");

        XMLNode rootDataNode = new XMLNode();
        rootDataNode.setNodeName("kColl");
        rootDataNode.setAttrValue("id", "rootKColl");
        dataNode.add(rootDataNode);

        //处理根节点
        processRootNodeDefine(rootContextNode, rootDataNode);

        //处理公共数据定义
        XMLNode commDatas = nodeDefine.getChild("CommonData");
        // Common data entries are added directly under the data.xml root, beside rootKColl rather
        // than inside it; processCommonDataDefine reads the children directly, so the channel
        // definition must contain a CommonData element.
        processCommonDataDefine(dataNode, commDatas);

        //处理通道定义
        processNodeDefine(contextNode, dataNode);

        // data.xml is written before contexts.xml, both into dstPath inherited from the base
        // builder.
        String fileName = dstPath + "/data.xml";
        saveXMLFile(fileName, dataNode);
        fileName = dstPath + "/contexts.xml";
        saveXMLFile(fileName, contextNode);
    }

    /**
     * 处理根节点的数据和服务定义
     * @param rootContextNode 服务定义所在Context
     * @param rootKCollNode  所在Context的数据
     */
    private void processRootNodeDefine(XMLNode rootContextNode, XMLNode rootKCollNode) {
        // 加入根节点数据
        XMLNode dataRefNode = nodeDefine.getChild("root").getChild("datas");
        // The loop condition tolerates a missing datas element, so a root without data adds
        // nothing, but the root element itself must exist because its getChild result is used
        // directly.
        for (int k = 0; dataRefNode != null && k < dataRefNode.getChilds().size(); k++) {
            XMLNode aNode = (XMLNode) dataRefNode.getChilds().elementAt(k);
            // Whitespace text nodes named #text appear among element children and are skipped here
            // and in every loop below.
            if (! "#text".equals(aNode.getNodeName())) {
                //处理组合数据定义
                if("dataGroup".equals(aNode.getNodeName())) {
                    // A dataGroup is expanded by appendIcoll and then still goes through the refId
                    // lookup below like any other element, so a group that also carries a matching
                    // refId adds that field as well.
                    appendIcoll(aNode, rootKCollNode);
                }
                String refId = aNode.getAttrValue("refId");
                // Ids not found in the dictionary are skipped without error; the element's
                // defaultValue, when present, replaces the dictionary value inside addDataDefine.
                XMLNode refDataNode = dataDictionary.findChildNode(refId);
                if (refDataNode != null) {
                    addDataDefine(rootKCollNode, refDataNode, aNode.getAttrValue("defaultValue"));
                }
            }
        }

        //处理根节点服务定义
        XMLNode svcRefNode = nodeDefine.getChild("root").getChild("refServices");
        // Only services found in the service definitions become refService entries on the root
        // context; unknown ids are dropped silently.
        for (int k = 0; svcRefNode != null && k < svcRefNode.getChilds().size(); k++) {
            XMLNode aNode = (XMLNode) svcRefNode.getChilds().elementAt(k);
            if (! "#text".equals(aNode.getNodeName())) {
                String svcid = aNode.getAttrValue("id");
                XMLNode svcNode = service.findChildNode(svcid);
                if (svcNode != null) {
                    XMLNode refSvcNode = new XMLNode();
                    refSvcNode.setNodeName("refService");
                    refSvcNode.setAttrValue("refId", svcid);
                    // refId and alias are both the service id, so id sendSms yields refId sendSms
                    // and alias sendSms.
                    refSvcNode.setAttrValue("alias", svcid);
                    refSvcNode.setAttrValue("type", "service");
                    rootContextNode.add(refSvcNode);
                }
            }
        }
    }
    /**
     * 添加组合结构的数据
     * @param sourceNode 数据组定义节点
     * @param destNode 数据添加到的节点
     * */
    public void appendIcoll(XMLNode sourceNode, XMLNode destNode) {
        // icoll "true" wraps the fields in an iColl named by the group id, with one unnamed kColl
        // inside (flag 0); any other value, including a missing attribute, puts a kColl carrying
        // the group id straight under destNode (flag 1). For example, group id acct with icoll
        // true yields iColl acct holding one kColl with its fields.
        String icoll = sourceNode.getAttrValue("icoll");
        if ("true".equals(icoll)) {
            XMLNode iCollNode = new XMLNode("iColl");
            iCollNode.setAttrValue("id", sourceNode.getAttrValue("id"));
            appendKcoll(sourceNode, iCollNode,0);
            destNode.add(iCollNode);
        } else {
            appendKcoll(sourceNode, destNode,1);
        }
    }
    /**
     * Creates one kColl under destNode and fills it with the dictionary entries its group's
     * children reference; flag 1 gives the kColl the group's id, any other flag leaves it without
     * one, as appendIcoll does for the kColl inside an iColl.
     */
    public void appendKcoll(XMLNode sourceNode, XMLNode destNode,int flag) {
        XMLNode newRefNode = new XMLNode("kColl");
        if(1 == flag) {
            newRefNode.setAttrValue("id", sourceNode.getAttrValue("id"));
        }
        destNode.add(newRefNode);

        //从数据字典中取出具体的数据定义
        for (int i = 0; i< sourceNode.getChilds().size(); i++) {
            XMLNode aRefNode = (XMLNode) sourceNode.getChilds().elementAt(i);
            String nodeName = aRefNode.getNodeName();
            if(! "#text".equals(nodeName)) {
                String refId = aRefNode.getAttrValue("refId");
                String defaultValue = aRefNode.getAttrValue("defaultValue");
                // Each child's refId is resolved against the dictionary; a missing entry is
                // skipped, and a defaultValue attribute on the child overrides the dictionary
                // value.
                XMLNode childNode = dataDictionary.findChildNode(refId);
                if (childNode != null) {
                    addDataDefine(newRefNode, childNode, defaultValue);
                }
            }
        }

    }

    /**
     * 处理组合交易定义和通道定义
     * @param contextNode
     * @param dataNode
     */
    private void processNodeDefine(XMLNode contextNode, XMLNode dataNode) {
        // 循环处理通道信息
        Vector childs = nodeDefine.findChild("channelSettings").getChilds();
        // channelSettings must exist, since findChild's result is used directly; each channel
        // element produces two contexts and two kColls whose ids derive from its id attribute.
        for (int i = 0; i < childs.size(); i++) {
            XMLNode aChannelNode = (XMLNode) childs.elementAt(i);
            if (! "#text".equals(aChannelNode.getNodeName())) {
                String nodeId = aChannelNode.getAttrValue("id");
                String channelCtxName = aChannelNode.getAttrValue("channelCtxName");
                String channelSessionCtxName = aChannelNode.getAttrValue("channelSessionName");

                XMLNode channelContextNode = new XMLNode();
                channelContextNode.setNodeName("context");
                if(channelCtxName != null) {
                    channelContextNode.setAttrValue("id", channelCtxName);
                } else {
                    // Without channelCtxName the id defaults to the node id plus ChannelCtx, so
                    // nodeId mobile gives mobileChannelCtx; the variable itself is reassigned
                    // because the duplicate check and the session context's parent below both read
                    // it.
                    channelCtxName = nodeId + "ChannelCtx";
                    channelContextNode.setAttrValue("id", channelCtxName);
                }
                channelContextNode.setAttrValue("type", "channel");
                channelContextNode.setAttrValue("parent", "rootCtx");

                XMLNode refChannelKColl = new XMLNode();
                refChannelKColl.setNodeName("refKColl");
                // Refers by id to the kColl created further down as nodeId plus ChannelKColl, e.g.
                // mobileChannelKColl.
                refChannelKColl.setAttrValue("refId", nodeId + "ChannelKColl");
                channelContextNode.add(refChannelKColl);

                // A context with this id is added only once, so several channel entries sharing
                // one channelCtxName yield a single channel context. Each entry still gets its own
                // session context and session kColl.
                if (contextNode.findChildNode(channelCtxName) == null) {
                    // When a context with this id already exists, channelContextNode is not
                    // attached, so its refKColl and any common services later added to it do not
                    // reach contexts.xml, while this entry's kColls are still added to data.xml.
                    contextNode.add(channelContextNode);
                }

                XMLNode sessionContextNode = new XMLNode();
                sessionContextNode.setNodeName("context");
                if(channelSessionCtxName != null) {
                    sessionContextNode.setAttrValue("id", channelSessionCtxName);
                } else {
                    // Same default scheme: nodeId mobile with no channelSessionName gives
                    // mobileSessionCtx, whose parent is mobileChannelCtx.
                    sessionContextNode.setAttrValue("id", nodeId + "SessionCtx");
                }
                sessionContextNode.setAttrValue("type", "session");
                sessionContextNode.setAttrValue("parent", channelCtxName);

                XMLNode refSessionKColl = new XMLNode();
                refSessionKColl.setNodeName("refKColl");
                refSessionKColl.setAttrValue("refId", nodeId + "SessionKColl");
                sessionContextNode.add(refSessionKColl);

                contextNode.add(sessionContextNode);
                // 处理通道级和交易会话级数据定义
                XMLNode channelDataNode = new XMLNode();
                channelDataNode.setNodeName("kColl");
                channelDataNode.setAttrValue("id", nodeId + "ChannelKColl");
                // Both kColls are added to data.xml for every channel entry, even when they stay
                // empty.
                dataNode.add(channelDataNode);

                XMLNode sessionDataNode = new XMLNode();
                sessionDataNode.setNodeName("kColl");
                sessionDataNode.setAttrValue("id", nodeId + "SessionKColl");
                dataNode.add(sessionDataNode);

                XMLNode dataRefNode = aChannelNode.getChild("sessionDatas");
                // A channel without sessionDatas adds no fields but keeps its two empty kColls.
                for (int k = 0; dataRefNode != null && k < dataRefNode.getChilds().size(); k++) {
                    XMLNode aNode = (XMLNode) dataRefNode.getChilds().elementAt(k);
                    if (! "#text".equals(aNode.getNodeName())) {
                        //如果是数据组则处理下面的所有数据
                        if("dataGroup".equals(aNode.getNodeName())) {
                            XMLNode newRefNode = null ;
                            XMLNode linkNode = null ;
                            // Same shape as appendIcoll, built inline so the finished group can be
                            // routed by access afterwards: for icoll true, linkNode is the inner
                            // kColl of an iColl; otherwise linkNode and newRefNode are one kColl.
                            // The id goes on the outer node in both cases.
                            if("true".equals(aNode.getAttrValue("icoll"))) {
                                newRefNode = new XMLNode("iColl");
                                linkNode = new XMLNode("kColl");
                                newRefNode.add(linkNode);
                            } else {
                                newRefNode = new XMLNode("kColl");
                                linkNode= newRefNode;
                            }
                            newRefNode.setAttrValue("id",aNode.getAttrValue("id"));
                            for(int j = 0;j < aNode.getChilds().size();j++) {
                                 XMLNode aRefNode= (XMLNode) aNode.getChilds().elementAt(j);
                                 String nodeName = aRefNode.getNodeName();
                                 if(! "#text".equals(nodeName)) {
                                     String refId = aRefNode.getAttrValue("refId");
                                     String defaultValue = aRefNode.getAttrValue("defaultValue");
                                     XMLNode childNode = dataDictionary.findChildNode(refId);
                                     if (childNode != null) {
                                         addDataDefine(linkNode, childNode, defaultValue);
                                     }
                                 }
                            }
                            // access "common" puts the group in the nodeId plus ChannelKColl
                            // kColl; any other value, or none, puts it in the nodeId plus
                            // SessionKColl kColl.
                            String access = aNode.getAttrValue("access");
                            if("common".equals(access)) {
                                channelDataNode.add(newRefNode);
                            } else {
                                sessionDataNode.add(newRefNode);
                            }
                        }
                        // As with root data, every element, groups included, also gets a refId
                        // lookup, and a found entry is routed by the same access rule.
                        String refId = aNode.getAttrValue("refId");
                        XMLNode refDataNode = dataDictionary.findChildNode(refId);
                        if (refDataNode != null) {
                            String access = aNode.getAttrValue("access");
                            if("common".equals(access)) {
                                addDataDefine(channelDataNode, refDataNode, aNode.getAttrValue("defaultValue"));
                            } else {
                                addDataDefine(sessionDataNode, refDataNode, aNode.getAttrValue("defaultValue"));
                            }
                        }
                    }
                }

                // 处理通道和交易服务定义
                XMLNode svcRefNode = aChannelNode.getChild("refServices");
                // Services follow the access rule too: common goes to the channel context,
                // anything else to the session context; ids missing from the service definitions
                // are dropped.
                for (int k = 0; svcRefNode != null && k < svcRefNode.getChilds().size(); k++) {
                    XMLNode aNode = (XMLNode) svcRefNode.getChilds().elementAt(k);
                    if (! "#text".equals(aNode.getNodeName())) {
                        String svcid = aNode.getAttrValue("id");
                        XMLNode svcNode = service.findChildNode(svcid);
                        if (svcNode != null) {
                            XMLNode refSvcNode = new XMLNode();
                            refSvcNode.setNodeName("refService");
                            refSvcNode.setAttrValue("refId", svcid);
                            refSvcNode.setAttrValue("alias", svcid);
                            refSvcNode.setAttrValue("type", "service");
                            String access = aNode.getAttrValue("access");
                            if("common".equals(access)) {
                                channelContextNode.add(refSvcNode);
                            } else {
                                sessionContextNode.add(refSvcNode);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Converts one dictionary entry into runtime data under dataNode, choosing by element name:
     * dataElement and selectData become a field, or a secureField when isSecureField is "true";
     * dataCollection becomes an iColl; refData becomes a field. Any other element name adds
     * nothing to dataNode.
     */
    private void addDataDefine(XMLNode dataNode,XMLNode dictionaryNode, String value) {
        String nodeName = dictionaryNode.getNodeName();
        XMLNode node = new XMLNode();
        if (nodeName.equals("dataElement") || nodeName
                .equals("selectData")) {
            if ("true".equals(dictionaryNode.getAttrValue("isSecureField"))) {
                node.setNodeName("secureField");
            } else {
                node.setNodeName("field");
            }

            node.setAttrValue("id", dictionaryNode.getAttrValue("id"));
            node.setAttrValue("value", dictionaryNode.getAttrValue("value"));
            // A non-null value from the caller replaces the dictionary value, e.g. dictionary
            // value 0 with defaultValue 100 writes value 100; nested calls pass null, so
            // collection members keep their dictionary values.
            if (value != null) {
                node.setAttrValue("value", value);
            }
            //数据的类型
            String dataType = dictionaryNode.getAttrValue("dataType");
            // dataType is copied only when the dictionary entry sets it.
            if(dataType != null ) {
                node.setAttrValue("dataType",dataType);
            }
            dataNode.add(node);
        } else if (nodeName.equals("dataCollection")) {
            node.setNodeName("iColl");
            node.setAttrValue("id", dictionaryNode.getAttrValue("id"));
            dataNode.add(node);

            // The iColl holds one unnamed kColl that collects all member definitions.
            XMLNode kNode = new XMLNode();
            kNode.setNodeName("kColl");
            node.add(kNode);
            for(int i = 0; i < dictionaryNode.getChilds().size(); i++) {
                XMLNode aNode = (XMLNode)dictionaryNode.getChilds().elementAt(i);
                if(! "#text".equals(aNode.getNodeName())) {
                    // A refData member is resolved by refId to its dictionary entry and converted
                    // recursively, which lets collections nest; unresolved ids are skipped. Other
                    // members are converted as they stand.
                    if("refData".equals(aNode.getNodeName())) {
                        String refId = aNode.getAttrValue("refId");
                        XMLNode dicNode = dataDictionary.findChildNode(refId);
                        if (dicNode != null) { //递归
                            addDataDefine(kNode, dicNode, null);
                        }
                    } else {
                        addDataDefine(kNode,aNode,null);
                    }
                }
            }
        } else if (nodeName.equals("refData")) {
            // Reached for a refData node passed in directly; the field takes the referenced id and
            // the node's own value, with no dictionary lookup.
            node.setNodeName("field");
            node.setAttrValue("id", dictionaryNode.getAttrValue("refId"));
            node.setAttrValue("value", dictionaryNode.getAttrValue("value"));
            dataNode.add(node);
        }
    }

    /**
     * 构建器
     * @param buildModel
     * @return
     * @throws Exception
     */
    public static CommonContextBuilder getInstance(BuilderModel buildModel) throws Exception {
        // The encoding is set outside the try, so its failures propagate unchanged; a failure
        // reading the dictionary, services or channel definition is replaced by a generic
        // exception pointing to the initEnv task, without the caught exception as cause.
        CommonContextBuilder builder = new CommonContextBuilder();
        builder.setXMLEncoding(buildModel.getXmlEncoding());
        try {
            //解析数据字典
            builder.dataDictionary = buildModel.getDict();
            //解析服务定义信息
            builder.service = buildModel.getCommonService();
            //解析通道定义和组合交易
            builder.nodeDefine = buildModel.getChannelDefine();
        } catch (Exception e) {
            throw new Exception("get common context builder failed! pls check initEnv task");
        }
        return builder;
    }
    /**
     * 处理公共数据定义
     * @param pNode  数据的起始节点
     * @param commDatas 公共数据的数据
     * */
    private void processCommonDataDefine(XMLNode pNode, XMLNode commDatas) {
        // Each dataGroup becomes a kColl named by the group id directly under pNode; unlike
        // appendIcoll, the icoll attribute is not consulted here.
        for (int i = 0; i < commDatas.getChilds().size(); i++) {
            XMLNode refNode = (XMLNode) commDatas.getChilds().elementAt(i);
            if (!"#text".equals(refNode.getNodeName())) {
                // 处理公共数据组
                if("dataGroup".equals(refNode.getNodeName())){
                    XMLNode newRefNode = new XMLNode("kColl");
                    newRefNode.setAttrValue("id",refNode.getAttrValue("id"));
                    pNode.add(newRefNode);
                    for (int k= 0; k < refNode.getChilds().size(); k++) {
                        XMLNode aRefNode = (XMLNode) refNode.getChilds().elementAt(k);
                        String nodeName = aRefNode.getNodeName();
                        if(! "#text".equals(nodeName)) {
                            String refId = aRefNode.getAttrValue("refId");
                            String defaultValue = aRefNode.getAttrValue("defaultValue");
                            XMLNode childNode = dataDictionary.findChildNode(refId);
                            if (childNode != null) {
                                addDataDefine(newRefNode, childNode, defaultValue);
                            }
                        }
                    }
                }
                // Every element, groups included, then goes through the refId lookup and is added
                // to pNode when the dictionary has it.
                String refId = refNode.getAttrValue("refId");
                String defaultValue = refNode.getAttrValue("defaultValue");
                XMLNode childNode = dataDictionary.findChildNode(refId);
                if (childNode != null) {
                    addDataDefine(pNode, childNode, defaultValue);
                }
            }
        }
    }

}
