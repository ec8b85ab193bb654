/*
 * Ant task that converts each .mvc file through ConvertMvcBuilder into destPath; unlike
 * BuildMvcTask it passes no mvcbuilder. properties.
 */
package com.emp.ide.ant;

import com.emp.ide.builder.BuilderModel;
import com.emp.ide.builder.ConvertMvcBuilder;

import java.io.File;

import org.apache.tools.ant.Project;

/**
 * convert mvc tasks.<br>
 * 
 */
public class ConvertMvcTask extends BuildTask {

    protected void compileFile(File file) throws Exception
    {
        // Files with other endings in the walked folder are skipped without a log line.
        if(file.getName().endsWith(".mvc")){
            BuilderModel builderModel = BuilderModel.getInstance();
            ConvertMvcBuilder mvcBuilder = ConvertMvcBuilder.getInstance(builderModel) ;
            mvcBuilder.setProblemReporter(this);
            mvcBuilder.setOutputPath( destPath );
            mvcBuilder.buildMvc(file.getPath());
            getProject().log( this , file.getName() + " is build.", Project.MSG_VERBOSE ) ;
        }
    }
}
