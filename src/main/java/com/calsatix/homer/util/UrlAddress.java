/*
 * Builds every endpoint URL from one server base, taken from the homer.server system property or a
 * built-in default. IP adds "/gateway" for API calls, while IMG_IP is the bare base.
 */
package com.calsatix.homer.util;

public class UrlAddress {
    /**
     * Static fields are set in textual order, so IP must stay above the REQ_ fields that
     * concatenate it; reassigning IP later leaves the already-built URLs unchanged.
     */
    public static String IP = System.getProperty("homer.server", "http://back.app-service.example") + "/gateway";
    /**
     * Same base as IP, but without the "/gateway" suffix.
     */
    public static String IMG_IP = System.getProperty("homer.server", "http://back.app-service.example");

    /**
     * getResponse compares against "POST" exactly; any other value, GET_TYPE included, sends a GET
     * with the parameters in the query string.
     */
    public static String POST_TYPE = "POST";
    public static String GET_TYPE = "GET";

    //房东登陆接口
    public static String REQ_LOGIN = IP + "/owner/login";
    //房东注册接口
    public static String REQ_REGISTER = IP + "/owner/register";
    //房东修改密码
    public static String REQ_PASS_CHANGE = IP + "/owner/owner_pass_change";
    //房东验证码获取
    public static String REQ_VALIDATION = IP + "/owner/owner_sms_get";
    //房源列表
    public static String REQ_HOUSE_LIST = IP + "/house/house_list";
    //房源明细
    public static String REQ_HOUSE_DETAIL = IP + "/house/house_detail";
    //添加房源
    public static String REQ_HOUSE_ADD = IP + "/house/house_add";
    //合同列表
    public static String REQ_CONTACT_LIST = IP + "/contract/contract_list";
    //合同明细
    public static String REQ_CONTACT_DETAIL = IP + "/contract/contract_detail";
    //添加合同
    public static String REQ_CONTACT_ADD = IP + "/contract/contract_add";
    //小区列表
    public static String REQ_VILLAGE_LIST = IP + "/village/village_list";
    //水电气录入
    public static String REQ_RESOURCE_ADD = IP + "/resource_record/record_add";
    //获取可提现金额
    public static String REQ_FINACE_ACCOUNT_MONEY = IP + "/finance/account_money";
    //绑定银行卡
    public static String REQ_BANK_BINDING = IP + "/finance/account_bind";
    //提现申请
    public static String REQ_BANK_WITHDRAW = IP + "/finance/owner_withdraw";
    //提现列表
    public static String REQ_BANK_ACCOUNT_INFO = IP + "/finance/account_info";
    //房东更新个我的资料最新信息
    public static String REQ_OWNER_UPDATE = IP + "/owner/owner_info_update";
    //房东反馈意见
    public static String REQ_OWNER_FEEDBACK = IP + "/owner/owner_feedback";
    //房东信息
    public static String REQ_OWNER_INFO = IP + "/owner/owner_info";
  //租客缴租通知接口
    public static String REQ_RENT_SEND = IP + "/owner/rent_notice_send";
    //获取最新版本
    public static String REQ_GET_VERSION = IP + "/system/app_version_latest";

    //提取明细
    public static String REQ_DETAIL_FIN = IP + "/finance/owner_income";

    //房东财务信息
    public static String REQ_HOUSE_FIN = IP +"/contract/contract_account_detail_list";
}
