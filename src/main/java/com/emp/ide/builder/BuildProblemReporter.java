/*
 * Callback through which builders report build problems, optionally with attribute and exception.
 */
package com.emp.ide.builder;

public interface BuildProblemReporter {

    public void reportProblem(int type, String message, String srcId, String attrName, Exception ex);

    public void reportProblem(int type, String message, String srcId);



}
