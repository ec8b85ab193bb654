package com.obmerex.ide.builder.format;

import com.obmerex.emp.ide.builder.EMPBuilder;
import com.obmerex.ide.editor.XMLNode;
import com.emp.ide.builder.BuildProblemReporter;
import com.emp.ide.builder.BuilderModel;

public abstract class FormatBuilder extends EMPBuilder 
                                    implements FormatGenerator{
  
  public String messageHeadId;
  public XMLNode dictNode;
  
  public FormatBuilder() {
    super();
  }
  
  
  /**
   * Returns null whenever the shared model lookup throws.
   */
  public XMLNode getCommonFormat(){
    try {
       return BuilderModel.getInstance().getCommonFormat();
     } catch (Exception e) {
       return null;
     }
  }


  public void setProblemReporter(BuildProblemReporter r) {
  }
  /**
   * dictNode is set before compile runs. An exception from compile is rethrown unchecked, with
   * it as the cause.
   */
  public XMLNode generateFormatNode(XMLNode refDataNode,XMLNode dataDictionary) {
    this.dictNode = dataDictionary;
    try {
      return compile(refDataNode,this.messageHeadId);
    } catch (Exception e) {

      throw new RuntimeException(e);
    } 
  }

  public void setMessageHeadID(String headerID) {
   messageHeadId = headerID;
  }
}
