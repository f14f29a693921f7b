/*
 * Runs one end of a connector connection: incoming messages are deserialized into stub calls,
 * checked against this side's registered skels, invoked locally and answered with a serialized
 * result. While writing, replaceObject swaps notification listeners, input streams, subjects,
 * primitive Class objects and any registered skel for stubs; while reading, resolveObject turns
 * stubs back into local skels or registers stubs that point to the far side. A registry of three
 * maps (stub by id, skel by id, stub by skel or target) links both directions and is emptied on
 * disconnect. startup must run first, as it starts the message endpoint and registers the
 * MBeanServer stub.
 */
package com.hp.mwlabs.jmx.connector.tcp;

import com.hp.mwlabs.common.io.AdaptableObjectInputStreamWithLoader;
import com.hp.mwlabs.common.io.AdaptableObjectOutputStream;
import com.hp.mwlabs.common.io.ObjectInputStreamAdapter;
import com.hp.mwlabs.common.io.ObjectOutputStreamAdapter;
import com.hp.mwlabs.common.util.messaging.ConnectionException;
import com.hp.mwlabs.common.util.messaging.DisconnectListener;
import com.hp.mwlabs.common.util.messaging.Message;
import com.hp.mwlabs.common.util.messaging.MessageEndpoint;
import com.hp.mwlabs.common.util.messaging.MessageException;
import com.hp.mwlabs.common.util.messaging.MessageListener;
import com.hp.mwlabs.common.util.messaging.Serializer;
import com.hp.mwlabs.jmx.connector.tcp.proxy.InputStreamSkel;
import com.hp.mwlabs.jmx.connector.tcp.proxy.InputStreamStub;
import com.hp.mwlabs.jmx.connector.tcp.proxy.MBeanServerStub;
import com.hp.mwlabs.jmx.connector.tcp.proxy.NotificationListenerSkel;
import com.hp.mwlabs.jmx.connector.tcp.proxy.NotificationListenerStub;
import com.hp.mwlabs.jmx.connector.tcp.proxy.ProxyRegistry;
import com.hp.mwlabs.jmx.connector.tcp.proxy.Stub;
import com.hp.mwlabs.jmx.connector.tcp.proxy.StubMessage;
import com.hp.mwlabs.jmx.connector.tcp.proxy.StubType;
import com.hp.mwlabs.jmx.connector.tcp.proxy.SubjectStub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.Serializable;
import java.rmi.server.UID;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.NotificationListener;
import javax.security.auth.Subject;

class ConnectorEndpoint implements DisconnectListener, MessageListener, Serializer, ObjectInputStreamAdapter,
	ObjectOutputStreamAdapter, ProxyRegistry {

	private static final String CLASS = ConnectorEndpoint.class.getName();
	/**
	 * Boolean.getBoolean is true only when the system property named after this class plus
	 * ".debug" holds "true", ignoring case.
	 */
	private static final boolean DEBUG = Boolean.getBoolean(CLASS + ".debug");
	// the classes a connection may read, where the system property named after this class plus ".serialFilter"
	// is set, in the pattern syntax of jdk.serialFilter; unset, a connection reads what the JVM lets it read
	private static final String SERIAL_FILTER = System.getProperty(CLASS + ".serialFilter");
	/**
	 * Null when the property is unset; FILTER is then never installed, which also keeps it from
	 * calling checkInput on null.
	 */
	private static final ObjectInputFilter PATTERN = (SERIAL_FILTER == null) ? null : ObjectInputFilter.Config
		.createFilter(SERIAL_FILTER);
	// a class that is not Serializable, such as a Class argument's or that of the skel a stub resolves to,
	// is never made from the bytes, so only Serializable ones are judged
	private static final ObjectInputFilter FILTER = info -> (info.serialClass() != null && !Serializable.class
		.isAssignableFrom(info.serialClass())) ? ObjectInputFilter.Status.UNDECIDED : PATTERN.checkInput(info);

	private MessageEndpoint m_messageEndpoint;
	private MBeanServerStub m_mbeanServerStub;
	/**
	 * Local MBeanServer this side serves, or null on a side that only calls the far one.
	 */
	private MBeanServer m_mbeanServerSkel;
	private DisconnectListener m_disconnectListener;
	/**
	 * Every registered stub by its id.
	 */
	private Map m_idToStub = new HashMap();
	/**
	 * Local object behind a stub id, only for stubs that have a skel.
	 */
	private Map m_idToSkel = new HashMap();
	/**
	 * Keyed by identity, so a skel's own equals and hashCode play no part; both skels and stub
	 * targets are keys here.
	 */
	private Map m_skelToStub = new IdentityHashMap();

	ConnectorEndpoint(MessageEndpoint messageEndpoint, DisconnectListener disconnectListener,
		MBeanServer mbeanServerSkel) {
		m_messageEndpoint = messageEndpoint;
		m_disconnectListener = disconnectListener;
		m_mbeanServerSkel = mbeanServerSkel;
	}

	public void startup() {
		if (DEBUG)
			System.out.println("ConnectorEndpoint.startup");
		// This endpoint is handed over in its disconnect, message and serializer roles before the
		// server stub below is made.
		m_messageEndpoint.startup(this, this, this);
		// With a local server the stub takes this endpoint's own id; without one it takes the "id"
		// property the far side sent, so both ends name the same server stub.
		if (m_mbeanServerSkel != null) {
			m_mbeanServerStub = new MBeanServerStub(m_messageEndpoint, m_messageEndpoint.getId(), m_mbeanServerSkel);
		}
		else {
			m_mbeanServerStub = new MBeanServerStub(m_messageEndpoint, m_messageEndpoint.getRemoteProperties()
				.getProperty("id"), null);
		}
		// Registration maps the local server to its stub, so it goes out as that stub and incoming
		// calls on it pass the target check in handleMessage.
		registerStub(m_mbeanServerStub);
	}

	public void shutdown() {
		if (DEBUG)
			System.out.println("ConnectorEndpoint.shutdown");
		m_messageEndpoint.shutdown();
	}

	public MessageEndpoint getMessageEndpoint() {
		return m_messageEndpoint;
	}

	public MBeanServerStub getMBeanServerStub() {
		return m_mbeanServerStub;
	}

	public void handleDisconnect(MessageEndpoint endpoint, ConnectionException exception) {
		// Stubs and skels of the lost connection are dropped before the outer listener is told.
		clearProxies();
		if (m_disconnectListener != null)
			m_disconnectListener.handleDisconnect(endpoint, exception);
	}

	public void handleMessage(Message message) throws Throwable {
		// Deserializing runs resolveObject, so stubs inside the message already come back as local
		// skels.
		Object object = deserialize(message.getBody());
		if (object instanceof StubMessage) {
			// only the skels of this connection are called
			Object target = ((StubMessage) object).getTarget();
			// resolveSkel finds only objects registered as a skel or target, so a target not
			// registered here is refused, reported by its class name.
			if (resolveSkel(target) == null)
				throw new MessageException(CLASS, "UNKNOWN_TARGET", (target == null) ? null : target.getClass()
					.getName());
			Object result = ((StubMessage) object).localInvoke();
			// The result is written through replaceObject, so a returned listener, stream or
			// subject goes back as a stub. The request is released once the reply exists and
			// before it is sent.
			Message reply = message.acquireReply(null, serialize(result));
			message.release();
			reply.send(null, null);
			reply.release();
		}
		else {
			throw new MessageException(CLASS, "ILLEGAL_MESSAGE", object.getClass().getName());
		}
	}

	public String createStubId() {
		// A java.rmi UID is unique on the host that makes it, so stub ids do not repeat within
		// this JVM.
		return new UID().toString();
	}

	/**
	 * Registering the same stub again re-puts the same entries. Both skel and target map back to
	 * the stub so either one met in an outgoing object graph is replaced by it.
	 */
	public synchronized void registerStub(Stub stub) {
		String id = stub.getId();
		m_idToStub.put(id, stub);
		Object skel = stub.getSkel();
		if (skel != null) {
			m_idToSkel.put(id, skel);
			m_skelToStub.put(skel, stub);
		}
		Object target = stub.getTarget();
		if (target != null)
			m_skelToStub.put(target, stub);
		if (DEBUG) {
			System.out.println("ConnectorEndpoint.registerStub: stub " + stub + ", id=" + stub.getId() + ", skel="
				+ skel + ", reg=" + this);
		}
	}

	public synchronized Object deregisterStub(Stub stub) {
		m_idToStub.remove(stub.getId());
		// The skel is looked up by id and returned to the caller; a stub with no skel returns
		// null.
		Object skel = m_idToSkel.remove(stub.getId());
		if (skel != null) {
			m_skelToStub.remove(skel);
		}
		m_skelToStub.remove(stub.getTarget());
		if (DEBUG) {
			System.out.println("ConnectorEndpoint.deregisterStub: stub=" + stub + ", id=" + stub.getId() + ", skel="
				+ skel + ", reg=" + this);
		}
		return skel;
	}

	public synchronized Stub deregisterSkel(Object skel) {
		// Either a skel or a target may be passed as the key; all entries of the stub found are
		// then cleared whichever of the two it was.
		Stub stub = (Stub) m_skelToStub.remove(skel);
		if (stub != null) {
			m_idToStub.remove(stub.getId());
			m_idToSkel.remove(stub.getId());
			m_skelToStub.remove(stub.getSkel());
			m_skelToStub.remove(stub.getTarget());
		}
		if (DEBUG) {
			System.out.println("ConnectorEndpoint.deregisterSkel: skel=" + skel + ", stub=" + stub
				+ ((stub == null) ? "" : ", id=" + stub.getId()) + ", reg=" + this);
		}
		return stub;
	}

	public synchronized Stub resolveSkel(Object skel) {
		return (Stub) m_skelToStub.get(skel);
	}

	public synchronized Object resolveStub(Stub stub) {
		Object skel = m_idToSkel.get(stub.getId());
		if (DEBUG) {
			System.out.println("ConnectorEndpoint.resolveStub: stub=" + stub + ", id=" + stub.getId() + ", skel="
				+ skel + ", reg=" + this);
		}
		return skel;
	}

	public synchronized Stub lookupStub(Stub stub) {
		return (Stub) m_idToStub.get(stub.getId());
	}

	public synchronized void clearProxies() {
		// Called on disconnect; afterwards every earlier stub id is unknown and messages aimed at
		// old targets are refused.
		m_idToSkel.clear();
		m_idToStub.clear();
		m_skelToStub.clear();
	}

	public byte[] serialize(Object obj) throws IOException {
		return serialize(obj, this);
	}

	public byte[] serialize(Object obj, ObjectOutputStreamAdapter adapter) throws IOException {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		AdaptableObjectOutputStream objectStream = new AdaptableObjectOutputStream(byteStream, adapter);
		objectStream.writeObject(obj);
		// Closing the object stream flushes its buffer into byteStream; reading the bytes before
		// that could miss the tail.
		objectStream.close();
		byteStream.close();
		return byteStream.toByteArray();
	}

	public Object deserialize(byte bytes[]) throws IOException, ClassNotFoundException {
		// Classes are loaded through the calling thread's context class loader.
		return deserialize(bytes, this, Thread.currentThread().getContextClassLoader());
	}

	public Object deserialize(byte bytes[], ObjectInputStreamAdapter adapter, ClassLoader loader)
		throws IOException, ClassNotFoundException {
		ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
		AdaptableObjectInputStreamWithLoader objectStream = new AdaptableObjectInputStreamWithLoader(byteStream,
			loader, adapter);
		// The filter is set only when a pattern was configured.
		if (PATTERN != null)
			objectStream.setObjectInputFilter(FILTER);
		return objectStream.readObject();
	}

	public Object resolveObject(Object obj) throws IOException {
		if (obj instanceof Stub) {
			Stub stub = (Stub) obj;
			// Three outcomes: a stub whose id has a local skel becomes that skel; an unknown
			// subject stub becomes a fresh empty Subject; any other stub stays a reference to the
			// far side.
			Object skel = resolveStub(stub);
			if (skel != null) {
				if (DEBUG) {
					System.out.println("ConnectorEndpoint.resolveObject: stub=" + stub + ", id=" + stub.getId()
						+ ", skel=" + skel);
				}
				obj = skel;
			}
			else if (stub instanceof SubjectStub) {
				// The new stub reuses the incoming id and is registered, so later lookups of that
				// id find it in the registry.
				Subject subject = new Subject();
				Stub subjectStub = new SubjectStub(m_messageEndpoint, stub.getId(), subject);
				registerStub(subjectStub);
				obj = subject;
				if (DEBUG) {
					System.out.println("ConnectorEndpoint.resolveObject: stub=" + subjectStub + ", id="
						+ subjectStub.getId() + ", skel=" + subject + " resolved subject stub to subject.");
				}
			}
			else {
				Stub registered = lookupStub(stub);
				// The first copy of a remote stub is bound to this endpoint and kept; later copies
				// with the same id are swapped for it, so one stub object stands for each id.
				if (registered == null) {
					stub.setEndpoint(getMessageEndpoint());
					registerStub(stub);
					if (DEBUG) {
						System.out.println("ConnectorEndpoint.resolveObject: stub=" + stub + ", id=" + stub.getId()
							+ ", ep=" + getMessageEndpoint() + " registered new stub.");
					}
				}
				else {
					if (DEBUG) {
						System.out.println("ConnectorEndpoint.resolveObject: stub=" + stub + ", id=" + stub.getId()
							+ ", ep=" + getMessageEndpoint() + " reuse registered stub.");
					}
					obj = registered;
				}
			}
		}
		else if (obj instanceof StubType) {
			// Reverses the primitive Class replacement made in replaceObject.
			obj = StubType.getType((StubType) obj);
		}
		return obj;
	}

	public Object replaceObject(Object obj) throws IOException {
		// Branch order matters: NotificationListenerStub and InputStreamStub are taken by the
		// listener and stream branches before the general Stub branch is reached.
		if (obj instanceof NotificationListener) {
			Stub stub;
			if (obj instanceof NotificationListenerStub) {
				stub = (Stub) obj;
			}
			else {
				// A listener already sent once reuses its stub, so the same listener object goes
				// out under one id each time.
				stub = resolveSkel(obj);
				if (stub == null)
					stub = new NotificationListenerStub(m_messageEndpoint, new NotificationListenerSkel(
						(NotificationListener) obj, null, null));
				if (DEBUG) {
					System.out.println("ConnectorEndpoint.replaceObject: skel=" + obj + ", stub=" + stub + ", id="
						+ stub.getId() + ", reg=" + this + ", replaced notification listener.");
				}
			}
			// Registering covers both cases: a stub passed through stays resolvable, and a new
			// stub adds its skel and target so later lookups find it.
			registerStub(stub);
			obj = stub;
		}
		else if (obj instanceof InputStream) {
			Stub streamStub;
			if (obj instanceof InputStreamStub) {
				streamStub = (Stub) obj;
			}
			else {
				streamStub = resolveSkel(obj);
				if (streamStub == null)
					streamStub = new InputStreamStub(m_messageEndpoint, new InputStreamSkel((InputStream) obj, this));
				if (DEBUG) {
					System.out.println("ConnectorEndpoint.replaceObject: skel=" + obj + ", stub=" + streamStub
						+ ", id=" + streamStub.getId() + ", reg=" + this + ", replaced stream.");
				}
			}
			registerStub(streamStub);
			obj = streamStub;
		}
		else if (obj instanceof Subject) {
			// A subject sent before keeps its stub; a new one gets a registered SubjectStub so
			// later sends reuse it.
			Stub existingStub = resolveSkel(obj);
			if (existingStub != null) {
				if (DEBUG) {
					System.out.println("ConnectorEndpoint.replaceObject: stub=" + existingStub + ", id="
						+ existingStub.getId() + ", skel=" + obj + " replaced subject with existing stub.");
				}
				obj = existingStub;
			}
			else {
				Stub newStub = new SubjectStub(m_messageEndpoint, obj);
				registerStub(newStub);
				if (DEBUG) {
					System.out.println("ConnectorEndpoint.replaceObject: stub=" + newStub + ", id=" + newStub.getId()
						+ ", skel=" + obj + " replaced subject with new stub.");
				}
				obj = newStub;
			}
		}
		else if (obj instanceof Class) {
			Class type = (Class) obj;
			// Only primitive Class objects are swapped; other classes are written as they are. For
			// example int.class goes out as StubType.getStub(int.class) and resolveObject turns it
			// back with StubType.getType.
			if (type.isPrimitive()) {
				obj = StubType.getStub(type);
				if (DEBUG) {
					System.out.println("ConnectorEndpoint.replaceObject: skel=" + type + ", stub=" + obj + ", reg="
						+ this + ", replaced primative.");
				}
			}
		}
		else if (obj instanceof Stub) {
			Stub passedStub = (Stub) obj;
			if (DEBUG) {
				System.out.println("ConnectorEndpoint.replaceObject: stub=" + passedStub + ", id="
					+ passedStub.getId() + ", skel=" + passedStub.getSkel() + ", reg=" + this + " registered stub.");
			}
			// A stub passed out as itself is registered so replies carrying its id resolve through
			// the registry.
			registerStub(passedStub);
		}
		else {
			// Any other object registered as a skel or target, such as the served MBeanServer,
			// goes out as its stub; all else is written unchanged.
			Stub skelStub = resolveSkel(obj);
			if (skelStub != null) {
				if (DEBUG) {
					System.out.println("ConnectorEndpoint.replaceObject: skel=" + obj + ", stub=" + skelStub + ", id="
						+ skelStub.getId() + ", reg=" + this + " replaced skel with stub.");
				}
				obj = skelStub;
			}
		}
		return obj;
	}
}
