package com.emp.ide.ant;

/**
 * The nested profileDefine of InitEnvTask: an extra profile file of type action, service, format
 * or function.
 */
public class ProfileDefine {

    private String type;

    private String fileName;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
