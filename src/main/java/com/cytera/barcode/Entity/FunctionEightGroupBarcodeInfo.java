/*
 * Pairs a base barcode record with a contrast record, so that one group holds both sides of a
 * comparison, plus a selection flag.
 */
package com.cytera.barcode.Entity;

public class FunctionEightGroupBarcodeInfo {

    /**
     * Both records are null until their setters run, so each getter returns null before then.
     */
    private FunctionEightItemBarcodeInfo baseBarcodeInfo;//基准数据
    private FunctionEightItemBarcodeInfo contrastBarcodeInfo;//对比数据
    /**
     * This flag is public and starts false; unlike the two records it has no accessors.
     */
    public boolean isChecked = false;

    public FunctionEightItemBarcodeInfo getBaseBarcodeInfo() {
        return baseBarcodeInfo;
    }

    public void setBaseBarcodeInfo(FunctionEightItemBarcodeInfo baseBarcodeInfo) {
        this.baseBarcodeInfo = baseBarcodeInfo;
    }

    public FunctionEightItemBarcodeInfo getContrastBarcodeInfo() {
        return contrastBarcodeInfo;
    }

    public void setContrastBarcodeInfo(FunctionEightItemBarcodeInfo contrastBarcodeInfo) {
        this.contrastBarcodeInfo = contrastBarcodeInfo;
    }

}
