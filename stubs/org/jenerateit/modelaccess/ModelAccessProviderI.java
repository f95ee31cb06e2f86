/*
 * Stand-in for the generator host's API, which the host hands in at run time: only the members this plug-in calls.
 */
package org.jenerateit.modelaccess;

/**
 * A service that hands out model accesses.
 */
public interface ModelAccessProviderI {

	/**
	 * @return		A new model access.
	 */
	ModelAccessI getModelAccess();
}
