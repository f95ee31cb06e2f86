package com.vd.jenerateit.modelaccess.metaedit.model;

/**
 * A MetaEdit+ model element that has a type name and a description.
 */
public abstract class TypeElement extends BaseElement {

	private final String typeName;
	private final String description;

	/**
	 * @param id			The id of the element
	 * @param typeName		The name of the element's type
	 * @param description	The description of the element
	 */
	public TypeElement(String id, String typeName, String description) {
		super(id);
		this.typeName = typeName;
		this.description = description;
	}

	/**
	 * @return		The name of the element's type.
	 */
	public String getTypeName() {
		return typeName;
	}

	/**
	 * @return		The description of the element.
	 */
	public String getDescription() {
		return description;
	}
}
