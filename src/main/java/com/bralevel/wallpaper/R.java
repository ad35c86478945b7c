package com.bralevel.wallpaper;

public final class R {
    public static final class array {
        public static final int cube2_shapenames=0x7f040000;
        public static final int cube2_shapeprefix=0x7f040001;
        public static final int cubepoints=0x7f040002;
        public static final int cubelines=0x7f040003;
        public static final int dodecahedronpoints=0x7f040004;
        public static final int dodecahedronlines=0x7f040005;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int about=0x7f020000;
        public static final int thumbnail=0x7f020001;
    }
    public static final class string {
        public static final int about_text=0x7f050007;
        public static final int app_name=0x7f050000;
        public static final int custom_image_browse_key=0x7f050004;
        public static final int custom_image_browse_summary=0x7f050003;
        public static final int custom_image_browse_title=0x7f050002;
        public static final int description=0x7f050001;
        public static final int hello_world=0x7f050006;
        public static final int ok=0x7f050005;
    }
    public static final class xml {
        public static final int pref=0x7f030000;
        public static final int wallpaper=0x7f030001;
    }
}
