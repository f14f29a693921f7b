package com.hp.mwlabs.jmx.connector.tcp.proxy;

import com.hp.mwlabs.common.util.messaging.Message;
import com.hp.mwlabs.common.util.messaging.MessageEndpoint;
import com.hp.mwlabs.common.util.messaging.MessageException;
import com.hp.mwlabs.common.util.messaging.RemoteException;
import com.hp.mwlabs.common.util.messaging.TimeoutException;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Serializable method call that can be invoked locally or sent to a remote endpoint.
 */
public class StubMessage
	implements Serializable {

	// *************************************************************************
	// Public Variables
	// *************************************************************************

	// the class name and debug flag
	private static final String CLASS = StubMessage.class.getName();
	/**
	 * Tracing is on only when the system property named after this class plus ".debug" is true; it
	 * is read once, when the class loads.
	 */
	private static final boolean DEBUG = Boolean.getBoolean(CLASS + ".debug");

	/**
	 * Void marker.
	 */
	public static final Object VOID = new Object ();

	// *************************************************************************
	// Private Variables
	// *************************************************************************

	// the arguments
	private final Object m_target;
	/**
	 * The method is kept as a name and parameter types because java.lang.reflect.Method is not
	 * Serializable. The method is looked up again when the message is invoked.
	 */
	private final String m_method;
	private final Class [] m_signature;
	private final Object [] m_arguments;

	// *************************************************************************
	// Constructors
	// *************************************************************************

	/**
	 * Constructor with arguments
	 *
	 * @param	target			the target object
	 * @param	method			the method name
	 * @param	signature		the method signature
	 * @param	arguments		the method arguments
	 */
	public StubMessage (final Object target, final String method, final Class [] signature, final Object [] arguments) {

		// remember the arguments
		m_target = target;
		m_method = method;
		m_signature = signature;
		m_arguments = arguments;

	}

	/**
	 * Constructor with arguments
	 *
	 * @param	target			the target object
	 * @param	method			the method 
	 * @param	arguments		the method arguments
	 */
	public StubMessage (final Object target, final Method method, final Object [] arguments) {

		// remember the arguments
		m_target = target;
		// Only the name and parameter types of the given Method are kept. The receiving side
		// resolves them again against the target's runtime class.
		m_method = method.getName ();
		m_signature = method.getParameterTypes ();
		m_arguments = arguments;

	}

	// *************************************************************************
	// Public methods
	// *************************************************************************

	/**
	 * Returns the target object.
	 *
	 * @return	the target object
	 */
	public Object getTarget () {
		return m_target;
	}

	/**
	 * Invoke this message locally.
	 *
	 * @return	the return value
	 * @exception	Throwable		thrown if method invocation caused the exception
	 */
	public final Object localInvoke ()
		throws Throwable {

		if (DEBUG) System.out.println ("StubMessage.localInvoke: target=" + m_target + ", method=" + m_method);
		// getMethod finds only public methods, including inherited ones. A null target throws
		// NullPointerException, which none of the catches handle.
		try {

			// find the method & invoke it
			final Method method = m_target.getClass ().getMethod (m_method, m_signature);

			// check for a method declared to return java.lang.Void
			Object result;
			// Only methods declared to return java.lang.Void give StubVoid.VOID. A primitive void
			// method goes through the first branch and returns null.
			if (method.getReturnType () != Void.class) {

				// return value
				result = method.invoke (m_target, m_arguments);
			} else {

				// return void marker
				method.invoke (m_target, m_arguments);
				result = StubVoid.VOID;
			}
			if (DEBUG) System.out.println ("StubMessage.localInvoke: result=" + result);
			return result;
		} catch (final NoSuchMethodException e) {
			throw e;

		} catch (final IllegalAccessException e) {
			throw e;

		} catch (final InvocationTargetException e) {

			// get cause of invocation exception
			if (e.getTargetException () != null) throw e.getTargetException ();
			// This is reached only when the wrapped cause is null. Otherwise the callee's own
			// exception is rethrown, so callers see it unwrapped.
			throw e;
		}
	}

	/**
	 * Invoke this message remotely.
	 *
	 * @param		endpoint			the endpoint
	 * @param		timeoutMilliSecs	the timout
	 * @exception	Throwable			thrown if either remote invocation caused the exception
	 */
	public void remoteInvoke (final MessageEndpoint endpoint, final long timeoutMilliSecs)
		throws Throwable {
	    try {

		// create a message
		final Message messageOut = endpoint.acquireMessage (null, endpoint.serialize(this));
		// The reply body is never read here; remoteInvokeWithResult reads the return value.
		final Message messageIn;
		try {
			messageOut.send ();

		// wait for reply
			messageIn = messageOut.waitForReply (timeoutMilliSecs);
		} finally {
			messageOut.release ();
		}

		// release reply
			messageIn.release ();
	    } catch (RemoteException re) {
		// A remote failure is thrown as its root cause, so callers see what the remote method
		// threw. With no root cause, the RemoteException itself is thrown.
		Throwable cause = re.getRootCause ();
		if (cause == null) cause = re;
		throw cause;
	    } catch (TimeoutException te) {
		throw te;
	    } catch (MessageException me) {
		throw me;
	    }
	}

	/**
	 * Invoke this message remotely.
	 *
	 * @param		endpoint			the endpoint
	 * @param		timeoutMilliSecs	the timout
	 * @return		the result object
	 * @exception	Throwable			thrown if either remote invocation caused the exception
	 */
	public Object remoteInvokeWithResult (final MessageEndpoint endpoint, final long timeoutMilliSecs)
		throws Throwable {
	    try {
		// create a message
		    final Message messageOut = endpoint.acquireMessage (null, endpoint.serialize(this));
		    final Message messageIn;
		    try {
			messageOut.send ();

		// wait for reply
			messageIn = messageOut.waitForReply (timeoutMilliSecs);
		    } finally {
			messageOut.release ();
		    }

		// read the result and release reply
		    try {
			return endpoint.deserialize(messageIn.getBody());
		    } finally {
			messageIn.release ();
		    }
	    } catch (RemoteException re) {
		Throwable cause = re.getRootCause ();
		if (cause == null) cause = re;
		throw cause;
	    } catch (TimeoutException te) {
		throw te;
	    } catch (MessageException me) {
		throw me;
	    }
	}
}
