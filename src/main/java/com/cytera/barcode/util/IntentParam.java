package com.cytera.barcode.util;

/**
 * Activity 之间互相跳转传送的 key
 */
public final class IntentParam {

    /**
     * 菜单列表
     */
    public static final String LIST_MENU = "list_menu";

    /**
     * 批量匹配任务中扫码的条码数据
     */
    public static final String BATCH_MATCH_CARD_DATA = "batch_match_card_data";
    /**
     * 批量匹配任务中领取卡的子卡的批量填写数据
     */
    public static final String BATCH_MATCH_QTY_INPUT_LIST = "batch_match_qty_input_list";
    /**
     * 批量匹配任务中扫描的子卡的详细信息列表
     */
    public static final String BATCH_MATCH_SUB_CARD_DATA ="batch_match_sub_card_data";

    /**
     * 批量匹配任务中搜索对应需要的卡信息
     */
    public static final String BATCH_MATCH_SEARCH_CARD = "batch_match_search_card";
}
