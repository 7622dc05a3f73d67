/*
 * Same fields as CircleListRequest; only the class type differs.
 */
package com.renvovan.model;

public final class DefaultCircleListRequest extends CircleListRequest {

}
