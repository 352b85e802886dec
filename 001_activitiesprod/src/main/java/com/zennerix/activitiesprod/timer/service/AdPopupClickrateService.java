/*
 * Declares how popup click-rate records are saved and updated, read a page at a time by start
 * offset and size, and recalculated as popup click rates.
 */
package com.zennerix.activitiesprod.timer.service;

import com.zennerix.activitiesprod.model.dao.AdPopupClickRate;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 定时任务服务
 */
public interface AdPopupClickrateService {

    int save(AdPopupClickRate adPopupClickRate);

    int update(AdPopupClickRate adPopupClickRate);

    /**
     * 获取所有的插屏
     */
    List<AdPopupClickRate> selectAllPopupInfo(@Param("pageStart") Integer pageStart, @Param("pageSize") Integer pageSize);

    /**
     * 更新插屏点击率
     */
    void updatePopupClickRate();
}
