package com.vd.jenerateit.modelaccess.metaedit.model;

import java.util.Collection;

/**
 * A property whose value is the collection of the values of a sequence.
 */
public class CollectionProperty extends BaseProperty<Collection<java.lang.Object>> {

	/**
	 * @param id			The id of the property
	 * @param typeName		The name of the property's type
	 * @param description	The description of the property
	 * @param name			The name of the slot the property fills
	 * @param value			The value
	 */
	public CollectionProperty(String id, String typeName, String description, String name, Collection<java.lang.Object> value) {
		super(id, typeName, description, name, value);
	}
}
