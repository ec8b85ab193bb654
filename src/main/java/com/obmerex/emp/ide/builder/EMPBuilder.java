/*
 * Base for builders that turn an editor's XMLNode tree into a definition file. saveXMLFile runs a
 * subclass's compile, serializes the result and writes it to disk. genPackageFmt and filterAttr
 * are helpers that subclasses call during compile. Write failures go to the reporter, so
 * setProblemReporter must be called before saving.
 */
package com.obmerex.emp.ide.builder;

import com.obmerex.ide.builder.format.FormatGenerator;
import com.obmerex.ide.editor.IDEConstance;
import com.obmerex.ide.editor.XMLNode;
import com.emp.ide.builder.BuildProblemReporter;
import com.emp.ide.builder.BuilderModel;

import java.io.File;
import java.io.FileOutputStream;

public abstract class EMPBuilder {
	protected BuildProblemReporter reporter;

	public abstract XMLNode compile(XMLNode node, String id) throws Exception;

	public final void saveXMLFile(String fileName, XMLNode node, String id)
			throws Exception {
		// An exception from compile is thrown to the caller; only later failures, in encoding or
		// writing, go to the reporter.
		node = compile(node, id);
		try {
			String xmlEncoding = BuilderModel.getInstance().getXmlEncoding();
			File file = new File(fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			StringBuffer strBuf = new StringBuffer();
			// With a null encoding the tree keeps its own encoding setting, and the bytes are
			// written in it.
			if (xmlEncoding != null) {
				node.setEncoding(xmlEncoding);
			}
			node.toXMLContent(0, strBuf, true);
			FileOutputStream fo = new FileOutputStream(fileName);
			try {
				// The bytes use the configured encoding, matching the one just set on the tree,
				// and otherwise IDEConstance.encoding.
				if (xmlEncoding != null) {
					fo.write(strBuf.toString().getBytes(xmlEncoding));
				} else {
					fo.write(strBuf.toString().getBytes(IDEConstance.encoding));
				}
			} finally {
				fo.close();
			}
		} catch (Exception e) {
			reporter.reportProblem(0, "", fileName, fileName, e);
		}
	}

	public XMLNode genPackageFmt(String headMsgID, XMLNode aNode)
			throws Exception {
		// A source node without packageType yields null, which callers treat as nothing to
		// convert.
		String pkgType = aNode.getAttrValue("packageType");
		if (pkgType == null)
			return null;
		XMLNode packageType = BuilderModel.getInstance().getPackageProfile();
		XMLNode pkgNode = packageType.findChildNode(pkgType);
		// The packageType value names a child of the package profile whose fmtGenClass attribute
		// names a FormatGenerator class, created by its no-argument constructor. A missing class
		// becomes an Exception naming both; other reflection failures pass through unchanged.
		String fmtBuilderClass = pkgNode.getAttrValue("fmtGenClass");
		XMLNode dict = BuilderModel.getInstance().getDict();
		FormatGenerator fmtGen = null;
		try {
			fmtGen = (FormatGenerator) Class.forName(fmtBuilderClass)
					.newInstance();
		} catch (ClassNotFoundException e) {
			throw new Exception("packageType [" + pkgType + "] builder class ["
					+ fmtBuilderClass + "] not found!");
		}
		fmtGen.setMessageHeadID(headMsgID);
		XMLNode fmtNode = fmtGen.generateFormatNode(aNode, dict);
		return fmtNode;
	}

	public void setProblemReporter(BuildProblemReporter reporter) {
		this.reporter = reporter;
	}

	public void filterAttr(XMLNode source, String attrName) {
		XMLNode child;
		try {
			// A failure at one node stops the visit of that node's remaining children, while its
			// siblings higher up are still visited.
			source.setAttrValue(attrName, null);
			for (int i = 0; i < source.getChilds().size(); i++) {
				child = (XMLNode) source.getChilds().elementAt(i);
				filterAttr(child, attrName);
			}
		} catch (Exception e) {
		}
	}
}
