/*
 * Keeps an ad position's "activity matched" flag and its activity-position relation rows
 * consistent. updateMathed runs in one transaction: for a matched position it rebuilds the
 * relation rows from the list of matched activities, for an unmatched one it deletes them, and
 * then it stores the flag. The other two methods are read-only lookups through the position config
 * mapper.
 */
package com.zennerix.activitiesprod.service.adposition.impl;

import com.alibaba.dubbo.config.annotation.Service;
import com.zennerix.activites.facade.service.PositionConfigBackService;
import com.zennerix.activitiesprod.dal.guide.entity.ActivityDO;
import com.zennerix.activitiesprod.dal.guide.entity.ActivityPositionRelationDO;
import com.zennerix.activitiesprod.dal.guide.mapper.ActivityMapper;
import com.zennerix.activitiesprod.dal.guide.mapper.ActivityPositionRelationMapper;
import com.zennerix.activitiesprod.dal.mapper.adposition.PositionConfigMapper;
import com.zennerix.activitiesprod.model.constant.MatchConstant;
import com.zennerix.activitiesprod.model.entities.PositionConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@Service(version = "1.0.0")
public class PositionConfigBackServiceImpl implements PositionConfigBackService {
    private static final Logger logger = LoggerFactory.getLogger(PositionConfigBackServiceImpl.class);

    @Autowired
    private PositionConfigMapper positionConfigMapper;
    @Autowired
    private ActivityPositionRelationMapper activityPositionRelationMapper;
    @Autowired
    private ActivityMapper activityMapper;

    /**
     * Rollback on any Exception, checked ones too, so a failed insert also undoes the relation
     * delete and the flag update.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public int updateMathed(String positionId, Integer matched) {
        logger.info("进入更新方法");
        PositionConfig positionConfig = positionConfigMapper.selectByPrimaryKey(positionId);
        // An unknown position returns 0 without touching any relations.
        if(positionConfig == null){
            logger.info("数据库中不存在广告位id:{}的配置记录",positionId);
            return 0;
        }
        // Deleting first makes a repeated call replace the position's rows instead of duplicating
        // them; one row is then written per matched activity.
        if(MatchConstant.MATCH_STATUS_YES.equals(matched)){
            activityPositionRelationMapper.deleteByPositionId(positionId);
            List<ActivityDO> activityDOList = activityMapper.listMatchedActivity();
            for (ActivityDO activityDO : activityDOList){
                ActivityPositionRelationDO activityPositionRelationDO = new ActivityPositionRelationDO();
                activityPositionRelationDO.setActivityId(activityDO.getId());
                activityPositionRelationDO.setCreateTime(new Date());
                activityPositionRelationDO.setPositionId(positionId);
                activityPositionRelationDO.setModifiedTime(new Date());
                activityPositionRelationMapper.save(activityPositionRelationDO);
            }
        }
        // Any value other than the two constants leaves the relations as they are and only stores
        // the flag.
        if(MatchConstant.MATCH_STATUS_NO.equals(matched)){
            activityPositionRelationMapper.deleteByPositionId(positionId);
        }
        positionConfig.setActivityMatched(matched);
        positionConfig.setModifiedTime(new Date());
        // Returns the mapper's update count.
        return positionConfigMapper.updateByPrimaryKey(positionConfig);
    }

    @Override
    public List<String> listByMatched() {
        List<String> list = positionConfigMapper.listMatched();
        // A null result from the mapper becomes an empty list.
        if(list == null){
            list = new ArrayList<>();
        }
        return list;
    }

    @Override
    public Integer getMatchedByPositionId(String positionId) {
        // Returns the stored flag straight from the mapper.
        return positionConfigMapper.getByKey(positionId);
    }
}
