/*
 * Holds the app's shared constants as static fields on one class: client identity strings, a date
 * pattern, integer codes for search-tag kinds and racer kinds, length limits, a load batch size, a
 * font file name, SharedPreferences file names and keys, a help item count, and the script names
 * of server API endpoints grouped by subject. There are no methods and no state beyond these
 * fields, so every member is read directly by name. All fields except the first three are static
 * final with literal values, so the compiler copies them into the code that reads them; after
 * changing one of them, that code must be recompiled or it keeps the old value.
 */
package jp.obreto.mini4wd.condele.model;

/**
 * Only static members are declared, but Java still supplies an implicit public no-argument
 * constructor, so the class can be instantiated even though an instance carries nothing.
 */
public class CDLConst {

    /**
     * These three client strings are public static but not final, so they are not compile-time
     * constants: readers fetch the current value at run time, and a reassignment anywhere in the
     * process is seen by every later reader.
     */
    public static String CDL_CLIENT_APPLICATION = "cdl";
    public static String CDL_CLIENT_MARKET = "googleplay";
    public static String CDL_CLIENT_PLATFORM = "android";
    /**
     * Pattern letters follow the java.text date-format convention: upper-case MM is month and
     * lower-case mm is minutes, and HH is the 24-hour clock. Swapping the case would read minutes
     * as months or give 12-hour times. With four-digit years every field is zero-padded, so a
     * formatted value is always 19 characters long.
     */
    public static final String CDL_DATE_FORMAT_FROM_SERVER = "yyyy/MM/dd HH:mm:ss";

    /**
     * The search-tag kind codes run consecutively from 0 to 5. NONE is 0, which is also Java's
     * default for an unassigned int field, so such a field reads as NONE until it is set.
     */
    public static final int CDL_SEARCH_TAG_TYPE_NONE = 0;
    public static final int CDL_SEARCH_TAG_TYPE_MACHINE = 1;
    public static final int CDL_SEARCH_TAG_TYPE_PART = 2;
    public static final int CDL_SEARCH_TAG_TYPE_CIRCUIT = 3;
    public static final int CDL_SEARCH_TAG_TYPE_EVENT = 4;
    /**
     * DIARY is 5 because EVENT takes 4; a new kind added after it would take 6 without shifting
     * the existing codes.
     */
    public static final int CDL_SEARCH_TAG_TYPE_DIARY = 5;

    /**
     * Racer kind codes: NORMAL is 0, so an int field that was never set reads as NORMAL, and
     * OFFICIAL is 1.
     */
    public static final int CDL_RACER_OFFICIAL_TYPE_NORMAL = 0;
    public static final int CDL_RACER_OFFICIAL_TYPE_OFFICIAL = 1;

    /**
     * Length limits are listed in ascending order, from 20 for a tag up to 4000. These constants
     * do not say whether the units are characters or bytes.
     */
    public static final int CDL_TAG_LENGTH = 20;
    public static final int CDL_PART_NAME_LENGTH = 40;
    public static final int CDL_NAME_LENGTH = 30;
    public static final int CDL_COMMENT_LENGTH = 100;
    public static final int CDL_MESSAGE_LENGTH = 200;
    public static final int CDL_REPORT_LENGTH = 200;
    public static final int CDL_PLACE_LENGTH = 500;
    /**
     * The premium description limit of 4000 is four times this ordinary description limit of 1000.
     */
    public static final int CDL_DESCRIPTION_LENGTH = 1000;
    public static final int CDL_PREMIUM_DESCRIPTION_LENGTH = 4000;

    /**
     * Batch size of 20 for loading pit notices. It shares the value 20 with the tag length limit
     * above, but the two constants are independent, so changing one leaves the other as it is.
     */
    public static final int CDL_PIT_NOTICE_LOAD_UNIT = 20;

    /**
     * This is a bare file name with its .ttf extension and no directory part, so whatever loads it
     * must supply the location.
     */
    public static final String CDL_FONT_TITLE_NAME = "cdl_font_diamante_extrabold.ttf";

    // SharedPreference 格納用
    public static final String CDL_PREF_NAME = "condele_preference";
    /**
     * A second SharedPreferences file name besides CDL_PREF_NAME. Android keeps each named file
     * separately, so a value written to one file cannot be read through the other.
     */
    public static final String CDL_PREF_NAME_HISTORY = "condele_preference_history";
    /**
     * These are SharedPreferences keys. Stored values stay on the device under the exact key
     * string, so renaming a key makes previously saved values unreachable rather than moving them.
     */
    public static final String CDL_PREF_SHOW_HELP_KEY = "condele_pref_show_help";
    public static final String CDL_PREF_LOGIN_TOKEN_KEY = "condele_pref_token";
    /**
     * This constant only names the key. The stored date's format and type are not set here, so
     * writer and reader must agree on them.
     */
    public static final String CDL_PREF_LAST_GET_FEED_DATE_KEY = "condele_pref_last_get_feed_date";
    /**
     * Search-history keys cover four of the tag kinds: MACHINE (1), PART (2), CIRCUIT (3) and
     * DIARY (5).
     */
    public static final String CDL_PREF_SEARCH_TAG_HISTORY_MACHINE = "condele_pref_search_tag_machine";
    public static final String CDL_PREF_SEARCH_TAG_HISTORY_PART = "condele_pref_search_tag_part";
    public static final String CDL_PREF_SEARCH_TAG_HISTORY_CIRCUIT = "condele_pref_search_tag_circuit";
    public static final String CDL_PREF_SEARCH_TAG_HISTORY_DIARY = "condele_pref_search_tag_diary";
    /**
     * Key under which the app records the purchase state its name refers to; the value's shape is
     * not defined here.
     */
    public static final String CDL_PREF_PURCHASE_UNCONSUMED = "condele_pref_purchase_unconsumed";
    // ヘルプ表示アイテム数
    public static final int CDL_HELP_ITEM_NUM = 7;


    // 以下個別API
    public static final String CDL_API_PATH_LOGIN = "login.asp";
    /**
     * Each API constant holds only a script name ending in .asp, with no scheme, host, leading
     * slash or query string. Any parameters are carried separately.
     */
    public static final String CDL_API_PATH_GET_ACCOUNT_CODE = "get_account_code.asp";
    public static final String CDL_API_PATH_SET_ACCOUNT_CODE = "set_account_code.asp";
    public static final String CDL_API_PATH_SET_ACCOUNT = "set_account.asp";
    public static final String CDL_API_PATH_GET_BANNER = "get_banner.asp";
    /**
     * set_image.asp is kept with the account and banner scripts rather than with any one content
     * group.
     */
    public static final String CDL_API_PATH_SET_IMAGE = "set_image.asp";

    /**
     * The value is get_racer_pit.asp; code that uses this field sends that string, whatever the
     * constant is called.
     */
    public static final String CDL_API_PATH_GET_PACER_PIT = "get_racer_pit.asp";
    public static final String CDL_API_PATH_GET_PACER_NEW_SET_LIST = "get_racer_new_set_list.asp";
    /**
     * The _offset scripts are separate endpoints from their plain counterparts, such as
     * get_racer_new_set_list.asp just above. The same plain/_offset pairing recurs for follow
     * lists, comment lists, part machine lists and team messages.
     */
    public static final String CDL_API_PATH_GET_RACER_NEW_SET_LIST_OFFSET = "get_racer_new_set_list_offset.asp";
    public static final String CDL_API_PATH_GET_FEED_NOT_READ_COUNT = "get_feed_not_read_count.asp";
    public static final String CDL_API_PATH_GET_NOTICE_NOT_READ_COUNT = "get_notice_not_read_count.asp";
    public static final String CDL_API_PATH_GET_NOTICE_LIST = "get_notice_list.asp";
    /**
     * The translation script sits with the feed and notice scripts.
     */
    public static final String CDL_API_PATH_GET_TRANSLATION_TEXT = "get_translation.asp";

    /**
     * Each pickup script here is named for one content kind; the team and free-entry pickup
     * scripts appear later under their own headings.
     */
    public static final String CDL_API_PATH_GET_PICKUP_MACHINE_LIST = "get_pickup_machine_list.asp";
    /**
     * The value is get_new_machine_list.asp and has no pickup segment, although it is grouped with
     * the pickup scripts.
     */
    public static final String CDL_API_PATH_GET_PICKUP_NEWMACHINE_LIST = "get_new_machine_list.asp";
    public static final String CDL_API_PATH_GET_PICKUP_PART_LIST = "get_pickup_part_list.asp";
    public static final String CDL_API_PATH_GET_PICKUP_DIARY_LIST = "get_pickup_diary_list.asp";
    public static final String CDL_API_PATH_GET_PICKUP_RACER_LIST = "get_pickup_racer_list.asp";
    public static final String CDL_API_PATH_GET_PICKUP_EVENT_LIST = "get_pickup_event_list.asp";
    public static final String CDL_API_PATH_GET_PICKUP_CIRCUIT_LIST = "get_pickup_circuit_list.asp";

    // マシン関係取得
    public static final String CDL_API_PATH_GET_MACHINE_TOP_TAG_LIST = "get_machine_top_tag_list.asp";
    /**
     * Tag lookups come at two levels, a top-tag list and a full tag list. The part and circuit
     * groups below repeat the same pair.
     */
    public static final String CDL_API_PATH_GET_MACHINE_TAG_LIST = "get_machine_tag_list.asp";
    public static final String CDL_API_PATH_GET_MACHINE_LIST = "get_machine_list.asp";
    public static final String CDL_API_PATH_GET_MACHINE_LIST_BY_TAG = "get_machine_list_by_tag.asp";
    public static final String CDL_API_PATH_GET_MACHINE_LIST_BY_FOLLOW = "get_machine_list_by_follow.asp";
    public static final String CDL_API_PATH_GET_MACHINE_LIST_BY_FOLLOW_OFFSET = "get_machine_list_by_follow_offset.asp";
    public static final String CDL_API_PATH_GET_MACHINE_LIST_BY_EVENT = "get_machine_list_by_event.asp";
    /**
     * Count scripts sit beside their list scripts, for example get_machine_count.asp next to
     * get_machine_list.asp.
     */
    public static final String CDL_API_PATH_GET_MACHINE_COUNT = "get_machine_count.asp";
    public static final String CDL_API_PATH_GET_MACHINE_DETAIL = "get_machine_detail.asp";
    public static final String CDL_API_PATH_GET_MACHINE_PART_LIST = "get_machine_part_list.asp";
    public static final String CDL_API_PATH_GET_MACHINE_EVENT_LIST = "get_machine_event_list.asp";
    public static final String CDL_API_PATH_GET_MACHINE_DIARY_COUNT = "get_machine_dairy_count.asp";
    public static final String CDL_API_PATH_GET_MACHINE_DIARY_LIST = "get_machine_dairy_list.asp";
    public static final String CDL_API_PATH_GET_MACHINE_SAVE_LIST = "get_machine_save_list.asp";
    public static final String CDL_API_PATH_GET_MACHINE_COMMENT_LIST = "get_machine_comment_list.asp";
    public static final String CDL_API_PATH_GET_MACHINE_COMMENT_LIST_OFFSET = "get_machine_comment_list_offset.asp";
    public static final String CDL_API_PATH_GET_MACHINE_IMAGE_LIST = "get_machine_image_list.asp";
    /**
     * The value ends in _by_count, unlike the constant name.
     */
    public static final String CDL_API_PATH_GET_RECOMMEND_MACHINE_LIST = "get_recommend_machine_list_by_count.asp";

    // マシン関係登録系
    public static final String CDL_API_PATH_SET_MACHINE = "set_machine.asp";
    /**
     * Machine writes come as set_/del_ pairs for the machine itself, its comments and its saves.
     */
    public static final String CDL_API_PATH_DEL_MACHINE = "del_machine.asp";
    public static final String CDL_API_PATH_SET_MACHINE_COMMENT = "set_machine_comment.asp";
    public static final String CDL_API_PATH_DEL_MACHINE_COMMENT = "del_machine_comment.asp";
    public static final String CDL_API_PATH_SET_MACHINE_SAVE = "set_machine_save.asp";
    public static final String CDL_API_PATH_DEL_MACHINE_SAVE = "del_machine_save.asp";

    // パーツ関係取得
    public static final String CDL_API_PATH_GET_PART_TOP_TAG_LIST = "get_part_top_tag_list.asp";
    public static final String CDL_API_PATH_GET_PART_TAG_LIST = "get_part_tag_list.asp";
    /**
     * This is a pickup tag list kept inside the part group, separate from the general pickup
     * scripts above.
     */
    public static final String CDL_API_PATH_GET_PICKUP_PART_TAG_LIST = "get_pickup_part_tag_list.asp";
    public static final String CDL_API_PATH_GET_PART_LIST_BY_TAG = "get_part_list_by_tag.asp";
    public static final String CDL_API_PATH_GET_PART_LIST_BY_FOLLOW = "get_part_list_by_follow.asp";
    public static final String CDL_API_PATH_GET_PART_LIST_BY_FOLLOW_OFFSET = "get_part_list_by_follow_offset.asp";
    public static final String CDL_API_PATH_GET_PART_COMMENT_LIST = "get_part_comment_list.asp";
    public static final String CDL_API_PATH_GET_PART_COMMENT_LIST_OFFSET = "get_part_comment_list_offset.asp";
    public static final String CDL_API_PATH_GET_PART_DETAIL = "get_part_detail.asp";
    public static final String CDL_API_PATH_GET_PART_MACHINE_COUNT = "get_part_machine_list_count.asp";
    public static final String CDL_API_PATH_GET_PART_MACHINE_LIST = "get_part_machine_list.asp";
    public static final String CDL_API_PATH_GET_PART_MACHINE_LIST_OFFSET = "get_part_machine_list_offset.asp";
    public static final String CDL_API_PATH_GET_PART_SAVE_LIST = "get_part_save_list.asp";
    /**
     * Racer-part scripts, a list and a count, are grouped with the parts; their set_/del_ writes
     * follow in the next group.
     */
    public static final String CDL_API_PATH_GET_RACER_PART_LIST = "get_racer_part_list.asp";
    public static final String CDL_API_PATH_GET_RACER_PART_COUNT = "get_racer_part_count.asp";

    // パーツ関係登録系
    public static final String CDL_API_PATH_SET_PART = "set_part.asp";
    /**
     * The part write group has del_part_save.asp but no delete for the part itself, and its
     * entries are not ordered in set_/del_ pairs.
     */
    public static final String CDL_API_PATH_DEL_PART_SAVE = "del_part_save.asp";
    public static final String CDL_API_PATH_SET_PART_COMMENT = "set_part_comment.asp";
    public static final String CDL_API_PATH_DEL_PART_COMMENT = "del_part_comment.asp";
    public static final String CDL_API_PATH_SET_PART_SAVE = "set_part_save.asp";
    public static final String CDL_API_PATH_SET_RACER_PART = "set_racer_part.asp";
    public static final String CDL_API_PATH_DEL_RACER_PART = "del_racer_part.asp";

    // サーキット関係取得
    public static final String CDL_API_PATH_GET_CIRCUIT_TOP_TAG_LIST = "get_circuit_top_tag_list.asp";
    /**
     * The circuit group follows the same top-tag, tag, by-tag, by-follow and comment layout as the
     * machine and part groups.
     */
    public static final String CDL_API_PATH_GET_CIRCUIT_TAG_LIST = "get_circuit_tag_list.asp";
    public static final String CDL_API_PATH_GET_CIRCUIT_LIST_BY_TAG = "get_circuit_list_by_tag.asp";
    public static final String CDL_API_PATH_GET_CIRCUIT_LIST_BY_FOLLOW = "get_circuit_list_by_follow.asp";
    public static final String CDL_API_PATH_GET_CIRCUIT_LIST_BY_FOLLOW_OFFSET = "get_circuit_list_by_follow_offset.asp";
    public static final String CDL_API_PATH_GET_CIRCUIT_COMMENT_LIST = "get_circuit_comment_list.asp";
    public static final String CDL_API_PATH_GET_CIRCUIT_COMMENT_LIST_OFFSET = "get_circuit_comment_list_offset.asp";
    public static final String CDL_API_PATH_GET_CIRCUIT_DETAIL = "get_circuit_detail.asp";
    /**
     * get_diary_circuit_list.asp is grouped with the circuit scripts, although it begins with
     * diary.
     */
    public static final String CDL_API_PATH_GET_DIARY_CIRCUIT_LIST = "get_diary_circuit_list.asp";
    public static final String CDL_API_PATH_GET_CIRCUIT_DIARY_COUNT = "get_circuit_dairy_count.asp";
    public static final String CDL_API_PATH_GET_CIRCUIT_DIARY_LIST = "get_circuit_dairy_list.asp";
    public static final String CDL_API_PATH_GET_CIRCUIT_SAVE_LIST = "get_circuit_save_list.asp";
    public static final String CDL_API_PATH_GET_CIRCUIT_IMAGE_LIST = "get_circuit_image_list.asp";
    public static final String CDL_API_PATH_GET_CIRCUIT_LIST = "get_circuit_list.asp";
    public static final String CDL_API_PATH_GET_CIRCUIT_COUNT = "get_circuit_count.asp";

    // サーキット関係登録系
    public static final String CDL_API_PATH_SET_CIRCUIT = "set_circuit.asp";
    /**
     * Circuit writes mirror the machine writes: set_/del_ pairs for the circuit, its comments and
     * its saves.
     */
    public static final String CDL_API_PATH_DEL_CIRCUIT = "del_circuit.asp";
    public static final String CDL_API_PATH_SET_CIRCUIT_COMMENT = "set_circuit_comment.asp";
    public static final String CDL_API_PATH_DEL_CIRCUIT_COMMENT = "del_circuit_comment.asp";
    public static final String CDL_API_PATH_SET_CIRCUIT_SAVE = "set_circuit_save.asp";
    public static final String CDL_API_PATH_DEL_CIRCUIT_SAVE = "del_circuit_save.asp";

    // チーム関係取得
    public static final String CDL_API_PATH_GET_PICKUP_TEAM_LIST = "get_pickup_team_list.asp";
    /**
     * Team lookups cover member racers and waiting racers as separate scripts.
     */
    public static final String CDL_API_PATH_GET_TEAM_MEMBER_RACER_LIST = "get_team_member_racer_list.asp";
    public static final String CDL_API_PATH_GET_TEAM_LIST = "get_team_list.asp";
    public static final String CDL_API_PATH_GET_TEAM_DETAIL = "get_team_detail.asp";
    public static final String CDL_API_PATH_GET_TEAM_WAITING_RACER_LIST = "get_team_waiting_racer_list.asp";

    // チーム関係登録系
    public static final String CDL_API_PATH_SET_TEAM = "set_team.asp";
    /**
     * Every team membership action here is its own set_ script (apply, cancel, leave, permit,
     * reject), with no del_ counterparts.
     */
    public static final String CDL_API_PATH_SET_TEAM_APPLY = "set_team_apply.asp";
    public static final String CDL_API_PATH_SET_TEAM_APPLY_CANCEL = "set_team_apply_cancel.asp";
    public static final String CDL_API_PATH_SET_TEAM_LEAVE = "set_team_leave.asp";
    public static final String CDL_API_PATH_SET_TEAM_PERMIT = "set_team_permit.asp";
    public static final String CDL_API_PATH_SET_TEAM_REJECT = "set_team_reject.asp";

    // 日記関係取得
    public static final String CDL_API_PATH_GET_PICKUP_FREE_LIST = "get_pickup_free_list.asp";
    /**
     * The diary group opens with get_pickup_free_list.asp, a pickup script placed here rather than
     * with the pickups above.
     */
    public static final String CDL_API_PATH_GET_DIARY_TAG_LIST = "get_diary_tag_list.asp";
    public static final String CDL_API_PATH_GET_DIARY_LIST_BY_TAG = "get_diary_list_by_tag.asp";
    public static final String CDL_API_PATH_GET_DIARY_LIST_BY_FOLLOW_OFFSET = "get_diary_list_by_follow_offset.asp";
    public static final String CDL_API_PATH_GET_DIARY_DETAIL = "get_diary_detail.asp";
    public static final String CDL_API_PATH_GET_DIARY_MACHINE_LIST = "get_diary_machine_list.asp";
    public static final String CDL_API_PATH_GET_DIARY_EVENT_LIST = "get_diary_event_list.asp";
    public static final String CDL_API_PATH_GET_DIARY_COMMENT_LIST = "get_diary_comment_list.asp";
    public static final String CDL_API_PATH_GET_DIARY_SAVE_LIST = "get_diary_save_list.asp";
    public static final String CDL_API_PATH_GET_DIARY_IMAGE_LIST = "get_diary_image_list.asp";
    public static final String CDL_API_PATH_GET_DIARY_LIST = "get_diary_list.asp";
    public static final String CDL_API_PATH_GET_DIARY_COUNT = "get_diary_count.asp";

    // 日記関係登録系
    public static final String CDL_API_PATH_SET_DIARY = "set_diary.asp";
    /**
     * Diary writes follow the same set_/del_ triple as machines and circuits: the diary, its
     * comments and its saves.
     */
    public static final String CDL_API_PATH_DEL_DIARY = "del_diary.asp";
    public static final String CDL_API_PATH_SET_DIARY_COMMENT = "set_diary_comment.asp";
    public static final String CDL_API_PATH_DEL_DIARY_COMMENT = "del_diary_comment.asp";
    public static final String CDL_API_PATH_SET_DIARY_SAVE = "set_diary_save.asp";
    public static final String CDL_API_PATH_DEL_DIARY_SAVE = "del_diary_save.asp";

    // イベント関係取得
    public static final String CDL_API_PATH_GET_EVENT_COUNT = "get_event_count.asp";
    /**
     * Event lookups include both a count and an offset list, which the machine group gets through
     * separate scripts.
     */
    public static final String CDL_API_PATH_GET_EVENT_LIST_BY_FOLLOW_OFFSET = "get_event_list_by_follow_offset.asp";
    public static final String CDL_API_PATH_GET_EVENT_LIST = "get_event_list.asp";
    public static final String CDL_API_PATH_GET_EVENT_DETAIL = "get_event_detail.asp";
    public static final String CDL_API_PATH_GET_EVENT_MACHINE_LIST = "get_event_machine_list.asp";
    public static final String CDL_API_PATH_GET_EVENT_DIARY_COUNT = "get_event_dairy_count.asp";
    public static final String CDL_API_PATH_GET_EVENT_DIARY_LIST = "get_event_dairy_list.asp";
    public static final String CDL_API_PATH_GET_EVENT_SAVE_LIST = "get_event_save_list.asp";
    public static final String CDL_API_PATH_GET_EVENT_COMMENT_LIST = "get_event_comment_list.asp";
    public static final String CDL_API_PATH_GET_EVENT_IMAGE_LIST = "get_event_image_list.asp";
    /**
     * Entry list and entry count are a pair, like the count and list pairs elsewhere.
     */
    public static final String CDL_API_PATH_GET_EVENT_ENTRY_LIST = "get_event_entry_list.asp";
    public static final String CDL_API_PATH_GET_EVENT_ENTRY_COUNT = "get_event_entry_count.asp";

    // イベント関係登録系
    public static final String CDL_API_PATH_SET_EVENT = "set_event.asp";
    public static final String CDL_API_PATH_DEL_EVENT = "del_event.asp";
    public static final String CDL_API_PATH_SET_EVENT_COMMENT = "set_event_comment.asp";
    public static final String CDL_API_PATH_DEL_EVENT_COMMENT = "del_event_comment.asp";
    public static final String CDL_API_PATH_SET_EVENT_SAVE = "set_event_save.asp";
    public static final String CDL_API_PATH_DEL_EVENT_SAVE = "del_event_save.asp";
    /**
     * Beyond the usual event, comment and save pairs, events also have a set_/del_ pair for
     * machine entries.
     */
    public static final String CDL_API_PATH_SET_EVENT_MACHINE_ENTRY = "set_event_machine_entry.asp";
    public static final String CDL_API_PATH_DEL_EVENT_MACHINE_ENTRY = "del_event_machine_entry.asp";

    // レーサー関係
    public static final String CDL_API_PATH_GET_RACER_COOL_COUNT = "get_racer_cool_count.asp";
    /**
     * Cool, follower and follow each come as a triple of count, list and list_offset scripts.
     */
    public static final String CDL_API_PATH_GET_RACER_COOL_LIST_OFFSET = "get_racer_cool_list_offset.asp";
    public static final String CDL_API_PATH_GET_RACER_COOL_LIST = "get_racer_cool_list.asp";
    public static final String CDL_API_PATH_GET_RACER_FOLLOWER_COUNT = "get_racer_follower_count.asp";
    public static final String CDL_API_PATH_GET_RACER_FOLLOWER_LIST_OFFSET = "get_racer_follower_list_offset.asp";
    public static final String CDL_API_PATH_GET_RACER_FOLLOWER_LIST = "get_racer_follower_list.asp";
    public static final String CDL_API_PATH_GET_RACER_FOLLOW_COUNT = "get_racer_follow_count.asp";
    public static final String CDL_API_PATH_GET_RACER_FOLLOW_LIST_OFFSET = "get_racer_follow_list_offset.asp";
    public static final String CDL_API_PATH_GET_RACER_FOLLOW_LIST = "get_racer_follow_list.asp";
    public static final String CDL_API_PATH_GET_RACER_DETAIL = "get_racer_detail.asp";
    /**
     * Follow and unfollow are a set_/del_ pair on the same relation.
     */
    public static final String CDL_API_PATH_SET_RACER_FOLLOW = "set_racer_follow.asp";
    public static final String CDL_API_PATH_DEL_RACER_FOLLOW = "del_racer_follow.asp";

    // プロフィール関係
    public static final String CDL_API_PATH_GET_PROFILE = "get_profile.asp";
    /**
     * Profile has one read script and one write script.
     */
    public static final String CDL_API_PATH_SET_PROFILE = "set_profile.asp";

    // 通報
    public static final String CDL_API_PATH_SET_REPORT = "set_report.asp";

    // メッセージ削除
    public static final String CDL_API_PATH_DEL_MESSAGE = "del_message.asp";
    /**
     * Team messages are deleted by a different script from ordinary messages.
     */
    public static final String CDL_API_PATH_DEL_TEAM_MESSAGE = "del_team_message.asp";

    // メッセージ関係取得
    public static final String CDL_API_PATH_GET_MESSAGE_LIST_BY_FOLLOW = "get_message_list_by_follow.asp";
    /**
     * Message reads cover list, follow-list, racer and team variants, each its own script.
     */
    public static final String CDL_API_PATH_GET_MESSAGE_LIST = "get_message_list.asp";
    public static final String CDL_API_PATH_GET_MESSAGE_FOLLOW_LIST = "get_message_follow_list.asp";
    public static final String CDL_API_PATH_GET_RACER_MESSAGE_LIST = "get_racer_message_list.asp";
    public static final String CDL_API_PATH_GET_RACER_MESSAGE_COUNT = "get_racer_message_count.asp";
    /**
     * Unread count for racer messages, separate from their total count on the line above.
     */
    public static final String CDL_API_PATH_GET_RACER_MESSAGE_NOT_READ_COUNT = "get_racer_message_not_read_count.asp";
    public static final String CDL_API_PATH_GET_TEAM_MESSAGE_LIST = "get_team_message_list.asp";
    public static final String CDL_API_PATH_GET_TEAM_MESSAGE_LIST_OFFSET = "get_team_message_list_offset.asp";
    public static final String CDL_API_PATH_GET_RACER_MESSAGE_FOLLOW_COUNT = "get_racer_message_follow_count.asp";

    // メッセージ関係登録系
    public static final String CDL_API_PATH_SET_MESSAGE = "set_message.asp";
    /**
     * set_message_follow.asp pairs with the follow-list scripts in the read group above.
     */
    public static final String CDL_API_PATH_SET_MESSAGE_FOLLOW = "set_message_follow.asp";
    public static final String CDL_API_PATH_SET_MESSAGE_READ_TOP = "set_message_read_top.asp";
    /**
     * Read-marking comes in a top form and an all form; the notice scripts at the end follow the
     * same pattern.
     */
    public static final String CDL_API_PATH_SET_MESSAGE_READ_ALL = "set_message_read_all.asp";
    public static final String CDL_API_PATH_SET_TEAM_MESSAGE = "set_team_message.asp";

    // プレミアム登録系
    public static final String CDL_API_PATH_CHK_CHARGE_PREMIUM_DAY = "chk_charge_premium_day.asp";
    /**
     * Google Play charge check, kept with the premium-day check as its own script.
     */
    public static final String CDL_API_PATH_CHK_GOOGLE_PLAY_CHARGE = "chk_google_play_charge.asp";

    // Push
    public static final String CDL_API_PATH_SET_PUSH_TOKEN = "set_push_token.asp";

    // お知らせ
    public static final String CDL_API_PATH_SET_NOTICE_READ_ALL = "set_notice_read_all.asp";
    /**
     * Notice read-marking has the same top and all forms as message read-marking.
     */
    public static final String CDL_API_PATH_SET_NOTICE_READ_TOP = "set_notice_read_top.asp";
}
