package com.vd.jenerateit.modelaccess.metaedit.model;

/**
 * A MetaEdit+ object. Within this package the name hides {@link java.lang.Object}.
 */
public class Object extends PropertyElement {

	/**
	 * @param id			The id of the object
	 * @param typeName		The name of the object's type
	 * @param description	The description of the object
	 */
	public Object(String id, String typeName, String description) {
		super(id, typeName, description);
	}
}
