/*
 * Runs a ConnectorServer over a local ExtendedMBeanServerImpl and talks to it on the loopback
 * address through the MBeanServer returned by ConnectorClient.connect. Each test gets a fresh
 * server, client and Sample in setUp, and tearDown closes the client before stopping the server.
 * The tests cover attribute, invoke and lifecycle calls, exceptions crossing the wire, remote
 * notification listeners, and stream and Subject arguments. They also cover an
 * AggregateMBeanServer over the remote view, and calls that time out or lose their connection, the
 * latter driven by a bare ConnectorEndpoint sending raw messages.
 */
package com.hp.mwlabs.jmx.connector.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.mw.common.util.ResourceManager;
import com.hp.mwlabs.common.util.messaging.ConnectionException;
import com.hp.mwlabs.common.util.messaging.Message;
import com.hp.mwlabs.common.util.messaging.MessageEndpoint;
import com.hp.mwlabs.common.util.messaging.RemoteException;
import com.hp.mwlabs.common.util.messaging.TimeoutException;
import com.hp.mwlabs.jmx.AggregateMBeanServer;
import com.hp.mwlabs.jmx.connector.tcp.proxy.NotificationListenerSkel;
import com.hp.mwlabs.jmx.connector.tcp.proxy.NotificationListenerStub;
import com.hp.mwlabs.jmx.connector.tcp.proxy.Stub;
import com.hp.mwlabs.jmx.connector.tcp.proxy.StubMessage;
import com.hp.mwlabs.jmx.mbeanserver.ExtendedMBeanServerImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.management.Attribute;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationFilterSupport;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.naming.CompositeName;
import javax.security.auth.Subject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConnectorTest {

	/**
	 * Management interface of Sample, matched through the Sample plus MBean naming of a standard
	 * MBean.
	 */
	public interface SampleMBean {
		String getValue();

		void setValue(String value);

		Object echo(Object arg) throws Exception;

		String read(InputStream in) throws IOException;

		void block(long millis) throws InterruptedException;
	}

	/**
	 * A broadcaster, so the tests can fire notifications on the server side and have them reach
	 * listeners added remotely.
	 */
	public static class Sample extends NotificationBroadcasterSupport implements SampleMBean {
		String m_value = "v";
		/**
		 * Each echo argument as received on the server, in call order; tests compare it with what
		 * the client sent.
		 */
		List m_args = new ArrayList();

		public String getValue() {
			return m_value;
		}

		public void setValue(String value) {
			m_value = value;
		}

		/**
		 * An Exception argument is thrown rather than stored, so the client sees the MBean's own
		 * failure.
		 */
		public Object echo(Object arg) throws Exception {
			if (arg instanceof Exception)
				throw (Exception) arg;
			m_args.add(arg);
			return arg;
		}

		public String read(InputStream in) throws IOException {
			// try-with-resources closes the received stream after reading, and the stream test
			// observes that close on the client's stream.
			try (in) {
				return new String(in.readAllBytes());
			}
		}

		public void block(long millis) throws InterruptedException {
			Thread.sleep(millis);
		}
	}

	private MBeanServer m_local;
	private Sample m_sample = new Sample();
	private ObjectName m_name;
	private ConnectorServer m_server;
	private ConnectorClient m_client;
	private MBeanServer m_remote;

	@Before
	public void setUp() throws Exception {
		m_local = new ExtendedMBeanServerImpl();
		m_name = new ObjectName("test:type=Sample");
		m_local.registerMBean(m_sample, m_name);
		// Port 0 is passed here, and the client asks getPort for the port actually in use.
		m_server = new ConnectorServer(m_local, 0);
		m_server.start();
		m_client = new ConnectorClient("127.0.0.1", m_server.getPort());
		m_remote = m_client.connect();
	}

	@After
	public void tearDown() throws Exception {
		m_client.close();
		m_server.stop();
	}

	/**
	 * Invokes a one-argument operation with the signature taken from type: Object.class gives
	 * java.lang.Object and long.class gives long.
	 */
	private Object invoke(MBeanServer server, String operation, Object arg, Class type) throws Exception {
		return server.invoke(m_name, operation, new Object[] { arg }, new String[] { type.getName() });
	}

	@Test
	public void remoteCallsRunOnServer() throws Exception {
		// The same count on both sides shows the remote view is of m_local.
		assertEquals(m_local.getMBeanCount(), m_remote.getMBeanCount());
		assertEquals(Collections.singleton(m_name), m_remote.queryNames(new ObjectName("test:*"), null));
		m_remote.setAttribute(m_name, new Attribute("Value", "w"));
		assertEquals("w", m_remote.getAttribute(m_name, "Value"));
		assertEquals("x", invoke(m_remote, "echo", "x", Object.class));
		// a value of a class outside com.hp reaches the MBean and comes back
		assertEquals(new CompositeName("a/b"), invoke(m_remote, "echo", new CompositeName("a/b"), Object.class));
		// Index 1, because x was echoed first.
		assertEquals(new CompositeName("a/b"), m_sample.m_args.get(1));
		assertEquals(Sample.class.getName(), m_remote.getMBeanInfo(m_name).getClassName());
		ObjectName other = new ObjectName("test:type=Other");
		// The MBean is created in m_local by class name, not on the client.
		m_remote.createMBean(Sample.class.getName(), other);
		assertTrue(m_local.isRegistered(other));
		m_remote.unregisterMBean(other);
		assertFalse(m_local.isRegistered(other));
	}

	@Test
	public void failuresArriveAsThrownLocally() throws Exception {
		try {
			// InstanceNotFoundException arrives as itself.
			m_remote.getAttribute(new ObjectName("test:type=None"), "Value");
			fail();
		}
		catch (InstanceNotFoundException e) {
		}
		try {
			// The IOException thrown by echo comes back wrapped in MBeanException, as it would
			// from a local server.
			invoke(m_remote, "echo", new IOException("boom"), Object.class);
			fail();
		}
		catch (MBeanException e) {
			assertEquals("boom", e.getTargetException().getMessage());
		}
	}

	@Test
	public void remoteListenerHearsNotifications() throws Exception {
		List got = Collections.synchronizedList(new ArrayList());
		// The listener calls m_remote while a notification is being delivered, so the connection
		// must answer a nested call. Type, handback and value give ahv.
		NotificationListener listener = (notification, handback) -> {
			try {
				got.add(notification.getType() + handback + m_remote.getAttribute(m_name, "Value"));
			}
			catch (Exception e) {
				got.add(e);
			}
		};
		NotificationFilterSupport filter = new NotificationFilterSupport();
		filter.enableType("a");
		m_remote.addNotificationListener(m_name, listener, filter, "h");
		// Only type a passes the filter, b is dropped, and the third send comes after removal. The
		// assertion follows the sends with no wait, so delivery is expected to be finished when
		// sendNotification returns.
		m_sample.sendNotification(new Notification("a", m_sample, 1));
		m_sample.sendNotification(new Notification("b", m_sample, 2));
		m_remote.removeNotificationListener(m_name, listener);
		m_sample.sendNotification(new Notification("a", m_sample, 3));
		assertEquals(Arrays.asList("ahv"), got);
		// a stub deregistered leaves no way back to its listener
		ConnectorEndpoint endpoint = new ConnectorEndpoint(null, null, null);
		Stub stub = new NotificationListenerStub(null, new NotificationListenerSkel(listener, null, null));
		endpoint.registerStub(stub);
		endpoint.deregisterStub(stub);
		assertNull(endpoint.resolveSkel(listener));
	}

	@Test
	public void streamArgumentIsReadFromClient() throws Exception {
		// A one-element array, so the anonymous subclass can record the close.
		boolean closed[] = { false };
		InputStream in = new ByteArrayInputStream("data".getBytes()) {
			public void close() {
				closed[0] = true;
			}
		};
		assertEquals("data", invoke(m_remote, "read", in, InputStream.class));
		assertTrue(closed[0]);
	}

	@Test
	public void subjectKeepsItsIdentity() throws Exception {
		Subject subject = new Subject();
		// The caller gets back the very Subject it sent.
		assertSame(subject, invoke(m_remote, "echo", subject, Object.class));
		invoke(m_remote, "echo", subject, Object.class);
		assertTrue(m_sample.m_args.get(0) instanceof Subject);
		// The server holds a copy, but the same copy for both sends, so identity is kept per
		// Subject on the server side.
		assertNotSame(subject, m_sample.m_args.get(0));
		assertSame(m_sample.m_args.get(0), m_sample.m_args.get(1));
		// another Subject, though equal in content, is not taken for the first
		Subject other = new Subject();
		assertSame(other, invoke(m_remote, "echo", other, Object.class));
		// After a second Subject has been sent, the first still maps back to itself.
		assertSame(subject, invoke(m_remote, "echo", subject, Object.class));
	}

	@Test
	public void aggregateMirrorsRemoteServer() throws Exception {
		AggregateMBeanServer aggregate = new AggregateMBeanServer();
		// Adds the remote view under id r, so names gain the prefix r., and later registrations
		// are followed until removal.
		aggregate.addMBeanServer("r", m_remote);
		assertEquals("v", aggregate.getAttribute(new ObjectName("r.test:type=Sample"), "Value"));
		m_local.registerMBean(new Sample(), new ObjectName("test:type=Later"));
		assertTrue(aggregate.isRegistered(new ObjectName("r.test:type=Later")));
		aggregate.removeMBeanServer("r");
		m_local.registerMBean(new Sample(), new ObjectName("test:type=Last"));
		assertFalse(aggregate.isRegistered(new ObjectName("r.test:type=Last")));
	}

	@Test
	public void callsEndWithoutHanging() throws Exception {
		try {
			// Blocks 500 ms past Stub.TIMEOUT; the resulting TimeoutException reaches the caller
			// wrapped in UndeclaredThrowableException.
			invoke(m_remote, "block", Long.valueOf(Stub.TIMEOUT + 500), long.class);
			fail();
		}
		catch (UndeclaredThrowableException e) {
			assertTrue(e.getCause() instanceof TimeoutException);
		}
		CountDownLatch told = new CountDownLatch(1);
		// A second connection made by hand. Its second argument is called with the message
		// endpoint and an exception, and the latch records that call.
		ConnectorEndpoint endpoint = new ConnectorEndpoint(new MessageEndpoint(new Socket("127.0.0.1", m_server
			.getPort())), (messageEndpoint, exception) -> told.countDown(), null);
		endpoint.startup();
		MessageEndpoint messages = endpoint.getMessageEndpoint();
		// a message that is no StubMessage, and one that calls no skel of the connection
		Object bodies[] = { "x", new StubMessage("x", "length", new Class[0], new Object[0]) };
		String keys[] = { "ILLEGAL_MESSAGE", "UNKNOWN_TARGET" };
		for (int i = 0; i < bodies.length; i++) {
			// Serialized bodies go out as raw messages, bypassing any stub. Each must be answered
			// with a RemoteException whose root cause carries the matching resource text formatted
			// with java.lang.String.
			Message message = messages.acquireMessage(null, messages.serialize(bodies[i]));
			message.send();
			try {
				message.waitForReply(5000);
				fail();
			}
			catch (RemoteException e) {
				assertEquals(ResourceManager.formatString(ConnectorEndpoint.class.getName(), keys[i],
					String.class.getName()), e.getRootCause().getMessage());
			}
		}
		ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
		// Stops the server after 300 ms, while the 5000 ms block below is still pending; shutdown
		// still lets this delayed task run.
		timer.schedule(() -> {
			m_server.stop();
			return null;
		}, 300, TimeUnit.MILLISECONDS);
		timer.shutdown();
		try {
			// The pending call fails with ConnectionException instead of waiting out the block,
			// and the endpoint then reports the lost connection to its callback.
			invoke(endpoint.getMBeanServerStub(), "block", Long.valueOf(5000), long.class);
			fail();
		}
		catch (UndeclaredThrowableException e) {
			assertTrue(e.getCause() instanceof ConnectionException);
		}
		assertTrue(told.await(5, TimeUnit.SECONDS));
	}
}
