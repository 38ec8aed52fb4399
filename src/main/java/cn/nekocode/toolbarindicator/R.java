package cn.nekocode.toolbarindicator;

public final class R {
    private R() {
    }

    public static final class animator {
        public static final int scale_with_alpha = 2130837514;

        private animator() {
        }
    }

    public static final class attr {
        public static final int ti_animator = 2130903854;
        public static final int ti_animator_reverse = 2130903855;
        public static final int ti_drawable = 2130903856;
        public static final int ti_drawable_unselected = 2130903857;
        public static final int ti_height = 2130903858;
        public static final int ti_margin = 2130903859;
        public static final int ti_width = 2130903860;

        private attr() {
        }
    }

    public static final class drawable {
        public static final int white_radius = 2131165599;

        private drawable() {
        }
    }

    public static final class styleable {
        public static final int ToolbarIndicator_ti_animator = 0;
        public static final int ToolbarIndicator_ti_animator_reverse = 1;
        public static final int ToolbarIndicator_ti_drawable = 2;
        public static final int ToolbarIndicator_ti_drawable_unselected = 3;
        public static final int ToolbarIndicator_ti_height = 4;
        public static final int ToolbarIndicator_ti_margin = 5;
        public static final int ToolbarIndicator_ti_width = 6;
        public static final int[] ToolbarIndicator = new int[]{2130903854, 2130903855, 2130903856, 2130903857, 2130903858, 2130903859, 2130903860};

        private styleable() {
        }
    }
}
