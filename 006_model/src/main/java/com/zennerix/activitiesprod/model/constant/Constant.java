/*
 * Holds shared constants. PopupType ties each popup kind to an int value and a string label, and
 * findLabel maps an int back to its label.
 */
package com.zennerix.activitiesprod.model.constant;

/**
 * 常量
 */
public class Constant {

    /**
     * 弹窗类型（值即埋点的scene，标签用作Redis key的一部分）
     */
    public enum PopupType {
        /** 集卡 */
        TICKET(0, "TICKET"),
        /** 推送 */
        PUSH(1, "PUSH"),
        /** 留守 */
        STAY(2, "STAY");

        private final int value;
        private final String label;

        PopupType(int value, String label) {
            this.value = value;
            this.label = label;
        }

        public int getValue() {
            return value;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Returns null for a null value or an unmatched one. The null test must come first,
         * because the comparison unboxes value and would throw on null. For example, findLabel(1)
         * gives "PUSH" and findLabel(5) gives null.
         */
        public static String findLabel(Integer value) {
            for (PopupType type : values()) {
                if (value != null && type.value == value) {
                    return type.label;
                }
            }
            return null;
        }
    }
}
