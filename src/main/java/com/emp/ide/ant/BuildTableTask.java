/*
 * Ant task that builds each file ending in .table through TableBuilder, reporting problems through
 * this task and writing under destPath.
 */
package com.emp.ide.ant;

import com.emp.ide.builder.BuilderModel;
import com.emp.ide.builder.TableBuilder;

import java.io.File;

import org.apache.tools.ant.Project;

/**
 * build table model tasks.<br>
 * 
 */
public class BuildTableTask extends BuildTask {

    protected void compileFile(File file) throws Exception
    {
        if(file.getName().endsWith(".table")){
            BuilderModel builderModel = BuilderModel.getInstance();
            TableBuilder tableBuilder = TableBuilder.getInstance(builderModel) ;
            tableBuilder.setProblemReporter(this);
            tableBuilder.setOutputPath( destPath );
            tableBuilder.buildTableModel(file.getPath());
            // Logged only at verbose level, so a normal Ant run prints nothing for a file that
            // builds.
            getProject().log( this , file.getName() + " is build.", Project.MSG_VERBOSE ) ;
        }
    }
    
}
