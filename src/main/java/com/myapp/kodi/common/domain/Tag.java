package com.myapp.kodi.common.domain;

public class Tag extends AbstractDomainObject {

	private String name;

	public Tag(int id) {
		super(id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
