package com.vd.jenerateit.modelaccess.metaedit.model;

/**
 * The base of all MetaEdit+ model elements, identified by the id that an href refers to.
 */
public abstract class BaseElement {

	private final String id;

	/**
	 * @param id	The id of the element
	 */
	public BaseElement(String id) {
		this.id = id;
	}

	/**
	 * @return		The id of the element.
	 */
	public String getId() {
		return id;
	}
}
