/*
 * Holds one named specification group together with its selectable values, whose checked flags
 * record which value the user chose; the group can be written with Java serialization.
 */
package com.daldadex.yake.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodsSpecifications implements Serializable {
	private static final long serialVersionUID = 1L;
	private String spec_name;
	private ArrayList<Specifications> specifications;

	public String getSpec_name() {
		return spec_name;
	}

	public void setSpec_name(String spec_name) {
		this.spec_name = spec_name;
	}

	public ArrayList<Specifications> getSpecifications() {
		return specifications;
	}

	public void setSpecifications(ArrayList<Specifications> specifications) {
		this.specifications = specifications;
	}
}
