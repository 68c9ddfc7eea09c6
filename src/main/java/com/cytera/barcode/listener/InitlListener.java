/*
 * Groups three setup callbacks, init, findView and click, for implementers to provide.
 */
package com.cytera.barcode.listener;

public interface InitlListener {

    void init();

    void findView();

    void click();
}
