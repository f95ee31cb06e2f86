package com.vd.jenerateit.modelaccess.metaedit;

import org.jenerateit.modelaccess.ModelAccessI;
import org.jenerateit.modelaccess.ModelAccessProviderI;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.log.LogService;

/**
 * This class is the provider for the MetaEdit+ model access. This class therefore creates new instances
 * of {@link com.vd.jenerateit.modelaccess.metaedit.MetaEditModelAccess} class.
 * @see org.jenerateit.modelaccess.ModelAccessProviderI
 */
public class MetaEditModelAccessProvider implements ModelAccessProviderI {

	private ComponentContext context = null;
	/**
	 * Static, so all provider instances and getLogService share the most recently bound log
	 * service.
	 */
	private static LogService logger = null;
	
	/**
	 * @return		The logger service.
	 */
	public static LogService getLogService() {
		return logger;
	}
	
	@Override
	public ModelAccessI getModelAccess() {
		// Relies on addLogService having run first; the logger is null before that.
		logger.log(LogService.LOG_DEBUG, "Create a new EMFText model access");
		return new MetaEditModelAccess(logger);
	}

	/**
	 * OSGi managed life-cycle method.
	 * @param context	The component context
	 */ 
	public void startup(ComponentContext context) { 
		logger.log(LogService.LOG_INFO, "Startup");
		this.context = context;
	}
	
	/**
	 * OSGi managed life-cycle method.
	 * @param context	The component context
	 */ 
	public void shutdown(ComponentContext context) {
		logger.log(LogService.LOG_INFO, "Shutdown");
		this.context = null;
	}
	
	/**
	 * OSGi managed life-cycle method.
	 * @param context	The component context
	 */ 
	public void modified(ComponentContext context) { 
		logger.log(LogService.LOG_INFO, "Modified");
		this.context = context;
		
	}
	
	/**
	 * OSGi managed service consumer method.
	 * @param log	The logger.
	 */
	public void addLogService(LogService log) {
		logger = log;
		logger.log(LogService.LOG_INFO, "Logger service is attached");
	}
	
	/**
	 * OSGi managed service consumer method.
	 * @param log	The logger.
	 */
	public void removeLogService(LogService log) {
		logger.log(LogService.LOG_INFO, "Logger service is dettached");
		// After removal, getModelAccess and the life-cycle methods need a new log service to be
		// bound before they are called.
		logger = null;
	}
}
