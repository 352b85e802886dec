/*
 * Ad material access, either by ad position id or by a HashMap of request parameters. It also
 * covers a long counter increment by key, redirect URL resolution, and exposure and click
 * recording for one position and material, each returning a boolean.
 */
package com.zennerix.activites.facade.service;

import com.zennerix.activites.facade.model.AdMaterialApiVo;

import java.util.HashMap;

/**
 * 广告物料服务
 */
public interface AdMaterialApiService {

    AdMaterialApiVo getAdMaterial(String adPositionId);

    long increment(String key);

    AdMaterialApiVo getAdMaterial(HashMap<String, String> params) throws Exception;

    String redirectAdUrl(HashMap<String, String> params) throws Exception;

    boolean exposure(String adPositionId, Long mediaAdPositionId, Long adPositionMaterialId);

    boolean click(String adPositionId, Long mediaAdPositionId, Long adPositionMaterialId);
}
