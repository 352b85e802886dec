/*
 * Declares two popup lookups: one by position and source, and one that also narrows the result by
 * activity id.
 */
package com.zennerix.activites;

import com.zennerix.activitiesprod.model.vo.PopupVo;

/**
 * 弹窗服务
 */
public interface PopupService {

    PopupVo getPopupByPosition(String position, Integer source);

    PopupVo getTicketPopupByPostionAndActivityId(String position, Long activityId, Integer source);
}
