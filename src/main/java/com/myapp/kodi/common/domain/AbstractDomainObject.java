package com.myapp.kodi.common.domain;

/**
 * Base of the domain objects: two objects are equal when they are of the same type and have the
 * same database id.
 */
public abstract class AbstractDomainObject {

	private final int id;

	protected AbstractDomainObject(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		return id == ((AbstractDomainObject) obj).id;
	}

	@Override
	public int hashCode() {
		return 31 * getClass().hashCode() + id;
	}
}
