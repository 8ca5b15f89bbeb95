/*
 * Keeps the signed-in user's profile as one process-wide UserInfo, mirrored into
 * Utils_SharedPreferences under keys made of label plus the field name. getUserInfo loads the
 * cached instance from preferences on first use. setUserInfo writes every field back and replaces
 * the cache; for a logged-in user it then copies token, name, avatar, mobile and intro into
 * AppContext's LoginBean and UserInfoBean and calls LoginActivity.getUserType. exiteUserInfo logs
 * out by saving a fresh instance whose only field set is a false login flag. The loader and the
 * saver must list the same keys, or a field is lost across restarts.
 */
package cn.zalterix.kachang.common.model;

import cn.zalterix.kachang.common.App;
import cn.zalterix.kachang.common.utils.Utils_SharedPreferences;

import com.zalterix.sdk.xuanke.activity.LoginActivity;
import com.zalterix.sdk.xuanke.bean.LoginBean;
import com.zalterix.sdk.xuanke.bean.UserInfoBean;
import com.zalterix.sdk.xuanke.data.AppContext;

import java.io.Serializable;

/**
* 本地用户信息对象
*/
public class UserInfo implements Serializable{
	/**
	 * Cached instance shared by the whole process; it is null until getUserInfo first runs.
	 * Assigning it directly changes what getUserInfo returns but writes nothing to preferences, so
	 * a restart reloads the old values.
	 */
	public static UserInfo userInfo;

	/**
	 * Prefix on every preference key: "kachang_22_" + "token" gives "kachang_22_token". Changing
	 * it makes getUserInfo miss every entry stored earlier and fall back to the defaults.
	 */
	private static String label="kachang_22_";
	
	/**
	 * Returns the cached user, building it once from preferences when the cache is null. Later
	 * calls skip the reads, so preference changes made after the first call are not seen until
	 * setUserInfo replaces the cache or the process restarts. Missing keys take fixed defaults:
	 * false for login, -1 for most numbers and the empty string for most text.
	 */
	public static UserInfo getUserInfo(){
		if(userInfo==null){
			userInfo=new UserInfo();
			
			userInfo.setLogin(Utils_SharedPreferences.getInstance().getBoolean(label+"isLogin", false));
			// The default here is the getter of a freshly created object, so a missing token comes
			// back as null rather than the empty string used for other text fields. Mobile below
			// behaves the same way.
			userInfo.setToken(Utils_SharedPreferences.getInstance().getString(label+"token", userInfo.getToken()));
			userInfo.setExisted(Utils_SharedPreferences.getInstance().getInt(label+"existed",-1));
			userInfo.setTitle(Utils_SharedPreferences.getInstance().getString(label+"title", ""));
			userInfo.setIntro(Utils_SharedPreferences.getInstance().getString(label+"intro", ""));
			userInfo.setQuestionPrice(Utils_SharedPreferences.getInstance().getFloat(label+"questionPrice",-1f));
			userInfo.setSourceId(Utils_SharedPreferences.getInstance().getInt(label+"sourceId",-1));
			userInfo.setUserId(Utils_SharedPreferences.getInstance().getString(label+"userId", ""));
			userInfo.setOrgId(Utils_SharedPreferences.getInstance().getString(label+"orgId", ""));
			userInfo.setType(Utils_SharedPreferences.getInstance().getInt(label+"type",-1));
			userInfo.setSubscribedCount(Utils_SharedPreferences.getInstance().getInt(label+"subscribedCount",-1));
			userInfo.setTotalIncome(Utils_SharedPreferences.getInstance().getFloat(label+"totalIncome",-1f));
			userInfo.setUnpaidIncome(Utils_SharedPreferences.getInstance().getFloat(label+"unpaidIncome",-1f));
			userInfo.setFullName(Utils_SharedPreferences.getInstance().getString(label+"fullName", ""));
			userInfo.setImageUrl(Utils_SharedPreferences.getInstance().getString(label+"imageUrl", ""));
			// Because this default is read from a fresh object, a missing questionAnswered reads
			// as 0 instead of -1, and isAudit does the same. For these two, callers cannot tell a
			// key that was never stored from a stored 0.
			userInfo.setQuestionAnswered(Utils_SharedPreferences.getInstance().getInt(label+"questionAnswered",userInfo.getQuestionAnswered()));
			userInfo.setAnswerPercent4Answer(Utils_SharedPreferences.getInstance().getFloat(label+"answerPercent4Answer",-1f));
			userInfo.setHasSubscribed(Utils_SharedPreferences.getInstance().getInt(label+"hasSubscribed",-1));
			userInfo.setListenPercent4Requester(Utils_SharedPreferences.getInstance().getFloat(label+"listenPercent4Requester",-1f));
			userInfo.setListenPrice(Utils_SharedPreferences.getInstance().getFloat(label+"listenPrice",-1f));
			userInfo.setQuestionExpireTime(Utils_SharedPreferences.getInstance().getInt(label+"questionExpireTime",-1));
			userInfo.setClassFlag(Utils_SharedPreferences.getInstance().getInt(label+"classFlag",-1));
			userInfo.setCourseUrl(Utils_SharedPreferences.getInstance().getString(label+"courseUrl", ""));
			userInfo.setIsAudit(Utils_SharedPreferences.getInstance().getInt(label+"isAudit",userInfo.getIsAudit()));
			userInfo.setIsSelfQuestion(Utils_SharedPreferences.getInstance().getInt(label+"isSelfQuestion",-1));
			userInfo.setBizcardId(Utils_SharedPreferences.getInstance().getString(label+"bizcardId", ""));
			userInfo.setMobile(Utils_SharedPreferences.getInstance().getString(label+"mobile", userInfo.getMobile()));
			userInfo.setAsked(Utils_SharedPreferences.getInstance().getInt(label+"asked",-1));
			userInfo.setStarBanner(Utils_SharedPreferences.getInstance().getString(label+"starBanner", ""));
			userInfo.setXktAuditstatus(Utils_SharedPreferences.getInstance().getInt(label+"xktAuditstatus",-1));
			userInfo.setVip(Utils_SharedPreferences.getInstance().getInt(label+"vip",-1));
			userInfo.setXktName(Utils_SharedPreferences.getInstance().getString(label+"xktName", ""));
			userInfo.setXktLogo(Utils_SharedPreferences.getInstance().getString(label+"xktLogo", ""));
			userInfo.setXktIntro(Utils_SharedPreferences.getInstance().getString(label+"xktIntro", ""));
			userInfo.setZhidaRevenue(Utils_SharedPreferences.getInstance().getFloat(label+"zhidaRevenue",-1f));
			userInfo.setZhidaEarning(Utils_SharedPreferences.getInstance().getFloat(label+"zhidaEarning",-1f));
			userInfo.setXktRevenue(Utils_SharedPreferences.getInstance().getFloat(label+"xktRevenue",-1f));
			userInfo.setXktEarning(Utils_SharedPreferences.getInstance().getFloat(label+"xktEarning",-1f));
			userInfo.setXktPercent4Owner(Utils_SharedPreferences.getInstance().getFloat(label+"xktPercent4Owner",-1f));
		}
		return userInfo;
	}

	/**
	 * Persists user, makes it the cached instance and, when it is logged in, mirrors it into the
	 * SDK. A null argument does nothing, leaving both preferences and the cache unchanged. The
	 * object is kept by reference, so later setter calls on it change what getUserInfo returns but
	 * are not persisted until setUserInfo runs again.
	 */
	public static void setUserInfo(UserInfo user){
		if(user!=null){
			// Every field is written from whatever the object holds, with no merge against stored
			// values, so saving a partly filled object overwrites everything stored before.
			Utils_SharedPreferences.getInstance().putBoolean(label+"isLogin",user.isLogin());
			Utils_SharedPreferences.getInstance().putString(label+"token",user.getToken());
			Utils_SharedPreferences.getInstance().putInt(label+"existed",user.getExisted());
			Utils_SharedPreferences.getInstance().putString(label+"title",user.getTitle());
			Utils_SharedPreferences.getInstance().putString(label+"intro",user.getIntro());
			Utils_SharedPreferences.getInstance().putFloat(label+"questionPrice",user.getQuestionPrice());
			Utils_SharedPreferences.getInstance().putInt(label+"sourceId",user.getSourceId());
			Utils_SharedPreferences.getInstance().putString(label+"userId",user.getUserId());
			Utils_SharedPreferences.getInstance().putString(label+"orgId",user.getOrgId());
			Utils_SharedPreferences.getInstance().putInt(label+"type",user.getType());
			Utils_SharedPreferences.getInstance().putInt(label+"subscribedCount",user.getSubscribedCount());
			Utils_SharedPreferences.getInstance().putFloat(label+"totalIncome",user.getTotalIncome());
			Utils_SharedPreferences.getInstance().putFloat(label+"unpaidIncome",user.getUnpaidIncome());
			Utils_SharedPreferences.getInstance().putString(label+"fullName",user.getFullName());
			Utils_SharedPreferences.getInstance().putString(label+"imageUrl",user.getImageUrl());
			Utils_SharedPreferences.getInstance().putInt(label+"questionAnswered",user.getQuestionAnswered());
			Utils_SharedPreferences.getInstance().putFloat(label+"answerPercent4Answer",user.getAnswerPercent4Answer());
			Utils_SharedPreferences.getInstance().putInt(label+"hasSubscribed",user.getHasSubscribed());
			Utils_SharedPreferences.getInstance().putFloat(label+"listenPercent4Requester",user.getListenPercent4Requester());
			Utils_SharedPreferences.getInstance().putFloat(label+"listenPrice",user.getListenPrice());
			Utils_SharedPreferences.getInstance().putInt(label+"questionExpireTime",user.getQuestionExpireTime());
			Utils_SharedPreferences.getInstance().putInt(label+"classFlag",user.getClassFlag());
			Utils_SharedPreferences.getInstance().putString(label+"courseUrl",user.getCourseUrl());
			Utils_SharedPreferences.getInstance().putInt(label+"isAudit",user.getIsAudit());
			Utils_SharedPreferences.getInstance().putInt(label+"isSelfQuestion",user.getIsSelfQuestion());
			Utils_SharedPreferences.getInstance().putString(label+"bizcardId",user.getBizcardId());
			Utils_SharedPreferences.getInstance().putString(label+"mobile",user.getMobile());
			Utils_SharedPreferences.getInstance().putInt(label+"asked",user.getAsked());
			Utils_SharedPreferences.getInstance().putString(label+"starBanner",user.getStarBanner());
			Utils_SharedPreferences.getInstance().putInt(label+"xktAuditstatus",user.getXktAuditstatus());
			Utils_SharedPreferences.getInstance().putInt(label+"vip",user.getVip());
			Utils_SharedPreferences.getInstance().putString(label+"xktName",user.getXktName());
			Utils_SharedPreferences.getInstance().putString(label+"xktLogo",user.getXktLogo());
			Utils_SharedPreferences.getInstance().putString(label+"xktIntro",user.getXktIntro());
			Utils_SharedPreferences.getInstance().putFloat(label+"zhidaRevenue",user.getZhidaRevenue());
			Utils_SharedPreferences.getInstance().putFloat(label+"zhidaEarning",user.getZhidaEarning());
			Utils_SharedPreferences.getInstance().putFloat(label+"xktRevenue",user.getXktRevenue());
			Utils_SharedPreferences.getInstance().putFloat(label+"xktEarning",user.getXktEarning());
			Utils_SharedPreferences.getInstance().putFloat(label+"xktPercent4Owner",user.getXktPercent4Owner());
			
			// This runs after all the preference writes and before the SDK sync. A failure in the
			// sync therefore still leaves the new user both saved and cached.
			UserInfo.userInfo=user;
			
			// Any exception from building the SDK beans or from getUserType is printed and
			// swallowed. The caller gets no sign that AppContext may hold partial login data.
			try{
				// Only a logged-in user is mirrored. On logout this block is skipped, so
				// AppContext.loginBean and AppContext.userInfoBean keep whatever was set before.
				if(user.isLogin()){
					// The innermost result carries the login fields; it is wrapped in OneData and
					// then LoginBean before being assigned to AppContext.loginBean.
					LoginBean.OneData.TwoData logindata = new LoginBean.OneData.TwoData();
					logindata.setToken(user.getToken());
					// The same token goes into both the token and the kToken slots of the login
					// result.
					logindata.setkToken(user.getToken());
					logindata.setNickName(user.getFullName());
					logindata.setLogoURL(user.getImageUrl());
					LoginBean.OneData onedata = new LoginBean.OneData();
					onedata.setResult(logindata);
					LoginBean loginBean = new LoginBean();
					loginBean.setData(onedata);
					AppContext.loginBean = loginBean;
					
					// The profile uses the same nesting: name, avatar, mobile and intro go into
					// the innermost result, which is wrapped and assigned to
					// AppContext.userInfoBean.
					UserInfoBean.OneData.TwoData userinfolist = new UserInfoBean.OneData.TwoData();
					userinfolist.setNickName(user.getFullName());
					userinfolist.setLogoURL(user.getImageUrl());
					userinfolist.setPhoneNumber(user.getMobile());
					userinfolist.setSelfSign(user.getIntro());
					// UserInfo has no field for the work count, so a constant "0" is written.
					userinfolist.setWorkCount("0");
					UserInfoBean.OneData onedatas = new UserInfoBean.OneData();
					onedatas.setResult(userinfolist);
					UserInfoBean userInfoBean = new UserInfoBean();
					userInfoBean.setData(onedatas);
					AppContext.userInfoBean = userInfoBean;
					// Called last, once both AppContext beans are in place, with the application
					// instance and the user's token.
					LoginActivity.getUserType(App.getInstance(), user.getToken());
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Logs out by saving a blank instance with login set to false. Its other fields keep Java
	 * defaults, so numbers are stored as 0 rather than the -1 that getUserInfo uses for missing
	 * keys, and the cache becomes this blank object.
	 */
	public static void exiteUserInfo(){
		UserInfo user=new UserInfo();
		user.setLogin(false);
		setUserInfo(user);
	}
	
	//对象属性
	private boolean isLogin;
	/**
	 * Session token, copied into both token slots of the SDK LoginBean and passed to
	 * LoginActivity.getUserType when a logged-in user is saved.
	 */
	private String token;
	private int existed;
	private String title;
	private String intro;
	private float questionPrice;
	private int sourceId;
	private String userId;
	private String orgId;
	private int type;
	private int subscribedCount;
	private float totalIncome;
	private float unpaidIncome;
	private String fullName;
	private String imageUrl;
	private int questionAnswered;
	private float answerPercent4Answer;
	private int hasSubscribed;
	private float listenPercent4Requester;
	private float listenPrice;
	private int questionExpireTime;
	private int classFlag;
	private String courseUrl;
	private int isAudit;
	private int isSelfQuestion;
	private String bizcardId;
	/**
	 * Null when absent from preferences; copied into the SDK user bean as the phone number.
	 */
	private String mobile;
	private int asked;
	private String starBanner;
	private int xktAuditstatus;
	private int vip;
	private String xktName;
	private String xktLogo;
	private String xktIntro;
	private float zhidaEarning;
	private float zhidaRevenue;
	private float xktEarning;
	private float xktRevenue;
	private float xktPercent4Owner;
	
	
	

	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public float getXktRevenue() {
		return xktRevenue;
	}
	public void setXktRevenue(float xktRevenue) {
		this.xktRevenue = xktRevenue;
	}
	public float getQuestionPrice() {
		return questionPrice;
	}
	public void setQuestionPrice(float questionPrice) {
		this.questionPrice = questionPrice;
	}
	public float getZhidaRevenue() {
		return zhidaRevenue;
	}
	public void setZhidaRevenue(float zhidaRevenue) {
		this.zhidaRevenue = zhidaRevenue;
	}

	public float getZhidaEarning() {
		return zhidaEarning;
	}
	public void setZhidaEarning(float zhidaEarning) {
		this.zhidaEarning = zhidaEarning;
	}
	public float getTotalIncome() {
		return totalIncome;
	}
	public void setTotalIncome(float totalIncome) {
		this.totalIncome = totalIncome;
	}
	public float getUnpaidIncome() {
		return unpaidIncome;
	}
	public void setUnpaidIncome(float unpaidIncome) {
		this.unpaidIncome = unpaidIncome;
	}
	public String getStarBanner() {
		return starBanner;
	}
	public void setStarBanner(String starBanner) {
		this.starBanner = starBanner;
	}
	public int getXktAuditstatus() {
		return xktAuditstatus;
	}
	public void setXktAuditstatus(int xktAuditstatus) {
		this.xktAuditstatus = xktAuditstatus;
	}
	public int getVip() {
		return vip;
	}
	public void setVip(int vip) {
		this.vip = vip;
	}
	public String getXktName() {
		return xktName;
	}
	public void setXktName(String xktName) {
		this.xktName = xktName;
	}
	public String getXktLogo() {
		return xktLogo;
	}
	public void setXktLogo(String xktLogo) {
		this.xktLogo = xktLogo;
	}
	public String getXktIntro() {
		return xktIntro;
	}
	public void setXktIntro(String xktIntro) {
		this.xktIntro = xktIntro;
	}
	/**
	 * Int overload of the float setter above. An int argument binds here and is widened to float,
	 * with the same effect as the float version.
	 */
	public void setZhidaEarning(int zhidaEarning) {
		this.zhidaEarning = zhidaEarning;
	}
	public float getXktEarning() {
		return xktEarning;
	}
	public void setXktEarning(float xktEarning) {
		this.xktEarning = xktEarning;
	}
	public float getXktPercent4Owner() {
		return xktPercent4Owner;
	}
	public void setXktPercent4Owner(float xktPercent4Owner) {
		this.xktPercent4Owner = xktPercent4Owner;
	}
	public String getBizcardId() {
		return bizcardId;
	}
	public void setBizcardId(String bizcardId) {
		this.bizcardId = bizcardId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getOrgId() {
		return orgId;
	}
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
	public int getExisted() {
		return existed;
	}
	public void setExisted(int existed) {
		this.existed = existed;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public int getSourceId() {
		return sourceId;
	}
	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getSubscribedCount() {
		return subscribedCount;
	}
	public void setSubscribedCount(int subscribedCount) {
		this.subscribedCount = subscribedCount;
	}
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public int getQuestionAnswered() {
		return questionAnswered;
	}
	public void setQuestionAnswered(int questionAnswered) {
		this.questionAnswered = questionAnswered;
	}
	public float getAnswerPercent4Answer() {
		return answerPercent4Answer;
	}
	public void setAnswerPercent4Answer(float answerPercent4Answer) {
		this.answerPercent4Answer = answerPercent4Answer;
	}
	public int getHasSubscribed() {
		return hasSubscribed;
	}
	public void setHasSubscribed(int hasSubscribed) {
		this.hasSubscribed = hasSubscribed;
	}
	public float getListenPercent4Requester() {
		return listenPercent4Requester;
	}
	public void setListenPercent4Requester(float listenPercent4Requester) {
		this.listenPercent4Requester = listenPercent4Requester;
	}
	public float getListenPrice() {
		return listenPrice;
	}
	public void setListenPrice(float listenPrice) {
		this.listenPrice = listenPrice;
	}
	public int getQuestionExpireTime() {
		return questionExpireTime;
	}
	public void setQuestionExpireTime(int questionExpireTime) {
		this.questionExpireTime = questionExpireTime;
	}
	public int getClassFlag() {
		return classFlag;
	}
	public void setClassFlag(int classFlag) {
		this.classFlag = classFlag;
	}
	public String getCourseUrl() {
		return courseUrl;
	}
	public void setCourseUrl(String courseUrl) {
		this.courseUrl = courseUrl;
	}
	public int getIsAudit() {
		return isAudit;
	}
	public void setIsAudit(int isAudit) {
		this.isAudit = isAudit;
	}
	public int getIsSelfQuestion() {
		return isSelfQuestion;
	}
	public void setIsSelfQuestion(int isSelfQuestion) {
		this.isSelfQuestion = isSelfQuestion;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public int getAsked() {
		return asked;
	}
	public void setAsked(int asked) {
		this.asked = asked;
	}
	/**
	 * This flag gates the SDK sync in setUserInfo and is the only field that exiteUserInfo sets
	 * explicitly.
	 */
	public boolean isLogin() {
		return isLogin;
	}
	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
	
	
	
}
