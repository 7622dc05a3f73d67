/*
 * Same fields as CircleDetailResponse; only the class type differs.
 */
package com.renvovan.model;

public class DefaultCircleDetailResponse extends CircleDetailResponse {

}
