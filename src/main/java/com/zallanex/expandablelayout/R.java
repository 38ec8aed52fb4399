package com.zallanex.expandablelayout;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int expDuration = 2130903344;
        public static final int expExpandScrollTogether = 2130903345;
        public static final int expWithParentScroll = 2130903346;
        public static final int layoutManager = 2130903445;
        public static final int reverseLayout = 2130903612;
        public static final int spanCount = 2130903700;
        public static final int stackFromEnd = 2130903771;

        private attr() {
        }
    }

    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131099826;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131099827;
        public static final int item_touch_helper_swipe_escape_velocity = 2131099828;

        private dimen() {
        }
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 2131231553;

        private id() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755048;

        private string() {
        }
    }

    public static final class styleable {
        public static final int[] ExpandableLayout = new int[]{2130903344, 2130903345, 2130903346};
        public static final int ExpandableLayout_expDuration = 0;
        public static final int ExpandableLayout_expExpandScrollTogether = 1;
        public static final int ExpandableLayout_expWithParentScroll = 2;
        public static final int[] RecyclerView = new int[]{16842948, 16842993, 2130903363, 2130903364, 2130903365, 2130903366, 2130903367, 2130903445, 2130903612, 2130903700, 2130903771};
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;

        private styleable() {
        }
    }
}
