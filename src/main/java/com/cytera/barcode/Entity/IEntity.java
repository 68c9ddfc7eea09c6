/*
 * Declares ToString with a capital T, which is a separate method from Object.toString.
 */
package com.cytera.barcode.Entity;

public interface IEntity {
    String ToString();
}
