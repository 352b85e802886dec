/*
 * Stores configuration as key-value properties through ActivityConfigMapper: reads a value by key,
 * adds or deletes a property, and saveOrUpdate chooses insert or update by whether the key already
 * reads a value. Blank keys are rejected with a log line instead of reaching the mapper, returning
 * -1 for writes and an empty string for reads.
 */
package com.zennerix.activitiesprod.service.activity.impl;

import com.alibaba.dubbo.config.annotation.Service;
import com.zennerix.activites.facade.model.ActivityConfigDto;
import com.zennerix.activites.facade.service.ActivityConfigService;
import com.zennerix.activitiesprod.dal.mapper.config.ActivityConfigMapper;
import com.zennerix.activitiesprod.model.entities.ActivityConfig;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;

@Service(version = "1.0.0")
public class ActivityConfigServiceImpl implements ActivityConfigService {

    private static final Logger logger = LoggerFactory.getLogger(ActivityConfigServiceImpl.class);


    @Autowired
    private ActivityConfigMapper activityConfigMapper;

    public int addProp(ActivityConfigDto activityConfigDto) {

        ActivityConfig activityConfig = new ActivityConfig();

        BeanUtils.copyProperties(activityConfigDto, activityConfig);

        // 新增
        return activityConfigMapper.addProp(activityConfig);
    }

    @Override
    public String getByKey(String key) {

        // A blank key and a missing value both come back as an empty string, so callers never get
        // null and cannot tell the two apart.
        if (StringUtils.isBlank(key)) {
            logger.info("key为空");
            return "";
        }
        String value = activityConfigMapper.getByKey(key);
        return value == null ? "" : value;
    }

    private ActivityConfigDto trans2Dto(ActivityConfig activityConfig) {
        ActivityConfigDto activityConfigDto = new ActivityConfigDto();
        BeanUtils.copyProperties(activityConfig, activityConfigDto);
        return activityConfigDto;
    }

    public int deleteByKey(String key) {

        if (StringUtils.isBlank(key)) {
            logger.info("key为空");
            return -1;
        }

        return activityConfigMapper.deleteByKey(key);
    }

    /**
     * The value is checked before the key, both returning -1 when blank. A key whose value reads
     * as null is inserted together with its description; an existing key only has its value
     * updated, and desc is not written.
     */
    public int saveOrUpdate(String propKey, String propValue, String desc) {

        if (StringUtils.isBlank(propValue)) {
            logger.info("value值为空,不进行操作");
            return -1;
        }

        if (StringUtils.isBlank(propKey)) {
            logger.info("key为空");
            return -1;
        }

        if (null == activityConfigMapper.getByKey(propKey)) {
            logger.info("该属性:{}不存在，进行新增……", propKey);
            ActivityConfig activityConfig = new ActivityConfig();
            activityConfig.setPropKey(propKey);
            activityConfig.setPropValue(propValue);
            activityConfig.setPropDesc(desc);
            return activityConfigMapper.addProp(activityConfig);
        }

        logger.info("该属性:{}存在，进行更新", propKey);

        return activityConfigMapper.updateByKey(propKey, propValue);
    }
}
