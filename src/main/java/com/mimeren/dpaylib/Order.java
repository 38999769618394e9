package com.mimeren.dpaylib;

/**
 * 订单。
 * <br/>
 * <b>注意：</b>订单ID需要自己生成，切记：<strong>“一个ID对应一个订单”</strong>。
 */
public class Order {
    /**
     * The id is chosen by the caller and must be unique for each order.
     */
    private String uid;
    private String goodsId;
    private String goodsName;
    private int goodsCount;
    private int originalMoney;
    private String sign;
    private String note;
    private String id;
    private String notifyUrl = null; 
    private String orderEndUrl = null;


    /**
     * 构造函数。
     */
    public Order() {
        
    }
 
    /**
     * Leaves notifyUrl, orderEndUrl and sign null. The public constructor below sets them and
     * turns null URLs into "".
     */
    Order(String id, String uid, String goodsId, String goodsName, int goodsCount, int originalMoney, String note) {
        setUid(uid);
        setGoodsId(goodsId);
        setGoodsName(goodsName);
        setGoodsCount(goodsCount);
        setOriginalMoney(originalMoney);
        setNote(note);
        setId(id);
    }

    /**
     * 构造函数。
     * @param id 订单ID（需要自己生成）
     * @param uid 用户ID
     * @param goodsId 商品ID
     * @param goodsName  商品名字
     * @param goodsCount 商品数量
     * @param originalMoney  原始货币数量，单位为分
     * @param note  备注
     * @param notifyUrl  通知URL
     * @param orderEndUrl 订单页面URL
     * @param sign 签名
     */
    public Order(String id, String uid, String goodsId, String goodsName, int goodsCount, int originalMoney, String note,
            String notifyUrl, String orderEndUrl, String sign) {
        this(id, uid, goodsId, goodsName, goodsCount, originalMoney, note);
        setNotifyUrl(notifyUrl);
        setOrderEndUrl(orderEndUrl);
        setSign(sign);
    }

    /**
     * 获取用户ID。
     *
     */
    public String getUid() {
        return uid;
    }
 
    /**
     * 设置用户ID。
     * @param uid 用户ID
     */
    public void setUid(String uid) {
        // Like the other asserts in this class, this only runs when assertions are enabled;
        // otherwise the value is stored unchecked.
        assert uid != null;
        this.uid = uid;
    }

    /**
     * 获取商品ID。
     *
     */
    public String getGoodsId() {
        return goodsId;
    }

    /**
     * 设置商品ID。
     * @param goodsId 商品ID
     */
    public void setGoodsId(String goodsId) {
        assert goodsId != null;
        this.goodsId = goodsId;
    }

    /**
     * 获取商品名字。
     *
     */
    public String getGoodsName() {
        return goodsName;
    }

    /**
     * 设置商品名字。
     * @param goodsName 商品名字
     */
    public void setGoodsName(String goodsName) {
        assert goodsName != null;
        this.goodsName = goodsName;
    }

    /**
     * 获取商品数量。
     *
     */
    public int getGoodsCount() {
        return goodsCount;
    }

    /**
     * 设置商品数量。
     * @param goodsCount 商品数量
     */
    public void setGoodsCount(int goodsCount) {
        assert goodsCount > 0;
        this.goodsCount = goodsCount;
    }

    /**
     * 获取原始货币数量。
     *
     */
    public int getOriginalMoney() {
        return originalMoney;
    }

    /**
     * 设置原始货币数量。
     * @param originalMoney 原始货币数量（单位为：分）
     */
    public void setOriginalMoney(int originalMoney) {
        // The amount is in fen: 1999 means 19.99, and Dpay formats it that way.
        assert originalMoney > 0;
        this.originalMoney = originalMoney;
    }

    /**
     * 获取备注。
     *
     */
    public String getNote() {
        return note;
    }
    
    /**
     * 如果{@code note}为null，设置到默认值"".
     * @param note  备注
     */
    public void setNote(String note) {
        // Null becomes "", so Dpay never writes "null" into the URL.
        this.note = (note == null ? "" : note);
    }

    /**
     * 获取订单ID。
     *
     */
    public String getId() {
        return id;
    }

    /**
     * 设置订单ID。
     * @param id  订单ID
     */
    public void setId(String id) {
        this.id = id;
    }


    /**
     * 获取通知URL。
     * @return  通知URL
     */
    public String getNotifyUrl() {
        return notifyUrl;
    }

    /**
     * 如果{@code notifyUrl}为null，则设置为默认值""。
     * @param notifyUrl  通知URL
     */
    public void setNotifyUrl(String notifyUrl) {
        // Null becomes "", so getNotifyUrl() never returns null after this setter.
        this.notifyUrl = (notifyUrl == null ? "" : notifyUrl);
    }

    /**
     * 获取订单页面URL。
     * @return  订单页面URL
     */
    public String getOrderEndUrl() {
        return orderEndUrl;
    }

    /**
     * 如果{@code orderEndUrl}为null，则设置为默认值""。
     * @param orderEndUrl  订单页面URL
     */
    public void setOrderEndUrl(String orderEndUrl) {
        // Same normalization. OrderState fills this from end_url, and optString already gives ""
        // when that field is absent.
        this.orderEndUrl = (orderEndUrl == null ? "" : orderEndUrl);
    }

    
    /**
     * 获取订单的签名。
     * @return  签名
     */
    public String getSign() {
        return sign;
    }

    /**
     * 设置订单的签名。
     * @param sign  签名
     */
    public void setSign(String sign) {
        this.sign = sign;
    }
}
