/*
 * Callback that hands a DownBillNoList to its implementer through success.
 */
package com.cytera.barcode.listener;

import com.cytera.barcode.Entity.DownBillNoList;

public interface FunTwoDownloadSuccessListener {
    void success(DownBillNoList data);
}
