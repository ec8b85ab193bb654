/*
 * Ant task that, when the walk meets a file named exactly nodeSettings.xml, runs
 * CommonContextBuilder's buildContextAndData with destPath as output.
 */
package com.emp.ide.ant;

import com.emp.ide.builder.BuilderModel;
import com.emp.ide.builder.CommonContextBuilder;

import java.io.File;

import org.apache.tools.ant.Project;

public class CommonContextTask extends BuildTask {
    protected void compileFile(File file) throws Exception
    {
        if (file.getName().equals("nodeSettings.xml")) {
            BuilderModel builderModel = BuilderModel.getInstance();
            CommonContextBuilder contextBuilder = CommonContextBuilder.getInstance(builderModel) ;
            contextBuilder.setOutputPath( destPath );
            // The builder gets no file path, so the matched file only triggers the build, once per
            // copy found in the tree.
            contextBuilder.buildContextAndData();
            getProject().log( this , file.getName() + " is build.", Project.MSG_VERBOSE ) ;
        }
    }
}
