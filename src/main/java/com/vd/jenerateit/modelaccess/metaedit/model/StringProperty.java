package com.vd.jenerateit.modelaccess.metaedit.model;

/**
 * A property whose value is a string.
 */
public class StringProperty extends BaseProperty<String> {

	/**
	 * @param id			The id of the property
	 * @param typeName		The name of the property's type
	 * @param description	The description of the property
	 * @param name			The name of the slot the property fills
	 * @param value			The value
	 */
	public StringProperty(String id, String typeName, String description, String name, String value) {
		super(id, typeName, description, name, value);
	}
}
