/*
 * Ant task that runs FunctionBuilder's buildFunction once per execution into destPath; it extends
 * Ant's Task directly, so there is no source file or folder to walk.
 */
package com.emp.ide.ant;

import com.emp.ide.builder.BuilderModel;
import com.emp.ide.builder.FunctionBuilder;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class CommonFunctionTask extends Task {

    protected String destPath = null;

    public void execute() throws BuildException
    {
        try {
            BuilderModel builderModel = BuilderModel.getInstance();
            FunctionBuilder builder = FunctionBuilder.getInstance(builderModel) ;
            builder.setOutputPath( destPath );
            builder.buildFunction();
            getProject().log( this , "function is build.", Project.MSG_VERBOSE ) ;
        } catch (Exception e) {
            // Only the exception text is kept; unlike BuildTask, no stack trace is printed first.
            throw new BuildException(e.toString());
        }

    }

    public void setDestPath(String destPath)
    {
        this.destPath = destPath;
    }

}
