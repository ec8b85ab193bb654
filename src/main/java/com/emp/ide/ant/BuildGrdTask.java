/*
 * Ant task that builds each .grd file through GRDBuilder, passing the JSP encoding, the file's
 * folder relative to srcPath and the file name without its extension. The encoding defaults to
 * GB18030 and can be set from the build file.
 */
package com.emp.ide.ant;

import com.emp.ide.builder.GRDBuilder;

import java.io.File;

import org.apache.tools.ant.Project;

/**
 * build grd model tasks <br>
 * 
 */
public class BuildGrdTask extends BuildTask {
    
    private String jspEncoding = "GB18030";

    protected void compileFile(File file) throws Exception
        {
            if (file.getName().endsWith(".grd")) {
                GRDBuilder grdBuilder = GRDBuilder.getInstance(jspEncoding);
                grdBuilder.setProblemReporter(this);
                grdBuilder.setOutputPath(destPath);
                grdBuilder.buildGRDModel(file.getPath(), getRelaPath(file),
                        file.getName().substring(0, file.getName().length()-4));
                getProject().log(this, file.getName() + " is build.", Project.MSG_VERBOSE);
            }
        }

    public String getJspEncoding() {
        return jspEncoding;
    }

    public void setJspEncoding(String jspEncoding) {
        this.jspEncoding = jspEncoding;
    }

    private String getRelaPath(File file)
    {
        try{
        String fileName = file.getPath();
        if(srcPath==null||!fileName.startsWith(srcPath)){
            return "";
        } else { 
            // E.g. srcPath /src and file /src/a/x.grd give /a/x.grd here, then /a/ once the name
            // is cut off.
            String result = fileName.substring(srcPath.length());
            result = result.substring(0,result.length()-file.getName().length());
            return result;
        }
        } catch(Exception e){
            return "";
        }
    }
}
