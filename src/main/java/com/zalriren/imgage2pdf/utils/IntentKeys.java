/*
 * Holds shared keys and integer codes as constants, so the code that stores a value and the code
 * that reads it back use the same literal. Fields declared in an interface are implicitly public,
 * static and final. Every String and int here is a compile-time constant, so its value is copied
 * into each class that uses it, and changing one needs those classes rebuilt. String keys match
 * only on exact, case-sensitive text.
 */
package com.zalriren.imgage2pdf.utils;

public interface IntentKeys {

    String NAME = "name";
    String EXPERT_NAME = "expert_name";
    String AUTO_SUBMIT = "AUTO_SUBMIT";
    String SCHOOL_ID = "school_id";
    String CC_ID = "cc_id";
    String MESSAGE = "message";
    String USER_ID = "user_id";
    String PASSWORD = "password";
    String LOGIN = "login";
    String ORDER_ID = "order_id";
    /**
     * Category_Id keeps its mixed case in the value too, so a reader must use this constant rather
     * than a lower-case spelling.
     */
    String Category_Id = "Category_Id";
    String RATE = "rate";
    String TYPE = "type";
    String SHARING = "sharing";
    String CommentStatus = "CommentStatus";
    String EXPERT_ID = "expert_id";
    String SOURCE_TYPE = "source_type";
    /**
     * REGISTER and REGISTERATION hold different values, register and registration, so they are
     * separate keys and cannot be used in place of each other.
     */
    String REGISTER = "register";
    String AUTHOR = "AUTHOR";
    String FEED_ID = "feed_id";
    String REGISTERATION = "registration";
    String SCHOOL_NAME = "school_name";
    /**
     * The int members are numeric codes rather than text keys, and every one of them has a
     * different value, so a comparison can tell any two apart; a new code should not reuse an
     * existing number.
     */
    int BILLINGADDRESS = 154;
    String COMMENT = "comment";
    String MEDIALISTKEY = "MediaListKey";
    String TIME = "TIME";
    String LOCATION = "LOCATION";
    //PUBLISH MODE
    String PUBLISH = "publish";
    String EDIT_NOTE = "EDIT_NOTE";
    String MAX_LIMIT = "MAX_LIMIT";
    String Grades = "grades";
    String DOES_NOT_HAS_ROLE = "doesnt_has_role";
    String POST_IN = "POST_IN";
    String SIGNED_IMAGES = "SIGNED_IMAGES";
    String ACTIVITY_LOG = "activity_log";
    int INVITE_OPTIONS = 101;
    int ADD_NEW_GRADES = 103;
    String topics = "topics";
    String pins = "pins";
    String activity = "activity";
    int SHARE = 26548;

    String PROFILE_ID = "profile_id";
    int PROFILE_ACTIVITY = 105;
    String CLASS_ROOM = "classroom";
    String CLASS_ROOM_UPDATE = "classroomupdate";
    String MY_CLASSES = "my_classes";
    String GENERIC_NOTIFICATION = "generic_notification";
    String ROLE_ID = "role_id";
    String ONLY_IMAGE = "ONLY_IMAGE";
    String ONLY_VIDEO = "ONLY_VIDEO";
    String CATEGORYNAME = "CATEGORYNAME";
    String RESET_CLASS = "resetClass";
    String CHAT_DIALOG_ID = "chat_dialog_id";
    String REMOVED_MEDIA = "REMOVED_MEDIA";
    String IMAGE_PATH = "image_path";
    int CELEBRITY_CAMERA = 108;
    String GRADE_NAME = "gradename";
    String GRADE_ID = "grade_id";
    String IS_DASHBOARD = "isdashboard";
    String MOBILE_NO = "mobile_no";
    int ADD_PHONE_NO= 114;
    int OTP_CODE= 331;
    /**
     * GRADES_LIST (gradelist) and gradeList (gradeList) differ only in letter case, so they are
     * two separate keys: a value stored under one is not found under the other.
     */
    String GRADES_LIST = "gradelist";
    String TOPICS_LIST = "topics_list";
    String TAGS_LIST = "tags_list";
    String SNAP_NOTES = "SNAP_NOTES";
    String THUMBNAIL = "thumbnail";
    String PARENT_STUDENT_NAME = "parent_student_name";
    String CHILD_PIN = "child_pin";
    String ATTACH_MEDIA_COUNT = "attach_media_count";
    String GRADE_PIN = "gradepin";
    String TITLE = "title";
    String DAY_LEFT = "day_left";
    String PATH = "path";
    String Tags = "tags";
    String LEVEL_ID = "level_id";
    String HAS_CAMERA_SWITCH = "HAS_CAMERA_SWITCH";
    String ALL_RESET = "allreset";
    String DATA = "data";
    String TODAY_POSTION = "today_position";
    String ADD_NEW_CHILD = "Add_New_Child";
    String ADD_SCHOOL = "add_School";
    String BLOCK_STUDENT = "blockstudent";
    String FEE_MODE = "fee_mode";
    String FEE_MONTHS = "fee_months";
    String Has_Disclaimer = "Has_Disclaimer";
    int PAYMENT = 4445;
    int PAYMENT_STATUS_CHECK = 4446;
    String MEDIA_CONTENTS = "media_contents";
    String OBJECT = "object";
    String POSITION = "position";
    String IS_SCHOOL_PROFILE = "is_school_profile";
    int RE_UPLOAD_ACTIVITY = 1945;
    String COLLAPSE_ITEM_POSITION = "collapse_item_position";
    String IS_NOTIFICATION = "is_notification";
    String IS_HOST = "IS_HOST";
    String ADD_ACCOUNT = "add_account";
    String TEACHER = "teacher";
    /**
     * Typed CharSequence, not String, so it is not a compile-time constant. Callers read it at
     * runtime, and it cannot be used as a switch case label.
     */
    CharSequence SNAPHOMEWORK = "snaphomework";

    /**
     * This is the only negative number among the int members, which keeps it apart from all the
     * positive codes.
     */
    int SERVERSTATUSFAILURE = -3;
    int EMAIL_TEACHER = 134;
    String CLAP_CHALLENGE = "clapChallenge";
    String IS_TAKE_CHALLANGE = "IS_TAKE_CHALLANGE";
    String GYANSETU_ACTION = "gyansetu.result";
    String TAG_ID = "tag_id";
    //Related to Assignment
    String IS_ASSIGNMENT = "is_assignment";

    String gradeList = "gradeList";
    String DueDate = "Duedate";
    String CHATING = "chating";
    String SESSION_ID = "session_id";
    String IS_SIGNEDKEY = "is_signed";
    String SIGNED_USER_KEY = "signed_user_key";
    String SCROLL = "scroll";
    String ADD_MORE = "ADD_MORE";
    String LOGIDKEY = "log_id";
    String DOCID_KEY = "doc_id";
    String AVATAR = "avatar";
    String IMAGES = "images";
    /**
     * grade and Grades differ by one letter, grade versus grades, and are distinct keys.
     */
    String grade = "grade";
    String virtual_class = "virtual_class";
    String isFailed = "isFailed";
    String isNotesAddVideo = "isNotesAddVideo";

    String DESCRIPTION = "description";

    String DURATION = "duration";
}
