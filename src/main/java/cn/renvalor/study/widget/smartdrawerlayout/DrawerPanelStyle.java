/*
 * Translate keeps the panel's natural size and moves it, while Scale sizes it to the drag offset.
 */
package cn.renvalor.study.widget.smartdrawerlayout;

public enum DrawerPanelStyle {
    Translate,
    Scale,
}
