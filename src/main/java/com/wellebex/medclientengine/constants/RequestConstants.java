/*
 * Defines integer request codes grouped by feature area, plus three string keys. Each public code
 * is a private base constant plus a small offset. The groups cover sign-in and general calls, user
 * accounts and verification, personal records and favourites, symptom guidance, hospital and
 * doctor lookup, articles, reports, avatar tokens, staff contacts, online consultation and media
 * lists. The class is final and holds only static constants.
 */
package com.wellebex.medclientengine.constants;

/**
 * 请求常量
 */
public final class RequestConstants { 
	/**
	 * Every offset declared below is under 0x100, so a code's high byte gives its base and codes
	 * from different groups never coincide. All bases are nonzero, so no code equals REQUEST_NONE
	 * (0).
	 */
	private static final int REQUEST_BASE_GENERAL = 0x100;
	private static final int REQUEST_BASE_USER = 0x200;
	private static final int REQUEST_BASE_MY = 0x400;
	private static final int REQUEST_BASE_DIAG = 0x600;
	
	/**
	 * The bases are declared out of numeric order, with 0x300 and 0x500 after 0x600; only their
	 * values matter.
	 */
	private static final int REQUEST_BASE_HOSPITAL = 0x300;
	private static final int REQUEST_BASE_KB = 0x500;
	
	private static final int REQUEST_BASE_AVATAR = 0x800;
	private static final int REQUEST_BASE_REPORT = 0x700;
	
	private static final int REQUEST_BASE_CONSULTATION = 0xA00;
	private static final int REQUEST_BASE_HOSPITALCONTACT = 0x900;
	private static final int REQUEST_BASE_MEDIA = 0xC00;
	/**
	 * Base 0xB00 is used by a single code, 0xB00 + 0x01 = 0xB01.
	 */
	private static final int REQUEST_BASE_DOCTOR = 0xB00;
	//公用请求
	public static final int REQUEST_NONE = 0;
	/**
	 * Offset 0 makes this code equal its base: 0x100 + 0x0 = 0x100 (256), and the next code is
	 * 0x101 (257).
	 */
	public static final int REQUEST_ANONYM_SIGNIN = REQUEST_BASE_GENERAL + 0x0;//匿名登录
	public static final int REQUEST_USER_SIGNIN = REQUEST_BASE_GENERAL + 0x1;//登录返回
	public static final int REQUEST_USER_QQ_SIGNIN = REQUEST_BASE_GENERAL + 0x2;//QQ登录返回
	
	public static final int REQUEST_USER_SIGNOUT = REQUEST_BASE_GENERAL + 0x3;//签出返回
	public static final int REQUEST_CHECK_UPGRADE = REQUEST_BASE_GENERAL + 0x4;//检查版本号升级返回
	
	/**
	 * 0x100 + 0x5 = 0x105, the last general code.
	 */
	public static final int REQUEST_FRIENDS_INVITATION = REQUEST_BASE_GENERAL + 0x5;//邀请好友
	
	//基本用户功能
	public static final int REQUEST_USER_PATIENT_VERIFY_SUPPORT = REQUEST_BASE_USER + 0x0;//目前验证支持哪些服务
	public static final int REQUEST_USER_PATIENT_VERIFY_GET_CODE = REQUEST_BASE_USER + 0x1;//获取验证码(普通用户使用)
	public static final int REQUEST_USER_PATIENT_VERIFY_CHECK_CODE = REQUEST_BASE_USER + 0x2;//注册方式验证码核对
	public static final int REQUEST_USER_SIGNUP = REQUEST_BASE_USER + 0x3;//注册
	public static final int REQUEST_USER_PATIENT_DETAIL = REQUEST_BASE_USER + 0x4;//基本资料
	public static final int REQUEST_USER_PATIENT_MODIFY = REQUEST_BASE_USER + 0x5;//修改基本资料
	public static final int REQUEST_USER_PATIENT_PASSWORD = REQUEST_BASE_USER + 0x6;//修改密码
	public static final int REQUEST_USER_VERIFY_GET_PASSWORD = REQUEST_BASE_USER + 0x7;//通过验证方式得到用户密码
	public static final int REQUEST_USER_PATIENT_VERIFY_CHANGE_PASSWORD = REQUEST_BASE_USER + 0x8;//通过验证方式得到用户密码（注意与REQUEST_USER_VERIFY_GET_PASSWORD区别）
	
	public static final int REQUEST_USER_DOCTOR_DETAIL = REQUEST_BASE_USER + 0x9;//获得医生基本资料
	/**
	 * Offsets are hexadecimal, so 0x10 follows 0x9 here: 0x200 + 0x10 = 0x210 (528), and no code
	 * in this class takes 0x20A through 0x20F.
	 */
	public static final int REQUEST_USER_DOCTOR_MODIFY = REQUEST_BASE_USER + 0x10;//修改医生基本资料
	public static final int REQUEST_USER_DOCTOR_PASSWORD = REQUEST_BASE_USER + 0x11;//修改密码
	public static final int REQUEST_USER_DOCTOR_VERIFY_SUPPORT = REQUEST_BASE_USER + 0x12;//目前验证支持哪些服务
	public static final int REQUEST_USER_DOCTOR_VERIFY_GET_CODE = REQUEST_BASE_USER + 0x13;//获取验证码(医生版)
	public static final int REQUEST_USER_DOCTOR_VERIFY_CHECK_CODE = REQUEST_BASE_USER + 0x14;//注册方式验证码核对
	public static final int REQUEST_USER_DOCTOR_VERIFY_CHANGE_PASSWORD = REQUEST_BASE_USER + 0x15;//通过验证方式得到用户密码
	
	/**
	 * 0x200 + 0x16 = 0x216, the highest user code, still below the 0x300 hospital base.
	 */
	public static final int REQUEST_USER_QUICKLY_SIGNUP = REQUEST_BASE_USER + 0x16;//快速注册
	
	//我的
	//我的登记
	public static final int REQUEST_MY_REG = REQUEST_BASE_MY + 0x0;
	/**
	 * Registration codes start at offset 0x01 because offset 0x00 already went to REQUEST_MY_REG,
	 * which equals the base 0x400.
	 */
	public static final int REQUEST_MY_REG_LIST = REQUEST_BASE_MY + 0x01;//登记列表
	public static final int REQUEST_MY_REG_DETAIL = REQUEST_BASE_MY + 0x02;//登记详情
	public static final int REQUEST_MY_REG_CODE = REQUEST_BASE_MY + 0x03;//预约取号
	public static final int REQUEST_MY_REG_DEL = REQUEST_BASE_MY + 0x04;//取消登记

	//我的就诊人
	public static final int REQUEST_MY_PATIENT_LIST = REQUEST_BASE_MY + 0x05;//就诊人列表
	public static final int REQUEST_MY_PATIENT_DETAIL = REQUEST_BASE_MY + 0x06;//就诊人详细信息

	/**
	 * The pregnancy codes 0x407 and 0x408 sit between the patient range and the favourites range
	 * of the same base.
	 */
	public static final int REQUEST_MY_PREGNANCY_GET = REQUEST_BASE_MY + 0x07;//获取用户孕期信息
	public static final int REQUEST_MY_PREGNANCY_POST = REQUEST_BASE_MY + 0x08;//设置用户孕期信息

	//我的收藏
	public static final int REQUEST_MY_DR_STORES_LIST = REQUEST_BASE_MY + 0x9;//医生收藏列表
	/**
	 * Favourite-doctor codes use offsets 0x09 through 0x0C; for example, status is 0x400 + 0x0A =
	 * 0x40A.
	 */
	public static final int REQUEST_MY_DR_STORES_STATUS = REQUEST_BASE_MY + 0x0A;//医生收藏状态
	public static final int REQUEST_MY_DR_STORES_ADD = REQUEST_BASE_MY + 0x0B;//医生收藏增加
	public static final int REQUEST_MY_DR_STORES_DEL = REQUEST_BASE_MY + 0x0C;//医生收藏删除
	
	public static final int REQUEST_MY_KB_STORES_LIST = REQUEST_BASE_MY + 0x0D;//文章收藏列表
	public static final int REQUEST_MY_KB_STORES_STATUS = REQUEST_BASE_MY + 0x0E;//文章收藏状态
	public static final int REQUEST_MY_KB_STORES_ADD = REQUEST_BASE_MY + 0x0F;//文章收藏增加
	/**
	 * 0x400 + 0x10 = 0x410, the highest code of the personal group.
	 */
	public static final int REQUEST_MY_KB_STORES_DEL = REQUEST_BASE_MY + 0x10;//文章收藏删除
	
	//智能导诊
	public static final int REQUEST_DIAG_SYMPTOM_LIST = REQUEST_BASE_DIAG + 0x0;//浏览病症
	/**
	 * Diagnosis codes run without gaps from 0x600 to 0x606.
	 */
	public static final int REQUEST_DIAG_SYMPTOM_QUESTION = REQUEST_BASE_DIAG + 0x1;//智能导诊提问
	public static final int REQUEST_DIAG_SYMPTOM_ANSWER = REQUEST_BASE_DIAG + 0x2;//获得选中答案
	public static final int REQUEST_DIAG_SYMPTOM_SELECTED = REQUEST_BASE_DIAG + 0x3;//当前用户已确认症状
	public static final int REQUEST_DIAG_SYMPTOM_DELETE = REQUEST_BASE_DIAG + 0x4;//取消当前用户已确认症状
	public static final int REQUEST_DIAG_SICKNESS_LIST = REQUEST_BASE_DIAG + 0x5;//浏览疾病
	public static final int REQUEST_DIAG_SICKNESS_DETAIL = REQUEST_BASE_DIAG + 0x6;//疾病详情
	
	//门诊大厅
	public static final int REQUEST_MODULES_LIST = REQUEST_BASE_HOSPITAL + 0x00;//首页模块列表
	public static final int REQUEST_HOSPITAL = REQUEST_BASE_HOSPITAL + 0x01;//医院信息
	public static final int REQUEST_DEP_LIST = REQUEST_BASE_HOSPITAL + 0x02;//科室列表
	public static final int REQUEST_DEP_DETAIL = REQUEST_BASE_HOSPITAL + 0x03;//科室详情
	//找医生
	public static final int REQUEST_DR_LIST = REQUEST_BASE_HOSPITAL + 0x04;//医生列表
	/**
	 * Declaration order differs from value order: this is 0x300 + 0x0a = 0x30A, declared before
	 * 0x306, 0x307 and the doctor detail code 0x305.
	 */
	public static final int REQUEST_REG_TYPE = REQUEST_BASE_HOSPITAL + 0x0a;//坐诊类型
	public static final int REQUEST_DEP_DR_LIST = REQUEST_BASE_HOSPITAL + 0x06;//科室医生
	public static final int REQUEST_DEP_SHCEDULE = REQUEST_BASE_HOSPITAL + 0x07;//科室周排班
	public static final int REQUEST_DR_DETAIL = REQUEST_BASE_HOSPITAL + 0x05;//医生详情
	public static final int REQUEST_DR_SHCEDULE = REQUEST_BASE_HOSPITAL + 0x08;//医生周排班
	public static final int REQUEST_DR_SEARCH = REQUEST_BASE_HOSPITAL + 0x09;//搜索医生
	
	/**
	 * 0x300 + 0x0b = 0x30B, the highest hospital code.
	 */
	public static final int REQUEST_FEEDBACK = REQUEST_BASE_HOSPITAL + 0x0b;//意见反馈
	
	//医问百科, Base+0x5_
	public static final int REQUEST_KB_LIST = REQUEST_BASE_KB + 0x00;//专栏文章分类列表
	/**
	 * Article codes run without gaps from 0x500 to 0x505; this and the code above share the same
	 * comment text but have distinct values, 0x501 and 0x500.
	 */
	public static final int REQUEST_KB_BOARD_LIST = REQUEST_BASE_KB + 0x01;//专栏文章分类列表
	public static final int REQUEST_KB_ARTICLE_LIST = REQUEST_BASE_KB + 0x02;//文章列表
	public static final int REQUEST_KB_ARTICLE_PAGE_LIST = REQUEST_BASE_KB + 0x03;//文章列表
	public static final int REQUEST_KB_ARTICLE_PAGE_SORT_LIST = REQUEST_BASE_KB + 0x04;//文章列表
	public static final int REQUEST_KB_ARTICLE_DETAIL = REQUEST_BASE_KB + 0x05;//文章详情
	
	//我的报告, Base+0x7_
	public static final int REQUEST_ASSAYSHEET = REQUEST_BASE_REPORT + 0x0;//化验单
	/**
	 * Report codes run from 0x700 to 0x703.
	 */
	public static final int REQUEST_IMAGEREPORT = REQUEST_BASE_REPORT + 0x1;//检查报告
	public static final int REQUEST_HISTTORY_REPORT_LIST = REQUEST_BASE_REPORT + 0x2;//历史回顾列表
	public static final int REQUEST_HISTTORY_REPORT = REQUEST_BASE_REPORT + 0x3;//历史回顾
	
	//医生端获取用户头像, Base+0x8_
	public static final int REQUEST_PATIENT_AVATAR_UPLOAD = REQUEST_BASE_AVATAR + 0x01;//获得七牛上传token
	public static final int REQUEST_PATIENT_AVATAR_DOWNLOAD = REQUEST_BASE_AVATAR + 0x02;//获得七牛下载token

	//病人端获取医生头像, Base+0x8_
	public static final int REQUEST_DOCTOR_AVATAR_UPLOAD = REQUEST_BASE_AVATAR + 0x03;//获得七牛上传token
	/**
	 * Doctor avatar codes continue the 0x800 base at offsets 3 and 4, giving 0x803 and 0x804, so
	 * they never equal the patient avatar codes 0x801 and 0x802.
	 */
	public static final int REQUEST_DOCTOR_AVATAR_DOWNLOAD = REQUEST_BASE_AVATAR + 0x04;//获得七牛下载token
	
	//忘记密码_找回密码_验证短信_医生
	public static final int REQUEST_DOCTOR_FIND_PASSWORD_VERIFYPHONE = REQUEST_BASE_DOCTOR + 0x01;
	
	//医院联系人, Base+0x9_
	public static final int REQUEST_HCONTACT_DIVISION_LIST = REQUEST_BASE_HOSPITALCONTACT + 0x01;//楼栋列表
	/**
	 * Contact codes start at offset 0x01, so 0x900 itself is never assigned; the group runs 0x901
	 * to 0x905.
	 */
	public static final int REQUEST_HCONTACT_STAFF_LIST = REQUEST_BASE_HOSPITALCONTACT + 0x02;//职员列表
	public static final int REQUEST_HCONTACT_STAFF_DETAIL = REQUEST_BASE_HOSPITALCONTACT + 0x03;//职员详情
	public static final int REQUEST_HCONTACT_SEARCH_IN_HOSPITAL = REQUEST_BASE_HOSPITALCONTACT + 0x04;//全院搜索
	public static final int REQUEST_HCONTACT_SEARCH_IN_DIVISION = REQUEST_BASE_HOSPITALCONTACT + 0x05;//楼栋-职员搜索
	
	//在线咨询, Base+0xA_
	public static final int REQUEST_CONSULTATION_LIST = REQUEST_BASE_CONSULTATION + 0x01;//在线咨询病房列表
	/**
	 * Consultation codes run 0xA01 to 0xA05, again leaving the bare base unassigned.
	 */
	public static final int REQUEST_CONSULTATION_DETAIL = REQUEST_BASE_CONSULTATION + 0x02;//在线咨询病房详情
	public static final int REQUEST_CONSULTATION_POST = REQUEST_BASE_CONSULTATION + 0x03;//在线咨询入院登记
	public static final int REQUEST_CONSULTATION_QUERY_MY_ROOM = REQUEST_BASE_CONSULTATION + 0x04;//查询用户关联的病房列表
	public static final int REQUEST_CONSULTATION_MYLIST = REQUEST_BASE_CONSULTATION + 0x05;//当前的病房列表 
	
	//媒体文章, Base+0xC_
	public static final int REQUEST_MEDIA_ARTICLE_DETAIL = REQUEST_BASE_MEDIA + 0x01;//文章详情
	/**
	 * Media codes run 0xC01 to 0xC06, the largest request values in the class.
	 */
	public static final int REQUEST_MEDIA_HOSPITALNEWS_LIST = REQUEST_BASE_MEDIA + 0x02;//医院新闻列表
	public static final int REQUEST_MEDIA_POSTPARTUM_RECOVERY_LIST = REQUEST_BASE_MEDIA + 0x03;//产后恢复列表
	public static final int REQUEST_MEDIA_MILK_REPLACER_LIST = REQUEST_BASE_MEDIA + 0x04;//代乳品推荐列表
	public static final int REQUEST_MEDIA_NUTRITIOUS_RECIPE_LIST = REQUEST_BASE_MEDIA + 0x05;//营养食谱列表
	public static final int REQUEST_MEDIA_CANCER_SCREENING_LIST = REQUEST_BASE_MEDIA + 0x06;//肿瘤筛查列表
	
	/******请求公用KEY******/
	public static final String KEY_REQUEST_ENTITY = "request_entity";
	/**
	 * Unlike the integer codes, these are string keys, and this one is the bare word with no
	 * request prefix.
	 */
	public static final String KEY_REQUEST_RESULT = "result";
	public static final String KEY_REQUEST_TYPE = "request_type";
}
