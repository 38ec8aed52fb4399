/*
 * Names the edge the floating panel slides from; attribute integers index this declaration order.
 */
package cn.renvalor.study.widget.smartdrawerlayout;

public enum DrawerFloatGravity {
    Left,
    Top,
    Right,
    Bottom
}
