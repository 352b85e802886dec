/*
 * Supplies cache key generators for popup and activity data, each static method returning a
 * KeyGenerator lambda that KeyBuilder turns into a key from fixed segments and captured arguments
 * when called. Popup covers popup content, position relations, per-type and per-position CTR,
 * click and view keys, and activity-id and type relation keys. Activity covers delivery,
 * default-config, counter, award, style and list keys. Many Activity methods repeat the exact
 * segments of ActivityKeyGenerator.Filter and User, so a segment change in one class splits them
 * apart.
 */
package com.zennerix.activitiesprod.common.generator;

import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.utils.KeyBuilder;

/**
 * Serves only as a namespace for the nested Popup and Activity classes and declares no members of
 * its own.
 */
public class RedisKeyGenerator {
    /**
     * 活动运营端 redis key
     * 弹窗活动的redis前端的key值
     */
    public static class Popup {

        /**
         * 分库数量基数
         */

        public static int selector = 3;
        /**
         * 屏蔽
         */
        private Popup() {
        }

        /**
         * so内容
         *
         * @return
         */
        public static KeyGenerator gePopupRedisSoKey(){
            // These popup keys take no arguments, so each builds one fixed key. The RELATION key
            // here is also the leading run of segments of the RELATION TYPE, ID and ALL keys
            // below.
            return () -> KeyBuilder.build("AD", "ACTIVITY", "POPUP", "SO");
        }

        /**
         * 关联Key值
         *
         * @return
         */
        public static KeyGenerator gePopupPostionRelationKey() {
            return () -> KeyBuilder.build("AD", "ACTIVITY", "POPUP", "RELATION");
        }

        /**
         * 百分比表Key
         * @return
         */
        public static KeyGenerator gePopupPostionCTRKey(String type, String positionId) {
            // The CTR, CLICK and VIEW keys share the argument order type then positionId and
            // differ only in their fourth segment. For example, type "A" and position "p1" give
            // AD, ACTIVITY, POPUP, CTR, A, p1 here.
            return () -> KeyBuilder.build("AD", "ACTIVITY", "POPUP", "CTR", type, positionId);
        }

        /**
         * 弹窗的点击次数统计Key
         * @return
         */
        public static KeyGenerator gePopupPostionDJKey(String type, String positionId) {
            return () -> KeyBuilder.build("AD", "ACTIVITY", "POPUP", "CLICK", type, positionId);
        }

        /**
         * 弹窗的曝光次数统计Key
         * @return
         */
        public static KeyGenerator gePopupPostionBGKey(String type, String positionId) {
            return () -> KeyBuilder.build("AD", "ACTIVITY", "POPUP", "VIEW", type, positionId);
        }

        /**
         * 投放位的类型的Key
         * @return
         */
        public static KeyGenerator gePopupPostionTypeKey(String type) {
            return () -> KeyBuilder.build("AD", "ACTIVITY", "POPUP", "TYPE", type);
        }

        /**
         * 根据类型获取活动相关的id
         *
         * @return
         */
        public static KeyGenerator getActivityIdPopupRelationByType(){
            return () -> KeyBuilder.build("AD", "ACTIVITY", "POPUP", "RELATION", "TYPE");
        }

        /**
         * 判断活动id获取活动相关id
         *
         * @return
         */
        public static KeyGenerator getActivityIdPopupRelationById(){
            return () -> KeyBuilder.build("AD", "ACTIVITY", "POPUP", "RELATION", "ID");
        }

        /**
         * 获取全部的活动id
         *
         * @return
         */
        public static KeyGenerator getActivityIdPopupRelationAll(){
            return () -> KeyBuilder.build("AD", "ACTIVITY", "POPUP", "RELATION", "ALL");
        }

        /**
         * 活动类型与弹窗的关联
         *
         * @return
         */
        public static KeyGenerator getActivityTypePopupRelation(){
            // The three relation keys from here down put TYPE or ID right after ACTIVITY rather
            // than under POPUP, so they fall outside the AD, ACTIVITY, POPUP group above.
            return () -> KeyBuilder.build("AD", "ACTIVITY", "TYPE", "POPUP", "RELATION");
        }

        /**
         * 通过类型获取对应的所有的活动id
         * @return
         */
        public static KeyGenerator getActivityTypeActivityIdRelation(){
            return () -> KeyBuilder.build("AD", "ACTIVITY", "TYPE", "ACTIVITY", "ID", "RELATION");
        }

        /**
         * 通过活动id获取对应的类型
         * @return
         */
        public static KeyGenerator getActivityIdTypeRelation(){
            return () -> KeyBuilder.build("AD", "ACTIVITY", "ID", "TYPE", "RELATION");
        }

    }

    /**
     * Activity holds its own selector starting at 3, separate from Popup.selector. Both are public
     * non-final statics, so an assignment anywhere changes the value for every reader in the JVM.
     */
    public static class Activity {

        /**
         * 分库数量基数
         */

        public static int selector = 3;
        /**
         * 前6个小时的投放位
         */
        public static KeyGenerator getTmpPostion6H(){
            // Same segments as ActivityKeyGenerator.Filter.getTmpPostion6H. The DEFAULT NUM,
            // REPEAT, ID, RANDOM MSG, BASIC INFO, AWARD INFO, counter and user-record keys in this
            // class also match their counterparts there.
            return () -> KeyBuilder.build("AD", "TEMP", "POSITIONS", "6H");
        }

        /**
         * 默认的数量
         * @return
         */
        public static KeyGenerator getActDefaultNum(){
            return () -> KeyBuilder.build("AD", "ACTIVITY", "DEFAULT", "NUM");
        }

        /**
         * 默认的重复次数
         * @return
         */
        public static KeyGenerator getActDefaultRepeat(){
            return () -> KeyBuilder.build("AD", "ACTIVITY", "DEFAULT", "REPEAT");
        }

        /**
         * 随机配置的落地页消息
         * @return
         */
        public static KeyGenerator getActRandomMsg(String positionId){
            return () -> KeyBuilder.build("AD", "ACTIVITY", "RANDOM", "MSG", positionId);
        }

        /**
         * 随机落地页焕新
         * @param positionId
         * @return
         */
        public static KeyGenerator getActRandomNew(String positionId){
            // Sibling of the RANDOM MSG key, with the same positionId capture, differing only in
            // the NEW segment.
            return () -> KeyBuilder.build("AD", "ACTIVITY", "RANDOM", "NEW", positionId);
        }

        /**
         * 基本的活动信息
         * @return
         */
        public static KeyGenerator getActBasicInfo(){
            return () -> KeyBuilder.build("AD", "ACTIVITY", "BASIC", "INFO");
        }

        /**
         * 随机活动的HDKEY
         */
        public static KeyGenerator HDKEY(){
            return () -> KeyBuilder.build("AD", "ACTIVITY", "RANDOM", "HDKEY");
        }

        /**
         * 基本的活动信息
         * @return
         */
        public static KeyGenerator getBasicMsg(){
            // getBasicMsg builds the bare BASIC MSG key, and getActBasicMsg appends activityId to
            // it, so getActBasicMsg(42L) builds from AD, ACTIVITY, BASIC, MSG, 42.
            return () -> KeyBuilder.build("AD", "ACTIVITY", "BASIC", "MSG");
        }

        /**
         * 活动的兑奖信息存储
         * @return
         */
        public static KeyGenerator getActAwardInfo(){
            return () -> KeyBuilder.build("AD", "ACTIVITY", "AWARD", "INFO");
        }

        /**
         * 活动的基本消息
         * @param activityId
         * @return
         */
        public static KeyGenerator getActBasicMsg(Long activityId){
            return () -> KeyBuilder.build("AD", "ACTIVITY", "BASIC", "MSG", activityId);
        }

        /**
         * 默认的ID配置
         * @return
         */
        public static KeyGenerator getActDefaultId(){
            return () -> KeyBuilder.build("AD", "ACTIVITY", "DEFAULT", "ID");
        }

        /**
         * 近2小时请求数
         * @param actId
         * @return
         */
        public static KeyGenerator getCountAct2H(Integer actId){
            // Takes an Integer actId, while the message, award and style keys take a Long
            // activityId; either id goes to KeyBuilder as passed.
            return () -> KeyBuilder.build("AD", "COUNTER", "ACTIVITY", "2H", actId);
        }

        /**
         * 近24小时的请求数
         * @param actId
         * @return
         */
        public static KeyGenerator getCountAct24H(Integer actId){
            return () -> KeyBuilder.build("AD", "COUNTER", "ACTIVITY", "24H", actId);
        }

        /**
         * 活动和投放位 UV
         * @param actId
         * @param positionId
         * @return
         */
        public static KeyGenerator getCountActAllUv(Integer actId, String positionId){
            return () -> KeyBuilder.build("AD", "COUNTER", "ACTIVITY", "ALL", "UV", actId, positionId);
        }

        /**
         * 活动和投放位 CLICK
         */
        public static KeyGenerator getCountActAllClick(Integer actId, String positionId){
            return () -> KeyBuilder.build("AD", "COUNTER", "ACTIVITY", "ALL", "CLICK", actId, positionId);
        }

        /**
         * 活动奖励关联信息
         */
        public static KeyGenerator getActivityAwardMsg(Long activityId){
            // Uses AWARD MSG with an activityId, distinct from the argument-free AWARD INFO key.
            return () -> KeyBuilder.build("AD", "ACTIVITY", "AWARD", "MSG", activityId);

        }
        /**
         * 活动的样式
         */
        public static KeyGenerator getActivityStyle(Long activityId){
            // Has only three fixed segments before activityId, so the style key is shorter than
            // the other per-activity keys.
            return () -> KeyBuilder.build("AD", "ACTIVITY", "STYLE", activityId);

        }

        /**
         * 用户当日的活动参与情况
         * @return
         */
        public static KeyGenerator getUserActRecord(String uid){
            return () -> KeyBuilder.build("AD", "ACTIVITY", "USER", "RECORD", uid);
        }

        /**
         * 前2小时的投放位id 的数量
         * @return
         */
        public static KeyGenerator getAllPostionCount(){
            // COUNT and LIST sit under the same AD, TEMP, POSITIONS prefix as the 6H key and
            // differ only in the last segment.
            return () -> KeyBuilder.build("AD", "TEMP", "POSITIONS", "COUNT");
        }

        /**
         * 前2小时的投放位id 的数据
         * @return
         */
        public static KeyGenerator getAllPostionList(){
            return () -> KeyBuilder.build("AD", "TEMP", "POSITIONS", "LIST");
        }
        /**
         * 全部会场
         */
        public static KeyGenerator getAllVenueList(){
            // The VENUE and FLOATMATERIAL lists each use a fixed ALL key with no arguments, so
            // every caller shares one entry per list.
            return () -> KeyBuilder.build("AD", "ACTIVITY", "VENUE", "ALL");
        }
        /**
         * 全部浮标素材
         */
        public static KeyGenerator getAllFloatMaterialList(){
            return () -> KeyBuilder.build("AD", "ACTIVITY", "FLOATMATERIAL", "ALL");
        }

    }

}
