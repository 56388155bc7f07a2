package android.support.transition;

public final class R {
   
    public static final class id {
 
    	
    	public static final int parent_matrix = 2131296598;
 
 
        public static final int save_non_transition_alpha = 2131296663;
 
 
        public static final int transition_current_scene = 2131296756;
 
 
        public static final int transition_layout_save = 2131296757;
 
 
        public static final int transition_position = 2131296758;
 
 
        public static final int transition_scene_layoutid_cache = 2131296759;
 
 
        public static final int transition_transform = 2131296760;
 
 
        public static final int ghost_view = 2131296379;
 
 
        public static final int action_container = 2131296270;
 
 
        public static final int action_divider = 2131296272;
 
 
        public static final int action_image = 2131296273;
 
 
        public static final int action_text = 2131296279;
 
 
        public static final int actions = 2131296282;
 
 
        public static final int async = 2131296300;
 
 
        public static final int blocking = 2131296304;
 
 
        public static final int chronometer = 2131296330;
 
 
        public static final int forever = 2131296374;
 
 
        public static final int icon = 2131296385;
 
 
        public static final int icon_group = 2131296386;
 
 
        public static final int info = 2131296402;
 
 
        public static final int italic = 2131296403;
 
 
        public static final int line1 = 2131296473;
 
 
        public static final int line3 = 2131296474;
 
 
        public static final int normal = 2131296590;
 
 
        public static final int notification_background = 2131296591;
 
 
        public static final int notification_main_column = 2131296592;
 
 
        public static final int notification_main_column_container = 2131296593;
 
 
        public static final int right_icon = 2131296620;
 
 
        public static final int right_side = 2131296621;
 
 
        public static final int save_image_matrix = 2131296662;
 
 
        public static final int save_scale_type = 2131296664;
 
 
        public static final int tag_transition_group = 2131296713;
 
 
        public static final int text = 2131296715;
 
 
        public static final int text2 = 2131296716;
 
 
        public static final int time = 2131296744;
 
 
        public static final int title = 2131296745;
    }

}
