/*
 * Ant task that builds each file ending in .biz, as met by the folder or single-file walk of
 * BuildTask, through BIZBuilder, writing under destPath.
 */
package com.emp.ide.ant;

import com.emp.ide.builder.BIZBuilder;
import com.emp.ide.builder.BuilderModel;

import java.io.File;

import org.apache.tools.ant.Project;

/**
 * build biz tasks.<br>
 * 
 */
public class BuildBizTask extends BuildTask {

    protected void compileFile(File file) throws Exception
    {
        if(file.getName().endsWith(".biz")){
            BuilderModel builderModel = BuilderModel.getInstance();
            BIZBuilder bizBuilder = BIZBuilder.getInstance(builderModel) ;
            // Builder errors come back through this task's reportProblem, which logs them at error
            // level.
            bizBuilder.setProblemReporter(this);
            bizBuilder.setOutputPath( destPath );
            bizBuilder.buildBiz(file.getPath());
            getProject().log( this , file.getName() + " is build.", Project.MSG_VERBOSE ) ;
        }
    }

}
