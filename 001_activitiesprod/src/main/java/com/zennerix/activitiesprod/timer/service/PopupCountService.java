package com.zennerix.activitiesprod.timer.service;

/**
 * 插屏点击和曝光定时计算
 */
public interface PopupCountService {

    /**
     * 计算插屏活动点击率
     */
    void countPopupCTR();

    /**
     * 更新数据到缓存中
     */
    void update(int popupId);
}
