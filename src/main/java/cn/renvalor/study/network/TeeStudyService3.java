/*
 * Declares the study app's HTTP API as a Retrofit service interface. Each abstract method maps one
 * server operation to a POST request, and Retrofit builds the implementation at runtime from the
 * annotations. Most requests go to ajax-api.ashx with $c and $m query values that select the
 * operation. The rest go to do-api.ashx with only $m; comments mark several of these as open
 * interfaces, and methods with a $Open suffix are do-api counterparts of ajax-api methods. Request
 * data is sent as URL-encoded form fields or multipart parts, often with a paging map appended,
 * and results come back either as Call<ApiResult<T>> or as bare types.
 */
package cn.renvalor.study.network;

import cn.renvalor.study.model.entity.ServiceFileUrls;
import cn.renvalor.study.model.entity.ServiceImageUrls;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service.Region;
import cn.renvalor.study.model.service.SearchKey;
import cn.renvalor.study.model.service.TodayTask;
import cn.renvalor.study.model.service.pay.WxPayOrder;
import cn.renvalor.study.model.service.user.LoginUser;
import cn.renvalor.study.model.service.user.ShareUser;
import cn.renvalor.study.model.service.user.UserInfo;
import cn.renvalor.study.model.service.user.UserRegistered;
import cn.renvalor.study.model.service2.examine.ExaminationNotes;
import cn.renvalor.study.model.service2.examine.Examine;
import cn.renvalor.study.model.service2.examine.ExamineResult;
import cn.renvalor.study.model.service2.example.Example;
import cn.renvalor.study.model.service2.example.ExampleResult;
import cn.renvalor.study.model.service3.ApiResult;
import cn.renvalor.study.model.service3.Company;
import cn.renvalor.study.model.service3.NewVersion;
import cn.renvalor.study.model.service3.UploadFile;
import cn.renvalor.study.model.service3.exercise.manage.DynamicTestDetail;
import cn.renvalor.study.model.service3.exercise.manage.DynamicTestItem;
import cn.renvalor.study.model.service3.exercise.manage.ExamineItem;
import cn.renvalor.study.model.service3.group.GroupAntUser;
import cn.renvalor.study.model.service3.group.GroupData;
import cn.renvalor.study.model.service3.group.GroupInfo;
import cn.renvalor.study.model.service3.group.GroupLeaveInfo;
import cn.renvalor.study.model.service3.group.GroupMemberItem;
import cn.renvalor.study.model.service3.group.GroupMemberMsg;
import cn.renvalor.study.model.service3.group.GroupMessage;
import cn.renvalor.study.model.service3.group.GroupMineItem;
import cn.renvalor.study.model.service3.group.GroupRandSignInfo;
import cn.renvalor.study.model.service3.group.GroupRandTimeInfo;
import cn.renvalor.study.model.service3.group.GroupRank;
import cn.renvalor.study.model.service3.group.GroupRankUser;
import cn.renvalor.study.model.service3.group.GroupRoomNaming;
import cn.renvalor.study.model.service3.group.GroupScanSign;
import cn.renvalor.study.model.service3.group.GroupWorkTime;
import cn.renvalor.study.model.service3.group.GroupWorkTimeInfo;
import cn.renvalor.study.model.service3.group.SignQrcodeInfo;
import cn.renvalor.study.model.service3.home.HomeInfo;
import cn.renvalor.study.model.service3.message.Message;
import cn.renvalor.study.model.service3.mine.BoughtResource;
import cn.renvalor.study.model.service3.mine.ExampleInStudy;
import cn.renvalor.study.model.service3.mine.ExampleRecord;
import cn.renvalor.study.model.service3.mine.NoteMine;
import cn.renvalor.study.model.service3.mine.Train;
import cn.renvalor.study.model.service3.news.NewsHomeInfo;
import cn.renvalor.study.model.service3.news.NewsInfo;
import cn.renvalor.study.model.service3.news.NewsItem;
import cn.renvalor.study.model.service3.resource.Directory;
import cn.renvalor.study.model.service3.resource.MixtureResourceFound;
import cn.renvalor.study.model.service3.resource.MixtureResourceGroup;
import cn.renvalor.study.model.service3.resource.MixtureResourceStudy;
import cn.renvalor.study.model.service3.resource.Remark;
import cn.renvalor.study.model.service3.resource.ResourceFoundDocument;
import cn.renvalor.study.model.service3.resource.ResourceFoundExample;
import cn.renvalor.study.model.service3.resource.ResourceFoundPack;
import cn.renvalor.study.model.service3.resource.ResourceFoundVideo;
import cn.renvalor.study.model.service3.resource.ResourceStudyDocument;
import cn.renvalor.study.model.service3.resource.ResourceStudyPack;
import cn.renvalor.study.model.service3.resource.ResourceStudyVideo;
import cn.renvalor.study.model.service3.resource.ScanResource;
import cn.renvalor.study.model.service3.resource.note.Note;
import cn.renvalor.study.model.service3.resource.question.QuestionAnswer;
import cn.renvalor.study.model.service3.resource.question.QuestionMine;

import com.andframe.annotation.view.BindClick;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface TeeStudyService3 {

    //=================================================================
    //\------------------------公共--------------------------/
    //----------------获取首页数据
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetHomeInfo&$v=30")
    ApiResult<HomeInfo> homeInfo(@FieldMap ServicePage servicePage, @Field("lastGetTime") String lastGetTime);
    //----------------提交随机签到信息
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostRandSignInfo&$v=30")
    GroupRandSignInfo postRandSignInfo(@Field("signFlag") String signFlag, @Field("qrcodeId") String qrcodeId, @Field("wifiName") String wifiName);

    //----------------获取搜索关键字列表
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetSearchKey&$v=30")
    Call<ApiResult<SearchKey>> getSearchKey(@Field("searchFrom") int searchFrom);

    //----------------查询当日任务
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetTodayTask&$v=30")
    Call<ApiResult<List<TodayTask>>> getTodayTask();

    //----------------获取新闻列表
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetNewsList&$v=30")
    Call<ApiResult<List<NewsItem>>> listNews(@Field("key") String key, @FieldMap ServicePage servicePage);
    //----------------获取新闻内容
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetNewsInfo&$v=30")
    Call<ApiResult<NewsInfo>> getNewsInfo(@Field("id") String id, @FieldMap ServicePage servicePage);
    //----------------获取新闻评论列表
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetNewsRemarkList&$v=30")
    Call<ApiResult<List<Remark>>> listNewsRemark(@Field("id") String id, @FieldMap ServicePage servicePage);

    //----------------获取文件扫描信息
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetScanData&$v=30")
    Call<ApiResult<ScanResource>> getScanData(@Field("relType") String relType, @Field("relId") String relId);

    //----------------获取资讯首页
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetNewsHomeInfo&$v=30")
    Call<ApiResult<NewsHomeInfo>> getNewsHomeInfo(@FieldMap ServicePage servicePage);

    //----------------更新广告点击次数
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=UpdateAdCount&$v=30")
    Call<ApiResult<Void>> updateAdCount(@Field("adId") String adId);

    //----------------上传文件

    @Multipart
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=UploadFile&$v=30")
    Call<ApiResult<UploadFile>> upload(@Part MultipartBody.Part file, @Part("fileType") RequestBody type);
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=UploadFile&$v=30")
    UploadFile upload(@Body MultipartBody file);
    @Multipart
    @POST("do-api.ashx?$m=UploadFile&$v=30")
    Call<ApiResult<UploadFile>> upload$Open(@Part MultipartBody.Part file, @Part("fileType") RequestBody type);

    //----------------删除文件
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=DeleteFile&$v=30")
    Call<ApiResult<Object>> deleteFile(@Field("fileUrl") String fileUrl);

    //=================================================================
    //\------------------------用户--------------------------/
    //----------------用户登陆（开放接口）
    @FormUrlEncoded
    @POST("do-api.ashx?$m=AppLogin&$v=30")
    LoginUser login(@Field("account") String account
            , @Field("pwd") String password
            , @Field("mobileModel") String mobileModel
            , @Field("lastGetTime") String lastGetTime
            , @Field("appVer") String appVer
            , @Field("mobileBrand") int mobilePf) throws Exception;
    //----------------重设用户密码
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=ResetUserPassword&$v=30")
    Void resetUserPassword(@Field("mobileCode") String mobileCode);
    //----------------用户退出
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=Logout&$v=30")
    Object logout();
    //----------------获取用户信息
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetUserInfo&$v=30")
    UserInfo userInfo();
    //----------------用户注册（开放接口）
    @FormUrlEncoded
    @POST("do-api.ashx?$m=UserRegister&$v=30")
    Call<ApiResult<UserRegistered>> register(@Field("name") String name
            , @Field("mobiCode") String mobile
            , @Field("password") String password
            , @Field("verifyCode") String verifyCode
            , @Field("inviteCode") String inviteCode);

    //----------------获取地区列表（开放接口）
    @FormUrlEncoded
    @POST("do-api.ashx?$m=GetRegions&$v=30")
    Call<ApiResult<List<Region>>> regions(@Field("lastGetTime") String lastGetTime);

    //----------------获取短信验证码（开放接口）
    @FormUrlEncoded
    @POST("do-api.ashx?$m=SendVerifyCode&$v=30")
    Call<ApiResult<Object>> verify(@Field("mobileCode") String mobileCode, @Field("temp") int reset);

    //----------------重设用户密码（开放接口）
    @FormUrlEncoded
    @POST("do-api.ashx?$m=ResetPassword&$v=30")
    Call<ApiResult<Object>> resetPassword(@Field("mobileCode") String mobileCode, @Field("verifyCode") String verifyCode,
                                          @Field("password") String password);
    // 推送注册
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostPushRegister&$v=30")
    Call<ApiResult<Object>> postPushRegister(@Field("deviceToken") String deviceToken, @Field("mobileBrand") int mobileBrand);
    //----------------获取好友列表
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=QueryShareUser&$v=30")
    Call<ApiResult<List<ShareUser>>> queryShareUser(@Field("key") String key);
    //----------------更新用户信息
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=UpdateUserInfo&$v=30")
    Call<ApiResult<Object>> updateUser(@Field("fieldName") String fieldName, @Field("fieldValue") String fieldValue);
    @FormUrlEncoded
    @POST("do-api.ashx?$m=UpdateUserInfo&$v=30")
    Call<ApiResult<Object>> updateUser$Open(@Field("newUserId") String newUserId, @Field("fieldName") String fieldName, @Field("fieldValue") String fieldValue);
    //----------------更新用户信息（带验证码）
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=UpdateUserInfo&$v=30")
    Call<ApiResult<Object>> updateUser(@Field("fieldName") String fieldName, @Field("fieldValue") String fieldValue, @Field("verifyCode") String verifyCode);
    //----------------添加课程
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=AddClass&$v=30")
    Call<ApiResult<Object>> addClass(@Field("classId") String classId);
    /**
     * Do-api counterpart of addClass, with the same single classId field. Both map to the AddClass
     * operation through $m and differ only in the script path and the missing $c value. The caller
     * chooses between them by picking the endpoint family it needs. A null classId is skipped by
     * Retrofit, which leaves a form body with no fields.
     */
    @FormUrlEncoded
    @POST("do-api.ashx?$m=AddClass&$v=30")
    Call<ApiResult<Object>> addClass$Open(@Field("classId") String classId);
    //----------------删除课程
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=DeleteClass&$v=30")
    Call<ApiResult<Object>> deleteClass(@Field("classId") String classId);
    /**
     * Do-api counterpart of deleteClass. It sends the same classId field and parses the same
     * ApiResult<Object> response. Switching a caller between the two changes only the endpoint
     * path, not how the response is read.
     */
    @FormUrlEncoded
    @POST("do-api.ashx?$m=DeleteClass&$v=30")
    Call<ApiResult<Object>> deleteClass$Open(@Field("classId") String classId);
    //----------------查询课程列表
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetClassList&$v=30")
    Call<ApiResult<List<cn.renvalor.study.model.service.Class>>> listClass();
    @POST("do-api.ashx?$m=GetClassList&$v=30")
    Call<ApiResult<List<cn.renvalor.study.model.service.Class>>> listClass$Open();
    //----------------查询课程信息
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=QueryClassByKey&$v=30")
    Call<ApiResult<List<cn.renvalor.study.model.service.Class>>> queryClassByKey(@Field("key") String key);
    @FormUrlEncoded
    @POST("do-api.ashx?$m=QueryClassByKey&$v=30")
    Call<ApiResult<List<cn.renvalor.study.model.service.Class>>> queryClassByKey$Open(@Field("key") String key);
    //----------------提交意见
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostAdvise&$v=30")
    Call<ApiResult<Object>> postAdvise(@Field("title") String title, @Field("content") String content, @FieldMap ServiceImageUrls urls);
    //----------------获取最新版本信息
    @FormUrlEncoded
    @POST("do-api.ashx?$m=CheckNewVersion&$v=30")
    Call<ApiResult<NewVersion>> checkNewVersion(@Field("version") String value);
    //----------------枚举公司列表
    @BindClick(0) @FormUrlEncoded
    @POST("do-api.ashx?$m=GetCompanyList&$v=30")
    List<Company> listCompany(@Field("key") String key);
    //----------------提交每日签到
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostDaySign&$v=30")
    Call<ApiResult<Object>> postDaySign();

    //----------------开启分享定义
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostAppShare&$v=30")
    Call<ApiResult<Object>> postAppShare(@Field("type") int type, @Field("shareId") String shareId);
    //----------------申请更换手机型号
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostMobileModelApply&$v=30")
    Call<ApiResult<Object>> postMobileModelApply(@Field("reason") String reason, @Field("mobileCode") String mobileCode,@Field("verifyCode") String verifyCode, @Field("mobileModel") String mobileModel);
    //----------------记录用户登录位置
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostLoginPosInfo&$v=30")
    Object postLoginPosInfo();
    //----------------提交语音已读状态
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostVoiceReadStatus&$v=30")
    Call<ApiResult<Object>> postVoiceReadStatus(@Field("voiceId") String voiceId);
    //----------------回复消息
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostMsgReply&$v=30")
    Call<ApiResult<Object>> postMsgReply(@Field("msgId") String msgId,
                                         @Field("content") String content,
                                         @Field("actionCode") int actionCode,
                                         @Field("option") int option,
                                         @Field("selectValue") int selectValue,
                                         @FieldMap ServiceFileUrls urls);
    //----------------提交调试日志
    @FormUrlEncoded
    @POST("do-api.ashx?$m=PostDebugLog&$v=30")
    Void postDebugLog(@Field("debugLog") String value);

    //=================================================================
    //\------------------------资源--------------------------/
    //----------------获取我的收藏列表
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetMyCollectList&$v=30")
    Call<ApiResult<List<MixtureResourceFound>>> listMyCollect(@Field("key") String key, @FieldMap ServicePage servicePage);
    //----------------开启收藏或取消收藏
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=UnOrCollectRes&$v=30")
    Call<ApiResult<Object>> unOrCollectRes(@Field("resId") String resId, @Field("type") int type);
    //----------------分享资源给用户
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostResInShare&$v=30")
    Call<ApiResult<Void>> postResInShare(@Field("resId") String resId, @Field("userIds") String userIds);
    //----------------获取函授资源文件夹
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetTryPackResData&$v=30")
    Call<ApiResult<ResourceFoundPack>> getTryResourcePack(@Field("resId") String resId, @Field("groupId") String groupId, @FieldMap ServicePage servicePage);
    //----------------获取函授资源测试
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetTryResData&$v=30")
    Call<ApiResult<ResourceFoundExample>> getTryResourceExample(@Field("resId") String resId, @Field("groupId") String groupId, @FieldMap ServicePage servicePage);
    //----------------获取函授资源文档
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetTryResData&$v=30")
    Call<ApiResult<ResourceFoundDocument>> getTryResourceDocument(@Field("resId") String resId, @Field("groupId") String groupId, @FieldMap ServicePage servicePage);
    //----------------获取函授资源视频
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetTryResData&$v=30")
    Call<ApiResult<ResourceFoundVideo>> getTryResourceVideo(@Field("resId") String resId, @Field("groupId") String groupId, @FieldMap ServicePage servicePage);
    //----------------记录文档阅读进度
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostPagingData&$v=30")
    List<Directory> updateDocumentPaging(@Field("resId") String resId, @Field("pageNo") int pageNo, @Field("packId") String packId, @Field("readTime") long readTime);
    //----------------获取研修学员文件夹
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetPackDetail&$v=30")
    Call<ApiResult<ResourceStudyPack>> getResourcePack(@Field("resId") String resId, @Field("groupId") String groupId);
    //----------------记录视频播放进度
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=UpdatePlayRecord&$v=30")
    List<Directory> updatePlayRecord(@Field("resId") String resId, @Field("playStart") long playStart, @Field("playLength") long playLength, @Field("packId") String packId);
    //----------------获取研修学员媒体
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetResDetail&$v=30")
    Call<ApiResult<ResourceStudyDocument>> getResDetailDocument(@Field("resId") String resId, @Field("packId") String packId, @Field("groupId") String groupId, @FieldMap ServicePage servicePage);
    //----------------获取研修学员媒体
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetResDetail&$v=30")
    Call<ApiResult<ResourceStudyVideo>> getResDetailVideo(@Field("resId") String resId, @Field("packId") String packId, @Field("groupId") String groupId, @FieldMap ServicePage servicePage);

    //=================================================================
    //\------------------------笔记--------------------------/
    //----------------获取我的笔记列表
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetMyNoteList&$v=30")
    Call<ApiResult<List<NoteMine>>> listMyNote(@Field("key") String key, @FieldMap ServicePage servicePage);
    //----------------获取笔记列表
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetResNoteList&$v=30")
    Call<ApiResult<List<Note>>> getResNoteList(@Field("resId") String resId, @FieldMap ServicePage servicePage);
    //----------------获取评语列表
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetResRemarkList&$v=30")
    Call<ApiResult<List<Remark>>> listResRemark(@Field("resId") String resId, @FieldMap ServicePage servicePage);
    //----------------提交笔记
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostResNote&$v=30")
    Call<ApiResult<Void>> postResNote(@Field("resId") String resId
            , @Field("content") String content
            , @Field("playPos") long playPos
            , @Field("isShare") boolean isShare
            , @FieldMap ServiceFileUrls urls);
    //----------------提交评语
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostResRemark&$v=30")
    Call<ApiResult<Void>> postResRemark(@Field("resId") String resId, @Field("content") String content, @Field("score") int score, @FieldMap ServiceFileUrls fileUrls);

    //=================================================================
    //\------------------------提问--------------------------/
    //----------------获取我的提问列表
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetMyQuestionList&$v=30")
    Call<ApiResult<List<QuestionMine>>> listMyQuestion(@Field("key") String key, @FieldMap ServicePage servicePage);
    // 提交提问
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostResQuestion&$v=30")
    Call<ApiResult<Object>> postResQuestion(@Field("resId") String resId, @Field("content") String content, @Field("playPos") long playPos, @FieldMap ServiceFileUrls urls);
    // 获取提问列表
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetResQuestionList&$v=30")
    Call<ApiResult<List<QuestionAnswer>>> listResQuestion(@Field("resId") String resId, @FieldMap ServicePage servicePage);

    //=================================================================
    //\------------------------考试--------------------------/
    //----------------获取研修学员考试科目
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetExamSubject&$v=30")
    Example getExamSubject(@Field("fromType") int fromType, @Field("resId") String resId, @Field("packId") String packId, @Field("groupId") String groupId);
    //----------------提交答案
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostExamInStudy&$v=30")
    Call<ApiResult<ExampleResult>> postExamInStudy(@Field("resId") String resId, @Field("timeId") String timeId, @Field("subjectData") String subjectData);
    // 科目缓存
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostExamDataCache&$v=30")
    Call<ApiResult<Object>> postExamDataCache(@Field("examId") String examId, @Field("subjectId") String timeId, @Field("answer") String answer, @Field("startTime") String startTime, @Field("timeLen") int timeLen);
    // 提交考评数据
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostTestData&$v=30")
    Call<ApiResult<Object>> postTestData(@Field("examId") String examId, @Field("subjectData") String subjectData);
    // 提交考试数据
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostExamData&$v=30")
    Call<ApiResult<Object>> postExamData(@Field("examId") String examId, @Field("subjectData") String subjectData);
    //----------------获取我的考试列表
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetMyExamList&$v=30")
    Call<ApiResult<List<ExampleRecord>>> listMyExampleRecord(@Field("key") String key, @FieldMap ServicePage servicePage);
    //----------------收藏题目
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostSubjectCollect&$v=30")
    Call<ApiResult<Object>> postSubjectCollect(@Field("subjectId") String subjectId, @Field("direction") int direction);

    //=================================================================
    //\------------------------考评--------------------------/
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetTestInfo&$v=30")
    Call<ApiResult<ExaminationNotes>> getTestInfo(@Field("fromType") int fromType, @Field("resId") String resId, @Field("packId") String packId, @Field("groupId") String groupId, @Field("testTimeId") String testTimeId, @Field("testRoomId") String testRoomId);
    //----------------获取考评数据
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetTestData&$v=30")
    Examine getTestData(@Field("resId") String resId, @Field("testTimeId") String testTimeId, @Field("testRoomId") String testRoomId);
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetTestMonitorList&$v=30")
    Call<ApiResult<List<DynamicTestItem>>> listDynamicTest();
    //----------------获取考试动态结果
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetTestMonitorInfo&$v=30")
    Call<ApiResult<DynamicTestDetail>> getTestDynamicData(@Field("testId") String testId);
    //----------------获取考试结果
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetTestResult&$v=30")
    Call<ApiResult<ExamineResult>> getTestResult(@Field("examId") String examId, @Field("testTimeId") String testTimeId, @Field("testRoomId") String testRoomId);
    //----------------获取我的考试列表
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetMyTestList&$v=30")
    Call<ApiResult<List<ExamineItem>>> listMyTest(@Field("key") String key, @FieldMap ServicePage servicePage);

    //----------------获取考试结果
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetExamResult&$v=30")
    Call<ApiResult<ExampleResult>> getExamResult(@Field("examId") String examId);

    //=================================================================
    //\------------------------点赞--------------------------/
    //----------------点赞或取消点赞
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=LikeOrUnlike&$v=30")
    Call<ApiResult<Void>> likeOrUnlike(@Field("recId") String recId, @Field("type") int type, @Field("op") int op);

    //----------------获取我的消息列表
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetMsgList&$v=30")
    Call<ApiResult<List<Message>>> listMyMessage(@Field("key") String key, @FieldMap ServicePage servicePage);

    //=================================================================
    //\------------------------我的--------------------------/
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetExmInStudyList&$v=30")
    Call<ApiResult<ExampleInStudy>> listExmInStudy(@Field("studyExamId") String studyExamId, @FieldMap ServicePage servicePage);

    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetMyFeeResList&$v=30")
    List<BoughtResource> listMyBoughtRes(@FieldMap ServicePage servicePage);

    //----------------提交支付宝支付信息
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostPayInfo&$v=30")
    Call<ApiResult<String>> postPayInfoByAlipay(@Field("payType") int payType, @Field("prodType") int prodType, @Field("prodId") String prodId, @Field("count") int count, @Field("price") float price, @Field("groupId") String groupId);
    //----------------提交微信支付信息
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostPayInfo&$v=30")
    Call<ApiResult<WxPayOrder>> postPayInfoByWxpay(@Field("payType") int payType, @Field("prodType") int prodType, @Field("prodId") String prodId, @Field("count") int count, @Field("price") float price, @Field("groupId") String groupId);

    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetMyGroupList&$v=30")
    Call<ApiResult<List<GroupMineItem>>> listMyGroup(@FieldMap ServicePage servicePage);
    /**
     * This method declares throws Exception, so a checked exception raised by the call adapter for
     * its bare List return reaches the caller unchanged. A bare-return method without that clause,
     * such as listFindResource, would have a checked exception wrapped in
     * UndeclaredThrowableException by the Java dynamic proxy Retrofit uses. The key field is
     * omitted when null.
     */
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetMyRes&$v=30")
    List<MixtureResourceStudy> listMineResource(@Field("key") String key, @FieldMap ServicePage servicePage) throws Exception;
    /**
     * Call-based counterpart to the bare-return lists nearby. The caller receives an unexecuted
     * Call and chooses execute() or enqueue(). It then reads success or failure from the HTTP
     * response and the ApiResult envelope. The key field and the paging entries go into one form
     * body, in parameter order.
     */
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetMyTrainList&$v=30")
    Call<ApiResult<List<Train>>> listMyTrain(@Field("key") String key, @FieldMap ServicePage servicePage);

    /**
     * Has the same key-plus-page shape as listMineResource but posts to GetStudyRes and declares
     * no throws clause. Only unchecked exceptions therefore pass through unchanged from the call
     * adapter. The results are MixtureResourceFound items, the same element type that
     * listMyCollect returns.
     */
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetStudyRes&$v=30")
    List<MixtureResourceFound> listFindResource(@Field("key") String key, @FieldMap ServicePage servicePage);


    /**
     * Searches GetGroupList by key, one page at a time. It returns MixtureResourceGroup items from
     * the resource model package, not the GroupMineItem type that listMyGroup returns.
     */
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetGroupList&$v=30")
    Call<ApiResult<List<MixtureResourceGroup>>> listGroup(@Field("key") String key, @FieldMap ServicePage servicePage);
    /**
     * Fetches GetGroupAntUserList for one group. Unlike most group lists in this interface, it
     * sends no ServicePage paging fields, only groupId.
     */
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetGroupAntUserList&$v=30")
    Call<ApiResult<List<GroupAntUser>>> listGroupAntUser(@Field("groupId") String groupId);
    /**
     * Fetches member check messages for one member of a group. The Java parameter is named userId,
     * but the form field is memberUserId, so the annotation, not the variable name, decides what
     * the server receives. The ServicePage entries are appended after groupId and memberUserId in
     * the form body.
     */
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetMemberCheckMsgList&$v=30")
    Call<ApiResult<List<GroupMessage>>> listGroupMemberCheckMsg(@Field("groupId") String groupId,
                                                                @Field("memberUserId") String userId,
                                                                @FieldMap ServicePage servicePage);
    /**
     * Returns group messages wrapped as Call<ApiResult<List<GroupMessage>>>. listGroupMessage
     * below posts to the same GetGroupMsgList endpoint with the same fields but returns a bare
     * List. The two differ only in how the response is delivered and unwrapped.
     */
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetGroupMsgList&$v=30")
    Call<ApiResult<List<GroupMessage>>> listGroupMsg(@Field("groupId") String groupId, @FieldMap ServicePage servicePage);
    /**
     * Bare-List counterpart of listGroupMsg, with an identical path and fields; the call adapter
     * registered for List produces its result. It declares no throws clause, so a checked
     * exception from that adapter would reach the caller as an UndeclaredThrowableException.
     */
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetGroupMsgList&$v=30")
    List<GroupMessage> listGroupMessage(@Field("groupId") String groupId, @FieldMap ServicePage servicePage);

    /**
     * Lists the members of one group using only groupId, with no paging fields. If groupId is
     * null, Retrofit drops it and the form body is sent empty.
     */
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetGroupMemberList&$v=30")
    Call<ApiResult<List<GroupMemberItem>>> listGroupMember(@Field("groupId") String groupId);

    /**
     * Lists GetSignQrcodeList entries for a group, paged by ServicePage. This method sends a
     * lowercase groupId, while PostSignQrcodeInfo below uses capitalized fields such as GroupId
     * and Name, and DeleteSignQrcode uses Id. Field names must therefore be copied exactly for
     * each endpoint.
     */
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetSignQrcodeList&$v=30")
    Call<ApiResult<List<GroupScanSign>>> listGroupScanSign(@Field("groupId") String groupId, @FieldMap ServicePage servicePage);

    /**
     * The first of two room-naming queries. GetRoomNamingList1 selects by groupId and timeNo,
     * while GetRoomNamingList2 below selects by groupId and qrcodeId. Both parse into the same
     * GroupRoomNaming result type.
     */
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetRoomNamingList1&$v=30")
    Call<ApiResult<GroupRoomNaming>> listRoomNaming1(@Field("groupId") String groupId, @Field("timeNo") String timeNo);
    /**
     * The second room-naming query. Its Java parameter is named id, but it is sent as the qrcodeId
     * field. No timeNo is sent here, so a caller moving from listRoomNaming1 must supply a QR code
     * id instead of a time number.
     */
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetRoomNamingList2&$v=30")
    Call<ApiResult<GroupRoomNaming>> listRoomNaming2(@Field("groupId") String groupId, @Field("qrcodeId") String id);

    //=================================================================
    //\------------------------群组--------------------------/
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetGroupInfo&$v=30")
    Call<ApiResult<GroupInfo>> getGroupInfo(@Field("Id") String id);

    /**
     * Fetches group data with paging, posting groupId plus the ServicePage entries. Compare
     * getGroupInfo just above, which sends its id as a field named Id, with a capital I, and no
     * paging.
     */
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetGroupData&$v=30")
    Call<ApiResult<GroupData>> getGroupData(@Field("groupId") String groupId, @FieldMap ServicePage servicePage);

    //----------------扫码加入群组
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=ScanToAddGroup&$v=30")
    Void scanToAddGroup(@Field("groupId") String groupId);

    //群内报备
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostGroupMsg&$v=30")
    Call<ApiResult<Object>> postGroupMessage(@Field("groupId") String groupId
            , @Field("chatType") int chatType
            , @Field("startDate") String startDate
            , @Field("endDate") String endDate
            , @Field("month") String month
            , @Field("acceptUserId") String acceptUserId
            , @Field("shareFlag") int shareFlag
            , @Field("gradeScoreValue") int gradeScoreValue
            , @Field("content") String content
            , @Field("taskResId") String taskResId);
    //群内报备
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostGroupMsg&$v=30")
    Call<ApiResult<Object>> postGroupMessage(@Field("groupId") String groupId, @FieldMap Map<String, Object> textArray, @FieldMap ServiceFileUrls urls);

    //----------------获取排行列表
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetRankList&$v=30")
    Call<ApiResult<List<GroupRank>>> getRankList(@FieldMap ServicePage servicePage);
    //----------------获取排行详情
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetRankInfo&$v=30")
    Call<ApiResult<List<GroupRankUser>>> getRankInfo(@Field("Id") String id);
    //----------------退出群组
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostExitGroup&$v=30")
    Call<ApiResult<Object>> postExitGroup(@Field("groupId") String groupId);
    //----------------创建扫码点名
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostSignQrcodeInfo&$v=30")
    Call<ApiResult<Object>> postGroupScanSign(@Field("GroupId") String groupId
            , @Field("Name") String name
            , @Field("StartTime") String startTime
            , @Field("EndTime") String endTime
            , @Field("LoseTime") long loseTime
            , @Field("Count") int count
            , @Field("IsNeedSignIn") Boolean isNeedSignIn
            , @Field("IsNeedSignOut") Boolean isNeedSignOut);

    /**
     * Map-based overload of postGroupScanSign. Each textArray entry becomes a form field keyed
     * exactly as written, and its value is converted to a string, by default with toString. To
     * send the same request as the typed overload, the map must use the same capitalized keys,
     * such as GroupId, Name, StartTime and IsNeedSignIn. A null key or value makes Retrofit throw
     * IllegalArgumentException, whereas the typed overload silently omits null Boolean arguments.
     */
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostSignQrcodeInfo&$v=30")
    Call<ApiResult<Object>> postGroupScanSign(@FieldMap Map<String, Object> textArray);
    //----------------删除扫码点名
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=DeleteSignQrcode&$v=30")
    Call<ApiResult<Object>> deleteSignQrcode(@Field("Id") String id);

    //----------------查询群组成员考勤统计
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=QueryWorkTimeInfo1&$v=30")
    Call<ApiResult<GroupWorkTimeInfo>> queryWorkTimeInfo1(@Field("groupId") String groupId, @Field("queryDate") String date, @Field("memberUserId") String userId);
    //----------------查询考勤时间
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetWorkTimeInfo&$v=30")
    Call<ApiResult<List<GroupWorkTime>>> getGroupWorkTimeInfo(@Field("groupId") String groupId, @Field("memberUserId") String userId, @Field("queryDate") String date);
    //----------------提交考勤打卡
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostWorkClockInfo&$v=30")
    Call<ApiResult<List<GroupWorkTime>>> postGroupWorkClockInfo(@Field("groupId") String groupId, @Field("timeNo") String timeNo, @Field("wifiName") String wifiName);
    //----------------查询签到签退时间
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=QueryRandTimeInfo1&$v=30")
    Call<ApiResult<List<GroupRandTimeInfo>>> queryRandTimeInfo(@Field("groupId") String groupId, @Field("qrcodeId") String qrcodeId);

    //----------------提交新闻评论
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostNewsRemarkInfo&$v=30")
    Call<ApiResult<GroupRandSignInfo>> postNewsRemarkInfo(@Field("newId") String id, @Field("remarkContent") String remarkContent);

    //----------------查询抽查考勤筛选时间
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=QueryRandTimeInfo2&$v=30")
    Call<ApiResult<List<GroupRandTimeInfo>>> listRandTimeInfo(@Field("groupId") String groupId);
    //----------------查询考勤考核统计
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=QueryWorkTimeInfo2&$v=30")
    Call<ApiResult<GroupWorkTimeInfo>> queryWorkTimeInfo2(@Field("groupId") String groupId, @Field("queryDate") String date, @Field("memberUserId") String userId);
    //----------------获取考勤考核详情
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=QueryMemberMsg&$v=30")
    Call<ApiResult<GroupMemberMsg>> queryGroupMemberMsg(@Field("groupId") String groupId, @Field("msgTypeCode") String code, @Field("memberUserId") String userId, @Field("queryStartDate") String date, @FieldMap ServicePage servicePage);

    //----------------查询扫码点名
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetSignQrcodeInfo&$v=30")
    SignQrcodeInfo getSignQrcodeInfo(@Field("QrId") String qrId);
    //----------------申请加入群
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostGroupApply&$v=30")
    Call<ApiResult<Object>> postGroupApply(@Field("groupId") String groupId, @Field("name") String name, @Field("birthDate") String birthDate, @Field("content") String content, @FieldMap ServiceFileUrls urls);
    //----------------提交请假申请
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostLeaveApply&$v=30")
    Call<ApiResult<Object>> postLeaveApply(@Field("groupId") String groupId, @Field("leaveType") int leaveType, @Field("startTime") String startTime, @Field("endTime") String endTime, @Field("content") String content, @Field("auditUserIds") String auditUserIds, @FieldMap ServiceFileUrls urls);

    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostLeaveApply&$v=30")
    Call<ApiResult<Object>> postLeaveApply(@Field("groupId") String groupId, @FieldMap Map<String, Object> textArray, @FieldMap ServiceFileUrls urls);

    //----------------获取请假信息
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=GetLeaveInfo&$v=30")
    Call<ApiResult<GroupLeaveInfo>> getLeaveInfo(@Field("Id") String id);
    //----------------开始房间命名
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=TeeyunApp&$m=PostRoomNamingInfo&$v=30")
    Call<ApiResult<Object>> postRoomNamingInfo(@Field("groupId") String groupId, @Field("memberUserId") String userId, @Field("selectedItemId") String code, @Field("statusCode") int statusCode);
}
