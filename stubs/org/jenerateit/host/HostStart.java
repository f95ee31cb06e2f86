/*
 * Stand-in for the generator host: a short start that does the host's part and no more. It binds a log service that
 * prints to standard output, starts the provider, loads the .mxm file named on the command line through the model
 * access and prints the elements it got back.
 */
package org.jenerateit.host;

import com.vd.jenerateit.modelaccess.metaedit.MetaEditModelAccessProvider;
import com.vd.jenerateit.modelaccess.metaedit.model.BaseElement;
import com.vd.jenerateit.modelaccess.metaedit.model.BaseProperty;
import com.vd.jenerateit.modelaccess.metaedit.model.Graph;
import com.vd.jenerateit.modelaccess.metaedit.model.PropertyElement;
import com.vd.jenerateit.modelaccess.metaedit.model.Relationship;
import com.vd.jenerateit.modelaccess.metaedit.model.Role;
import com.vd.jenerateit.modelaccess.metaedit.model.TypeElement;

import java.io.FileInputStream;

import org.jenerateit.modelaccess.ModelAccessI;
import org.jenerateit.modelaccess.ModelAccessOptions;
import org.osgi.framework.ServiceReference;
import org.osgi.service.log.LogService;

/**
 * Starts the MetaEdit+ model access provider as the host does and prints the elements of a model.
 */
public class HostStart {

	/**
	 * @param args			The path of the .mxm file to load
	 * @throws Exception	If the model can't be read
	 */
	public static void main(String[] args) throws Exception {
		LogService log = new LogService() {
			@Override public void log(int level, String message) { System.out.println("[log " + level + "] " + message); }
			@Override public void log(int level, String message, Throwable exception) { log(level, message + ": " + exception); }
			@Override public void log(@SuppressWarnings("rawtypes") ServiceReference sr, int level, String message) { log(level, message); }
			@Override public void log(@SuppressWarnings("rawtypes") ServiceReference sr, int level, String message, Throwable exception) { log(level, message, exception); }
		};
		MetaEditModelAccessProvider provider = new MetaEditModelAccessProvider();
		provider.addLogService(log);
		provider.startup(null);
		ModelAccessI modelAccess = provider.getModelAccess();
		System.out.println(modelAccess.getName());
		for (Object element : modelAccess.getElements(new FileInputStream(args[0]), new ModelAccessOptions())) {
			System.out.println(name(element) + " " + ((TypeElement) element).getTypeName());
			for (BaseProperty<?> property : ((PropertyElement) element).getProperties()) {
				if (property != null) {
					System.out.println("\t" + property.getName() + " = " + name(property.getValue()));
				}
			}
			if (element instanceof Graph) {
				System.out.println("\tobjects: " + names(((Graph) element).getObjects()));
			} else if (element instanceof Relationship) {
				for (Role role : ((Relationship) element).getRoles()) {
					System.out.println("\t" + name(role) + " -> " + names(role.getObjects()));
				}
			}
		}
		provider.shutdown(null);
		provider.removeLogService(log);
	}

	private static String name(Object value) {
		return value instanceof BaseElement
				? value.getClass().getSimpleName() + " " + ((BaseElement) value).getId() : String.valueOf(value);
	}

	private static String names(Iterable<?> elements) {
		StringBuilder names = new StringBuilder();
		for (Object element : elements) {
			names.append(names.length() == 0 ? "" : ", ").append(name(element));
		}
		return names.toString();
	}
}
