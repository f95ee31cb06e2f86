package com.vd.jenerateit.modelaccess.metaedit.model;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A MetaEdit+ graph with its objects, roles and relationships.
 */
public class Graph extends PropertyElement {

	private final Set<Object> objects = new LinkedHashSet<Object>();
	private final Set<Role> roles = new LinkedHashSet<Role>();
	private final Set<Relationship> relationships = new LinkedHashSet<Relationship>();

	/**
	 * @param id			The id of the graph
	 * @param typeName		The name of the graph's type
	 * @param description	The description of the graph
	 */
	public Graph(String id, String typeName, String description) {
		super(id, typeName, description);
	}

	/**
	 * @param object	The object to add.
	 */
	public void addObject(Object object) {
		this.objects.add(object);
	}

	/**
	 * @param role		The role to add.
	 */
	public void addRole(Role role) {
		this.roles.add(role);
	}

	/**
	 * @param relationship	The relationship to add.
	 */
	public void addRelationship(Relationship relationship) {
		this.relationships.add(relationship);
	}

	/**
	 * @return		The objects of the graph in document order.
	 */
	public Set<Object> getObjects() {
		return objects;
	}

	/**
	 * @return		The roles of the graph in document order.
	 */
	public Set<Role> getRoles() {
		return roles;
	}

	/**
	 * @return		The relationships of the graph in document order.
	 */
	public Set<Relationship> getRelationships() {
		return relationships;
	}
}
