/*
 * String fragments that are concatenated into Redis key names. Each key starts with redisKey,
 * followed by one or more fragment-plus-value pairs. For example, adPositionApiMaterial plus a
 * position id "p1" gives "adapi:adPositionApiMaterial:p1". The fragments carry their own colons,
 * so callers join them with no separator.
 */
package com.zennerix.activitiesprod.api.material.remote.service;

public class AdApiRedisKey {

	public static String redisKey = "adapi";

	public static String datetime = ":datetime:";

	public static String appKey = ":appkey:";

	public static String opeation = ":opeation:";

	public static String entranceId = ":entranceId:";

	// 通过广告位获取适配过的物料的key
	public static String adPositionApiMaterial = ":adPositionApiMaterial:";

	public static String mediaAdPositionExposure = ":mediaAdPositionExposure:";

	public static String mediaAdPositionClick = ":mediaAdPositionClick:";

	public static String mediaAdPositionId = ":mediaAdPositionId:";

	public static String adPositionMaterialId = ":adPositionMaterialId:";

	public static String adPositionMaterial = ":adPositionMaterial";

	public static String adPositionMaterialExposure = ":adPositionMaterialExposure:";

	public static String adPositionMaterialClick = ":adPositionMaterialClick:";

	public static String adPositionMaterialTotalExposure = ":adPositionMaterialTotalExposure:";
	public static String adPositionMaterialTotalClick = ":adPositionMaterialTotalClick:";
}
