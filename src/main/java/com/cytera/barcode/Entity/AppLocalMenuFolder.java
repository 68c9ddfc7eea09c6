/*
 * Names one menu group with a name that starts empty; unlike most entities here it does not extend
 * WsData.
 */
package com.cytera.barcode.Entity;

/**
 *菜单分组
 */
public class AppLocalMenuFolder {
    public String name="";//分组名称
}
