/*
 * Ant task that creates and initializes a BuilderModel: it requires designFileFolder and
 * factoryName, collects nested profileDefine elements, registers each profile file by its type,
 * applies encoding and version, then calls initialize. Any failure in that setup becomes a
 * BuildException holding the exception text.
 */
package com.emp.ide.ant;

import com.emp.ide.builder.BuilderModel;

import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * init environment of build.<br>
 * 
 */
public class InitEnvTask extends Task {
	
    private String designFileFolder ;
    
    private String factoryName ;
    
    /**
     * Handed to the model as its XML encoding; GB18030 unless the build file sets it.
     */
    private String XMLEncoding = "GB18030" ;
    
    /**
     * Version string passed to the model; 1.1 unless the build file sets version.
     */
    private String version = "1.1";

    /**
     * The profileDefine Vector
     */
    private Vector profileDefines = new Vector() ;

    public String getDesignFileFolder() {
        return designFileFolder;
    }

    public void setDesignFileFolder(String string) {
        designFileFolder = string;
    }

    public void execute() throws BuildException{
        // Checked before anything is built, so a missing attribute stops the build with a message
        // instead of reaching the BuilderModel constructor.
        if(this.designFileFolder == null) {
            throw new BuildException("designFilesFolder not define!") ;
        }
        if(this.factoryName == null) {
            throw new BuildException("factoryName not define!") ;
        }

        try {
            BuilderModel builderModel = new BuilderModel(designFileFolder, factoryName);
            // Profiles register in the order the elements appear; a type other than action,
            // service, format or function is ignored, and the match is case-sensitive.
            for (int i = 0; i < profileDefines.size(); i++) {
                ProfileDefine profileDefine = (ProfileDefine) profileDefines.elementAt(i);
                if ("action".equals(profileDefine.getType())) {
                    builderModel.addActionProfile(profileDefine.getFileName());
                }
                if ("service".equals(profileDefine.getType())) {
                    builderModel.addServiceProfile(profileDefine.getFileName());
                }
                if ("format".equals(profileDefine.getType())) {
                    builderModel.addFormatProfile(profileDefine.getFileName());
                }
                if ("function".equals(profileDefine.getType())) {
                    builderModel.addFunctionProfile(profileDefine.getFileName());
                }
            }
            // initialize runs only after all profiles, the encoding and the version are set.
            builderModel.setXmlEncoding(XMLEncoding);
            builderModel.setVersion(this.getVersion());
            builderModel.initialize();
        } catch (Exception e) {
            throw new BuildException(e.toString());
        }

    }

    public String getFactoryName() {
        return factoryName;
    }

    public void setFactoryName(String string) {
        factoryName = string;
    }

    /**
     * Ant calls this for each nested profileDefine element; the object is listed before Ant fills
     * in its attributes, so type and fileName are set later on the same object.
     */
    public ProfileDefine createProfileDefine()
    {
        ProfileDefine profileDefine = new ProfileDefine();
        addProfileDefine(profileDefine) ;
        return profileDefine ;
    }
    
    public void addProfileDefine(ProfileDefine profileDefine)
    {
        profileDefines.add(profileDefine) ;
    }
    
    public final void toConsole( String msg ){
        if(msg==null || msg.length()<=0){
            return ;
        }
        getProject().log( msg, Project.MSG_ERR) ;
    }

    public String getXMLEncoding()
    {
        return XMLEncoding;
    }

    public void setXMLEncoding(String string)
    {
        XMLEncoding = string;
    }

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
