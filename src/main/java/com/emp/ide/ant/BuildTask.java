/*
 * Ant fills srcPath, srcFile, destPath and subFolder through the setters, execute walks the input
 * and calls the subclass's compileFile for each file, and builders report back through the
 * BuildProblemReporter methods, which log at error level. Subclasses choose which files they
 * handle and read prefixed project properties through getPropertiesMap.
 */
package com.emp.ide.ant;

import com.emp.ide.builder.BuildProblemReporter;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Base of the build tasks: compiles a single source file or every file under a source folder.
 */
public abstract class BuildTask extends Task implements BuildProblemReporter{

    protected String srcPath = null;
    protected String srcFile = null;
    /**
     * Output folder handed unchanged to each builder; stays null if the build file never sets it.
     */
    protected String destPath = null;
    protected String subFolder = null;
    
    public void execute() throws BuildException
    {
        try {
            // An empty srcPath counts as unset, so srcFile is used instead; a srcFile that does
            // not exist is skipped silently.
            if (srcPath != null && srcPath.length() > 0) {
                File folder = new File(srcPath);
                compileFolder(folder);
            } else if (srcFile != null && srcFile.length() > 0) {
                File file = new File(srcFile);
                if (file.exists()) {
                    compileFile(file);
                }
            }
        } catch (Exception e) {
        	e.printStackTrace() ;
            // Any failure, including one from deep in the folder walk, becomes a BuildException
            // carrying only the exception text, which stops the Ant build.
            throw new BuildException(e.toString());
        }

    }

    public void setSubFolder(String subFolder)
    {
        this.subFolder = subFolder;
    }

    public void setSrcFile(String srcFile)
    {
        this.srcFile = srcFile;
    }

    public void setSrcPath(String srcPath)
    {
        this.srcPath = srcPath;
    }

    public void setDestPath(String destPath)
    {
        this.destPath = destPath;
    }

	protected void compileFolder(File folder) throws Exception{
		// A missing path, or a plain file given as srcPath, yields no work rather than an error.
		if (!folder.exists() || !folder.isDirectory()) {
			return;
		} else {
			File[] resources = folder.listFiles();
			for (int i = 0; i < resources.length; i++) {
				if (resources[i].isDirectory()) {
					compileFolder(resources[i]);
				} else {
					try {
						compileFile(resources[i]);
					} catch (Exception e) {
						e.printStackTrace() ;
						// The first failing file ends the whole walk; its path leads the message
						// so the build output names it.
						throw new Exception(resources[i] + " build failed:"
								+ e.toString());
					}
				}
			}
		}
	}
    
	/**
	 * Called for every file found, so implementations must ignore files they do not handle.
	 */
	protected abstract void compileFile(File file) throws Exception ;

    /**
     * Creates each folder of path from its start down, e.g. "a\b\c.txt" gives "a/" then "a/b/" and
     * "/a/b" gives "/a/" then "/a/b/". A last segment containing a dot is taken as a file name and
     * dropped.
     */
    public static void makeFolder(String path) throws Exception{
        // replace '\' to '/'
        path = path.replace('\\', '/');

        // exclude 'file' part from path.
        if(path.lastIndexOf(".") > path.lastIndexOf("/")) {
                path = path.substring(0, path.lastIndexOf("/") + 1);
        }

        // make sure the path ends with '/'
        if (!path.endsWith("/"))
            path += "/";

        // trim spliters at the start of path; an absolute path starts from the root.
        String tempFolderName = path.startsWith("/") ? "/" : "";
        // Leading slashes are dropped so the loop below gets no empty first segment;
        // tempFolderName already holds the root.
        while (path.startsWith("/")) {
            path = path.substring(1, path.length());
        }
        
        // make up the folders. 
        while (path.indexOf("/") != -1) {
            tempFolderName = tempFolderName + path.substring(0, path.indexOf("/")) + "/";
            path = path.substring(path.indexOf("/") + 1, path.length());
            File folder = new File(tempFolderName);
            // Each level is created on its own, parents before children, and existing folders are
            // left as they are.
            if (!folder.exists())
                folder.mkdir();
        }
    }

    /**
     * When a file name and an exception are both given, first logs the exception under the file's
     * bare name, e.g. C:\src\a.biz gives [a.biz] found: and the exception text; the message is
     * logged in every case.
     */
    public final void reportProblem(int problemType,String message,String stepImformation,String fileName,Exception exception)
    {
        if(fileName != null && fileName.length() > 0 && exception!=null){
            if(fileName.indexOf("\\") != -1) {
                fileName = fileName.substring( fileName.lastIndexOf("\\") + 1 ) ;
            }
            if(fileName.indexOf("/") != -1) {
                fileName = fileName.substring( fileName.lastIndexOf("/") + 1 ) ;
            }
            toConsole( "[" +fileName + "] found:" + exception.toString() ) ;
        }
        toConsole(message);
    }

    public final void reportProblem(int problemType,String message,String stepImformation)
    {
        toConsole(message);
    }
    
    /**
     * Null or empty messages are dropped; the rest go to the Ant log at error level.
     */
    public final void toConsole( String msg ){
        if(msg==null || msg.length()<=0){
            return ;
        }
        getProject().log( msg, Project.MSG_ERR) ;
    }
    
    /**
     * Builds a new map of the project properties whose names start with keyPrefix, keeping full
     * keys; an empty prefix matches every key.
     */
    public final HashMap getPropertiesMap(String keyPrefix)
    {
        Hashtable props = getProject().getProperties() ;
        HashMap propertiesMap = new HashMap() ;
        for(Enumeration keys = props.keys();keys.hasMoreElements();){
        	String key = (String)keys.nextElement() ;
            if(key.startsWith(keyPrefix)){
                propertiesMap.put(key, props.get(key)) ;
            }
        }
        return propertiesMap ;
    }
}
