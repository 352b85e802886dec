/*
 * Keeps the cached links between activity types, activity ids and popups in line with the
 * activities stored in the database. Two read-only queries supply the list of types and the
 * activities of one type. updateActivityTypeRelationCache walks these results and writes cached
 * hashes through the fetcher and updater, always under Popup.selector: activity id to type, type
 * to a list of activity ids, and popup relations through ActivityPopupRelationUtils. When the
 * id-to-type hash is absent, it builds everything from scratch. Otherwise it adds activities that
 * are new or have moved, and strips activities no longer found under their old type.
 */
package com.zennerix.activitiesprod.timer.service.impl;

import com.zennerix.activitiesprod.common.generator.RedisKeyGenerator.Popup;
import com.zennerix.activitiesprod.common.utils.ActivityPopupRelationUtils;
import com.zennerix.activitiesprod.dal.mapper.adactivity.AdActivityMapper;
import com.zennerix.activitiesprod.model.dao.AdActivityInfo;
import com.zennerix.activitiesprod.timer.service.AdActivityService;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.Updater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("adActivityService")
public class AdActivityServiceImpl implements AdActivityService {
    @Autowired
    private AdActivityMapper adActivityMapper;


    /**
     * Every cache read and write in this class goes through this fetcher and the updater below,
     * under the bean names jedisFetcher and jedisUpdater.
     */
    @Autowired
    @Qualifier("jedisFetcher")
    private Fetcher fetcher;
    @Autowired
    @Qualifier("jedisUpdater")
    private Updater updater;


    /**
     * The type list returned here drives both branches of the cache refresh.
     */
    @Override
    @Transactional(readOnly = true)
    public List<String> getAllActivityType() {
        return adActivityMapper.getAllActivityType();
    }


    /**
     * The refresh takes each activity's id from this result, and in the reconcile pass also the
     * type stored on its own record.
     */
    @Override
    @Transactional(readOnly = true)
    public List<AdActivityInfo> getAllActivityByType(String activityType) {
        return adActivityMapper.getAllActivityByType(activityType);
    }

    /**
     * If the database returns no types, neither branch writes anything to the cache.
     */
    @Override
    public void updateActivityTypeRelationCache() {
        // This map is read once, before any write, and every later old-type lookup in this call
        // uses it.
        Map<String, String> typeIdRelationMap = fetcher.hfetchallWithSelector(Popup.getActivityIdTypeRelation(),String.class,Popup.selector);
        List<String> allActivityTypes=getAllActivityType();
        // A missing id-to-type hash means no activity relations are cached yet, so every type is
        // initialised in full and the method returns without the reconcile pass.
        if(typeIdRelationMap==null){
            //没有关系存在,说明整个重新初始化时第一次和服务第一次运行，activity和popup 没有与任何关联存在缓存中
            //只有type—activityids 关系，所以要加入分类的 activity关系，和popup关系。整套id关系
            if(CollectionUtils.isNotEmpty(allActivityTypes)){
                for (String activityType:allActivityTypes){
                    List<String> activityIds=new ArrayList<>();
                    List<AdActivityInfo>allActivityByTypes=getAllActivityByType(activityType);
                    for(AdActivityInfo activityInfo:allActivityByTypes){
                        activityIds.add(activityInfo.getActivityId());
                        updater.hupdateWithSelector(Popup.getActivityIdTypeRelation(), activityInfo.getActivityId(),activityType, Popup.selector);

                    }
                    // This is written even when the type has no activities, so such a type maps to
                    // an empty list.
                    updater.hupdateWithSelector(Popup.getActivityTypeActivityIdRelation(), activityType,activityIds, Popup.selector);
                    List<String> popupIds = fetcher.hfetchListWithSelector(Popup.getActivityTypePopupRelation(),activityType,String.class,Popup.selector);
                    if(CollectionUtils.isNotEmpty(popupIds)){
                        for(String popupId:popupIds){
                            // This runs only after the type's id list has been written above.
                            ActivityPopupRelationUtils.addActivityByActivityType(popupId,activityType,fetcher,updater);
                        }
                    }

                }
            }
           return;
        }
        // This is the type-to-ids hash as it stood before this pass. A missing hash becomes an
        // empty map, so every type then counts as having no old ids.
        Map<String, List> typeIdsMap = fetcher.hfetchallWithSelector(Popup.getActivityTypeActivityIdRelation(), List.class, Popup.selector);
        if(null==typeIdsMap){
            typeIdsMap=new HashMap<>();
        }
        if(CollectionUtils.isNotEmpty(allActivityTypes)) {
            for (String activityType : allActivityTypes) {
                //获取对应类型下的所有活动，如果type-activityids关系存在，就获取出来，如果不存在就为空,即初始化，就进行初始化
                List<String> oldActivityIds=typeIdsMap.get(activityType);
                //找到对应type下的新的activities,下面对每一个新的activity和其与类型关系进行操作
                List<AdActivityInfo> newActivityIds = getAllActivityByType(activityType);
                List<String> newActivityStringIds = new ArrayList<>();


                for(AdActivityInfo activityInfo:newActivityIds){
                    newActivityStringIds.add(activityInfo.getActivityId());
                    String oldActivityType = typeIdRelationMap.get(activityInfo.getActivityId());
                    // An activity is skipped only when the snapshot already maps it to the type on
                    // its own record. Example: a1 was cached as T1 and is now returned under T2.
                    // Its old type is T1, so it is linked to T2's popups, remapped to T2 and
                    // appended to T2's list.
                    if(null!=oldActivityType&&oldActivityType.equals(activityInfo.getActivityType())){
                        //该活动之前和之后属于同一个类型，不做额外操作
                        continue;
                    }
                    //对activity  type发生了变化的activity 和 type进行相关popup操作
                    //创建popupId-activityId 关系,获取type对应的popup
                    List<String> popupIds = fetcher.hfetchListWithSelector(Popup.getActivityTypePopupRelation(),activityType,String.class,Popup.selector);
                    if(CollectionUtils.isNotEmpty(popupIds)) {
                        for (String popupId : popupIds) {
                            ActivityPopupRelationUtils.addActivityPopupRelation(activityInfo.getActivityId(), popupId, fetcher, updater, false, true);
                        }
                    }
                    //修改老缓存
                    updater.hupdateWithSelector(Popup.getActivityIdTypeRelation(), activityInfo.getActivityId(),activityType, Popup.selector);
                    //考虑老的缓存中对应类型是否存在,如果存在，则在缓存中加载进来
                    //创建type - activity 关系,获取type对应的activityids
                    List<String> activityIds = fetcher.hfetchListWithSelector(Popup.getActivityTypeActivityIdRelation(),activityType,String.class,Popup.selector);
                    // The list is read fresh from the cache instead of from typeIdsMap. The id is
                    // appended only if absent, so repeated runs do not duplicate it.
                    if(activityIds==null){
                        activityIds=new ArrayList<>();
                    }
                    if(!activityIds.contains(activityInfo.getActivityId())){
                        //新添加的activity需要更新对应type缓存
                        activityIds.add(activityInfo.getActivityId());
                        updater.hupdateWithSelector(Popup.getActivityTypeActivityIdRelation(), activityType,activityIds, Popup.selector);
                    }
                }
                //如果老缓存中对应类型的活动有，取其中不在新活动的id
                if(CollectionUtils.isNotEmpty(oldActivityIds)){
                    // Continuing the example, when T1 is processed its old list still holds a1,
                    // which the database no longer returns under T1. So a1 loses T1's popup
                    // relations and is removed from T1's cached list.
                    for(String mayDeleteActivityId:oldActivityIds){
                        //判断新的活动中是否还存在缓存中的这个活动，如果存在就不操作，如果不存在，就在缓存中删除和popup的关系
                        String oldActivityType = typeIdRelationMap.get(mayDeleteActivityId);
                        if(!newActivityStringIds.contains(mayDeleteActivityId)){//找到要在缓存中删除的活动
                            //根据oldactivityType 获取所有的popup类型  并判端是否有popup关系，如果没有，就说明是生成缓存或者还未创建有的缓存
                            List<String> popupIds = fetcher.hfetchListWithSelector(Popup.getActivityTypePopupRelation(),oldActivityType,String.class,Popup.selector);
                            if(CollectionUtils.isNotEmpty(popupIds)&&null!=popupIds)
                            for(String popupId:popupIds){
                                ActivityPopupRelationUtils.deleteActivityPopupRelation(mayDeleteActivityId, popupId, fetcher, updater, false, true);
                            }
                            //在type 到 activityIds缓存关系中也删除
                            List<String> activityIds = fetcher.hfetchListWithSelector(Popup.getActivityTypeActivityIdRelation(),oldActivityType,String.class,Popup.selector);
                            if(activityIds==null){
                                activityIds=new ArrayList<>();
                            }
                            // The list is rewritten only when the id was actually present in it.
                            if(activityIds.contains(mayDeleteActivityId)){
                                //删除的activity需要从对应type缓存中移除
                                activityIds.remove(mayDeleteActivityId);
                                updater.hupdateWithSelector(Popup.getActivityTypeActivityIdRelation(), oldActivityType,activityIds, Popup.selector);
                            }
                        }

                    }

                }
            }
        }
    }
}
