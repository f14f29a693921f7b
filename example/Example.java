/*
 * Registers an Example instance as a model MBean and serves the MBean server through a TCP
 * ConnectorServer. It then drives that server over a ConnectorClient as an ordinary MBeanServer:
 * it reads the description and Temperature, sets Temperature, invokes report and prints each
 * result. A listener added before the write feeds a queue, and the main thread takes the change
 * notification from that queue after the calls.
 */
import com.hp.mw.jmx.modelmbean.ExtendedModelMBean;
import com.hp.mwlabs.jmx.connector.tcp.ConnectorClient;
import com.hp.mwlabs.jmx.connector.tcp.ConnectorServer;
import com.hp.mwlabs.jmx.mbeanserver.ExtendedMBeanServerImpl;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.Attribute;
import javax.management.AttributeChangeNotification;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.ObjectName;

/**
 * Serves a thermostat, described by Example.mbean beside this file, over the TCP connector on a
 * free loopback port, and uses it from a client. After the build, from the project's root:
 * java -cp target/jmx-extensions-1.0-SNAPSHOT.jar:example example/Example.java
 */
public class Example
{
    /**
     * Starts at 20, so the first read prints 20 and the later change reports 20 -> 23.
     */
    private int m_temperature = 20;

    public int getTemperature()
    {
        return m_temperature;
    }

    public void setTemperature(int temperature)
    {
        m_temperature = temperature;
    }

    public String report(String unit)
    {
        return "It is " + m_temperature + " " + unit;
    }

    public static void main(String[] args) throws Exception
    {
        System.setProperty(ConnectorServer.class.getName() + ".host", "127.0.0.1");
        ExtendedMBeanServerImpl server = new ExtendedMBeanServerImpl();
        ObjectName name = new ObjectName("example:type=Thermostat");
        server.registerMBean(new ExtendedModelMBean(new Example()), name);
        // Port 0 leaves the choice of port to the connector, so the client asks getPort for the
        // one in use.
        ConnectorServer connector = new ConnectorServer(server, 0);
        connector.start();

        ConnectorClient client = new ConnectorClient("127.0.0.1", connector.getPort());
        MBeanServer remote = client.connect();
        BlockingQueue<Notification> changes = new LinkedBlockingQueue<>();
        // Registered before setAttribute so the change notification cannot be missed; the listener
        // only queues, and the main thread waits on the queue.
        remote.addNotificationListener(name, (notification, handback) -> changes.add(notification), null, null);
        System.out.println("Described as: " + remote.getMBeanInfo(name).getDescription());
        System.out.println("Temperature: " + remote.getAttribute(name, "Temperature"));
        remote.setAttribute(name, new Attribute("Temperature", 23));
        System.out.println("Temperature set to: " + remote.getAttribute(name, "Temperature"));
        // With Temperature now 23, the result is "It is 23 C".
        System.out.println("Report: " + remote.invoke(name, "report", new Object[] {"C"}, new String[] {"String"}));
        AttributeChangeNotification change = (AttributeChangeNotification) changes.poll(10, TimeUnit.SECONDS);
        System.out.println("Change notified: " + change.getAttributeName() + " " + change.getOldValue() + " -> "
                + change.getNewValue());
        client.close();
        connector.stop();
    }
}
