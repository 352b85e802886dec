/*
 * Static list helpers: append a string only when absent, turn Long values into strings, and list
 * the elements of one list not found in another.
 */
package com.zennerix.activitiesprod.common.utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
* 一些公用的操作工具类
*/
public class CommonUtils {
    /** 屏蔽 **/
    private CommonUtils() {}

    /**
     * 添加不存在的元素
     */
    public static List<String> addIfAbsent(List<String> list, String element){
        // A null list is replaced, so callers must keep the returned list.
        if(null == list){
            list = new ArrayList<String>();
        }
        if(!list.contains(element)){
            list.add(element);
        }
        return list;
    }

    /**
     * 类型转换
     * @param list
     * @return
     */
    public static List<String> transferLongToStringList(List<Long> list){
        List<String> rs = new ArrayList<>();
        if(CollectionUtils.isNotEmpty(list)){
            for(Long o : list){
                // A null Long becomes the string "null".
                rs.add(String.valueOf(o));
            }
        }
        return rs;
    }
    
    /**
     * 获取非重复的 的方法  求所有的不在退拉表
     * @param excluded
     * @param added
     * @return
     */
    public static List getAddedList(List excluded, List added){
        // Null arguments count as empty lists.
        if(excluded == null) excluded = new ArrayList();
        if(added == null) added = new ArrayList();
        List all=new ArrayList();
        all.addAll(added);
        // Removes every equal occurrence while keeping order, e.g. added [1,2,2,3] minus excluded
        // [2] gives [1,3].
        all.removeAll(excluded);//求所有的不在退拉表
        return all;
    }
    
     public static void main(String[] args) {
         List h = new ArrayList();
         h.add(1);
    	// The same list as both arguments gives an empty result.
    	getAddedList(h, h);
	}
}
