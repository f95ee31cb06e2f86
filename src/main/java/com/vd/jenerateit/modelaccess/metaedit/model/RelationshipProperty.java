package com.vd.jenerateit.modelaccess.metaedit.model;

/**
 * A property whose value is a relationship.
 */
public class RelationshipProperty extends BaseProperty<Relationship> {

	/**
	 * @param id			The id of the property
	 * @param typeName		The name of the property's type
	 * @param description	The description of the property
	 * @param name			The name of the slot the property fills
	 * @param value			The value
	 */
	public RelationshipProperty(String id, String typeName, String description, String name, Relationship value) {
		super(id, typeName, description, name, value);
	}
}
