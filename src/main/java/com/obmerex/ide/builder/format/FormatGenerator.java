/*
 * Contract for format generators. Set the reporter and the header ID before calling
 * generateFormatNode, because several implementations read the header ID during generation.
 */
package com.obmerex.ide.builder.format;

import com.obmerex.ide.editor.XMLNode;
import com.emp.ide.builder.BuildProblemReporter;

public interface FormatGenerator {
  
  public void setProblemReporter(BuildProblemReporter r);
  
  public XMLNode generateFormatNode(XMLNode refDataNode,XMLNode dataDictionary);
  
  
  public void setMessageHeadID(String headerID);
}
