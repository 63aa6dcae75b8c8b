/*
 * Holds two attribute-id arrays, one for a draggable view and one for a draggable panel, plus
 * named int constants giving each attribute's position in its array. A value is found by using an
 * index constant as a position in the matching array, so each array and its constants must stay in
 * the same order.
 */
package unnamed;

public final class DraggableStyleables {
    /**
     * Eleven entries, indexed 0 to 10 by the constants below in the same order as the array.
     */
    public static final int[] draggable_view = {2130968658, 2130968804, 2130968806, 2130968808, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171};
    public static final int draggable_view_bottom_view_id = 0;
    public static final int draggable_view_enable_click_to_maximize_view = 1;
    public static final int draggable_view_enable_click_to_minimize_view = 2;
    public static final int draggable_view_enable_minimized_horizontal_alpha_effect = 3;
    public static final int draggable_view_top_view_height = 4;
    public static final int draggable_view_top_view_id = 5;
    public static final int draggable_view_top_view_margin_bottom = 6;
    public static final int draggable_view_top_view_margin_right = 7;
    public static final int draggable_view_top_view_resize = 8;
    public static final int draggable_view_top_view_x_scale_factor = 9;
    public static final int draggable_view_top_view_y_scale_factor = 10;
    /**
     * Nine entries, indexed 0 to 8 by the constants that follow; inserting or reordering an entry
     * shifts every later constant.
     */
    public static final int[] draggable_panel = {2130968803, 2130968805, 2130968807, 2130968809, 2130969162, 2130969163, 2130969164, 2130969192, 2130969193};
    public static final int draggable_panel_enable_click_to_maximize_panel = 0;
    public static final int draggable_panel_enable_click_to_minimize_panel = 1;
    public static final int draggable_panel_enable_horizontal_alpha_effect = 2;
    public static final int draggable_panel_enable_touch_listener_panel = 3;
    public static final int draggable_panel_top_fragment_height = 4;
    public static final int draggable_panel_top_fragment_margin_bottom = 5;
    public static final int draggable_panel_top_fragment_margin_right = 6;
    public static final int draggable_panel_x_scale_factor = 7;
    public static final int draggable_panel_y_scale_factor = 8;
}
