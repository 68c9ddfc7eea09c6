package com.cytera.barcode.event;

/**
 * RFID traffic between the screens and RunningService. Every subscriber gets every event, so each
 * handles only those whose toClass is its own class. operateType 1 starts reading (object is a map
 * with "frequency"), 2 stops; a read tag travels in object.
 */
public class RFIDEvent {
    public Object object;
    public int operateType;
    public Class fromClass;
    public Class toClass;

    public RFIDEvent(Object object, int operateType, Class fromClass, Class toClass) {
        this.object = object;
        this.operateType = operateType;
        this.fromClass = fromClass;
        this.toClass = toClass;
    }

    public RFIDEvent(int operateType, Class fromClass, Class toClass) {
        this.operateType = operateType;
        this.fromClass = fromClass;
        this.toClass = toClass;
    }

    public RFIDEvent(Object object, Class fromClass, Class toClass) {
        this.object = object;
        this.fromClass = fromClass;
        this.toClass = toClass;
    }
}
