package com.vd.jenerateit.modelaccess.metaedit;

import com.vd.jenerateit.modelaccess.metaedit.model.BaseElement;
import com.vd.jenerateit.modelaccess.metaedit.model.BaseProperty;
import com.vd.jenerateit.modelaccess.metaedit.model.BooleanProperty;
import com.vd.jenerateit.modelaccess.metaedit.model.CollectionProperty;
import com.vd.jenerateit.modelaccess.metaedit.model.FloatProperty;
import com.vd.jenerateit.modelaccess.metaedit.model.Graph;
import com.vd.jenerateit.modelaccess.metaedit.model.GraphProperty;
import com.vd.jenerateit.modelaccess.metaedit.model.IntegerProperty;
import com.vd.jenerateit.modelaccess.metaedit.model.ObjectProperty;
import com.vd.jenerateit.modelaccess.metaedit.model.PropertyElement;
import com.vd.jenerateit.modelaccess.metaedit.model.Relationship;
import com.vd.jenerateit.modelaccess.metaedit.model.RelationshipProperty;
import com.vd.jenerateit.modelaccess.metaedit.model.Role;
import com.vd.jenerateit.modelaccess.metaedit.model.RoleProperty;
import com.vd.jenerateit.modelaccess.metaedit.model.StringProperty;
import com.vd.jenerateit.modelaccess.metaedit.model.TextProperty;
import com.vd.jenerateit.modelaccess.metaedit.model.TypeElement;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.jenerateit.modelaccess.MessageProviderModelAccess;
import org.jenerateit.modelaccess.ModelAccessException;
import org.jenerateit.modelaccess.ModelAccessOptions;
import org.osgi.service.log.LogService;

/**
 * A model access implementation for model files exported from MetaEdit+. The export file is a ZIP archive
 * whose entries hold the XML content, which is read into graphs, objects, roles, relationships and properties.
 * @see org.jenerateit.modelaccess.ModelAccessI
 */
public class MetaEditModelAccess extends MessageProviderModelAccess {


	/**
	 * This class represents a slot of a MetaEdit+ element. A slot holds either a single property
	 * or, for a sequence, a collection of property values.
	 */
	private class Slot extends TypeElement {
		
		/**
		 * Name property
		 */
		private final String name;
		
		/**
		 * Whether character data is currently read into this slot
		 */
		private boolean readData = false;
		
		private String data = null;
		
		private Collection<Object> collection = null;
		
		private BaseProperty<?> property = null;
		
		public Slot(String id, String name, String typeName, String description) {
			super(id, typeName, description);
			this.name = name;
		}
		
		/**
		 * Adds the value of the passed in property to the collection of this slot if there is one,
		 * otherwise sets the passed in property as the property of this slot.
		 * @param property						The property.
		 * @throws IllegalArgumentException		Illegal argument exception is thrown if the property is already set or the passed in object 
		 * 										is no of type {@link BaseProperty}.
		 */
		public void add(BaseProperty<?> property) {
			if (this.collection != null) {
				// Once a seq has started, each value goes into the collection and the property
				// stays unset until the seq end tag.
				this.collection.add(property.getValue());
			} else {
				// A slot holds at most one non-sequence value; a second value throws.
				if (this.property != null) {
					throw new IllegalArgumentException("The property is already set for this slot");
				}
				// For a non-null argument this check always passes; a null property fails
				// isInstance and throws IllegalArgumentException.
				if (BaseProperty.class.isInstance(property)) {
					this.property = property;
				} else {
					throw new IllegalArgumentException(
							new StringBuilder().append("The object is not of type '").append(BaseProperty.class.getName()).append("'").toString());
				}
			}
		}
	}

	/**
	 * This class represents a connection which references a {@link com.vd.jenerateit.modelaccess.metaedit.model.Object} object and a {@link Role}.
	 * Connections are collected within bindings.
	 */
	private class Connection extends TypeElement {
		
		private com.vd.jenerateit.modelaccess.metaedit.model.Object object = null;
		private Role role = null;
		
		public Connection(String id) {
			super(id, null, null);
		}
	}
	
	/**
	 * This class represents a binding which adds the {@link Role}s of its connections to its {@link Relationship}.
	 */
	private class Binding extends TypeElement {
		
		private Relationship relationship = null;
		private final List<Connection> connections = new ArrayList<Connection>();
		
		public Binding(String id) {
			super(id, null, null);
		}
	}
	
	/**
	 * The logger service.
	 */
	private final LogService logger;
	
	private final Set<Graph> graphs = new LinkedHashSet<Graph>();
	private final Set<com.vd.jenerateit.modelaccess.metaedit.model.Object> objects = new LinkedHashSet<com.vd.jenerateit.modelaccess.metaedit.model.Object>();
	private final Set<Role> roles = new LinkedHashSet<Role>();
	private final Set<Relationship> relationships = new LinkedHashSet<Relationship>();
	private final Set<BaseProperty<?>> properties = new LinkedHashSet<BaseProperty<?>>();
	
	public MetaEditModelAccess(LogService logger) {
		this.logger = logger;
	}
	
	@Override
	public void init(ModelAccessOptions options) { }

	@Override
	public Object open() {
		// The model access holds nothing between loads, so it opens to itself and always reports
		// open.
		return this;
	}
	
	@Override
	public boolean isOpen() {
		return true;
	}
	
	@Override
	public void close() { }

	@Override
	public boolean isProgram() {
		return false;
	}

	@Override
	public void selectElements(Collection<?> elements) { }

	@Override
	public String getName() {
		return "MetaEdit+ model access";
	}

	@Override
	public String getDescription() {
		return "MetaEdit+ model access to load exported mxm model files";
	}

	/**
	 * Set that contains all elements that we are not interested in.
	 */
	private static final Set<String> elementsToIgnore = new HashSet<String>(Arrays.asList("report", "constraints", "table", "diagram"));
	
	/**
	 * Loads the elements from the passed in ZIP stream. Every entry is read with an {@link XMLEventReader}; a stack keeps
	 * the elements that are currently open, and each element is attached to its parent when its end tag is reached.
	 * The content of the elements in 'elementsToIgnore' is skipped.
	 * @param input		The stream of the exported model file
	 * @param options	The model access options
	 * @return			All graphs, objects, roles and relationships found
	 */
	@Override
	protected Collection<?> loadElements(InputStream input, ModelAccessOptions options) throws ModelAccessException {
		
		// The sets are instance state shared by every call. Clearing them makes each load start
		// empty, and concurrent loads on one instance share these sets.
		this.graphs.clear();
		this.objects.clear();
		this.roles.clear();
		this.relationships.clear();
		this.properties.clear();
		
		ZipInputStream zis = new ZipInputStream(input);
		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		// External entities are not resolved while parsing the entries.
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		ZipEntry ze = null;
		Stack<TypeElement> stack = new Stack<TypeElement>();
		// The stack and the ignore depth live outside the entry loop, so an element left open at
		// the end of one ZIP entry is still the parent for the next entry.
		int ignore = 0;
		try {
			while ((ze = zis.getNextEntry()) != null) {
				// Keep the zip stream open when the reader is done with an entry
				XMLEventReader eventReader = inputFactory.createXMLEventReader(new BufferedInputStream(zis) {
					@Override public void close() throws IOException { }
				});
				while (eventReader.hasNext()) {
					XMLEvent event = eventReader.nextEvent();
					if (event.isStartElement()) {
						StartElement se = event.asStartElement();
						// Start tags are not pushed while ignoring, so the matching end tags must
						// be skipped too, or the stack would be popped past its real top.
						if (ignore > 0) {
							// Skip the content of an ignored element, counting the ignored elements nested in it
							if (elementsToIgnore.contains(se.getName().getLocalPart())) {
								ignore++;
							}
							continue;
						} else if (elementsToIgnore.contains(se.getName().getLocalPart())) {
							ignore = 1;
							continue;
						} else if ("graph".compareTo(se.getName().getLocalPart()) == 0) {
							Graph graph = null;
							String href = 
									getAttributeValueByName(se, "href");
							// An href only resolves against elements already read in this load,
							// since find scans the set as filled so far.
							if (href != null) {
								graph = find(this.graphs, href);
							} else {
								// The id is taken from "id", or from "oid" when "id" is absent.
								graph = new Graph(
										getAttributeValueByName(se, "id", "oid"),
										getAttributeValueByName(se, "typeName"),
										getAttributeValueByName(se, "description"));
								this.graphs.add(graph);
							}
							stack.push(graph);
						} else if ("object".compareTo(se.getName().getLocalPart()) == 0) {
							com.vd.jenerateit.modelaccess.metaedit.model.Object object = null;
							String href = 
									getAttributeValueByName(se, "href");
							if (href != null) {
								object = find(this.objects, href);
							} else {
								object = new com.vd.jenerateit.modelaccess.metaedit.model.Object(
										getAttributeValueByName(se, "id", "oid"),
										getAttributeValueByName(se, "typeName"),
										getAttributeValueByName(se, "description"));
								this.objects.add(object);
							}
							stack.push(object);
						} else if ("role".compareTo(se.getName().getLocalPart()) == 0) {
							Role role = null;
							String href = 
									getAttributeValueByName(se, "href");
							if (href != null) {
								role = find(this.roles, href);
							} else {
								role = new Role(
										getAttributeValueByName(se, "id", "oid"),
										getAttributeValueByName(se, "typeName"),
										getAttributeValueByName(se, "description"));
								this.roles.add(role);
							}
							stack.push(role);
						} else if ("relationship".compareTo(se.getName().getLocalPart()) == 0) {
							Relationship relationship = null;
							String href = 
									getAttributeValueByName(se, "href");
							if (href != null) {
								relationship = find(this.relationships, href);
							} else {
								relationship = new Relationship(
										getAttributeValueByName(se, "id", "oid"),
										getAttributeValueByName(se, "typeName"),	
										getAttributeValueByName(se, "description"));
								this.relationships.add(relationship);
							}
							stack.push(relationship);
						} else if ("slot".compareTo(se.getName().getLocalPart()) == 0) {
							// Add first slot for reuse
							final Slot slot = new Slot(
									getAttributeValueByName(se, "id"),
									getAttributeValueByName(se, "name"),
									null,
									getAttributeValueByName(se, "description"));
							stack.push(slot);
						} else if ("property".compareTo(se.getName().getLocalPart()) == 0) {
							// Replace the slot on top of the stack with a new one, that is taken either from
							// the referenced property or from the attributes of the property element.
							Slot oldSlot = Slot.class.cast(stack.pop());
							String href = getAttributeValueByName(se, "href");
							Slot newSlot = null;
							if (href != null) {
								BaseProperty<?> property = find(this.properties, href);
								// A referenced property also supplies the name, replacing the name
								// from the slot element.
								newSlot = new Slot(property.getId(), property.getName(), property.getTypeName(), property.getDescription());
							} else {
								newSlot = new Slot(getAttributeValueByName(se, "id", "oid"), oldSlot.name,
										getAttributeValueByName(se, "typeName"), getAttributeValueByName(se, "description"));
							}
							stack.push(newSlot);
						} else if ("text".compareTo(se.getName().getLocalPart()) == 0) {
							Slot slot = Slot.class.cast(stack.peek());
							slot.readData = true;
							slot.data = null;
						} else if ("string".compareTo(se.getName().getLocalPart()) == 0) {
							Slot slot = Slot.class.cast(stack.peek());
							slot.readData = true;
							slot.data = null;
						} else if ("int".compareTo(se.getName().getLocalPart()) == 0) {
							Slot slot = Slot.class.cast(stack.peek());
							slot.readData = true;
							slot.data = null;
						} else if ("float".compareTo(se.getName().getLocalPart()) == 0) {
							Slot slot = Slot.class.cast(stack.peek());
							slot.readData = true;
							slot.data = null;
						} else if ("bool".compareTo(se.getName().getLocalPart()) == 0) {
							Slot slot = Slot.class.cast(stack.peek());
							slot.readData = true;
							slot.data = null;
						} else if ("seq".compareTo(se.getName().getLocalPart()) == 0) {
							Slot slot = Slot.class.cast(stack.peek());
							slot.collection = new ArrayList<Object>();
						} else if ("binding".compareTo(se.getName().getLocalPart()) == 0) {
							Binding binding = new Binding(getAttributeValueByName(se, "id", "oid"));
							stack.push(binding);
						} else if ("connection".compareTo(se.getName().getLocalPart()) == 0) {
							// Slot and connection ids use "id" only, with no "oid" fallback.
							Connection connection = new Connection(getAttributeValueByName(se, "id"));
							stack.push(connection);
						}
					} else if (event.isCharacters()) {
						if (!stack.isEmpty()) {
							Characters c = event.asCharacters();
							TypeElement lastElement = stack.peek();
							// Characters count only while the top of the stack is a slot inside a
							// value element; text anywhere else is dropped.
							if (Slot.class.isInstance(lastElement) && Slot.class.cast(lastElement).readData) {
								// A text may come in several characters events, which are joined to the data read
								// before in this value element
								Slot slot = Slot.class.cast(lastElement);
								slot.data = slot.data == null ? c.getData() : slot.data + c.getData();
							}
						}
					} else if (event.isEndElement()) {
						EndElement ee = event.asEndElement();
						if (elementsToIgnore.contains(ee.getName().getLocalPart())) {
							// The ignored-name check comes before the ignore check, so the closing
							// tag of an ignored element lowers the depth, and the skip ends with the
							// outermost one.
							ignore--;
							continue;
						} else if (ignore > 0) {
							// Skip the content of an ignored element
							continue;
						} else if ("graph".compareTo(ee.getName().getLocalPart()) == 0) {
							Graph graph = Graph.class.cast(stack.pop());
							// A graph with an empty stack below it is top level and is only kept
							// in the graphs set. A nested graph must sit in a slot and becomes a
							// GraphProperty.
							if (!stack.isEmpty()) {
								TypeElement lastElement = stack.peek();
								if (Slot.class.isInstance(lastElement)) {
									Slot slot = Slot.class.cast(lastElement);
									slot.add(new GraphProperty(slot.getId(), slot.getTypeName(), slot.getDescription(), slot.name, graph));
								} else {
									throw new XMLStreamException(
											new StringBuilder()
											.append("Found an graph end tag but don't have a valid parent '")
											.append(lastElement.getClass().getSimpleName()).append("'").toString());
								}
							} else {
								continue;
							}
						} else if ("object".compareTo(ee.getName().getLocalPart()) == 0) {
							com.vd.jenerateit.modelaccess.metaedit.model.Object object = com.vd.jenerateit.modelaccess.metaedit.model.Object.class.cast(stack.pop()); 
							// An object must close inside a slot, a connection or a graph. At top
							// level, peek on the empty stack throws EmptyStackException, which is
							// not wrapped like the XMLStreamException below.
							TypeElement lastElement = stack.peek();
							if (Slot.class.isInstance(lastElement)) {
								Slot slot = Slot.class.cast(lastElement);
								slot.add(new ObjectProperty(slot.getId(), slot.getTypeName(), slot.getDescription(), slot.name, object));
							} else if (Connection.class.isInstance(lastElement)) {
								Connection connection = Connection.class.cast(lastElement);
								connection.object = object;
							} else if (Graph.class.isInstance(lastElement)) {
								Graph graph = Graph.class.cast(lastElement);
								graph.addObject(object);
							} else {
								throw new XMLStreamException(
										new StringBuilder()
										.append("Found an object end tag but don't have a valid parent '")
										.append(lastElement.getClass().getSimpleName()).append("'").toString());
							}
						} else if ("role".compareTo(ee.getName().getLocalPart()) == 0) {
							Role role = Role.class.cast(stack.pop());
							TypeElement lastElement = stack.peek();
							if (Slot.class.isInstance(lastElement)) {
								Slot slot = Slot.class.cast(lastElement);
								slot.add(new RoleProperty(slot.getId(), slot.getTypeName(), slot.getDescription(), slot.name, role));
							} else if (Connection.class.isInstance(lastElement)) {
								Connection connection = Connection.class.cast(lastElement);
								connection.role = role;
							} else if (Graph.class.isInstance(lastElement)) {
								Graph graph = Graph.class.cast(lastElement);
								graph.addRole(role);
							} else {
								throw new XMLStreamException(
										new StringBuilder()
										.append("Found an role end tag but don't have a valid parent '")
										.append(lastElement.getClass().getSimpleName()).append("'").toString());
							}
						} else if ("relationship".compareTo(ee.getName().getLocalPart()) == 0) {
							Relationship relationship = Relationship.class.cast(stack.pop());
							TypeElement lastElement = stack.peek();
							if (Slot.class.isInstance(lastElement)) {
								Slot slot = Slot.class.cast(lastElement);
								slot.add(new RelationshipProperty(slot.getId(), slot.getTypeName(), slot.getDescription(), slot.name, relationship));
							} else if (Binding.class.isInstance(lastElement)) {
								Binding binding = Binding.class.cast(lastElement);
								binding.relationship = relationship;
							} else if (Graph.class.isInstance(lastElement)) {
								Graph graph = Graph.class.cast(lastElement);
								graph.addRelationship(relationship);
							} else {
								throw new XMLStreamException(
										new StringBuilder()
										.append("Found an relationship end tag but don't have a valid parent '")
										.append(lastElement.getClass().getSimpleName()).append("'").toString());
							}
						} else if ("slot".compareTo(ee.getName().getLocalPart()) == 0) {
							// At the slot end the stack top is the replacement slot, and the
							// element below it must be a PropertyElement, or a ClassCastException
							// is thrown.
							Slot slot = Slot.class.cast(stack.pop());
							PropertyElement propertyElement = PropertyElement.class.cast(stack.peek());
							propertyElement.addProperty(slot.property);
						} else if ("text".compareTo(ee.getName().getLocalPart()) == 0) {
							Slot slot = Slot.class.cast(stack.peek());
							slot.readData = false;
							TextProperty property;
							slot.add(property = new TextProperty(slot.getId(), slot.getTypeName(), slot.getDescription(), slot.name, slot.data));
							// Every value property is also registered so that a later property
							// element with an href can find it by id.
							this.properties.add(property);
						} else if ("string".compareTo(ee.getName().getLocalPart()) == 0) {
							Slot slot = Slot.class.cast(stack.peek());
							slot.readData = false;
							StringProperty property;
							slot.add(property = new StringProperty(slot.getId(), slot.getTypeName(), slot.getDescription(), slot.name, slot.data));
							this.properties.add(property);
						} else if ("int".compareTo(ee.getName().getLocalPart()) == 0) {
							Slot slot = Slot.class.cast(stack.peek());
							slot.readData = false;
							IntegerProperty property;
							// Integer.valueOf throws NumberFormatException for text such as "1.5".
							// That exception is a runtime exception and is not wrapped in
							// ModelAccessException.
							slot.add(property = new IntegerProperty(
									slot.getId(), slot.getTypeName(), slot.getDescription(), slot.name, slot.data != null 
									? Integer.valueOf(slot.data) : null));
							this.properties.add(property);
						} else if ("float".compareTo(ee.getName().getLocalPart()) == 0) {
							Slot slot = Slot.class.cast(stack.peek());
							slot.readData = false;
							FloatProperty property;
							// Float.valueOf accepts forms such as "1e3", which gives 1000.0.
							slot.add(property = new FloatProperty(
									slot.getId(), slot.getTypeName(), slot.getDescription(), slot.name, slot.data !=null
									? Float.valueOf(slot.data) : null));
							this.properties.add(property);
						} else if ("bool".compareTo(ee.getName().getLocalPart()) == 0) {
							Slot slot = Slot.class.cast(stack.peek());
							slot.readData = false;
							BooleanProperty property;
							// Boolean.valueOf gives true only for "true" in any letter case; any
							// other text, for example "yes", gives false.
							slot.add(property = new BooleanProperty(
									slot.getId(), slot.getTypeName(), slot.getDescription(), slot.name, 
									slot.data != null ? Boolean.valueOf(slot.data) : null));
							this.properties.add(property);
						} else if ("seq".compareTo(ee.getName().getLocalPart()) == 0) {
							// The collection of the slot becomes the property of the slot.
							Slot slot = Slot.class.cast(stack.peek());
							CollectionProperty property;
							// The collection is assigned directly rather than through add(),
							// because add() would append the CollectionProperty into the
							// collection itself while the collection is non-null.
							slot.property = (property = new CollectionProperty(
									slot.getId(), slot.getTypeName(), slot.getDescription(), slot.name, slot.collection));
							this.properties.add(property);
						} else if ("binding".compareTo(ee.getName().getLocalPart()) == 0) {
							Binding binding = Binding.class.cast(stack.pop());
							// Assign the object of each connection to its role and the role to the relationship of the binding.
							for (Connection c : binding.connections) {
								c.role.addObject(c.object);
								binding.relationship.addRole(c.role);
							}
						} else if ("connection".compareTo(ee.getName().getLocalPart()) == 0) {
							Connection connection = Connection.class.cast(stack.pop());
							// A connection's parent must be a binding; connections are collected
							// here so the binding end sees all of them.
							Binding binding = Binding.class.cast(stack.peek());
							binding.connections.add(connection);
						}
					}
				} // End while
			}
		} catch (IOException e) {
			// Only I/O and XML errors are wrapped; runtime exceptions from casts or number parsing
			// pass through unchanged.
			throw new ModelAccessException(e);
		} catch (XMLStreamException e) {
			throw new ModelAccessException(e);
		} finally {
			try {
				// Closing the ZIP stream also closes the passed in input; a failure on close is
				// ignored.
				zis.close();
			} catch (IOException e) { }
		}
		
		// The result keeps the document order of the member sets. Properties are not part of the result.
		Set<BaseElement> result = new LinkedHashSet<BaseElement>();
		result.addAll(this.graphs);
		result.addAll(this.objects);
		result.addAll(this.roles);
		result.addAll(this.relationships);
		return result;
	}

	/**
	 * Finds an element within a set by the passed in href.
	 * @param values			A set of values to look for.
	 * @param href				The href to look for.
	 * @param <T> 				The type of a {@link BaseElement} object.
	 * @return					Returns the respectively
	 * 							found object as element of type {@link BaseElement} otherwise returns {@code null}.
	 */
	private static <T extends BaseElement> T find(Set<T> values, String href) {
		// A leading '#' is stripped, so "#a1" and "a1" both match id "a1". Elements with a null id
		// never match, and the first match in iteration order wins.
		String id = href.substring(0,1).compareTo("#") == 0 ? href.substring(1) : href;
		for (T element : values) {
			if (element.getId() != null && element.getId().compareTo(id) == 0) {
				return element;
			}
		}
		return null;
	}
	
	/**
	 * Looks up the attributes by the passed in names and returns the value of the first one found.
	 * @param se			The StAX start element
	 * @param names			The attribute names to look for
	 * @return				Returns the value of the first attribute found or {@code null} if none is found.
	 */
	private String getAttributeValueByName(StartElement se, String... names) {
		for (String name : names) {
			// Names are tried in the given order, so "id" wins over "oid" when both are present. A
			// QName without a namespace matches only unprefixed attributes.
			Attribute attribute = se.getAttributeByName(new QName(name));
			if (attribute != null) {
				return attribute.getValue();
			}
		}
		return null;
	}
}
