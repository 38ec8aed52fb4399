/*
 * Lists the leave types with an explicit numeric code and a label.
 */
package cn.renvalor.study.constant;

public enum LeaveType {

    /**
     * Codes run from 1 to 6, one above each constant's ordinal, so use value rather than
     * ordinal().
     */
    T1(1,"病假"),T2(2,"事假"),T3(3,"婚假"),T4(4,"丧假"),T5(5,"产假"),T6(6,"年假");

    public final int value;
    public final String remark;

    LeaveType(int value, String remark) {
        this.value = value;
        this.remark = remark;
    }
}
