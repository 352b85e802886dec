/*
 * Serves award records over Dubbo by copying fields between AwardDto and ActivityAwardDO with
 * BeanUtil and handing storage to two mappers, one for award rows and one for the rows that link
 * awards to activities. saveOrUpdate picks insert or update by whether the dto carries an id. An
 * update also rewrites the linked relation rows. Read methods copy stored rows back into dtos or
 * return counts and ids straight from the mappers.
 */
package com.zennerix.activitiesprod.service.activity.impl;

import com.alibaba.dubbo.config.annotation.Service;
import com.zennerix.activites.facade.model.AwardDto;
import com.zennerix.activites.facade.service.AwardService;
import com.zennerix.activitiesprod.common.utils.BeanUtil;
import com.zennerix.activitiesprod.dal.guide.entity.ActivityAwardDO;
import com.zennerix.activitiesprod.dal.guide.mapper.ActivityAwardMapper;
import com.zennerix.activitiesprod.dal.guide.mapper.ActivityAwardRelationMapper;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 奖品管理接口实现
 */
@Service
public class AwardServiceImpl implements AwardService {


    @Autowired
    private ActivityAwardMapper activityAwardMapper;

    @Autowired
    private ActivityAwardRelationMapper activityAwardRelationMapper;

    public AwardDto saveOrUpdate(AwardDto awardDto) {
        ActivityAwardDO activityAwardDO=new ActivityAwardDO();
        BeanUtil.copy(awardDto,activityAwardDO);
        if(null == awardDto.getId()){
            activityAwardMapper.save(activityAwardDO);
            // Copies the id from the saved DO onto the caller's dto, so the returned object
            // carries the new key.
            awardDto.setId(activityAwardDO.getId());
        }else {
            activityAwardDO.setId(awardDto.getId());
            activityAwardMapper.updateById(activityAwardDO);
            // Relation rows with this award id are updated from the same DO as the award row.
            activityAwardRelationMapper.updateByAwardId(activityAwardDO);
        }
        return awardDto;
    }

    public AwardDto findOne(Long id) {
        AwardDto awardDto = new AwardDto();
        ActivityAwardDO activityAwardDO=activityAwardMapper.getById(id);
        // BeanUtil.copy returns the filled target, which is cast back to AwardDto.
        return (AwardDto) BeanUtil.copy(activityAwardDO,awardDto);
    }

    public Integer getActivityCount(Long id) {
        return activityAwardRelationMapper.getActivityCount(id);
    }

    public Integer findTotalCount(Map params) {
        return activityAwardMapper.countByParam(params);
    }

    /**
     * Uses the same params map format as findTotalCount, so the two can give a count and a page of
     * one filter.
     */
    public List<AwardDto> findPage(Map params) {
        return BeanUtil.copyList(activityAwardMapper.listByParam(params),AwardDto.class);
    }

    public List<Long> findActivityIds(Long id) {
        return activityAwardRelationMapper.findActivityIdsByAwardId(id);
    }
}
