/*
 * Holds one title and content pair, both of which start as empty strings.
 */
package com.cytera.barcode.Entity;

public class FunctionEightItemInfo {

    private String fieldNTitle = "";//标题
    private String fieldContent = "";//内容

    public String getFieldNTitle() {
        return fieldNTitle;
    }

    /**
     * The setters store the value as given, including null, which replaces the empty default.
     */
    public void setFieldNTitle(String fieldNTitle) {
        this.fieldNTitle = fieldNTitle;
    }

    public String getFieldContent() {
        return fieldContent;
    }

    public void setFieldContent(String fieldContent) {
        this.fieldContent = fieldContent;
    }

}
