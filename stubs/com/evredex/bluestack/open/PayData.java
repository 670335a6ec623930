package com.evredex.bluestack.open;

/**
 * Bluestack SDK stand-in: an order handed to pay. OrderCreateSignUtil signs its fields.
 */
public class PayData {
    private String cp_api_identifier;
    private String callback_url;
    private String cp_client_ip;
    private String cp_order_no;
    private String extra;
    private String frost_type;
    private String game_name;
    private String goods_name;
    private String goods_nums;
    private String goods_price;
    private String order_money;
    private String partner;
    private String role_name;
    private String cp_timestamp;
    private String cp_signature;

    public void setCp_api_identifier(String value) { cp_api_identifier = value; }
    public void setCallback_url(String value) { callback_url = value; }
    public void setCp_client_ip(String value) { cp_client_ip = value; }
    public void setCp_order_no(String value) { cp_order_no = value; }
    public void setExtra(String value) { extra = value; }
    public void setFrost_type(String value) { frost_type = value; }
    public void setGame_name(String value) { game_name = value; }
    public void setGoods_name(String value) { goods_name = value; }
    public void setGoods_nums(String value) { goods_nums = value; }
    public void setGoods_price(String value) { goods_price = value; }
    public void setOrder_money(String value) { order_money = value; }
    public void setPartner(String value) { partner = value; }
    public void setRole_name(String value) { role_name = value; }
    public void setCp_timestamp(String value) { cp_timestamp = value; }
    public void setCp_signature(String value) { cp_signature = value; }

    public String getCp_signature() { return cp_signature; }
}
