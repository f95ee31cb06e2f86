package com.vd.jenerateit.modelaccess.metaedit.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A MetaEdit+ model element that holds properties, one for each of its slots.
 */
public abstract class PropertyElement extends TypeElement {

	private final List<BaseProperty<?>> properties = new ArrayList<BaseProperty<?>>();

	/**
	 * @param id			The id of the element
	 * @param typeName		The name of the element's type
	 * @param description	The description of the element
	 */
	public PropertyElement(String id, String typeName, String description) {
		super(id, typeName, description);
	}

	/**
	 * @param property	The property to add.
	 */
	public void addProperty(BaseProperty<?> property) {
		this.properties.add(property);
	}

	/**
	 * @return		The properties in the order they were added.
	 */
	public List<BaseProperty<?>> getProperties() {
		return properties;
	}
}
