package com.hp.mwlabs.common.io;

import java.io.IOException;

/**
 * Chooses the object that an AdaptableObjectInputStreamWithLoader returns in place of one it has read.
 */
public interface ObjectInputStreamAdapter {

	Object resolveObject(Object obj) throws IOException;
}
