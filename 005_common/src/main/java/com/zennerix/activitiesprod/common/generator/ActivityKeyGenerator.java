/*
 * Builds cache key generators for activity delivery. Each static factory returns a KeyGenerator
 * lambda that assembles its key with KeyBuilder from fixed segments plus any arguments it
 * captured, rebuilding it on every call. Filter holds the delivery, counter and default-config
 * keys, and User holds the per-user record key. Several segment lists here are identical to ones
 * in RedisKeyGenerator.Activity, so both classes reach the same entries.
 */
package com.zennerix.activitiesprod.common.generator;

import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.utils.KeyBuilder;

/**
* 活动运营TKEY工具类
*/
public final class ActivityKeyGenerator {
    /**
     * 默认的活动可参与次数
     */
    public static final int DEFAULT_TIMES = 8;

    /**
     * 移动投放活动在Redis前端的key值
     */
    public static class Filter {
        /** 屏蔽 **/
        private Filter() {}

        /**
         * 前6个小时的投放位
         */
        public static KeyGenerator getTmpPostion6H(){
            // Takes no arguments, so every call yields a generator for one fixed key, the same
            // segments RedisKeyGenerator.Activity.getTmpPostion6H uses.
            return () -> KeyBuilder.build("AD", "TEMP", "POSITIONS", "6H");
        }

        /**
         * 累计请求量
         * @param positionId
         * @param date
         * @return
         */
        public static KeyGenerator getCountMidPv(String positionId, String date, String activityId) {
            // Segment order differs from parameter order: activityId comes before positionId and
            // date is last, so getCountMidPv("p1", "d1", "a1") builds from AD, COUNTER, ACTIVITY,
            // MID, a1, p1, d1.
            return () -> KeyBuilder.build("AD", "COUNTER", "ACTIVITY", "MID", activityId, positionId, date);
        }

        /**
         * 近2小时请求数
         * @param actId
         * @return
         */
        public static KeyGenerator getCountAct2H(Integer actId){
            // actId is captured as passed, so each id gets its own 2H counter key, separate from
            // the 24H key below.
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
         * 用户的历史参加数
         */
        public static KeyGenerator getUserJoinInfo(String uid){
            // Uses the COUNT segment rather than COUNTER, so this key sits outside the COUNTER
            // group of the request counters above.
            return () -> KeyBuilder.build("AD", "COUNT", "ACTIVITY", "JOIN", "INFO", uid);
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
            // One key per positionId; the argument-free DEFAULT MSG key below is a separate entry
            // and is not consulted here.
            return () -> KeyBuilder.build("AD", "ACTIVITY", "RANDOM", "MSG", positionId);
        }

        /**
         * 默认的消息
         * @return
         */
        public static KeyGenerator getActDefaultMsg(){
            return () -> KeyBuilder.build("AD", "ACTIVITY", "DEFAULT", "MSG");
        }

        /**
         * 基本的活动信息
         * @return
         */
        public static KeyGenerator getActBasicInfo(){
            return () -> KeyBuilder.build("AD", "ACTIVITY", "BASIC", "INFO");
        }

        /**
         * 活动的兑奖信息存储
         * @return
         */
        public static KeyGenerator getActAwardInfo(){
            return () -> KeyBuilder.build("AD", "ACTIVITY", "AWARD", "INFO");
        }

        /**
         * 默认的ID配置
         * @return
         */
        public static KeyGenerator getActDefaultId(){
            return () -> KeyBuilder.build("AD", "ACTIVITY", "DEFAULT", "ID");
        }

    }

    /**
     * Its one key has the same segments as RedisKeyGenerator.Activity.getUserActRecord, so both
     * reach the same entry.
     */
    public static class User {
        /** 屏蔽 **/
        private User() {}
        /**
         * 用户当日的活动参与情况
         * @return
         */
        public static KeyGenerator getUserActRecord(String uid){
            // The key carries no date segment; uid is its only variable part.
            return () -> KeyBuilder.build("AD", "ACTIVITY", "USER", "RECORD", uid);
        }

    }

}
