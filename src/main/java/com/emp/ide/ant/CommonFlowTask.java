/*
 * Ant task that runs CommonFlowBuilder's buildCommonFlow into destPath each time the walk finds a
 * file named exactly serverFlow.xml.
 */
package com.emp.ide.ant;

import com.emp.ide.builder.BuilderModel;
import com.emp.ide.builder.CommonFlowBuilder;

import java.io.File;

import org.apache.tools.ant.Project;

public class CommonFlowTask extends BuildTask {

    protected void compileFile(File file) throws Exception
    {
        if (file.getName().equals("serverFlow.xml")) {
            BuilderModel builderModel = BuilderModel.getInstance();
            CommonFlowBuilder flowBuilder = CommonFlowBuilder.getInstance(builderModel) ;
            flowBuilder.setOutputPath( destPath );
            // No path is handed over, so the matched file serves only to start the build.
            flowBuilder.buildCommonFlow();
            getProject().log( this , file.getName() + " is build.", Project.MSG_VERBOSE ) ;
        }
    }
}
