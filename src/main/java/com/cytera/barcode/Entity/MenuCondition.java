/*
 * Describes one menu condition: a key, a control type from 1 to 3, the shown value, a caption, and
 * the current value, which starts empty.
 */
package com.cytera.barcode.Entity;

public class MenuCondition extends WsData {
    public String SKEY;
    public String STYPE;//下拉菜单：1复选框：2时间：3
    public String SVALUE;//显示值
    public String SCAPTIONNAME;//名称
    public String sRealValue="";//当前选中值
}
