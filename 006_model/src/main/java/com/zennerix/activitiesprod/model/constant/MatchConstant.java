package com.zennerix.activitiesprod.model.constant;

/**
 * 
 * @description: 实验匹配相关参数
 */
public interface MatchConstant {

    /**
     * 进入实验命中命中
     */
    Integer MATCH_STATUS_YES = 1;
    
    /**
     * 进入实验命中未命中
     */
    Integer MATCH_STATUS_NO = 0;

}
