/*
 * Ant task that converts each file named exactly actionProfile.xml through
 * ConvertActionProfileBuilder, reporting problems through this task.
 */
package com.emp.ide.ant;

import com.emp.ide.builder.ConvertActionProfileBuilder;

import java.io.File;

import org.apache.tools.ant.Project;

/**
 * convert actionProfile.xml<br>
 * 
 */
public class ConvertActionProfileTask extends BuildTask {

    protected void compileFile(File file) throws Exception
    {
        if(file.getName().equals("actionProfile.xml")){
            // A new builder is made for each matching file and given no output path, so where it
            // writes is up to the builder.
            ConvertActionProfileBuilder profileBuilder = new ConvertActionProfileBuilder() ;
            profileBuilder.setProblemReporter(this);
            profileBuilder.buildBiz(file.getPath()) ;
            getProject().log( this , file.getName() + " is build.", Project.MSG_VERBOSE ) ;
        }
    }

}
