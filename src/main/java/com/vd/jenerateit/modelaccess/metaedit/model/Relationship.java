package com.vd.jenerateit.modelaccess.metaedit.model;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A MetaEdit+ relationship with its roles.
 */
public class Relationship extends PropertyElement {

	private final Set<Role> roles = new LinkedHashSet<Role>();

	/**
	 * @param id			The id of the relationship
	 * @param typeName		The name of the relationship's type
	 * @param description	The description of the relationship
	 */
	public Relationship(String id, String typeName, String description) {
		super(id, typeName, description);
	}

	/**
	 * @param role		The role to add.
	 */
	public void addRole(Role role) {
		this.roles.add(role);
	}

	/**
	 * @return		The roles of the relationship in document order.
	 */
	public Set<Role> getRoles() {
		return roles;
	}
}
