/*
 * Recomputes a stored click rate for every ad popup by combining running totals of opens and
 * clicks for closed days with the counts of a recent window fetched from the report service. Rows
 * are loaded page by page. Each row is then either saved for the first time, with totals counted
 * from its creation date, or updated by adding only the days after its stored last day. A per-run
 * map keyed by start and end date strings lets rows that need the same date range share one report
 * call. The recent window's counts feed the rate but are never added to the stored totals, so each
 * run fetches them again.
 */
package com.zennerix.activitiesprod.timer.service.impl;

import com.zennerix.activitiesprod.dal.mapper.adpopup.AdPopupClickrateMapper;
import com.zennerix.activitiesprod.model.dao.AdPopupClickRate;
import com.zennerix.activitiesprod.timer.service.AdPopupClickrateService;
import com.zennerix.datapark.facade.adpopup.model.dao.AdpopupReportDao;
import com.zennerix.datapark.facade.adpopup.model.vo.AdPopupClickRateVo;
import com.zennerix.datapark.facade.adpopup.service.AdPopupReportService;
import com.zennerix.util.dto.ResultModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("adPopupClickrateService")
    public class AdPopupClickrateServiceImpl implements AdPopupClickrateService {
        /**
         * Reads and writes the stored click-rate rows.
         */
        @Autowired
        private AdPopupClickrateMapper adPopupClickrateMapper;
        /**
         * Supplies, keyed by popup id, open and click counts over a start and end date range.
         */
        @Autowired
        private AdPopupReportService adPopupReportService;
        @Override
        public int save(AdPopupClickRate adPopupClickRate) {
            return adPopupClickrateMapper.save(adPopupClickRate);
        }

        @Override
        public int update(AdPopupClickRate adPopupClickRate) {
            return adPopupClickrateMapper.update(adPopupClickRate);
        }

        @Override
        public List<AdPopupClickRate> selectAllPopupInfo(Integer pageStart, Integer pageSize) {
            return adPopupClickrateMapper.selectAllPopupInfo(pageStart, pageSize);
        }

        @Override
        public void updatePopupClickRate() {
            // All rows are read before any is written; the loop below then saves or updates them
            // one at a time.
            List<AdPopupClickRate> allList = getAlldPopupClickRates();
            SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd");
            // Holds report results for this run only, keyed as start date, a dash, then end date;
            // dealRecentData reads and fills the same map.
            Map<String,Map<Long,AdPopupClickRateVo>>clickRateCache=new HashMap<>();
            Date now=new Date();
            String todayStr = sf.format(now);
            // 86400000 ms is one day, so this is the same time yesterday; cacheDayStr is the last
            // closed day that goes into the stored totals.
            Date cacheDay= new Date(now.getTime()-86400000L);
            String cacheDayStr=sf.format(cacheDay);
            String defaultStartTime="2018-06-11";
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            //再次启动，传的昨天，然后加1就是今天
            String cacheDayAddOneStr=todayStr;
            // In the midnight hour the whole split moves back one day: for a run on day D, closed
            // totals end at D-2 and the recent window runs from D-1 to D, while at any other hour
            // totals end at D-1 and the window is just D.
            if(hour==0){
                //0点 传前天，前天的加1
                //先算缓存day，然后加1，daydaystr加1，再放到map里，先修改。
                cacheDayAddOneStr=cacheDayStr;
                cacheDay=new Date(cacheDay.getTime()-86400000L);
                cacheDayStr=sf.format(cacheDay);
            }
            Date cacheDayAddOne=null;
            try {
                // Parsing the formatted string gives midnight at the start of the recent window,
                // used below to tell whether a popup existed before it.
                cacheDayAddOne=sf.parse(cacheDayAddOneStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            for(AdPopupClickRate clickRate:allList){
                String startTime=null;
                AdpopupReportDao adpopupReportDao=new AdpopupReportDao();
                clickRate.setClickrateUpdatetime(now);
                // A null id marks a popup with no click-rate row yet; its id is set to the popup
                // id, which is the key used to look it up in the report maps.
                if(null==clickRate.getId()){//判断首次添加
                    clickRate.setId(clickRate.getPopupId());
                    if(null!=clickRate.getPopupCreateTime()){
                        startTime = sf.format(clickRate.getPopupCreateTime());
                        }else {
                        startTime=defaultStartTime;
                        }
                    //前日总点击率 单独处理判断 创建时间是否小于前日
                    if(null==clickRate.getPopupCreateTime()||clickRate.getPopupCreateTime().before(cacheDayAddOne)){
                        // A key whose stored result was null also reads as a miss here, so the
                        // service is asked again for that range.
                        if(null!=clickRateCache.get(startTime+"-"+cacheDayStr)){
                            //缓存中包含
                            Map<Long, AdPopupClickRateVo> clickRateVoMap = clickRateCache.get(startTime + "-" + cacheDayStr);
                            // A popup absent from the report result had no opens or clicks in the
                            // range, so zero is stored.
                            if(null==clickRateVoMap||null==clickRateVoMap.get(clickRate.getId())){
                                //如果正好这个点在点击pv 在缓存中没有需要再处理
                                clickRate.setLastdayOpenPv(0L);
                                clickRate.setLastdayClickPv(0L);
                            }else {
                                clickRate.setLastdayClickPv(clickRateVoMap.get(clickRate.getId()).getClickpv());
                                clickRate.setLastdayOpenPv(clickRateVoMap.get(clickRate.getId()).getOpenpv());
                            }
                        }else{
                            adpopupReportDao.setStartTime(startTime);
                            adpopupReportDao.setEndTime(cacheDayStr);
                            ResultModel<Map<Long, AdPopupClickRateVo>> listResultModel = adPopupReportService.popupClickPvUv(adpopupReportDao);
                            // The result is cached before the null check so later rows with the
                            // same creation date reuse it.
                            clickRateCache.put(startTime + "-" + cacheDayStr, listResultModel.getReturnValue());
                            //注意有可能为空，服务没有返回值，不好判断
                            if(null==listResultModel.getReturnValue()||null==listResultModel.getReturnValue().get(clickRate.getId())){//如果正好这个点在点击pv
                                //如果正好这个点在点击pv 在缓存中没有需要再处理
                                clickRate.setLastdayOpenPv(0L);
                                clickRate.setLastdayClickPv(0L);
                            }else {
                                clickRate.setLastdayClickPv(listResultModel.getReturnValue().get(clickRate.getId()).getClickpv());
                                clickRate.setLastdayOpenPv(listResultModel.getReturnValue().get(clickRate.getId()).getOpenpv());
                            }
                        }
                        // Recording cacheDayStr as the last counted day lets later runs start from
                        // the following day.
                        clickRate.setLastDay(cacheDayStr);
                    }else{
                        clickRate.setLastdayClickPv(0L);
                        clickRate.setLastdayOpenPv(0L);
                        clickRate.setLastDay(cacheDayStr);
                        //考虑创建时间在今天，在明天点击量还是为0 所以没有图
                    }
                    //最近数据处理  默认处理
                    dealRecentData(clickRateCache, todayStr, cacheDayAddOneStr, clickRate, adpopupReportDao);
                    // continue skips the incremental path below, which is only for rows already
                    // saved.
                    save(clickRate);
                    continue;
                }
                //找到相差天数,前日点击率修改
                String lastDayAndOne=null;
                try {
                    // Starting one day after the stored last day avoids counting a day twice; for
                    // example lastDay D-3 with cacheDayStr D-1 fetches D-2 to D-1. If lastDay
                    // cannot be parsed the exception is swallowed and the start stays null.
                    lastDayAndOne =sf.format(new Date(sf.parse(clickRate.getLastDay()).getTime()+86400000L));
                } catch (Exception e) {
                }
                //判断创建时间和上次更新时间，如果创建时间在上次更新时间之前，就不需处理，如果晚于上次更新时间就要操作
                if(null==clickRate.getPopupCreateTime()||clickRate.getPopupCreateTime().before(cacheDayAddOne)){
                    //判断是否是今日重复拉取，如果是，就不处理，因为早晚更新，staertTime endtime一样
                    if(!cacheDayStr.equals(clickRate.getLastDay())){//还未处理前日数据
                        //没有的话  lastday +1  and to cacheDayStr 都没有，所以这两日的前日点击率是0
                        if(null!=clickRateCache.get(lastDayAndOne+"-"+cacheDayStr)){
                            //缓存中包含
                            Map<Long, AdPopupClickRateVo> clickRateVoMap = clickRateCache.get(lastDayAndOne + "-" + cacheDayStr);

                            if(null==clickRateVoMap||null==clickRateVoMap.get(clickRate.getId())){//如果正好这个点在点击pv
                                //如果正好这个点在点击pv 在缓存中没有需要再处理
                            }else {
                                // New counts are added to the stored totals rather than replacing
                                // them, since the fetched range covers only the days since the
                                // last run.
                                Long clickPv = clickRate.getLastdayClickPv() + clickRateVoMap.get(clickRate.getId()).getClickpv();
                                Long openPv = clickRate.getLastdayOpenPv() + clickRateVoMap.get(clickRate.getId()).getOpenpv();
                                clickRate.setLastdayClickPv(clickPv);
                                clickRate.setLastdayOpenPv(openPv);
                                clickRate.setLastDay(cacheDayStr);
                            }
                        }else{
                            adpopupReportDao.setStartTime(lastDayAndOne);
                            adpopupReportDao.setEndTime(cacheDayStr);
                            ResultModel<Map<Long, AdPopupClickRateVo>> listResultModel = adPopupReportService.popupClickPvUv(adpopupReportDao);
                            clickRateCache.put(lastDayAndOne + "-" + cacheDayStr, listResultModel.getReturnValue());
                            //注意有可能为空，服务没有返回值，不好判断
                            if(null==listResultModel.getReturnValue()||null==listResultModel.getReturnValue().get(clickRate.getId())){//如果正好这个点在点击pv
                                //如果正好这个点在点击pv 在缓存中没有需要再处理
                            }else {
                                Long clickPv =clickRate.getLastdayClickPv() + listResultModel.getReturnValue().get(clickRate.getId()).getClickpv();
                                Long openPv = clickRate.getLastdayOpenPv()+listResultModel.getReturnValue().get(clickRate.getId()).getOpenpv();
                                clickRate.setLastdayClickPv(clickPv);
                                clickRate.setLastdayOpenPv(openPv);
                            }
                        }
                    }
                    // Set in every case of this branch, including when the report had no entry for
                    // this popup, so the same range is not fetched again next run.
                    clickRate.setLastDay(cacheDayStr);

                }else{
                    // A popup created within the recent window has no closed-day totals yet.
                    clickRate.setLastdayClickPv(0L);
                    clickRate.setLastdayOpenPv(0L);
                    clickRate.setLastDay(cacheDayStr);
                }
                //处理最近数据 最近只要数据 如果更新时间和今天不是同一天，那就是要昨天的pv，如果是就要更新了，然后由于最近只能是更新，不能set，所有最近需要处理获取的数据放到点击pv中，最后再放到openpv中
                dealRecentData(clickRateCache, todayStr, cacheDayAddOneStr, clickRate, adpopupReportDao);
                // Writes the row back with its new totals, last day, rate and update time.
                update(clickRate);
            }

        }

        /**
         * Fetches or reuses the counts for the recent window, from cacheDayAddOneStr to todayStr,
         * and sets the rate from stored totals plus those counts; it changes only the rate, so the
         * stored totals keep closed days alone.
         */
        private void dealRecentData(Map<String, Map<Long, AdPopupClickRateVo>> clickRateCache, String todayStr, String cacheDayAddOneStr, AdPopupClickRate clickRate, AdpopupReportDao adpopupReportDao) {
            long recentOpenPv =0L;
            long recentClickPv=0L;//获取最近日期段的点击pv uv
                    // Rows of one run share the same window, so after the first row this lookup
                    // normally hits, unless the service returned null.
                    if(null!=clickRateCache.get(cacheDayAddOneStr+"-"+todayStr)){
                        Map<Long, AdPopupClickRateVo> clickRateVoMap = clickRateCache.get(cacheDayAddOneStr + "-" + todayStr);
                        if(null!=clickRateVoMap.get(clickRate.getId())){
                            recentOpenPv=clickRateVoMap.get(clickRate.getId()).getOpenpv();
                            recentClickPv=clickRateVoMap.get(clickRate.getId()).getClickpv();//有的话就要相加 ，可能不止一个
                        }
                    }else{
                        adpopupReportDao.setStartTime(cacheDayAddOneStr);
                        adpopupReportDao.setEndTime(todayStr);
                        ResultModel<Map<Long, AdPopupClickRateVo>> listResultModel = adPopupReportService.popupClickPvUv(adpopupReportDao);
                        clickRateCache.put(cacheDayAddOneStr + "-" + todayStr, listResultModel.getReturnValue());
                        //注意有可能为空，服务没有返回值，不好判断
                        if(null!=listResultModel.getReturnValue()&&null!=listResultModel.getReturnValue().get(clickRate.getId())){
                            recentOpenPv=listResultModel.getReturnValue().get(clickRate.getId()).getOpenpv();
                            recentClickPv=listResultModel.getReturnValue().get(clickRate.getId()).getClickpv();//有的话就要相加
                        }

                    }
            Long clickPv = clickRate.getLastdayClickPv()+recentClickPv;//上次点击加这次点击
            Long openPv = clickRate.getLastdayOpenPv()+recentOpenPv;
            // Dividing by 1.0 forces floating-point division: 30 clicks over 120 opens gives 0.25;
            // with no opens the rate is 0.0 instead of dividing by zero.
            if(openPv>0){
                clickRate.setClickrate(clickPv/1.0/openPv);
            }else {
                clickRate.setClickrate(0.0);
            }
        }

        /**
         * Reads every row in pages of 500 by offset, 0, 500, 1000 and so on, until a page comes
         * back shorter than 500; with 1200 rows that is pages of 500, 500 and 200, and with
         * exactly 1000 a third, empty page ends the loop.
         */
        private List<AdPopupClickRate> getAlldPopupClickRates() {

            //        分页返回所有的popup的点击率信息
            List<AdPopupClickRate> allList=new ArrayList<>();
            List<AdPopupClickRate> adPopupClickRates=null;
            int pageSize=500;
            int count=0;

            do{
                adPopupClickRates =selectAllPopupInfo(pageSize*count,pageSize);
                allList.addAll(adPopupClickRates);
                count++;
            }while (null!=adPopupClickRates&&adPopupClickRates.size()==pageSize);

            return allList;
        }
    }
