package com.hp.mw.jmx.modelmbean;

import javax.management.AttributeList;

/**
 * Loads and stores the attributes of an ExtendedModelMBean. An implementation is handed in through
 * the MBean descriptor field persistAdapter; the fields name, persistLocation and persistName of the
 * same descriptor are passed to it.
 */
public interface ModelMBeanPersistenceAdapter
{
    AttributeList load(String name, String location, String persistName) throws Exception;

    void store(String name, String location, String persistName, AttributeList attributes) throws Exception;
}
