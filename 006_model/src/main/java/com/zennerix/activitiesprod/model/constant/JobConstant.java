package com.zennerix.activitiesprod.model.constant;

/**
 * @description: job相关参数
 */
public class JobConstant {

    /**
     * popup ctr trigger任务名称
     */
    public static final String POPUP_CTR_JOB_NAME = "POPUP_CTRJob";
    /**
     * popup ctr trigger任务组名
     */
    public static final String POPUP_CTR_JOB_GROUP_NAME = "POPUP_CTRJobGroup";
    /**
     * popup ctr trigger名称
     */
    public static final String POPUP_CTR_TRIGGER_NAME = "POPUP_CTRTrigger";
    /**
     * popup ctr trigger组名
     */
    public static final String POPUP_CTR_TRIGGER_GROUP_NAME = "POPUP_CTRTriggerGroup";

    /**
     * popup 运营_点击率job
     */
    public static final String JOB_NAME_ACTIVITY_DATA = "activityDataJob";
    /**
     * popup 运营_点击率jobGroup
     */
    public static final String GROUP_NAME_ACTIVITY_DATA = "activityDataJobGroup";
    /**
     * popup 运营历史数据填充job 
     */
    public static final String JOB_NAME_OLD_ACTIVITY_DATA = "oldActivityDataJob";
    /**
     * popup 运营历史数据填充jobGroup 
     */
    public static final String GROUP_NAME_OLD_ACTIVITY_DATA = "oldActivityDataJobGroup";
    /**
     * popup 运营_点击率监控job
     */
    public static final String POPUP_CLICKRATE_JOB = "POPUP_CLICKRATE";
    /**
     * popup popup_与type关系 job
     */
    public static final String POPUP_ACTIVITY_TYPE_RELATION_JOB = "POPUP_ACTIVITY_TYPE_RELATION1";
    
    /**
     * 定时生成位置唤起pv数据job
     */
    public static final String JOB_POSITION_POPUP_DATA = "positionPopupDataJob";

    /**
     * 定时生成位置唤起pv数据jobGroup
     */
    public static final String GROUP_POSITION_POPUP_DATA = "positionPopupDataJobGroup";

}
