/*
 * Root of the entity types. Its ToString returns null, and the subclasses shown here override
 * toString instead.
 */
package com.cytera.barcode.Entity;

public class WsEntity implements IEntity {

    public WsEntity() {
    }

    @Override
    public String ToString() {
        return null;
    }
}
