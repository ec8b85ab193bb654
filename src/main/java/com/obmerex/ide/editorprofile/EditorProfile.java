/*
 * Maps editor element names to implementation class names, filled through add as child objects
 * arrive: an Element adds its own name and class, a nested EditorProfile merges all its pairs, and
 * in both cases the first entry for a name wins.
 */
package com.obmerex.ide.editorprofile;

import com.obmerex.util.xmlloader.Externalizable;

import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Node;

/**
 * The EditorProfile defines the implement class of Editor elements
 * 
 */
public class EditorProfile implements Externalizable {

    private HashMap map = new HashMap();

    public String getElementClass(String name){
        return (String)map.get(name);
    }
    public Externalizable initializeFrom(Node node) {
        return this;
    }

    public void add(Externalizable obj) {
        if(obj instanceof Element){
            Element ele = (Element)obj ;
            // Elements missing the id or implClass attribute are dropped.
            if(ele.name == null || ele.className == null)
                return ;
            if(map.containsKey(ele.name))
                return ;
            map.put(ele.name, ele.className) ;
        }
        if(obj instanceof EditorProfile){
            EditorProfile p = (EditorProfile)obj ;
            Iterator it = p.map.keySet().iterator() ;
            while(it.hasNext()){
                String key = (String)it.next() ;
                if(map.containsKey(key))
                    continue ;
                map.put(key, p.map.get(key)) ;
            }
        }
    }
}
