/*
 * Stand-in for the generator host's API, which the host hands in at run time: only the members this plug-in calls.
 */
package org.jenerateit.modelaccess;

/**
 * The options the host passes to a model access.
 */
public class ModelAccessOptions {
}
