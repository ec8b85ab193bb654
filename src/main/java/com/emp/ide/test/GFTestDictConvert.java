/*
 * Converts one data-dictionary XML file into a second XML file with GFTestBuilder, setting the XML
 * encoding to UTF-8 before the build.
 */
package com.emp.ide.test;

import com.emp.ide.builder.GFTestBuilder;

public class GFTestDictConvert {
	public static void main(String[] args) {
		try {
			GFTestBuilder gfBuilder = new GFTestBuilder();
			gfBuilder.setXMLEncoding("UTF-8");
			gfBuilder.buildDict("D:\\temp\\dataDict.xml", "D:\\temp\\dataDictMobile.xml");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
