package com.hp.mwlabs.common.io;

import java.io.IOException;

/**
 * Chooses the object that an AdaptableObjectOutputStream writes in place of another.
 */
public interface ObjectOutputStreamAdapter {

	Object replaceObject(Object obj) throws IOException;
}
