/*
 * MyBatis mapper for AdPopupClickRate rows: save inserts one row, update changes one, and
 * selectAllPopupInfo reads a single page whose offset and size are bound to the SQL through the
 * pageStart and pageSize parameter names.
 */
package com.zennerix.activitiesprod.dal.mapper.adpopup;

import com.zennerix.activitiesprod.model.dao.AdPopupClickRate;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 弹窗点击率表
 */
public interface AdPopupClickrateMapper {

    /**
     * MyBatis returns the number of rows the statement wrote, so 0 means nothing was stored.
     */
    int save(AdPopupClickRate adPopupClickRate);

    int update(AdPopupClickRate adPopupClickRate);

    /** 所有弹窗及其点击率（无点击率记录时 id 为空） */
    List<AdPopupClickRate> selectAllPopupInfo(@Param("pageStart") Integer pageStart, @Param("pageSize") Integer pageSize);
}
