/*
 * Makes the object for a DOM node by tag name: a node named Element gives an Element, every other
 * name an EditorProfile.
 */
package com.obmerex.ide.editorprofile;

import com.obmerex.util.xmlloader.Externalizable;
import com.obmerex.util.xmlloader.ObjectMaker;

import org.w3c.dom.Node;

/**
 * ObjectMaker of EditorProfile
 * 
 */
public class ProfileObjectMaker implements ObjectMaker{

    public Externalizable createObject(Node node) {
    	try{
    		Externalizable o;
            String ename = node.getNodeName() ;
            if(ename.equals("Element"))
                o = new Element();
            else
                o = new EditorProfile();
            return o ;
        }catch(Exception e){
            e.printStackTrace() ;
        }
        // Reached only if creating the object throws; the caller then gets null.
        return null ;
    }

}
