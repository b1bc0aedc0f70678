package com.almetix.apprevision;

public final class R
{
  private R() {}

  public static final class color
  {
    public static final int blue = 2131099705;
    public static final int drak_blue = 2131099803;
    public static final int green = 2131099827;
    public static final int icon_blue = 2131099836;
    public static final int light_blue = 2131099849;
    public static final int orange = 2131099902;
    public static final int text_black = 2131100035;
    public static final int text_gray = 2131100037;
    public static final int white = 2131100085;
    public static final int white0 = 2131100086;

    private color() {}
  }

  public static final class dimen
  {
    public static final int activity_horizontal_margin = 2131165263;
    public static final int activity_vertical_margin = 2131165264;
    public static final int btn_text_size = 2131165283;
    public static final int default_text_size = 2131165294;
    public static final int edit_text_size = 2131165345;
    public static final int small_text_size = 2131165525;

    private dimen() {}
  }

  public static final class drawable
  {
    public static final int ballpen = 2131230833;
    public static final int bg_button_pressed = 2131230836;
    public static final int bg_signature = 2131230838;
    public static final int bg_signature1 = 2131230839;
    public static final int brushpen = 2131230845;
    public static final int demosountersign = 2131230967;
    public static final int icon_clear = 2131231335;
    public static final int icon_close = 2131231336;
    public static final int icon_commonword = 2131231337;
    public static final int icon_config = 2131231338;
    public static final int icon_demo = 2131231339;
    public static final int icon_finger = 2131231340;
    public static final int icon_pen = 2131231341;
    public static final int icon_redo = 2131231342;
    public static final int icon_save = 2131231343;
    public static final int icon_undo = 2131231346;
    public static final int pencil = 2131231702;
    public static final int waterpen = 2131232323;
    public static final int word_name_kg = 2131232361;

    private drawable() {}
  }

  public static final class id
  {
    public static final int btn_close_setting = 2131296365;
    public static final int btns = 2131296430;
    public static final int btns_row = 2131296431;
    public static final int btns_row2 = 2131296432;
    public static final int cancel_btn = 2131296445;
    public static final int clear_btn = 2131296533;
    public static final int close_btn = 2131296536;
    public static final int common_word = 2131296557;
    public static final int demo_btn = 2131296584;
    public static final int demo_get_revision = 2131296585;
    public static final int demo_revision_view = 2131296586;
    public static final int earse_btn = 2131296608;
    public static final int enter_btn = 2131296641;
    public static final int fullscreen_handwrite_view = 2131298038;
    public static final int layout = 2131296963;
    public static final int manager_btn_layout = 2131297195;
    public static final int pen_btn = 2131297342;
    public static final int pen_color = 2131297343;
    public static final int pen_color_selector = 2131297344;
    public static final int pen_type_selector = 2131297345;
    public static final int pensetting = 2131297346;
    public static final int prompt = 2131297374;
    public static final int redo_btn = 2131297430;
    public static final int revisionEditView = 2131297440;
    public static final int save_btn = 2131297543;
    public static final int seekset = 2131297581;
    public static final int set_btn = 2131297596;
    public static final int sign_prompt = 2131297633;
    public static final int sign_window = 2131297634;
    public static final int space_btn = 2131297644;
    public static final int spinner = 2131297646;
    public static final int textshow = 2131297724;
    public static final int title = 2131297733;
    public static final int undo_btn = 2131297977;
    public static final int width = 2131298032;
    public static final int write_mode_btn = 2131298036;
    public static final int writing_canvas_layout = 2131298037;

    private id() {}
  }

  public static final class layout
  {
    public static final int full_sign_dialog = 2131427787;
    public static final int intersected_dialog = 2131427649;
    public static final int pencolor = 2131427678;
    public static final int pensetting = 2131427679;
    public static final int revision_dialog = 2131427700;
    public static final int wordsetting = 2131427710;
    public static final int write_btn_layout = 2131427786;

    private layout() {}
  }

  public static final class menu
  {
    public static final int popup_menu_common_word = 2131492867;

    private menu() {}
  }

  public static final class string
  {
    public static final int app_name = 2131755139;
    public static final int config = 2131755303;
    public static final int countersign = 2131755349;
    public static final int dispatch = 2131755389;

    private string() {}
  }

  public static final class style
  {
    public static final int AppBaseTheme = 2131820560;
    public static final int AppTheme = 2131820566;

    private style() {}
  }

  public static final class xml
  {
    public static final int my_background = 2131951622;

    private xml() {}
  }
}
