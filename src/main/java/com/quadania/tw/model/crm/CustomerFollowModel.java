/*
 * Declares a class with no fields or methods; only Java's implicit no-argument constructor exists.
 */
package com.quadania.tw.model.crm;

public class CustomerFollowModel {
}
