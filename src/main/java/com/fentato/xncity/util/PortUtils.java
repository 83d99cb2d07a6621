/*
 * Builds the server endpoint URLs the app uses and keeps them in public static fields. setPort
 * reads the base and image addresses through SDUtil, falling back to fixed defaults when a file is
 * missing or empty. It then derives each endpoint by appending a path to the shared prefixes.
 * Every field is null until setPort runs, so it must be called before any endpoint is read, and
 * calling it again rebuilds all of them from the current setting files.
 */
package com.fentato.xncity.util;

import android.util.Log;

import com.fentato.xncity.activity.BaseActivity;
import com.fentato.xncity.application.AppConstant;

/**
 * 端口接口类
 * 
 *			接口命名：
 *			数据类接口：静态大写字母，下划线隔开，内容为URL
 *			图片类接口：静态大写字母，下划线隔开，名字中包括IMG，内容为图片前缀（实际图片路径需再加上文件夹名称）
 * 
 *			接口除图片外，均为拼接路径
 *			图片加载传入文件名（包括尾项，如果尾项为空，比如apk，把包名去掉，传文件名就行）
 */
public class PortUtils {


	/**
	 * Prefix for page and share links: the configured base address plus a slash.
	 */
	public static String Port ;//全局端口
	/**
	 * Prefix for the web service methods; most endpoints are this plus a method name.
	 */
	public static String BASE_PORT ;//基础端口
	/**
	 * Image host prefix; real image paths still need a folder name and file name appended.
	 */
	public static String BASE_IMG ;//图片基础前缀
	public static String LIVE ;//直播接口
	public static String CAST ;//收视率接口
	public static String LIVE_INFO ;//直播详情接口
	public static String THIS_NEWS ;//新闻接口
	public static String TODAY_FC ;//今日放晴接口
	public static String NUM_COUNT ;//计算app访问量
	public static String SHOP_SHOW ;//购物天堂
	public static String YINGSHI ;//影视
	public static String ZONGYI ;//综艺
	public static String YINGSH ;//影视59
	public static String SHENGHUO ;//生活
	public static String SHOW_VIDEO ;//点播接口
	public static String BANLE_PIC ;//幻灯接口
	public static String LOAD_IMG ;//加载页图片
	public static String getMenuPic ;//获取导航栏图片
	public static String MainAd4 ;//获取广告4
	public static String BANNEL_NEWS ;//banberl显示新闻
	public static String TUIJIAN_VIDEO;//点播推荐
	public static String DIANBO ;//点播首页
	public static String GET_DIANBO ;//点播首页
	public static String GET_VIDEO_TYPE ;//视频分类
	public static String NEWS_ALL_TYPE ;//所有新闻分类
	public static String NEWS_TYPE ;//获取新闻
	public static String NEWS_INFO ;//新闻详情
	public static String LOGIN ;//登陆
	public static String REGISTER ;//注册
	public static String GET_USER_INFO;//查询用户信息
	public static String PINGLUN_VIDEO;//视频评论
	public static String GET_VIDEO_PING;//获取视频评论
	public static String PINGLU_NEWS;//新闻评论
	public static String GET_NEWS_COUNTS;//获取新闻评论
	public static String RE_USER_INFO;//修改用户信息
	public static String RE_PSD;//修改密码
	public static String GET_TYPE;//获取说说分类
	public static String GET_TYPE_INFO;//根据分类获取说说
	public static String COMMIT_SHUO;//提交说说
	public static String NEWS_READ_ADD;//新闻阅读增加
	public static String UPLOAD_IMG;//图片上传
	public static String UPLOAD;//图片基础前缀
	public static String GET_CODE;//获取验证码
	public static String shareNews;//分享新闻
	public static String shareDemandVideo;//分享视频
	public static String shareLiveVideo;//分享视频
	public static String GET_ACCESS_TOKEN;//access_token
	public static String GET_WX_USERINFO;//user_info
	public static String REFASH_TOKEN;//refresh_access_token
	public static String DOWNLOAD_APK;//下载apk的接口
	public static String getHttpSetting() {
		// A null or empty result from httpSet.txt selects the default base address; any other
		// content is returned as read, without trimming or checking.
		if(SDUtil.getDataFromSD(AppConstant.Base_File, "httpSet.txt") == null||SDUtil.getDataFromSD(AppConstant.Base_File, "httpSet.txt").equals("")){
			return "http://wap.tvstation.example/";
		}else{
			Log.i(BaseActivity.TAG, "返回的前缀\t\t"+SDUtil.getDataFromSD(AppConstant.Base_File, "httpSet.txt"));
			return SDUtil.getDataFromSD(AppConstant.Base_File, "httpSet.txt");
		}
	}
	public static String getPicSetting() {
		// Same rule as getHttpSetting, applied to picSet.txt and the image host.
		if(SDUtil.getDataFromSD(AppConstant.Base_File, "picSet.txt") == null||SDUtil.getDataFromSD(AppConstant.Base_File, "picSet.txt").equals("")){
			return "http://img.tvstation.example/";
		}else{
			Log.i(BaseActivity.TAG, "返回的图片前缀\t\t"+SDUtil.getDataFromSD(AppConstant.Base_File, "picSet.txt"));
			return SDUtil.getDataFromSD(AppConstant.Base_File, "picSet.txt");
		}
	}


	public static void setPort() {
		Port = getHttpSetting()+"/";
		BASE_PORT = Port+"zgyApijk.asmx/";
		BASE_IMG = getPicSetting()+"/";
		LOAD_IMG = BASE_PORT+"Getkjdh";
		// BANLE_PIC, getMenuPic, MainAd4, SHOP_SHOW, YINGSHI, SHENGHUO and NEWS_READ_ADD all
		// resolve to the same GetadList method.
		BANLE_PIC = BASE_PORT+"GetadList";
		getMenuPic = BASE_PORT+"GetadList";
		
		MainAd4 = BASE_PORT+"GetadList";
						
		LIVE = BASE_PORT+"getLive";
		// CAST differs from LIVE only by the type=1 query string.
		CAST = BASE_PORT+"getLive?type=1";
		LIVE_INFO = BASE_PORT+"getLiveByid";
		// THIS_NEWS and TODAY_FC share one method, as do SHOW_VIDEO and TUIJIAN_VIDEO.
		THIS_NEWS = BASE_PORT+"InfoByType";
		TODAY_FC = BASE_PORT+"InfoByType";							
		SHOW_VIDEO = BASE_PORT+"getTuijian";
		NUM_COUNT = BASE_PORT+"numCount";
		SHOP_SHOW = BASE_PORT+"GetadList";
		BANNEL_NEWS = BASE_PORT+"getalbum";
		DIANBO = BASE_PORT+"getselectVideo";
		ZONGYI =BASE_PORT+"videoList";
		TUIJIAN_VIDEO = BASE_PORT+"getTuijian";
		GET_DIANBO = BASE_PORT+"getPlay";
		GET_VIDEO_TYPE = BASE_PORT+"sortByid";
		NEWS_ALL_TYPE = BASE_PORT+"newsTypeByparent";
		NEWS_TYPE = BASE_PORT+"newList";
		NEWS_INFO = BASE_PORT+"newsInfo";
		YINGSHI = BASE_PORT+"GetadList";
		SHENGHUO = BASE_PORT+"GetadList";
		LOGIN = BASE_PORT+"login";
		REGISTER = BASE_PORT+"register";
		GET_USER_INFO = BASE_PORT+"userInfo";
		PINGLUN_VIDEO = BASE_PORT+"Commentinsert";
		GET_VIDEO_PING = BASE_PORT+"Comment";
		PINGLU_NEWS = BASE_PORT+"insertnewsComment";
		GET_NEWS_COUNTS = BASE_PORT+"newsComment";
		RE_USER_INFO = BASE_PORT+"updateUser";
		RE_PSD = BASE_PORT+"updatepwd";
		GET_TYPE = BASE_PORT+"GetssType";
		MY_SHUOSHUO = BASE_PORT+"myssList";
		GET_TYPE_INFO = BASE_PORT+"ssList";
		COMMIT_SHUO = BASE_PORT+"insertss";
		NEWS_READ_ADD = BASE_PORT+"GetadList";
		// The OAuth token, refresh and user-info addresses are absolute, ignore the configured
		// base, and end with an open query parameter whose value the caller appends.
		GET_ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=";
		REFASH_TOKEN = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=";
		GET_WX_USERINFO = "https://api.weixin.qq.com/sns/userinfo?access_token=";
		// Uploads go to the image host rather than to BASE_PORT.
		UPLOAD = BASE_IMG;
		UPLOAD_IMG = UPLOAD+"uploadImage.aspx";
		DOWNLOAD_APK = BASE_PORT+"downloadAPP";
		// The verification-code address is also fixed and does not follow the setting files.
		GET_CODE = "http://sms.vendor.example/GetSMS.aspx/sendMsg";
		
		// Share links point at pages under Port rather than the web service and end with an id
		// parameter that awaits the item id.
		shareNews = Port+"newsContent.html?id=";
		shareDemandVideo = Port+"play.html?vid=";
		shareLiveVideo = Port+"live1.html?sid=";
		dianZan = BASE_PORT+"ssdz";
		pingLunShuo = BASE_PORT+"insertssHf";
		getPingShuoList  = BASE_PORT+"GetssHfList";
		
		// These merchant endpoints and the other fields below are declared after this method,
		// which Java allows for static fields.
		GetAllCompanySort = BASE_PORT+"getCompanyType";
		GetCompanyById = BASE_PORT+"getCompany";
		GetCompanyInfo = BASE_PORT+"getCompanyCon";
		getCompanyNewsType = BASE_PORT+"getCompanyNewsType";
		companyNewsList = BASE_PORT+"companyNewsList";
		shareCompanyNews = Port+"share.html?id=";
		addCompanyFans = BASE_PORT+"addCompanyFans";
		delCompanyFans = BASE_PORT+"delCompanyFans";
		getMyCompany = BASE_PORT+"getMyCompany";
	}
	
	//终端：
	public static String GetAllCompanySort;//获取所有商家的分类
	public static String GetCompanyById;//获取每个分类下面的所有商家
	public static String GetCompanyInfo;//获取商家介绍
	public static String getCompanyNewsType;//获取商家新闻类型
	public static String companyNewsList;//获取商家新闻列表
	public static String shareCompanyNews;//新闻分享地址
	public static String addCompanyFans;//添加粉丝
	public static String delCompanyFans;//取消粉丝
	public static String getMyCompany;//获取我的粉丝

	public static String dianZan;//说说点赞
	
	public static String pingLunShuo;//评论说说
	public static String getPingShuoList;//获取说说评论列表
	public static String MY_SHUOSHUO;//我的说说
}
