/*
 * Integration tests that call the back-office Spring services directly against the real SQL
 * schema, plus one call through a Dubbo reference, checking both the returned DTOs and the table
 * rows. The registry is disabled and the protocol is bound to port 20991, which the config test
 * dials directly. Each test starts from emptied tables and creates activities through save. save
 * sets start and end times relative to the current clock plus a launch_weekday list, so show-state
 * results follow from those offsets and today's weekday code.
 */
package com.zennerix.activitiesprod.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.zennerix.activites.facade.model.ActivityAwardRelationDto;
import com.zennerix.activites.facade.model.ActivityConfigDto;
import com.zennerix.activites.facade.model.ActivityDto;
import com.zennerix.activites.facade.model.ActivityPositionRelationDto;
import com.zennerix.activites.facade.model.ActivityStyleDto;
import com.zennerix.activites.facade.model.AwardDto;
import com.zennerix.activites.facade.service.ActivityBackService;
import com.zennerix.activites.facade.service.ActivityConfigService;
import com.zennerix.activites.facade.service.ActivityService;
import com.zennerix.activites.facade.service.AwardService;
import com.zennerix.activites.facade.service.PositionConfigBackService;
import com.zennerix.activitiesprod.service.activity.impl.ActivityBackServiceImpl;
import com.zennerix.util.DateUtil;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * The back-office services and the SQL they rest on, on MariaDB.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(properties = {"dubbo.registry.address=N/A", "dubbo.protocol.port=20991"})
public class BackServicesTest {

    // One day in milliseconds, the unit for the start and end offsets passed to save.
    private static final long DAY = 24 * 3600 * 1000L;

    @Autowired
    private ActivityBackService activityBackService;
    @Autowired
    private ActivityService activityService;
    @Autowired
    private AwardService awardService;
    @Autowired
    private ActivityConfigService activityConfigService;
    @Autowired
    private PositionConfigBackService positionConfigBackService;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Before
    public void clean() {
        // Empties the tables these tests touch, so totals such as findTotalCount start from zero.
        for (String table : new String[]{"activity", "activity_style", "activity_award", "activity_award_relation",
                "activity_position_relation", "position_config", "activity_config", "ad_popup", "ad_popup_position"}) {
            jdbcTemplate.update("DELETE FROM " + table);
        }
    }

    @Test
    public void activityShowStateByStateTimeAndWeekday() throws Exception {
        // Today's weekday code, in the same form as the entries of launch_weekday, so an activity
        // can be made to include or exclude today.
        String today = ActivityBackServiceImpl.dayForWeek(new Date());
        // Running, inside its window and launched every weekday, so the expected show state is 1.
        // The start time comes back as a 19-character string, the length of yyyy-MM-dd HH:mm:ss.
        Long open = save("open", 1, -DAY, DAY, "0,1,2,3,4,5,6").getId();
        assertEquals(Integer.valueOf(1), activityBackService.findActivityById(open).getShowState());
        assertEquals(19, activityBackService.findActivityById(open).getStartTime().length());

        // Replacing today's code with 9 leaves a list without today; each code is one digit, so
        // replace hits only that entry. An activity that is off today, one that starts tomorrow
        // and one with state 0 are expected to show 0, 0 and 2.
        String otherDays = "0,1,2,3,4,5,6".replace(today, "9");
        assertEquals(Integer.valueOf(0), activityBackService.findActivityById(save("offday", 1, -DAY, DAY, otherDays).getId()).getShowState());
        assertEquals(Integer.valueOf(0), activityBackService.findActivityById(save("later", 1, DAY, 2 * DAY, today).getId()).getShowState());
        assertEquals(Integer.valueOf(2), activityBackService.findActivityById(save("draft", 0, -DAY, DAY, today).getId()).getShowState());

        // Closing through updateActivityStatus turns the open activity's show state to 2, and an
        // unknown id returns null.
        ActivityDto closed = new ActivityDto();
        closed.setId(open);
        closed.setActivityState(0);
        activityBackService.updateActivityStatus(closed);
        assertEquals(Integer.valueOf(2), activityBackService.findActivityById(open).getShowState());
        assertNull(activityBackService.findActivityById(-1L));

        // Saved with state 1 but a window that ended a day ago, this activity is listed with
        // activityState 0 and show state 2. The total of 5 counts open, offday, later, draft and
        // ended.
        save("ended", 1, -2 * DAY, -DAY, today);
        assertEquals(Integer.valueOf(5), activityBackService.findTotalCount(Collections.emptyMap()));
        ActivityDto ended = activityBackService.findActivityByPage(ImmutableMap.of("activityName", "ended")).get(0);
        assertEquals(Integer.valueOf(0), ended.getActivityState());
        assertEquals(Integer.valueOf(2), ended.getShowState());
        assertEquals(2, activityBackService.findActivityByPage(ImmutableMap.of("pageStart", 0, "pageSize", 2)).size());

        // A row with no start or end time shows state 0, both in the page query and by id.
        jdbcTemplate.update("INSERT INTO activity (activity_name, activity_state, launch_weekday) VALUES ('untimed', 1, ?)", today);
        assertEquals(Integer.valueOf(0), activityBackService.findActivityByPage(ImmutableMap.of("activityName", "untimed")).get(0).getShowState());
        assertEquals(Integer.valueOf(0), activityBackService.findActivityById(jdbcTemplate.queryForObject("SELECT MAX(id) FROM activity", Long.class)).getShowState());
        // A start time that cannot be parsed must throw IllegalArgumentException and save nothing.
        // The count stays at 6: the five saved activities plus the untimed row.
        ActivityDto badTime = new ActivityDto();
        badTime.setStartTime("tomorrow");
        try {
            activityBackService.saveBaseActivity(badTime);
            fail("saved with a start time that does not parse");
        } catch (IllegalArgumentException expected) {
            assertEquals(Integer.valueOf(6), activityBackService.findTotalCount(Collections.emptyMap()));
        }
    }

    @Test
    public void styleAwardsAndPositionsOfAnActivity() {
        Long id = save("dice", 1, -DAY, DAY, "0,1,2,3,4,5,6").getId();
        ActivityStyleDto style = new ActivityStyleDto();
        style.setActivityId(id);
        style.setActivityStyle("{\"color\":\"red\"}");
        // Saving the same style twice must still leave one style, readable by activity id.
        activityBackService.saveActivityStyle(style);
        activityBackService.saveActivityStyle(style);
        assertEquals("{\"color\":\"red\"}", activityBackService.findActivityStyleByActivityId(id).getActivityStyle());

        AwardDto award = new AwardDto();
        award.setAwardName("cup");
        Long awardId = awardService.saveOrUpdate(award).getId();
        ActivityAwardRelationDto relation = new ActivityAwardRelationDto();
        relation.setActivityId(id);
        relation.setAwardId(awardId);
        relation.setAwardName("cup");
        relation.setAwardAmount(1);
        activityBackService.saveActivityAwardRelationList(Collections.singletonList(relation), id);
        assertEquals(Integer.valueOf(1), activityBackService.findActivityAwardRelationCount(id));

        // The relation amount is 1, so the first subtraction succeeds, the second returns false at
        // zero, and adding one back succeeds.
        assertTrue(activityService.subAwardAmount(id, awardId));
        assertFalse(activityService.subAwardAmount(id, awardId));
        assertTrue(activityService.addAwardAmount(id, awardId));

        // Renaming the award must carry the new name into the activity's relation rows. The name
        // search matches the fragment mu.
        award.setAwardName("mug");
        awardService.saveOrUpdate(award);
        assertEquals("mug", activityBackService.findActivityAwardRelationListByActivityId(id).get(0).getAwardName());
        assertEquals("mug", awardService.findOne(awardId).getAwardName());
        assertEquals(Integer.valueOf(1), awardService.getActivityCount(awardId));
        assertEquals(Collections.singletonList(id), awardService.findActivityIds(awardId));
        assertEquals(Integer.valueOf(1), awardService.findTotalCount(ImmutableMap.of("awardName", "mu")));
        assertEquals(1, awardService.findPage(ImmutableMap.of("pageStart", 0, "pageSize", 10)).size());

        // After updateIsExpired for app-a and this id, the first listed relation has isExpired 0,
        // and the id list comes back as app-a, app-b in that order.
        activityBackService.saveActivityPositionRelationList(Arrays.asList(position(id, "app-a"), position(id, "app-b")), id);
        assertEquals(Integer.valueOf(2), activityBackService.findActivityPositionCount(id));
        activityBackService.updateIsExpired("app-a", Collections.singletonList(id));
        assertEquals(Integer.valueOf(0), activityBackService.findActivityPositionListByActivityId(id).get(0).getIsExpired());
        assertEquals(Arrays.asList("app-a", "app-b"), activityBackService.findActivityPositionIdList(id));

        // Removes positions, award relations and the style, after which both counts are 0 and the
        // style lookup returns null.
        activityBackService.deleteActivityPositionRelationByActivityId(id);
        activityBackService.deleteActivityAwardRelationByActivityId(id);
        activityBackService.deleteActivityStyle(id);
        assertEquals(Integer.valueOf(0), activityBackService.findActivityPositionCount(id));
        assertEquals(Integer.valueOf(0), activityBackService.findActivityAwardRelationCount(id));
        assertNull(activityBackService.findActivityStyleByActivityId(id));
    }

    @Test
    public void positionRelationRebuildsAndMatching() {
        // "all" is saved through save, which sets no launch control; "some" sets launchControl 1
        // and has no times.
        Long all = save("all", 1, -DAY, DAY, "0").getId();
        ActivityDto some = new ActivityDto();
        some.setActivityName("some");
        some.setLaunchControl(1);
        activityBackService.saveBaseActivity(some);

        // The rebuild for app-a and app-b is expected to count app-a as matched by 1 activity and
        // give "all" a relation to app-b.
        activityBackService.saveActivityPOsitionRelationList(Arrays.asList("app-a", "app-b"));
        assertEquals(Integer.valueOf(1), positionConfigBackService.getMatchedByPositionId("app-a"));
        assertEquals(Collections.singletonList("app-b"), activityBackService.findActivityPositionListByActivityId(all).stream()
                .map(ActivityPositionRelationDto::getPositionId).filter("app-b"::equals).collect(java.util.stream.Collectors.toList()));

        // Adding app-c with true gives "all" 3 relations; the call with false removes app-c again,
        // back to 2.
        activityBackService.saveActivityPOsitionRelationList("app-c", true);
        assertEquals(Integer.valueOf(3), activityBackService.findActivityPositionCount(all));
        activityBackService.saveActivityPOsitionRelationList("app-c", false);
        assertEquals(Integer.valueOf(2), activityBackService.findActivityPositionCount(all));

        // updateMathed returns the rows changed: 0 for an unknown position and 1 for app-a. With
        // app-a unmatched, only app-b is listed and "all" drops to 1 relation; rematching app-a
        // restores 2.
        assertEquals(0, positionConfigBackService.updateMathed("unknown", 1));
        assertEquals(1, positionConfigBackService.updateMathed("app-a", 0));
        assertEquals(Collections.singletonList("app-b"), positionConfigBackService.listByMatched());
        assertEquals(Integer.valueOf(1), activityBackService.findActivityPositionCount(all));
        positionConfigBackService.updateMathed("app-a", 1);
        assertEquals(Integer.valueOf(2), activityBackService.findActivityPositionCount(all));

        // One open and one closed popup of type 1, with app-a passed twice, are expected to
        // produce a single popup-position row.
        jdbcTemplate.update("INSERT INTO ad_popup (popup_type, popup_status) VALUES (1, 1), (1, 0)");
        activityBackService.savePopupPositionRelationList(Arrays.asList("app-a", "app-a"));
        assertEquals(Integer.valueOf(1), jdbcTemplate.queryForObject("SELECT COUNT(*) FROM ad_popup_position", Integer.class));
    }

    @Test
    public void configKeysWithBlankKeyAndValuePathsAndReachedThroughDubbo() {
        ActivityConfigDto dto = new ActivityConfigDto();
        dto.setPropKey("k");
        dto.setPropValue("v");
        assertEquals(1, activityConfigService.addProp(dto));
        // saveOrUpdate returns -1 for a blank value or key, and 1 both when it updates an existing
        // key and when it inserts a new one. getByKey returns an empty string for a blank or
        // unknown key.
        assertEquals(-1, activityConfigService.saveOrUpdate("k", " ", "desc"));
        assertEquals(1, activityConfigService.saveOrUpdate("k", "v2", "desc"));
        assertEquals(1, activityConfigService.saveOrUpdate("new", "v", "desc"));
        assertEquals("v", activityConfigService.getByKey("new"));
        assertEquals(-1, activityConfigService.saveOrUpdate(" ", "v", "desc"));
        assertEquals("", activityConfigService.getByKey(" "));
        assertEquals("", activityConfigService.getByKey("missing"));

        // Calls the same service over Dubbo, straight at port 20991 from the test properties. The
        // version must match the exported service's. The call should see the value v2 written
        // above, and destroy releases the reference.
        ReferenceConfig<ActivityConfigService> reference = new ReferenceConfig<>();
        reference.setApplication(new ApplicationConfig("test-consumer"));
        reference.setInterface(ActivityConfigService.class);
        reference.setVersion("1.0.0");
        reference.setUrl("dubbo://127.0.0.1:20991");
        assertEquals("v2", reference.get().getByKey("k"));
        reference.destroy();

        // deleteByKey returns -1 for an empty key and 1 when a row is removed.
        assertEquals(-1, activityConfigService.deleteByKey(""));
        assertEquals(1, activityConfigService.deleteByKey("k"));
    }

    // Saves an activity whose start and end lie startOffset and endOffset ms from now, formatted
    // as yyyy-MM-dd HH:mm:ss; with -DAY and DAY the window runs from yesterday to tomorrow.
    // Returns the saved DTO, whose id the tests read.
    private ActivityDto save(String name, int state, long startOffset, long endOffset, String weekdays) {
        ActivityDto dto = new ActivityDto();
        dto.setActivityName(name);
        dto.setActivityState(state);
        dto.setStartTime(DateUtil.dateToFormat(new Date(System.currentTimeMillis() + startOffset), "yyyy-MM-dd HH:mm:ss"));
        dto.setEndTime(DateUtil.dateToFormat(new Date(System.currentTimeMillis() + endOffset), "yyyy-MM-dd HH:mm:ss"));
        dto.setLaunchWeekday(weekdays);
        return activityBackService.saveBaseActivity(dto);
    }

    // Builds an unsaved relation DTO with only the activity id and position id set.
    private static ActivityPositionRelationDto position(Long activityId, String positionId) {
        ActivityPositionRelationDto dto = new ActivityPositionRelationDto();
        dto.setActivityId(activityId);
        dto.setPositionId(positionId);
        return dto;
    }
}
