/*
 * Ant task that converts each .biz file through ConvertBIZBuilder into destPath, also passing the
 * datasFile path set from the build file.
 */
package com.emp.ide.ant;

import com.emp.ide.builder.BuilderModel;
import com.emp.ide.builder.ConvertBIZBuilder;

import java.io.File;

import org.apache.tools.ant.Project;

/**
 * convert biz tasks.<br>
 * 
 */
public class ConvertBizTask extends BuildTask {
	
	/**
	 * Stays null when the build file gives no datasFile attribute, and is then passed on as null.
	 */
	private String datasFile ;
	
	public void setDatasFile(String datas)
	{
		datasFile = datas ;
	}
	
    protected void compileFile(File file) throws Exception
    {
        if(file.getName().endsWith(".biz") ){
            BuilderModel builderModel = BuilderModel.getInstance();
            ConvertBIZBuilder bizBuilder = ConvertBIZBuilder.getInstance(builderModel) ;
            bizBuilder.setProblemReporter(this);
            bizBuilder.setOutputPath( destPath );
            bizBuilder.buildBiz(file.getPath(),datasFile) ;
            
            getProject().log( this , file.getName() + " is build.", Project.MSG_VERBOSE ) ;
        }
    }

}
