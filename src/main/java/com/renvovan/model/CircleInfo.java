/*
 * Circle name and id; CircleListItem extends it.
 */
package com.renvovan.model;

public class CircleInfo {
    public String name;
    public long id;
}
