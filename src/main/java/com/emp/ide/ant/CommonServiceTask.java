/*
 * Ant task that runs CommonServiceBuilder's buildServices into destPath each time the walk finds a
 * file named exactly services.xml.
 */
package com.emp.ide.ant;

import com.emp.ide.builder.BuilderModel;
import com.emp.ide.builder.CommonServiceBuilder;

import java.io.File;

import org.apache.tools.ant.Project;

public class CommonServiceTask extends BuildTask {
    protected void compileFile(File file) throws Exception
    {
        if (file.getName().equals("services.xml")) {
            BuilderModel builderModel = BuilderModel.getInstance();
            CommonServiceBuilder serviceBuilder = CommonServiceBuilder.getInstance(builderModel) ;
            serviceBuilder.setOutputPath( destPath );
            // No path is handed over, so the matched file serves only to start the build.
            serviceBuilder.buildServices();
            getProject().log( this , file.getName() + " is build.", Project.MSG_VERBOSE ) ;
        }
    }
}
