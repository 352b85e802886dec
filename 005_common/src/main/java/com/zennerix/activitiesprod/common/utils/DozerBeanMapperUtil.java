/*
 * Holds a single DozerBeanMapper, created when the class loads, that every caller of getMapper
 * shares.
 */
package com.zennerix.activitiesprod.common.utils;

import org.dozer.DozerBeanMapper;
import org.dozer.Mapper;

/**
 * 共享的 Dozer 映射器
 */
public final class DozerBeanMapperUtil {

    private static final Mapper MAPPER = new DozerBeanMapper();

    /** 屏蔽 **/
    private DozerBeanMapperUtil() {}

    public static Mapper getMapper() {
        return MAPPER;
    }
}
