package com.zendalix.enjoin.model;

/**
 * Redeem code handed out for a promotion.
 */
public class PromotionCode {

    private String code;

    /**
     * Null until the object is filled.
     */
    public String getCode() {
        return code;
    }
}
