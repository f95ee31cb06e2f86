/*
 * Exercises the MetaEdit+ model access end to end through its provider, the way the host calls it.
 * Each loading test wraps XML bytes in a zip, hands that stream to the provider's model access,
 * and checks the returned elements by id, type, description and property. A capturing log service
 * records every message so the life-cycle test can assert their exact sequence and levels. The
 * provider holds its log service in a static field, so removing it is the last step before
 * checking that it is null.
 */
package com.vd.jenerateit.modelaccess.metaedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vd.jenerateit.modelaccess.metaedit.model.BaseElement;
import com.vd.jenerateit.modelaccess.metaedit.model.BaseProperty;
import com.vd.jenerateit.modelaccess.metaedit.model.Graph;
import com.vd.jenerateit.modelaccess.metaedit.model.PropertyElement;
import com.vd.jenerateit.modelaccess.metaedit.model.Relationship;
import com.vd.jenerateit.modelaccess.metaedit.model.Role;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.stream.XMLStreamException;

import org.jenerateit.modelaccess.ModelAccessException;
import org.jenerateit.modelaccess.ModelAccessOptions;
import org.junit.Test;
import org.osgi.framework.ServiceReference;
import org.osgi.service.log.LogService;

/**
 * Tests the provider and the model access as the host joins them.
 */
public class MetaEditModelAccessTest {

	/**
	 * Each entry is the numeric level, a space and the message, e.g. "3 Startup"; in the OSGi log
	 * service 3 is info and 4 is debug.
	 */
	private final List<String> messages = new ArrayList<String>();

	/**
	 * Every overload funnels into the two-argument form and drops the throwable and service
	 * reference, so each call adds exactly one entry.
	 */
	private final LogService log = new LogService() {
		@Override public void log(int level, String message) { messages.add(level + " " + message); }
		@Override public void log(int level, String message, Throwable exception) { log(level, message); }
		@Override public void log(@SuppressWarnings("rawtypes") ServiceReference sr, int level, String message) { log(level, message); }
		@Override public void log(@SuppressWarnings("rawtypes") ServiceReference sr, int level, String message, Throwable exception) { log(level, message); }
	};

	private Collection<?> load(byte[] xml) throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(zip);
		// The model access is given a zip stream rather than raw XML, so the bytes are packaged as
		// a single entry named model.xml.
		zos.putNextEntry(new ZipEntry("model.xml"));
		zos.write(xml);
		// Closing finishes the entry and writes the zip directory before the bytes are taken
		// below.
		zos.close();
		MetaEditModelAccessProvider provider = new MetaEditModelAccessProvider();
		provider.addLogService(log);
		return provider.getModelAccess().getElements(new ByteArrayInputStream(zip.toByteArray()), new ModelAccessOptions());
	}

	/**
	 * Keeps iteration order, so assertions on the linked sets also check their insertion order.
	 */
	private static List<String> ids(Collection<? extends BaseElement> elements) {
		List<String> ids = new ArrayList<String>();
		for (BaseElement element : elements) {
			ids.add(element.getId());
		}
		return ids;
	}

	@Test
	public void loadsExportedModel() throws Exception {
		List<BaseElement> elements = new ArrayList<BaseElement>();
		for (Object element : load(Files.readAllBytes(Paths.get(getClass().getResource("/model.xml").toURI())))) {
			elements.add((BaseElement) element);
		}
		// Top-level elements come back as graphs, then objects, then roles, then relationships.
		assertEquals(Arrays.asList("g1", "g2", "o1", "o2", "r1", "r2", "rel1"), ids(elements));

		Graph graph = (Graph) elements.get(0);
		assertEquals("Family", graph.getTypeName());
		assertEquals("A sample graph", graph.getDescription());
		assertEquals("Name", graph.getProperties().get(0).getName());
		assertEquals("Cartoons", graph.getProperties().get(0).getValue());
		assertEquals(Arrays.asList("o1", "o2"), ids(graph.getObjects()));

		List<String> kinds = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		for (BaseProperty<?> property : ((PropertyElement) elements.get(2)).getProperties()) {
			kinds.add(property.getClass().getSimpleName());
			names.add(property.getName());
			values.add(property.getValue());
		}
		assertEquals(Arrays.asList("StringProperty", "TextProperty", "IntegerProperty", "FloatProperty", "BooleanProperty",
				"CollectionProperty", "GraphProperty"), kinds);
		assertEquals(Arrays.asList("Name", "Notes", "Age", "Height", "Active", "Tags", "Home"), names);
		// Escaped characters arrive decoded, numbers and booleans keep their boxed types, and the
		// Home value must be the very instance returned as g2, because BaseElement defines no
		// equals of its own.
		assertEquals(Arrays.asList("Tom & Jerry", "a < b & c > d", 7, 1.5f, true, Arrays.asList("cat", 2), elements.get(1)), values);

		List<BaseProperty<?>> properties = ((PropertyElement) elements.get(3)).getProperties();
		assertEquals("Name", properties.get(0).getName());
		assertEquals("Jerry", properties.get(0).getValue());
		// o2's second property refers back to o1, again compared by instance.
		assertEquals(elements.get(2), properties.get(1).getValue());

		Relationship relationship = (Relationship) elements.get(6);
		assertEquals(Arrays.asList("r1", "r2"), ids(relationship.getRoles()));
		assertEquals(Arrays.asList("o1"), ids(((Role) elements.get(4)).getObjects()));
		assertEquals(Arrays.asList("o2"), ids(((Role) elements.get(5)).getObjects()));
	}

	@Test
	public void reportsUnreadableInput() throws Exception {
		// The first input leaves graph unclosed; the second is well-formed, yet both must fail
		// with an XMLStreamException as the cause.
		for (String xml : new String[] { "<gxl><graph oid=\"g1\"></gxl>",
				"<gxl><binding><object oid=\"o1\"></object></binding></gxl>" }) {
			try {
				load(xml.getBytes("UTF-8"));
				// fail throws an AssertionError, which the catch below does not take, so input
				// that loads without error fails the test with that XML as its message.
				fail(xml);
			} catch (ModelAccessException e) {
				assertTrue(e.getCause() instanceof XMLStreamException);
			}
		}
	}

	@Test
	public void providerLifeCycle() {
		MetaEditModelAccessProvider provider = new MetaEditModelAccessProvider();
		provider.addLogService(log);
		// The life-cycle methods are given null here; only the messages they log are checked.
		provider.startup(null);
		assertEquals("MetaEdit+ model access", provider.getModelAccess().getName());
		provider.modified(null);
		provider.shutdown(null);
		provider.removeLogService(log);
		assertEquals(Arrays.asList("3 Logger service is attached", "3 Startup", "4 Create a new EMFText model access",
				"3 Modified", "3 Shutdown", "3 Logger service is dettached"), messages);
		// Removing the only log service clears the static reference.
		assertNull(MetaEditModelAccessProvider.getLogService());
	}
}
