/*
 * Loads a BuilderModel with only the action and service profiles, initializes it, and uses
 * BIZBuilder to build a single .biz file, with output set to the drive root. Exceptions are
 * printed and end the run.
 */
package com.emp.ide.test;

import com.emp.ide.builder.BIZBuilder;
import com.emp.ide.builder.BuilderModel;

public class TestLoadModel {

    public static void main(String[] args) {
        try {
            BuilderModel model = new BuilderModel("D:\\WKS\\ICRM\\ICRM\\designFiles","ICRMBIZS");
            model.addActionProfile("D:\\WKS\\IDE4EMP\\com.obmerex.ide.module.core\\profiles\\actionProfile.xml");
            model.addServiceProfile("D:\\WKS\\IDE4EMP\\com.obmerex.ide.module.core\\profiles\\serviceProfile.xml");
            model.initialize();
            
            BIZBuilder builder = BIZBuilder.getInstance(model);
            builder.setOutputPath("d:\\");
            // The input .biz file comes from a different design-file tree than the model's root
            // folder.
            builder.buildBiz("D:\\WKS\\DEVWKS\\SRS\\designFiles\\bizs\\SRS\\signOn.biz");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
