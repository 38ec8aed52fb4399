package cn.renvalor.study.widget.smartdrawerlayout;

/**
 * 抽屉中的主要组成部分
 */
public enum DrawerComponent {
    /**
     * Declaration order matters: layout attributes pick a constant by its ordinal.
     */
    Default, //主视图
    DragThumb, //拉动操作按钮
    FloatPanel, //悬浮面板
}
