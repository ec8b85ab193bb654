/*
 * Ant task that builds each .mvc file through MVCBuilder, giving it the project properties
 * prefixed mvcbuilder., this task as problem reporter and destPath as output folder.
 */
package com.emp.ide.ant;

import com.emp.ide.builder.BuilderModel;
import com.emp.ide.builder.MVCBuilder;

import java.io.File;

import org.apache.tools.ant.Project;

/**
 * build mvc tasks.<br>
 * 
 */
public class BuildMvcTask extends BuildTask {

    protected void compileFile(File file) throws Exception
    {
        // Other files in the walked folder are skipped without logging.
        if(file.getName().endsWith(".mvc")){
            BuilderModel builderModel = BuilderModel.getInstance();
            MVCBuilder mvcBuilder = MVCBuilder.getInstance(builderModel) ;
            mvcBuilder.setProperties( getPropertiesMap("mvcbuilder.") );
            mvcBuilder.setProblemReporter(this);
            mvcBuilder.setOutputPath( destPath );
            mvcBuilder.buildMVCModel(file.getPath());
            getProject().log( this , file.getName() + " is build.", Project.MSG_VERBOSE ) ;
        }
    }
}
