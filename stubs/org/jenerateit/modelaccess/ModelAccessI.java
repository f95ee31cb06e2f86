/*
 * Stand-in for the generator host's API, which the host hands in at run time: only the members this plug-in calls.
 */
package org.jenerateit.modelaccess;

import java.io.InputStream;
import java.util.Collection;

/**
 * A model access, which loads the elements of a model for the generators.
 */
public interface ModelAccessI {

	/**
	 * @param options	The model access options
	 */
	void init(ModelAccessOptions options);

	/**
	 * @return		The opened model access.
	 */
	Object open();

	/**
	 * @return		Whether the model access is open.
	 */
	boolean isOpen();

	/**
	 * Closes the model access.
	 */
	void close();

	/**
	 * @return		Whether the model access is a program of its own.
	 */
	boolean isProgram();

	/**
	 * @param elements	The elements selected for generation
	 */
	void selectElements(Collection<?> elements);

	/**
	 * @return		The name of the model access.
	 */
	String getName();

	/**
	 * @return		The description of the model access.
	 */
	String getDescription();

	/**
	 * Loads the elements of the model read from the passed in stream.
	 * @param input		The model's stream
	 * @param options	The model access options
	 * @return			The elements of the model
	 * @throws ModelAccessException	If the model can't be read.
	 */
	Collection<?> getElements(InputStream input, ModelAccessOptions options) throws ModelAccessException;
}
