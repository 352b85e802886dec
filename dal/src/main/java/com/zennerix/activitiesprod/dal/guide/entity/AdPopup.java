/*
 * Popup table row: it has every property of PopupSo and adds the table's Long id;
 * AdPopupMapper.findSelectAll returns lists of it.
 */
package com.zennerix.activitiesprod.dal.guide.entity;

import com.zennerix.activitiesprod.model.so.popup.PopupSo;

/**
 * 弹窗表（按PopupSo的属性推送，tableId 即 id）
 */
public class AdPopup extends PopupSo {

    private static final long serialVersionUID = 1L;

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
