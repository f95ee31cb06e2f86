/*
 * Stand-in for the generator host's API, which the host hands in at run time: only the members this plug-in calls.
 */
package org.jenerateit.modelaccess;

/**
 * Thrown when a model access can't read its model.
 */
public class ModelAccessException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param cause		The cause
	 */
	public ModelAccessException(Throwable cause) {
		super(cause);
	}
}
