/*
 * Mutable province record of a name and an id string, whose copy constructor copies both
 * references; city records keep this id in their letter field.
 */
package com.quadania.component.city.model;

/**
 * 省份: name and id.
 */
public class ProvinceModel {

    private String name;
    private String id;

    public ProvinceModel() {
    }

    public ProvinceModel(ProvinceModel p) {
        this.name = p.name;
        this.id = p.id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
