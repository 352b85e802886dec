/*
 * Award management: save or update one award, fetch it by id, page and count awards from a raw
 * Map, and find how many and which activities use an award.
 */
package com.zennerix.activites.facade.service;

import com.zennerix.activites.facade.model.AwardDto;

import java.util.List;
import java.util.Map;

/**
 * 奖品管理服务
 */
public interface AwardService {

    AwardDto saveOrUpdate(AwardDto awardDto);

    AwardDto findOne(Long id);

    Integer getActivityCount(Long id);

    Integer findTotalCount(Map params);

    List<AwardDto> findPage(Map params);

    List<Long> findActivityIds(Long id);
}
