/*
 * Holds the shared design data a build reads: a data dictionary, host package settings, a
 * factory's formats, flow, services and node settings, common functions, and action, service and
 * optional UIF editor profiles. The constructor records the design folder and factory name and
 * registers the instance for getInstance. Extra profile file paths are queued with the add methods
 * and read only when initialize runs, so they must be added before it. Until initialize has run,
 * the getters return null.
 */
package com.emp.ide.builder;

import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.File;
import java.util.Vector;

public class BuilderModel {
    /**
     * Encoding name handed to builders, e.g. by ClientMVCBuilder.getInstance; nothing in this
     * class reads files with it.
     */
    private String xmlEncoding = "GB18030";
    private String version = "1.1";
    /**
     * Platform separator used to join every path built in initialize.
     */
    private String sep = System.getProperty("file.separator");


    private String designFolder = "";
    private String factoryName = "";

    private EditorProfile serviceProfile = null;
    private EditorProfile actionProfile = null;

    private XMLNode dictNode = null;
    private XMLNode commonFormat = null;
    private XMLNode commonFlow = null;
    private XMLNode commonService = null;
    private XMLNode commonFunction = null;
    private XMLNode channelDefine = null;

    private XMLNode packageProfile = null;

    private Vector actionFiles = new Vector();
    private Vector serviceFiles = new Vector();
    private Vector formatFiles = new Vector();
    private Vector functionsFiles = new Vector();

    private EditorProfile uifProfile = null;


    /**
     * Set by each constructor call, so getInstance returns the most recently built model, or null
     * before any.
     */
    private static BuilderModel builderModel = null;
    public static BuilderModel getInstance(){
        return builderModel;
    }

    public BuilderModel(String designFolder, String factoryName){
        this.designFolder = designFolder;
        this.factoryName = factoryName;
        // Drops one trailing slash or backslash so the separator added in initialize isn't
        // doubled: "/work/design/" becomes "/work/design", giving
        // "/work/design/commons/dataDict.xml" where the separator is '/'.
        if (designFolder != null && (designFolder.endsWith("/") || designFolder.endsWith("\\")))
            this.designFolder = designFolder.substring(0, designFolder.length() - 1);
        builderModel = this;
    }

    public void addActionProfile(String profileFile) {
        actionFiles.add(profileFile);
    }
    public void addServiceProfile(String profileFile){
        serviceFiles.add(profileFile);
    }
    public void addFormatProfile(String profileFile){
        formatFiles.add(profileFile);
    }

    public void addFunctionProfile(String profileFile){
        functionsFiles.add(profileFile);
    }

    /**
     * Files load in a fixed order and the first failure stops the method, leaving later fields
     * unloaded. Each base profile or file is read before its queued extras are merged, since the
     * merge calls add on the base.
     */
    public void initialize()throws Exception{
        System.err.println(designFolder + sep + "commons" + sep + "dataDict.xml");
        dictNode = loadXMLContent(designFolder + sep + "commons" + sep + "dataDict.xml");
        packageProfile = loadXMLContent(designFolder + sep + "commons" + sep +
                                             "hostPackageSettings.xml");
        // Factory-specific files live under bizs/<factoryName>/ in the design folder, unlike the
        // shared ones under commons/.
        commonFormat = loadXMLContent(designFolder + sep + "bizs" + sep + factoryName +
                                      sep + "formats.xml");
        commonFlow = loadXMLContent(designFolder + sep + "bizs" + sep + factoryName +
                                    sep + "serverFlow.xml");
        commonService = loadXMLContent(designFolder + sep + "bizs" + sep + factoryName +
                                       sep + "services.xml");
        channelDefine = loadXMLContent(designFolder + sep + "bizs" + sep + factoryName +
                                       sep + "nodeSettings.xml");
        actionProfile = loadProfile(designFolder + sep + "commons" + sep + "actionProfile.xml");
        for (int i = 0; i < actionFiles.size(); i++) {
            String fileName = (String)actionFiles.elementAt(i);
            EditorProfile profile = loadProfile(fileName);
            if ( profile != null )
                actionProfile.add(profile);
        }

        serviceProfile = loadProfile(designFolder + sep + "commons" + sep + "serviceProfile.xml");
        for (int i = 0; i < serviceFiles.size(); i++) {
            String fileName = (String)serviceFiles.elementAt(i);
            EditorProfile profile = loadProfile(fileName);
            if ( profile != null )
                serviceProfile.add(profile);
        }

        // The UIF profile, read by UIFBuilder, is loaded where the design folder has one.
        String uifFile = designFolder + sep + "commons" + sep + "uifProfile.xml";
        // When this file is absent, getUIFProfile returns null.
        if (new File(uifFile).exists())
            uifProfile = loadProfile(uifFile);

        // Only children named package are copied from each queued format file into packageProfile,
        // which hostPackageSettings.xml has already filled above; other children are skipped.
        for(int i=0; i<formatFiles.size(); i++){
            String fileName = (String)formatFiles.elementAt(i);
            XMLNode packageNode = this.loadXMLContent(fileName);
            for(int w = 0; w < packageNode.getChilds().size(); w++){
                XMLNode child = (XMLNode)packageNode.getChilds().elementAt(w);
                if ("package".equals(child.getNodeName()))
                    this.packageProfile.add(child);
            }
        }



        commonFunction = loadXMLContent(designFolder + sep + "commons" + sep + "function.xml");
        // Every child of each queued function file is appended to commonFunction, with no filter
        // on its name, unlike the format files above.
        for(int i=0;i<functionsFiles.size(); i++){
            String fileName = (String)functionsFiles.elementAt(i);
            XMLNode funcNode = loadXMLContent(fileName);
            for(int w = 0; w < funcNode.getChilds().size(); w++){
                XMLNode child = (XMLNode)funcNode.getChilds().elementAt(w);
                commonFunction.add(child);
            }
        }
    }

    public EditorProfile getUIFProfile() {
        return this.uifProfile;
    }
    public EditorProfile getFlowProfile(){
        return this.actionProfile;
    }
    public EditorProfile getServiceProfile(){
        return this.serviceProfile;
    }


    public XMLNode getDict() {
        return dictNode;
    }

    public XMLNode getCommonFunction() {
        return commonFunction;
    }

    public XMLNode getCommonFormat() {
        return commonFormat;
    }

    public XMLNode getCommonFlow() {
        return commonFlow;
    }
    public XMLNode getCommonService(){
        return commonService;
    }




    public XMLNode getChannelDefine(){
        return channelDefine;
    }
    public XMLNode getPackageProfile() {
        return packageProfile;
    }


    /**
     * Builds a fresh loader on each call; a failure surfaces as an Exception naming only the file,
     * without its cause.
     */
    public XMLNode loadXMLContent(String file) throws Exception {
        XMLLoader xmlLoader = new XMLLoader();
        xmlLoader.addObjectMaker(new XMLElementObjectMaker());
        try {
            XMLNode node = (XMLNode) xmlLoader.loadXMLFile(file);
            return node;
        } catch (Exception ex) {
            throw new Exception(file + " load failed!");
        }
    }

    /**
     * Same pattern as loadXMLContent but with ProfileObjectMaker, so the result is cast to
     * EditorProfile instead of XMLNode.
     */
    private EditorProfile loadProfile(String fileName) throws Exception {
        try {
            XMLLoader xmlLoader = new XMLLoader();
            xmlLoader.addObjectMaker(new ProfileObjectMaker());
            EditorProfile profile = (EditorProfile) xmlLoader.loadXMLFile(fileName);
            return profile;
        } catch (Exception ex) {
            throw new Exception(fileName + " load failed!");
        }
    }


    public String getXmlEncoding() {
        return xmlEncoding;
    }

    public void setXmlEncoding(String xmlEncoding) {
        this.xmlEncoding = xmlEncoding;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getFactoryName() {
        return factoryName;
    }

}
