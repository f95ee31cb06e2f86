package com.vd.jenerateit.modelaccess.metaedit.model;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A MetaEdit+ role, which connects its objects to a relationship.
 */
public class Role extends PropertyElement {

	private final Set<Object> objects = new LinkedHashSet<Object>();

	/**
	 * @param id			The id of the role
	 * @param typeName		The name of the role's type
	 * @param description	The description of the role
	 */
	public Role(String id, String typeName, String description) {
		super(id, typeName, description);
	}

	/**
	 * @param object	The object to add.
	 */
	public void addObject(Object object) {
		this.objects.add(object);
	}

	/**
	 * @return		The objects of the role in document order.
	 */
	public Set<Object> getObjects() {
		return objects;
	}
}
