package com.emp.ide.builder;

/**
 * The MVC builder for every model version but 2.1; it builds as MVCBuilder does.
 */
public class MVCBuilder11 extends MVCBuilder {
}
