/*
 * Remote-side subclass of the facade AdMaterialApiVo that adds no members and declares its own
 * serialVersionUID.
 */
package com.zennerix.activitiesprod.api.material.remote.service;

/**
 * 广告位物料（与服务端物料同属性）
 */
public class AdMaterialApiVo extends com.zennerix.activites.facade.model.AdMaterialApiVo {

    private static final long serialVersionUID = 1L;
}
