/*
 * Holds the JVM's file.encoding system property, read once when the class loads.
 */
package com.obmerex.ide.editor;

public class IDEConstance {
	
	public static String encoding = System.getProperty("file.encoding") ;
	 
}
