/*
 * Ant task that feeds each .mvc file to ClientMVCBuilder, passing along the Ant project properties
 * whose names start with mvcbuilder. and writing output under destPath.
 */
package com.emp.ide.ant;

import com.emp.ide.builder.BuilderModel;
import com.emp.ide.builder.ClientMVCBuilder;

import java.io.File;

import org.apache.tools.ant.Project;

/**
 * build client mvc  tasks.<br>
 * 
 */
public class BuildClientMvcTask extends BuildTask {
    /**
     * Handles the same .mvc files as BuildMvcTask but through ClientMVCBuilder.
     */
    protected void compileFile(File file) throws Exception
    {
        if(file.getName().endsWith(".mvc")){
            BuilderModel builderModel = BuilderModel.getInstance();
            ClientMVCBuilder mvcBuilder = ClientMVCBuilder.getInstance(builderModel) ;
            // Keys keep their full name with the prefix, e.g. a property mvcbuilder.x arrives
            // under the key mvcbuilder.x.
            mvcBuilder.setProperties( getPropertiesMap("mvcbuilder.") );
            mvcBuilder.setProblemReporter(this);
            mvcBuilder.setOutputPath( destPath );
            mvcBuilder.buildMVCModel(file.getPath());
            getProject().log( this , file.getName() + " is build.", Project.MSG_VERBOSE ) ;
        }   
    }
}
