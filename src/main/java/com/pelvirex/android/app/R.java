package com.pelvirex.android.app;

public final class R {

    public static final class attr {
        public static final int dialogBackground = 2130772091;
        public static final int sdlDialogStyle = 2130772088;
        public static final int sdlMessageTextStyle = 2130772090;
        public static final int sdlTitleTextStyle = 2130772089;
        public static final int buttonTextColor = 2130772095;
        public static final int buttonSeparatorColor = 2130772096;
        public static final int buttonBackgroundColorNormal = 2130772097;
        public static final int buttonBackgroundColorPressed = 2130772098;
        public static final int buttonBackgroundColorFocused = 2130772099;
        public static final int titleTextColor = 2130772092;
        public static final int titleSeparatorColor = 2130772093;
        public static final int messageTextColor = 2130772094;
    }

    public static final class color {
        public static final int sdl_bright_foreground_holo_light = 2131296276;
        public static final int sdl_bright_foreground_holo_dark = 2131296275;
        public static final int sdl_bright_foreground_disabled_holo_light = 2131296278;
        public static final int sdl_bright_foreground_disabled_holo_dark = 2131296277;
        public static final int sdl_button_text_light = 2131296270;
        public static final int sdl_button_text_dark = 2131296262;
        public static final int sdl_button_normal_light = 2131296271;
        public static final int sdl_button_normal_dark = 2131296263;
        public static final int sdl_button_pressed_light = 2131296272;
        public static final int sdl_button_pressed_dark = 2131296264;
        public static final int sdl_button_focused_light = 2131296273;
        public static final int sdl_button_focused_dark = 2131296265;
        public static final int sdl_button_separator_light = 2131296274;
        public static final int sdl_button_separator_dark = 2131296266;
        public static final int sdl_title_text_light = 2131296268;
        public static final int sdl_title_text_dark = 2131296260;
        public static final int sdl_title_separator_light = 2131296269;
        public static final int sdl_title_separator_dark = 2131296261;
        public static final int sdl_message_text_light = 2131296267;
        public static final int sdl_message_text_dark = 2131296259;
        public static final int sdl_primary_text_holo_light = 2131296370;
        public static final int sdl_primary_text_holo_dark = 2131296369;
    }

    public static final class dimen {
        public static final int grid_1 = 2131361811;
        public static final int grid_2 = 2131361812;
        public static final int grid_3 = 2131361813;
        public static final int grid_4 = 2131361814;
        public static final int grid_5 = 2131361815;
        public static final int grid_6 = 2131361816;
        public static final int grid_7 = 2131361817;
        public static final int grid_8 = 2131361818;
        public static final int grid_9 = 2131361819;
        public static final int grid_10 = 2131361820;
        public static final int grid_11 = 2131361821;
        public static final int grid_12 = 2131361822;
        public static final int grid_13 = 2131361823;
        public static final int grid_14 = 2131361824;
        public static final int grid_15 = 2131361825;
        public static final int grid_16 = 2131361826;
        public static final int grid_17 = 2131361827;
        public static final int grid_18 = 2131361828;
        public static final int grid_20 = 2131361829;
        public static final int grid_26 = 2131361830;
        public static final int grid_27 = 2131361831;
        public static final int grid_28 = 2131361832;
        public static final int grid_43 = 2131361833;
        public static final int grid_44 = 2131361834;
        public static final int grid_45 = 2131361835;
        public static final int grid_46 = 2131361836;
        public static final int grid_55 = 2131361837;
        public static final int grid_57 = 2131361838;
        public static final int grid_58 = 2131361839;
        public static final int grid_90 = 2131361840;
    }

    public static final class drawable {
        public static final int sdl_background_light = 2130837859;
        public static final int sdl_background_dark = 2130837858;
    }

    public static final class id {
        public static final int dialog_horizontal_separator = 2131165303;
        public static final int dialog_button_panel = 2131165304;
        public static final int dialog_button_separator = 2131165305;
        public static final int sdl__title = 2131165314;
        public static final int sdl__titleDivider = 2131165315;
        public static final int sdl__content = 2131165316;
        public static final int sdl__positive_button = 2131165215;
        public static final int sdl__neutral_button = 2131165216;
        public static final int sdl__negative_button = 2131165217;
        public static final int sdl__button_panel = 2131165302;
        public static final int sdl__progressPanel = 2131165312;
        public static final int sdl__progress = 2131165313;
        public static final int sdl__contentPanel = 2131165310;
        public static final int sdl__listview = 2131165309;
        public static final int sdl__datepicker = 2131165308;
        public static final int sdl__customPanel = 2131165306;
        public static final int sdl__custom = 2131165307;
        public static final int sdl__message = 2131165311;
    }

    public static final class layout {
        public static final int dialog_part_button_separator = 2130903085;
        public static final int dialog_part_button = 2130903083;
        public static final int dialog_part_button_panel = 2130903084;
        public static final int dialog_part_title = 2130903091;
        public static final int dialog_part_progress = 2130903090;
        public static final int dialog_part_message = 2130903089;
        public static final int dialog_part_list = 2130903088;
        public static final int dialog_part_datepicker = 2130903087;
        public static final int dialog_part_custom = 2130903086;
    }

    public static final class string {
        public static final int dialog_close = 2131492880;
    }

    public static final class style {
        public static final int SDL_Group_Wrap = 2131558543;
        public static final int SDL_Group_ButtonPanel = 2131558539;
        public static final int SDL_Group_Horizontal_ButtonPanel = 2131558542;
        public static final int SDL_Group_Content = 2131558540;
        public static final int SDL_Group_Horizontal = 2131558541;
        public static final int SDL_Group = 2131558538;
        public static final int SDL_ButtonSeparator = 2131558545;
        public static final int SDL_HorizontalSeparator = 2131558544;
        public static final int SDL_TitleSeparator = 2131558546;
        public static final int SDL_Button = 2131558547;
        public static final int SDL_ListView = 2131558549;
        public static final int SDL_TextView = 2131558550;
        public static final int SDL_Progress = 2131558553;
        public static final int DialogStyleDark = 2131558536;
        public static final int DialogStyleLight = 2131558537;
        public static final int SDL_TextView_Message = 2131558551;
        public static final int SDL_TextView_Title = 2131558552;
        public static final int SDL = 2131558534;
        public static final int SDL_Dialog = 2131558535;
        public static final int SDL_DatePicker = 2131558548;
    }

    public static final class styleable {
        public static final int[] DialogStyle = {2130772091, 2130772092, 2130772093, 2130772094, 2130772095, 2130772096, 2130772097, 2130772098, 2130772099};
        public static final int[] StyledDialogs = {2130772088, 2130772089, 2130772090};
        public static final int DialogStyle_dialogBackground = 0;
        public static final int DialogStyle_titleTextColor = 1;
        public static final int DialogStyle_titleSeparatorColor = 2;
        public static final int DialogStyle_messageTextColor = 3;
        public static final int DialogStyle_buttonTextColor = 4;
        public static final int DialogStyle_buttonSeparatorColor = 5;
        public static final int DialogStyle_buttonBackgroundColorNormal = 6;
        public static final int DialogStyle_buttonBackgroundColorPressed = 7;
        public static final int DialogStyle_buttonBackgroundColorFocused = 8;
        public static final int StyledDialogs_sdlDialogStyle = 0;
        public static final int StyledDialogs_sdlTitleTextStyle = 1;
        public static final int StyledDialogs_sdlMessageTextStyle = 2;
    }
}
