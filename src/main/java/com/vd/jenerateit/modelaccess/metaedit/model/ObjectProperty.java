package com.vd.jenerateit.modelaccess.metaedit.model;

/**
 * A property whose value is an object.
 */
public class ObjectProperty extends BaseProperty<Object> {

	/**
	 * @param id			The id of the property
	 * @param typeName		The name of the property's type
	 * @param description	The description of the property
	 * @param name			The name of the slot the property fills
	 * @param value			The value
	 */
	public ObjectProperty(String id, String typeName, String description, String name, Object value) {
		super(id, typeName, description, name, value);
	}
}
