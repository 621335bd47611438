package com.raldador.racercop.cm;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int a5_icon=0x7f020000;
        public static final int gc_anim_title=0x7f020001;
        public static final int gc_arrow_big=0x7f020002;
        public static final int gc_arrow_little=0x7f020003;
        public static final int gc_arrow_text=0x7f020004;
        public static final int gc_center_about=0x7f020005;
        public static final int gc_center_edit=0x7f020006;
        public static final int gc_center_gameshare=0x7f020007;
        public static final int gc_center_help=0x7f020008;
        public static final int gc_center_look=0x7f020009;
        public static final int gc_center_online_service=0x7f02000a;
        public static final int gc_center_recharge=0x7f02000b;
        public static final int gc_center_safely=0x7f02000c;
        public static final int gc_center_save=0x7f02000d;
        public static final int gc_center_transaction_details=0x7f02000e;
        public static final int gc_contract_press=0x7f02000f;
        public static final int gc_default_icon=0x7f020010;
        public static final int gc_drag_hide=0x7f020011;
        public static final int gc_edit_del=0x7f020012;
        public static final int gc_exit_share=0x7f020013;
        public static final int gc_game_service_tel=0x7f020014;
        public static final int gc_gamehall=0x7f020015;
        public static final int gc_icon_extend=0x7f020016;
        public static final int gc_icon_shrink=0x7f020017;
        public static final int gc_member_green=0x7f020018;
        public static final int gc_member_yellow=0x7f020019;
        public static final int gc_more_game=0x7f02001a;
        public static final int gc_notification_icon=0x7f02001b;
        public static final int gc_online_service_logo=0x7f02001c;
        public static final int gc_piccode=0x7f02001d;
        public static final int gc_piccode_refresh=0x7f02001e;
        public static final int gc_recharge_sale=0x7f02001f;
        public static final int gc_recommend_flow_two=0x7f020020;
        public static final int gc_recommend_hall=0x7f020021;
        public static final int gc_share_qq=0x7f020022;
        public static final int gc_share_sina=0x7f020023;
        public static final int gc_share_sms=0x7f020024;
        public static final int gc_share_weixin_timeline=0x7f020025;
        public static final int gc_share_weixinfriend=0x7f020026;
        public static final int gc_sound_off=0x7f020027;
        public static final int gc_sound_on=0x7f020028;
        public static final int gc_start_cmcc=0x7f020029;
        public static final int gc_start_game=0x7f02002a;
        public static final int gc_start_login=0x7f02002b;
        public static final int gc_start_logo=0x7f02002c;
        public static final int gc_step_focused=0x7f02002d;
        public static final int gc_step_unfocus=0x7f02002e;
        public static final int gc_title_arrow=0x7f02002f;
        public static final int gc_title_exit=0x7f020030;
        public static final int gc_title_logo=0x7f020031;
        public static final int gc_user_center=0x7f020032;
        public static final int gc_window=0x7f020033;
    }
    public static final class id {
        public static final int a5_sns_login_btn_cancle=0x7f080004;
        public static final int a5_sns_login_btn_register=0x7f080003;
        public static final int a5_sns_login_btn_sure=0x7f080002;
        public static final int a5_sns_login_input_name=0x7f080000;
        public static final int a5_sns_login_input_password=0x7f080001;
        public static final int a5_sns_reg_btn_back=0x7f08000e;
        public static final int a5_sns_reg_btn_reg=0x7f08000d;
        public static final int a5_sns_reg_input_confirmpwd=0x7f080008;
        public static final int a5_sns_reg_input_name=0x7f080005;
        public static final int a5_sns_reg_input_nick=0x7f080006;
        public static final int a5_sns_reg_input_pwd=0x7f080007;
        public static final int a5_sns_reg_opt_sex=0x7f080009;
        public static final int a5_sns_reg_opt_sex_female=0x7f08000b;
        public static final int a5_sns_reg_opt_sex_male=0x7f08000a;
        public static final int a5_sns_reg_opt_sex_unknow=0x7f08000c;
        public static final int a5_sns_top_ItemId=0x7f080013;
        public static final int a5_sns_top_ItemName=0x7f080014;
        public static final int a5_sns_top_ItemScore=0x7f080015;
        public static final int a5_sns_top_btn_nextpage=0x7f080012;
        public static final int a5_sns_top_btn_prepage=0x7f080011;
        public static final int a5_sns_top_list=0x7f080010;
        public static final int a5_sns_top_title=0x7f08000f;
    }
    public static final class layout {
        public static final int a5_sns_login=0x7f030000;
        public static final int a5_sns_register=0x7f030001;
        public static final int a5_sns_top=0x7f030002;
        public static final int a5_sns_top_item=0x7f030003;
    }
    public static final class raw {
        public static final int opening_sound=0x7f040000;
    }
    public static final class string {
        public static final int a5_app_info_disclainmer=0x7f050003;
        public static final int a5_app_info_lib_version=0x7f050002;
        public static final int a5_app_info_network_flow_desc=0x7f050004;
        public static final int a5_app_info_prompt=0x7f050005;
        public static final int a5_app_info_sms_prompt=0x7f050006;
        public static final int a5_app_info_version=0x7f050000;
        public static final int a5_app_info_version_name=0x7f050001;
        public static final int a5_community_cm_app_id=0x7f050009;
        public static final int a5_community_cm_key=0x7f050007;
        public static final int a5_community_cm_secret=0x7f050008;
        public static final int a5_community_ct_client_id=0x7f05000b;
        public static final int a5_community_ct_client_secret=0x7f05000c;
        public static final int a5_community_ct_game_id=0x7f05000a;
        public static final int a5_ct_community_bundID=0x7f05001b;
        public static final int a5_game_info_company_name=0x7f050013;
        public static final int a5_game_info_for=0x7f050010;
        public static final int a5_game_info_main_activity=0x7f05000e;
        public static final int a5_game_info_name=0x7f050011;
        public static final int a5_game_info_package_name=0x7f05000f;
        public static final int a5_game_info_pay_needs_confirm=0x7f050016;
        public static final int a5_game_info_screen_orientation=0x7f050017;
        public static final int a5_game_info_service_call_number=0x7f050014;
        public static final int a5_game_info_service_mail=0x7f050015;
        public static final int a5_game_info_sound_effect=0x7f05000d;
        public static final int a5_game_info_type=0x7f050012;
        public static final int a5_sms_ct_channel_id=0x7f05001a;
        public static final int a5_sms_ct_default_channel_id=0x7f050019;
        public static final int a5_sms_cte_channel=0x7f05001c;
        public static final int a5_sms_free_mode=0x7f050018;
        public static final int a5_sms_mm_app_id=0x7f05001e;
        public static final int a5_sms_mm_app_key=0x7f05001f;
        public static final int a5_sms_mmw_app_id=0x7f050020;
        public static final int a5_sms_mmw_app_key=0x7f050021;
        public static final int a5_sns_login_lb_cancle=0x7f050029;
        public static final int a5_sns_login_lb_name=0x7f050025;
        public static final int a5_sns_login_lb_password=0x7f050026;
        public static final int a5_sns_login_lb_register=0x7f050028;
        public static final int a5_sns_login_lb_sure=0x7f050027;
        public static final int a5_sns_login_lb_title=0x7f05002a;
        public static final int a5_sns_register_hint=0x7f050032;
        public static final int a5_sns_register_lb_account=0x7f05002c;
        public static final int a5_sns_register_lb_confirmpwd=0x7f05002f;
        public static final int a5_sns_register_lb_female=0x7f050031;
        public static final int a5_sns_register_lb_male=0x7f050030;
        public static final int a5_sns_register_lb_nick=0x7f05002e;
        public static final int a5_sns_register_lb_pwd=0x7f05002d;
        public static final int a5_sns_register_lb_unknow=0x7f050033;
        public static final int a5_sns_register_title=0x7f05002b;
        public static final int a5_sns_url=0x7f05003e;
        public static final int a5_user_record_info_game_id=0x7f05003c;
        public static final int a5_user_record_info_report_url=0x7f05003d;
        public static final int a5_weibo_config=0x7f050034;
        public static final int appkey_1=0x7f050035;
        public static final int appkey_2=0x7f050038;
        public static final int appkey_4=0x7f05003b;
        public static final int appsecret_1=0x7f050036;
        public static final int appsecret_2=0x7f050039;
        public static final int g_class_name=0x7f05003f;
        public static final int raldador_pay_type=0x7f050040;
        public static final int is_official_version=0x7f05001d;
        public static final int qq_channel_id=0x7f050023;
        public static final int qq_game_id=0x7f050024;
        public static final int qq_offer_id=0x7f050022;
        public static final int racer_baidu_propaganda=0x7f050047;
        public static final int racer_cm_officl=0x7f050049;
        public static final int racer_combat_switch=0x7f050048;
        public static final int racer_config_url=0x7f050046;
        public static final int racer_low_charge=0x7f050042;
        public static final int racer_mm_offical=0x7f050041;
        public static final int racer_pop_gift_delay=0x7f050043;
        public static final int racer_pop_gift_first=0x7f050044;
        public static final int racer_pop_once_only=0x7f050045;
        public static final int redirect_url_1=0x7f050037;
        public static final int redirect_url_2=0x7f05003a;
    }
    public static final class array {
        public static final int a5_app_info_pay_types=0x7f060000;
        public static final int a5_sms_cm_fee_indexs=0x7f060007;
        public static final int a5_sms_ct_codes=0x7f060008;
        public static final int a5_sms_cte_codes=0x7f060009;
        public static final int a5_sms_cu_codes=0x7f06000a;
        public static final int a5_sms_fee_activates=0x7f060006;
        public static final int a5_sms_fee_moneys=0x7f060002;
        public static final int a5_sms_fee_names=0x7f060001;
        public static final int a5_sms_fee_repeats=0x7f060005;
        public static final int a5_sms_fee_success_tips=0x7f060004;
        public static final int a5_sms_fee_tips=0x7f060003;
        public static final int a5_sms_mm_codes=0x7f06000b;
        public static final int a5_sms_mmw_codes=0x7f06000c;
        public static final int a5_sms_qq_goods=0x7f06000e;
        public static final int a5_sms_qq_point=0x7f06000d;
    }
    public static final class color {
        public static final int gc_black=0x7f070004;
        public static final int gc_gray=0x7f070003;
        public static final int gc_green=0x7f070000;
        public static final int gc_light_green=0x7f070001;
        public static final int gc_white=0x7f070002;
    }
}
