/*
 * Ant task that runs CommonFormatBuilder's buildFormats into destPath each time the walk finds a
 * file named exactly formats.xml.
 */
package com.emp.ide.ant;

import com.emp.ide.builder.BuilderModel;
import com.emp.ide.builder.CommonFormatBuilder;

import java.io.File;

import org.apache.tools.ant.Project;

public class CommonFormatTask extends BuildTask {
    protected void compileFile(File file) throws Exception
    {
        if (file.getName().equals("formats.xml")) {
            BuilderModel builderModel = BuilderModel.getInstance();
            CommonFormatBuilder formatBuilder = CommonFormatBuilder.getInstance(builderModel) ;
            formatBuilder.setOutputPath( destPath );
            // No path is handed over, so the matched file serves only to start the build.
            formatBuilder.buildFormats();
            getProject().log( this , file.getName() + " is build.", Project.MSG_VERBOSE ) ;
        }
    }
}
