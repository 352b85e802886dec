/*
 * Subclass of PopupSo that adds nothing but its own serialVersionUID.
 */
package com.zennerix.activitiesprod.model.so.popup;

/**
 * 弹窗缓存so（与PopupSo同属性）
 */
public class PopupRedisSo extends PopupSo {

    private static final long serialVersionUID = 1L;
}
