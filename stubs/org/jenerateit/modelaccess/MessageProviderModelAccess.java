/*
 * Stand-in for the generator host's API, which the host hands in at run time: only the members this plug-in calls.
 */
package org.jenerateit.modelaccess;

import java.io.InputStream;
import java.util.Collection;

/**
 * A model access whose subclasses load the elements from the model's stream.
 */
public abstract class MessageProviderModelAccess implements ModelAccessI {

	@Override
	public Collection<?> getElements(InputStream input, ModelAccessOptions options) throws ModelAccessException {
		return loadElements(input, options);
	}

	/**
	 * @param input		The model's stream
	 * @param options	The model access options
	 * @return			The elements of the model
	 * @throws ModelAccessException	If the model can't be read.
	 */
	protected abstract Collection<?> loadElements(InputStream input, ModelAccessOptions options) throws ModelAccessException;
}
