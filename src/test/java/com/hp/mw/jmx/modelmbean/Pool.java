package com.hp.mw.jmx.modelmbean;

/**
 * Managed resource of the model MBean tests; Pool.mbean beside it describes it.
 */
public class Pool
{
    private int m_size = 4;

    public int getSize()
    {
        return m_size;
    }

    public void setSize(int size)
    {
        m_size = size;
    }

    public String getName()
    {
        return "main";
    }

    public String resize(int size, String reason)
    {
        m_size = size;
        return reason + ":" + size;
    }
}
