package com.zennerix.activitiesprod.service.admaterial;

/**
 * 新增缓存Key
 */
public class AdApiRedisKey {

	/** REDIS项目前缀 **/
	public static String redisKey = "adapi";
	/** REIDS日期关键字 **/
	public static String datetime = ":datetime:";
	/** 媒体码关键字 **/
	public static String appKey = ":appkey:";
	/** 页面排序编号 **/
	public static String opeation = ":opeation:";
	/** 入口编号 **/
	public static String entranceId = ":entranceId:";

	/** 广告位所关联物料缓存主键 **/
	public static String adPositionApiMaterial = ":adPositionApiMaterial:";

	/** 媒体广告位每日曝光量关键字 **/
	public static String mediaAdPositionExposure = ":mediaAdPositionExposure:";
	/** 媒体广告位每日点击量关键字 **/
	public static String mediaAdPositionClick = ":mediaAdPositionClick:";
	/** 媒体广告位编号 **/
	public static String mediaAdPositionId = ":mediaAdPositionId:";

	/** 广告位物料编号 **/
	public static String adPositionMaterialId = ":adPositionMaterialId:";
	/** 广告位物料信息 **/
	public static String adPositionMaterial = ":adPositionMaterial";
	/** 广告位物料每日曝光量关键字 **/
	public static String adPositionMaterialExposure = ":adPositionMaterialExposure:";
	/** 广告位物料每日点击量关键字 **/
	public static String adPositionMaterialClick = ":adPositionMaterialClick:";
	/** 广告位物料曝光量累计关键字 **/
	public static String adPositionMaterialTotalExposure = ":adPositionMaterialTotalExposure:";
	/** 广告位物料点击量累计关键字 **/
	public static String adPositionMaterialTotalClick = ":adPositionMaterialTotalClick:";

}
