package com.calnomex.piratehero.wp;

public final class R {
    public static final class array {
        public static final int UMageList=0x7f060000;
        public static final int UMgenderList=0x7f060001;
    }




    public static final class attr {
    }




    public static final class drawable {
        public static final int anti_hack=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int tex_unzip=0x7f020002;
        public static final int umeng_common_gradient_green=0x7f020003;
        public static final int umeng_common_gradient_orange=0x7f020004;
        public static final int umeng_common_gradient_red=0x7f020005;
        public static final int umeng_fb_bar_bg=0x7f020006;
        public static final int umeng_fb_blank_selector=0x7f020007;
        public static final int umeng_fb_bottom_banner=0x7f020008;
        public static final int umeng_fb_dev_bubble=0x7f020009;
        public static final int umeng_fb_gradient_green=0x7f02000a;
        public static final int umeng_fb_gradient_orange=0x7f02000b;
        public static final int umeng_fb_gray_frame=0x7f02000c;
        public static final int umeng_fb_list_item=0x7f02000d;
        public static final int umeng_fb_list_item_pressed=0x7f02000e;
        public static final int umeng_fb_list_item_selector=0x7f02000f;
        public static final int umeng_fb_point_new=0x7f020010;
        public static final int umeng_fb_point_normal=0x7f020011;
        public static final int umeng_fb_see_list_normal=0x7f020012;
        public static final int umeng_fb_see_list_pressed=0x7f020013;
        public static final int umeng_fb_see_list_selector=0x7f020014;
        public static final int umeng_fb_statusbar_icon=0x7f020015;
        public static final int umeng_fb_submit_selector=0x7f020016;
        public static final int umeng_fb_top_banner=0x7f020017;
        public static final int umeng_fb_user_bubble=0x7f020018;
        public static final int umeng_fb_write_normal=0x7f020019;
        public static final int umeng_fb_write_pressed=0x7f02001a;
        public static final int umeng_fb_write_selector=0x7f02001b;
    }




    public static final class id {
        public static final int banner=0x7f070024;
        public static final int down_progress_bar=0x7f07002a;
        public static final int down_progress_info=0x7f07002b;
        public static final int down_title=0x7f070029;
        public static final int event_info=0x7f070027;
        public static final int event_title=0x7f070026;
        public static final int image=0x7f070022;
        public static final int panel_download=0x7f070028;
        public static final int panel_event=0x7f070025;
        public static final int panel_image=0x7f070023;
        public static final int umeng_common_app=0x7f070000;
        public static final int umeng_common_appIcon=0x7f070001;
        public static final int umeng_common_description=0x7f070008;
        public static final int umeng_common_notification=0x7f070006;
        public static final int umeng_common_notification_controller=0x7f070003;
        public static final int umeng_common_progress_bar=0x7f070009;
        public static final int umeng_common_progress_text=0x7f070002;
        public static final int umeng_common_rich_notification_cancel=0x7f070005;
        public static final int umeng_common_rich_notification_continue=0x7f070004;
        public static final int umeng_common_title=0x7f070007;
        public static final int umeng_fb_atomLinearLayout=0x7f07000a;
        public static final int umeng_fb_atom_left_margin=0x7f07000b;
        public static final int umeng_fb_atom_right_margin=0x7f07000f;
        public static final int umeng_fb_atomtxt=0x7f07000d;
        public static final int umeng_fb_bottom_sub=0x7f070011;
        public static final int umeng_fb_btnSendFb=0x7f070013;
        public static final int umeng_fb_bubble=0x7f07000c;
        public static final int umeng_fb_content=0x7f070020;
        public static final int umeng_fb_conversation_title=0x7f070010;
        public static final int umeng_fb_dev_reply=0x7f070017;
        public static final int umeng_fb_editTxtFb=0x7f070012;
        public static final int umeng_fb_exitBtn=0x7f07001b;
        public static final int umeng_fb_feedbackpreview=0x7f070016;
        public static final int umeng_fb_goback_btn=0x7f07001e;
        public static final int umeng_fb_imgBtn_submitFb=0x7f070014;
        public static final int umeng_fb_new_dev_reply_box=0x7f07001a;
        public static final int umeng_fb_new_reply_alert_title=0x7f070019;
        public static final int umeng_fb_new_reply_notifier=0x7f070015;
        public static final int umeng_fb_rootId=0x7f07001d;
        public static final int umeng_fb_see_detail_btn=0x7f07001c;
        public static final int umeng_fb_see_list_btn=0x7f07001f;
        public static final int umeng_fb_stateOrTime=0x7f07000e;
        public static final int umeng_fb_state_or_date=0x7f070018;
        public static final int umeng_fb_submit=0x7f070021;
    }




    public static final class layout {
        public static final int main=0x7f030000;
        public static final int umeng_common_download_notification=0x7f030001;
        public static final int umeng_fb_atom=0x7f030002;
        public static final int umeng_fb_conversation=0x7f030003;
        public static final int umeng_fb_conversation_item=0x7f030004;
        public static final int umeng_fb_conversations=0x7f030005;
        public static final int umeng_fb_conversations_item=0x7f030006;
        public static final int umeng_fb_list_item=0x7f030007;
        public static final int umeng_fb_new_reply_alert_dialog=0x7f030008;
        public static final int umeng_fb_send_feedback=0x7f030009;
        public static final int wy_sdk_notification=0x7f03000a;
    }




    public static final class raw {
        public static final int font=0x7f040000;
        public static final int game_text_cn=0x7f040001;
        public static final int t0=0x7f040002;
    }



    public static final class string {
        public static final int UMContentTooLong=0x7f050023;
        public static final int UMDeleteFeedback=0x7f050039;
        public static final int UMDeleteMsg=0x7f05003b;
        public static final int UMDeleteThread=0x7f050037;
        public static final int UMEmptyFbNotAllowed=0x7f050022;
        public static final int UMFbList_ListItem_State_Fail=0x7f050027;
        public static final int UMFbList_ListItem_State_ReSend=0x7f050024;
        public static final int UMFbList_ListItem_State_Resending=0x7f050026;
        public static final int UMFbList_ListItem_State_Sending=0x7f050025;
        public static final int UMFb_Atom_State_Fail=0x7f050028;
        public static final int UMFb_Atom_State_Resend=0x7f05002a;
        public static final int UMFb_Atom_State_Resending=0x7f05002b;
        public static final int UMFb_Atom_State_Sending=0x7f050029;
        public static final int UMFeedbackContent=0x7f050030;
        public static final int UMFeedbackConversationTitle=0x7f05002e;
        public static final int UMFeedbackGoBack=0x7f050032;
        public static final int UMFeedbackGotIt=0x7f050033;
        public static final int UMFeedbackListTitle=0x7f05002d;
        public static final int UMFeedbackSeeDetail=0x7f050034;
        public static final int UMFeedbackSummit=0x7f050031;
        public static final int UMFeedbackTitle=0x7f05002f;
        public static final int UMFeedbackUmengTitle=0x7f05002c;
        public static final int UMNewReplyAlertTitle=0x7f050036;
        public static final int UMNewReplyFlick=0x7f05003c;
        public static final int UMNewReplyHint=0x7f05003e;
        public static final int UMNewReplyTitle=0x7f05003d;
        public static final int UMResendFeedback=0x7f05003a;
        public static final int UMViewFeedback=0x7f050038;
        public static final int UMViewThread=0x7f050035;
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
        public static final int invalid_opengles_version=0x7f050002;
        public static final int msg_cancel=0x7f05000e;
        public static final int msg_crash_btn=0x7f050008;
        public static final int msg_crash_info=0x7f050007;
        public static final int msg_download_cancelled=0x7f05000c;
        public static final int msg_download_done=0x7f05000d;
        public static final int msg_download_failed=0x7f05000f;
        public static final int msg_download_helper=0x7f050017;
        public static final int msg_download_helper_ok=0x7f050018;
        public static final int msg_download_text=0x7f05000b;
        public static final int msg_download_title=0x7f05000a;
        public static final int msg_error_title=0x7f050004;
        public static final int msg_fixbug_bonus=0x7f050019;
        public static final int msg_lbe_bug=0x7f050016;
        public static final int msg_no_charge=0x7f050009;
        public static final int msg_ok=0x7f050005;
        public static final int msg_update_found=0x7f050010;
        public static final int toast_no_sdcard=0x7f050006;
        public static final int toast_rebuilding_wait=0x7f050015;
        public static final int toast_save_screenshot_failed=0x7f050011;
        public static final int toast_save_screenshot_successed=0x7f050012;
        public static final int toast_sdcard_no_space=0x7f050014;
        public static final int toast_uncompress_time=0x7f050013;
        public static final int toast_unziping=0x7f050003;
        public static final int umeng_common_action_cancel=0x7f05001e;
        public static final int umeng_common_action_continue=0x7f05001d;
        public static final int umeng_common_action_info_exist=0x7f05001a;
        public static final int umeng_common_action_pause=0x7f05001c;
        public static final int umeng_common_download_failed=0x7f050021;
        public static final int umeng_common_download_notification_prefix=0x7f05001f;
        public static final int umeng_common_info_interrupt=0x7f05001b;
        public static final int umeng_common_network_break_alert=0x7f050020;
    }


}
