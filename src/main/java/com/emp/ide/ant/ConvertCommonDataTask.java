/*
 * Ant task that hands the path of each nodeSettings.xml file to ConvertCommonDataBuilder's
 * buildBiz, with this task as problem reporter and destPath as output folder.
 */
package com.emp.ide.ant;

import com.emp.ide.builder.BuilderModel;
import com.emp.ide.builder.ConvertCommonDataBuilder;

import java.io.File;

import org.apache.tools.ant.Project;

/**
 * convert common data of biz files.<br>
 * 
 */
public class ConvertCommonDataTask extends BuildTask {

    /**
     * Runs only for a file named exactly nodeSettings.xml, as CommonContextTask does.
     */
    protected void compileFile(File file) throws Exception
    {
        if(file.getName().equals("nodeSettings.xml")){
            BuilderModel builderModel = BuilderModel.getInstance();
            ConvertCommonDataBuilder dataBuilder = ConvertCommonDataBuilder.getInstance(builderModel) ;
            dataBuilder.setProblemReporter(this);
            dataBuilder.setOutputPath( destPath );
            // Unlike CommonContextTask, the matched file's path is passed on, so each copy in the
            // tree is processed from its own location.
            dataBuilder.buildBiz(file.getPath());
            
            getProject().log( this , file.getName() + " is build.", Project.MSG_VERBOSE ) ;
        }
    }

}
