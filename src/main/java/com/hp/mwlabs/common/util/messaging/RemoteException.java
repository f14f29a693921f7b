package com.hp.mwlabs.common.util.messaging;

/**
 * The peer's handler failed on a request; the root cause is what it threw.
 */
public class RemoteException extends MessageException {

	private Throwable m_rootCause;

	public RemoteException(Throwable rootCause, String baseName, String key, Object... args) {
		super(baseName, key, args);
		m_rootCause = rootCause;
	}

	public Throwable getRootCause() {
		return m_rootCause;
	}
}
