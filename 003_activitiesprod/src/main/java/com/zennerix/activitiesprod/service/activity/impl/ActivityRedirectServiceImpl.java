/*
 * Resolves the landing URL for an activity and reports each resolution to the ad counter service.
 * The activity is found through ActivityService either by position (app key plus entrance) for the
 * money and ad businesses, or by explicit activity id otherwise. getActivityUrl may move the URL
 * onto the caller's origin and appends business, appkey, uid, optional i and f, activityid and
 * spm; getActivityJsUrl only swaps the host and sends two count records. Lookup failures are
 * logged and end in a null URL, except the id lookup in getActivityJsUrl, and counting failures
 * are only logged.
 */
package com.zennerix.activitiesprod.service.activity.impl;

import com.alibaba.dubbo.config.annotation.Service;
import com.zennerix.activites.facade.model.ActivityRedirectDto;
import com.zennerix.activites.facade.model.InfoActivity;
import com.zennerix.activites.facade.service.ActivityRedirectService;
import com.zennerix.activites.facade.service.ActivityService;
import com.zennerix.activities.integration.adscounter.TicketCounterIntegration;
import com.zennerix.activitiesprod.constants.ActivityRedirectConstant;
import com.zennerix.counter.facade.ticket.TicketCountMsgDto;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Service(version = "1.0.0")
public class ActivityRedirectServiceImpl implements ActivityRedirectService {

    private final Logger LOGGER = LoggerFactory.getLogger(ActivityRedirectServiceImpl.class);

    @Autowired
    private ActivityService activityService;
    @Autowired
    private TicketCounterIntegration countServiceIntegration;

    public String getActivityUrl(ActivityRedirectDto activityInfo) {

        // Both app key and business are required; without either nothing is looked up or counted
        // and the result is null.
        String business = activityInfo.getBusiness();
        if (StringUtils.isEmpty(activityInfo.getAppKey()) || StringUtils.isEmpty(business)) {
            return null;
        }
        InfoActivity activity = new InfoActivity();
        if ("ad".equals(business) || "money".equals(business)) {
            // The business becomes money- plus the entrance and is written back to the DTO so the
            // query string and count record carry it; e.g. appKey k1 and entrance 3 give business
            // money-3 and position id k1-3.
            business = "money-" + activityInfo.getAppEntrance();
            activityInfo.setBusiness(business);
            String positionId = activityInfo.getAppKey() + "-" + activityInfo.getAppEntrance();
            try {
                // If the lookup throws, activity stays the empty instance created above and the
                // URL check below decides the result.
                activity = activityService.getActivity(activityInfo.getUid(), positionId);
            } catch (Exception e) {
                LOGGER.error("get activity info from activitiesprod-facade.getAppKey() error", e);
            }
        } else {
            if (StringUtils.isBlank(activityInfo.getActivityid())) {
                return null;
            }
            try {
                activity = activityService.getActMsg(activityInfo.getActivityid());
            } catch (Exception e) {
                LOGGER.error("get activity info from activitiesprod-facade.getActMsg() error", e);
            }
        }

        // No activity or no URL means null, and no count is sent.
        if (null == activity || StringUtils.isBlank(activity.getActivityurl())) {
            return null;
        }

        String param = "?business=" + business + "&appkey=" +
                activityInfo.getAppKey() + "&uid=" + activityInfo.getUid();
        if (StringUtils.isNotBlank(activityInfo.getI())) {
            param += "&i=" + activityInfo.getI();
        }
        if (StringUtils.isNotBlank(activityInfo.getF())) {
            param += "&f=" + activityInfo.getF();
        }

        String origin = activityInfo.getOrigin();
        String activityUrl = activity.getActivityurl();
        // With an origin that lacks the fixed marker string, the path after dist is moved onto the
        // origin; otherwise the URL keeps its host, except that one fixed host is swapped for
        // another.
        if (StringUtils.isNotBlank(origin) && !origin.contains("adcompany")) {
            //[1]替换域名
            String[] urls = activityUrl.split("dist");
            // Rewritten only when dist splits the URL into exactly two parts; e.g. a URL ending in
            // /dist/x/a.html gives path /x/a.html, and an https origin then gets /dist2/x/a.html
            // appended, any other origin /distt/x/a.html.
            if (urls.length==2) {
                String path = urls[1];
                //从第一个“/”开始截取
                int pos = path.indexOf("/");
                path = path.substring(pos, path.length());
                //[2]按https/http选择路径前缀
                if (origin.contains("https://")) {
                    path = "/dist2" + path;
                } else {
                    path = "/distt" + path;
                }
                activityUrl = origin + path;
            }
        } else {
            //[3]针对正常的链接 取代为新域名
            activityUrl = StringUtils.replace(activityUrl, "buyimg.adcompany.example", "m.landing.example");
        }

        // The resolved id replaces the caller's, so the count record names the activity actually
        // served.
        activityInfo.setActivityid(null == activity.getActivityid() ? null : String.valueOf(activity.getActivityid()));
        try {
            // Counting runs in its own try after the URL is built, so a counter failure only logs
            // and the URL is still returned.
            TicketCountMsgDto ticketCountMsg = copyCountMsgFromActivityInfo(activityInfo,
                    ActivityRedirectConstant.ACTIVITY_UA, ActivityRedirectConstant.ACTIVITY_MODEL_TYPE, ActivityRedirectConstant.APP_OS);
            countServiceIntegration.sendCountInfo(ticketCountMsg);
        } catch (Exception e) {
            LOGGER.error("[getActivityUrl]send adscounter-facade for countInfo error ======", e);
        }

        return activityUrl + param + "&activityid=" + activity.getActivityid() + "&spm=" + activityInfo.getSpm();
    }

    /**
     * Builds a count message from the DTO's current fields plus the fixed ua, model type and OS
     * passed in; activityid is parsed with Long.valueOf.
     */
    private TicketCountMsgDto copyCountMsgFromActivityInfo(ActivityRedirectDto activityInfo, String ua, int modelType, int appOs) {
        TicketCountMsgDto ticketCountMsg = new TicketCountMsgDto();
        ticketCountMsg.setIpAddress(activityInfo.getIpAddress());
        ticketCountMsg.setAppkey(activityInfo.getAppKey());
        ticketCountMsg.setBusiness(activityInfo.getBusiness());
        ticketCountMsg.setActivityid(null == activityInfo.getActivityid() ? null : Long.valueOf(activityInfo.getActivityid()));
        ticketCountMsg.setUid(activityInfo.getUid());
        ticketCountMsg.setSpm(activityInfo.getSpm());
        ticketCountMsg.setUa(ua);
        ticketCountMsg.setModeltype(modelType);
        ticketCountMsg.setAppos(appOs);
        return ticketCountMsg;
    }

    /**
     * Unlike getActivityUrl, there is no app key check, and a getActMsg failure is not caught and
     * reaches the caller.
     */
    public String getActivityJsUrl(ActivityRedirectDto activityInfo) {

        String business = activityInfo.getBusiness();
        InfoActivity activity = null;
        if (StringUtils.isNotBlank(business) && ("money".equals(business) || "ad".equals(business))) {
            business = "money-" + activityInfo.getAppEntrance();
            activityInfo.setBusiness(business);
            String positionId = activityInfo.getAppKey() + "-" + activityInfo.getAppEntrance();
            try {
                activity = activityService.getActivity(activityInfo.getUid(), positionId);
            } catch (Exception e) {
                LOGGER.error("get activity info from adsprod-facade error", e);
            }
        } else if (StringUtils.isNotBlank(activityInfo.getActivityid())) {
            activity = activityService.getActMsg(activityInfo.getActivityid());
        }

        // Counting happens whenever an activity is found, even when it has no URL and null is
        // returned.
        if (null != activity) {

            activityInfo.setActivityid(null == activity.getActivityid() ? null : String.valueOf(activity.getActivityid()));
            try {
                //区分2/9，统计两条记录，通过2加载的activity，通过9跳转进的统计
                TicketCountMsgDto ticketCountMsg2 = copyCountMsgFromActivityInfo(activityInfo,
                        ActivityRedirectConstant.ACTIVITY_JS_UA,ActivityRedirectConstant.ACTIVITY_JS_MODEL_TYPE, ActivityRedirectConstant.APP_OS);
                countServiceIntegration.sendCountInfo(ticketCountMsg2);
                // This record differs from the first only in its model type.
                TicketCountMsgDto ticketCountMsg9 = copyCountMsgFromActivityInfo(activityInfo,
                        ActivityRedirectConstant.ACTIVITY_JS_UA,ActivityRedirectConstant.ACTIVITY_MODEL_TYPE, ActivityRedirectConstant.APP_OS);
                countServiceIntegration.sendCountInfo(ticketCountMsg9);
            } catch (Exception e) {
                LOGGER.error("[getActivityJsUrl]send adscounter-facade for countInfo error ======", e);
            }

            if (StringUtils.isNotBlank(activity.getActivityurl())) {
                // 取代为新域名
                String activityUrl  = StringUtils.replace(activity.getActivityurl(),"buyimg.adcompany.example","m.landing.example");
                // Only business, appkey, uid and activityid are appended here; origin, i, f and
                // spm are not used.
                String param = "?business=" + activityInfo.getBusiness() + "&appkey=" +
                        activityInfo.getAppKey() + "&uid=" + activityInfo.getUid();
                return activityUrl + param + "&activityid=" + activity.getActivityid();
            }
        }
        return null;
    }
}
