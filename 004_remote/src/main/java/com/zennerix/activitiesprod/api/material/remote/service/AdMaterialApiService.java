package com.zennerix.activitiesprod.api.material.remote.service;

import java.util.HashMap;

public interface AdMaterialApiService {

    /**
     * 获取广告适配物料
     * @param params
     * @return
     * @throws Exception
     */
	public AdMaterialApiVo getAdMaterial(HashMap<String, String> params) throws Exception;

    /**
     * 获取广告跳转中转页面
     * @param params
     * @return
     * @throws Exception
     */
	public String redirectAdUrl(HashMap<String, String> params) throws Exception;

    /**
     * 广告曝光
     * @param adPositionId
     * @param mediaAdPositionId
     * @param adPositionMaterialId
     * @return
     */
	boolean exposure(String adPositionId, Long mediaAdPositionId, Long adPositionMaterialId);

    /**
     * 广告点击
     * @param adPositionId
     * @param mediaAdPositionId
     * @param adPositionMaterialId
     * @return
     */
	boolean click(String adPositionId, Long mediaAdPositionId, Long adPositionMaterialId);
}
