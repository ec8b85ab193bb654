/*
 * Runs the group conversion once from a main method. It creates a BuilderModel from a design-file
 * root and the project name ICRMBIZS, registers action, service, function and format profiles, and
 * initializes the model. It then passes the model to ConvertCommonDataBuilder, which builds from
 * the project's nodeSettings.xml. Any exception is printed and ends the run.
 */
package com.emp.ide.test;

import com.emp.ide.builder.BuilderModel;
import com.emp.ide.builder.ConvertCommonDataBuilder;

/**
 * 
 * 测试分组配置文件自动转换工具。
 * 
 *
 */
public class TestBuildGrp {
    public static void main(String[] args) {
        try {
        	
            BuilderModel model = new BuilderModel("D:\\WKS\\ICRM\\ICRM\\designFiles","ICRMBIZS");
            model.addActionProfile("D:\\WKS\\IDE4EMP\\com.obmerex.ide.module.core\\profiles\\actionProfile.xml");
            model.addServiceProfile("D:\\WKS\\IDE4EMP\\com.obmerex.ide.module.core\\profiles\\serviceProfile.xml");
            model.addFunctionProfile("D:\\WKS\\IDE4EMP\\com.obmerex.ide.module.core\\profiles\\function.xml");
            model.addFormatProfile("D:\\WKS\\IDE4EMP\\com.obmerex.ide.module.core\\profiles\\formatProfile.xml");
            model.initialize();
            ConvertCommonDataBuilder builder = ConvertCommonDataBuilder.getInstance(model);
            // The output path is the same folder that holds the nodeSettings.xml input.
            builder.setOutputPath("D:\\WKS\\ICRM\\ICRM\\designFiles\\bizs\\ICRMBIZS");
            builder.buildBiz("D:\\WKS\\ICRM\\ICRM\\designFiles\\bizs\\ICRMBIZS\\nodeSettings.xml");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
