/*
 * getInstance returns a fresh builder and takes no settings from the model.
 */
package com.emp.ide.builder;

/**
 * 构造htm文件的类
 * 
 */
public class HTMBuilder extends AbstractBuilder {

	public void buildHtm(String srcFile) throws Exception {

	}

	public static HTMBuilder getInstance(BuilderModel builderModel) throws Exception {
		HTMBuilder builder = new HTMBuilder();
		return builder;
	}
}
