package miuix.folme;

public final class R {
    public static final class color {
        public static final int miuix_folme_color_touch_tint = 2131100660;
    }

    public static final class id {
        public static final int miuix_animation_tag_foreground_color = 2131362132;
        public static final int miuix_animation_tag_init_layout = 2131362133;
        public static final int miuix_animation_tag_is_dragging = 2131362134;
        public static final int miuix_animation_tag_listview_pos = 2131362135;
        public static final int miuix_animation_tag_set_height = 2131362136;
        public static final int miuix_animation_tag_set_width = 2131362137;
        public static final int miuix_animation_tag_touch_listener = 2131362138;
        public static final int miuix_animation_tag_view_hover_corners = 2131362139;
        public static final int miuix_animation_tag_view_touch_corners = 2131362140;
        public static final int miuix_animation_tag_view_touch_padding_rect = 2131362141;
        public static final int miuix_animation_tag_view_touch_rect = 2131362142;
        public static final int miuix_animation_tag_view_touch_rect_gravity = 2131362143;
        public static final int miuix_animation_tag_view_touch_rect_location_mode = 2131362144;
        public static final int miuix_animation_tag_view_touch_rect_offset_x = 2131362145;
        public static final int miuix_animation_tag_view_touch_rect_offset_y = 2131362146;
    }
}
