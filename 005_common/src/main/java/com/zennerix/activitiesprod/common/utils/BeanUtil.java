/*
 * Copies same-named, same-typed properties between beans through Spring's BeanUtils, into an
 * existing object, a new instance of a class, or a new list.
 */
package com.zennerix.activitiesprod.common.utils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;

/**
 * 同名同类型属性复制（DO与DTO互转）
 */
public final class BeanUtil {

    /** 屏蔽 **/
    private BeanUtil() {}

    /**
     * 复制到已有对象
     */
    public static Object copy(Object src, Object dest) {
        // A null source leaves dest unchanged, and dest is still returned.
        if (src != null) {
            BeanUtils.copyProperties(src, dest);
        }
        return dest;
    }

    /**
     * 复制到新对象，null 返回 null
     */
    public static <T> T copy(Object src, Class<T> clazz) {
        if (src == null) {
            return null;
        }
        // BeanUtils.instantiate needs an accessible no-argument constructor on clazz.
        T dest = BeanUtils.instantiate(clazz);
        BeanUtils.copyProperties(src, dest);
        return dest;
    }

    /**
     * 列表复制，null 返回空列表
     */
    public static <T> List<T> copyList(List<?> list, Class<T> clazz) {
        List<T> result = new ArrayList<>();
        if (list != null) {
            for (Object src : list) {
                // Null elements become null entries, because copy returns null for a null source.
                result.add(copy(src, clazz));
            }
        }
        return result;
    }
}
