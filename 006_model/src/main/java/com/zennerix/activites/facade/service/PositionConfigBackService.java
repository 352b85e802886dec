/*
 * Reads and writes an Integer matched value per ad position id, and lists positions by that value.
 */
package com.zennerix.activites.facade.service;

import java.util.List;

/**
 * 广告位配置服务
 */
public interface PositionConfigBackService {

    int updateMathed(String positionId, Integer matched);

    List<String> listByMatched();

    Integer getMatchedByPositionId(String positionId);
}
