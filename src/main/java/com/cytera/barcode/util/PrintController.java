/*
 * Sends label layouts to a Bluetooth CPCL printer. printByType hands the element list to a
 * lifecycle‑bound observable that runs on the io scheduler, so connecting, drawing and printing
 * stay off the main thread. There it connects with retries, lays out each element on one page,
 * prints, and always disconnects. The result comes back on the main thread, where the load dialog
 * is dismissed and success is shown as a toast. The shared instance keeps one socket and one
 * printer object, which all print jobs reuse.
 */
package com.cytera.barcode.util;

import com.cytera.barcode.Entity.HsWebInfo;
import com.cytera.barcode.Entity.Print;
import com.cytera.barcode.R;
import com.cytera.barcode.imp.SimpleHsWeb;
import com.cytera.barcode.view.LoadProgressDialog;
import com.trello.rxlifecycle.components.support.RxFragmentActivity;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

import sdk.nf.com.ANGLE_ROTATION;
import sdk.nf.com.BARCODE_TYPE;
import sdk.nf.com.BTCommunication;
import sdk.nf.com.DATA_OUT_TRIGGER;
import sdk.nf.com.FONT_SIZE;
import sdk.nf.com.LOCATION_TYPE;
import sdk.nf.com.M30_YT_CPCL;

/**
 * A single lazily built instance, created without locking. The Bluetooth address is read from
 * HsData.connectDeviceInfo at each connect, so a printer chosen after the instance is built is
 * the one printed to.
 */
public class PrintController {
    private M30_YT_CPCL mCpclPrinter;
    private BTCommunication mBTSocket;
    private static PrintController controller;

    public static PrintController getInstance(){
        if(controller == null){
            controller = new PrintController();
        }
        return controller;
    }

    private PrintController() {
        initPrint();
    }

    /**
     * The printer object is bound to the socket once; later jobs only re-select the device address
     * and reconnect this same socket.
     */
    private void initPrint(){
        mBTSocket = new BTCommunication();
        if (HsData.connectDeviceInfo != null) {
            mBTSocket.SelectBtDevice(HsData.connectDeviceInfo.GetAddress());//选择要打印的蓝牙
        }
        mCpclPrinter = new M30_YT_CPCL();
        mCpclPrinter.SetICommunication(mBTSocket);
        mCpclPrinter.SetDataTrigger(DATA_OUT_TRIGGER.PRINT_CPCL);
    }

    /**
     * 连接打印机
     */
    private boolean connect(){
        if (mBTSocket == null) {
            return false;
        }
        if (HsData.connectDeviceInfo != null) {
            mBTSocket.SelectBtDevice(HsData.connectDeviceInfo.GetAddress());//选择要打印的蓝牙
        }
        // One first attempt plus at most three retries, each after a one-second sleep. The counter
        // goes 3→2→1→0 across the retries and reaches -1 on the next pass, which breaks, so
        // Connect runs at most four times.
        int nCount = 3;
        boolean connected = mBTSocket.Connect();
        while (!connected) {
            nCount--;
            if (nCount >= 0){
                try {
                    Thread.sleep(1000);
                    connected = mBTSocket.Connect();
                }catch (java.lang.Exception e){
                    // If the sleep throws, that retry's Connect is skipped, but the counter has
                    // already been decremented, so the attempt is still used up.
                    continue;
                }
            }else{
                break;
            }
        }
        return connected;
    }

    /**
     * 断开打印机
     */
    private void disconnect(){
        if (mBTSocket != null){
            mBTSocket.Disconnect();
        }
    }

    /**
     * 打印
     */
    private void print(){
        // Sends the page built by the Draw calls, then queries printer status with the given wait
        // values.
        mCpclPrinter.Print( true, LOCATION_TYPE.NONE); //打印
        mCpclPrinter.GetPrinterStatus(10000, 500);
    }

    /**
     * 打印
     */
    public void printByType(final List<Print> prints, final RxFragmentActivity fragmentActivity, LoadProgressDialog progress ){
        // A null or empty list returns at once, with no dialog, toast or connection.
        if (prints == null || prints.isEmpty()) return;
        OtherUtil.showLoadDialog(progress);
        OtherUtil.toast(fragmentActivity.getString(R.string.printing), fragmentActivity);
        Observable<HsWebInfo> observable = NewRxjavaWebUtils.getObservable(fragmentActivity, prints).map(new Func1<List<Print>, HsWebInfo>() {
            @Override
            public HsWebInfo call(List<Print> prints) {
                HsWebInfo hsWebInfo = new HsWebInfo();
                // If no connection is made, nothing is drawn or printed, and the HsWebInfo is
                // returned as failed with printer_connect_error.
                if (!connect()) {
                    hsWebInfo.success = false;
                    hsWebInfo.error.error = fragmentActivity.getString(R.string.printer_connect_error);
                    return hsWebInfo;
                }
                try {
                    mCpclPrinter.PageSetup(576,15000);//标签长度

                    for (Print print : prints){
                        // Each field is parsed in turn, so a bad value stops parsing there and
                        // leaves it and all later fields at 0. For example, an unparsable ITOP
                        // keeps type and x but sets y, h, r and b to 0, and an unparsable
                        // IDATATYPE turns the element into a text box at (0, 0).
                        int type = 0, x=0,y=0,h=0,r=0,b=0;
                        try {
                            type = Integer.parseInt(print.IDATATYPE);
                            x = Integer.parseInt(print.ILEFT);
                            y = Integer.parseInt(print.ITOP);
                            h = Integer.parseInt(print.IHEIGHT);
                            r = Integer.parseInt(print.IRIGHT);
                            b = Integer.parseInt(print.IBOTTOM);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Only types 0 to 3 draw anything: 0 is text, 1 a CODE128 barcode of
                        // height h, 2 a QR code, and 3 a line that takes h as its first argument.
                        // Any other number is skipped without an error.
                        switch (type){
                            case 0:
                                int maxLength = 50;
                                // An empty IFONTSIZE and any value outside "1" to "7" both fall
                                // back to DOT_24_X2, the same size that "4" selects.
                                FONT_SIZE fontsize = print.IFONTSIZE.isEmpty() ? FONT_SIZE.DOT_24_X2 :
                                        print.IFONTSIZE.equals("1") ? FONT_SIZE.DOT_16 :
                                                print.IFONTSIZE.equals("2") ? FONT_SIZE.DOT_24 :
                                                        print.IFONTSIZE.equals("3") ? FONT_SIZE.DOT_32 :
                                                                print.IFONTSIZE.equals("4") ? FONT_SIZE.DOT_24_X2 :
                                                                        print.IFONTSIZE.equals("5") ? FONT_SIZE.DOT_32_X2 :
                                                                                print.IFONTSIZE.equals("6") ? FONT_SIZE.DOT_24_X3 :
                                                                                        print.IFONTSIZE.equals("7") ? FONT_SIZE.DOT_32_X3 : FONT_SIZE.DOT_24_X2;
                                mCpclPrinter.DrawTextBox(maxLength, x, y, print.STEXT, fontsize, ANGLE_ROTATION.ANGLE_0, false, false, false);//打印文字
                                break;
                            case 1:
                                mCpclPrinter.DrawBarCode(x, y, print.STEXT, BARCODE_TYPE.CODE128, ANGLE_ROTATION.ANGLE_0, 2, h);//打印条码
                                break;
                            case 2:
                                mCpclPrinter.DrawQrCode(x, y, print.STEXT, ANGLE_ROTATION.ANGLE_0, 2, 6);//打印二维码
                                break;
                            case 3:
                                mCpclPrinter.DrawLine(h, x, y, r, b, true);//画线
                                break;
                        }
                    }
                    // Printing happens once, after every element has been drawn, so the whole list
                    // comes out as one page.
                    print();
                } finally {
                    // The link is closed even when drawing an element throws.
                    disconnect();
                }
                return hsWebInfo;
            }
        });
        // No vibrator is passed, and only success is handled here. A failed connection reaches the
        // error path of SimpleHsWeb with printer_connect_error.
        NewRxjavaWebUtils.getUIThread(observable, fragmentActivity, progress, null, new SimpleHsWeb() {
            @Override
            public void success(HsWebInfo infoWs) {
                OtherUtil.toast(fragmentActivity.getString(R.string.success), fragmentActivity);
            }
        });
    }

}
