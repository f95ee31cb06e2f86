package com.vd.jenerateit.modelaccess.metaedit.model;

/**
 * A named property value of a MetaEdit+ model element.
 * @param <T>	The type of the value
 */
public abstract class BaseProperty<T> extends TypeElement {

	private final String name;
	private final T value;

	/**
	 * @param id			The id of the property
	 * @param typeName		The name of the property's type
	 * @param description	The description of the property
	 * @param name			The name of the slot the property fills
	 * @param value			The value
	 */
	public BaseProperty(String id, String typeName, String description, String name, T value) {
		super(id, typeName, description);
		this.name = name;
		this.value = value;
	}

	/**
	 * @return		The name of the property.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return		The value of the property.
	 */
	public T getValue() {
		return value;
	}
}
