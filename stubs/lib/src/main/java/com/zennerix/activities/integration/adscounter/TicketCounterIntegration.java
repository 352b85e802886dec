package com.zennerix.activities.integration.adscounter;

import com.alibaba.fastjson.JSON;
import com.zennerix.counter.facade.ticket.TicketCountMsgDto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Plain stand-in for the ads-counter service integration (another team's service, which can't be had):
 * it logs each count message it is sent.
 */
@Component
public class TicketCounterIntegration {

    private static final Logger LOGGER = LoggerFactory.getLogger(TicketCounterIntegration.class);

    public void sendCountInfo(TicketCountMsgDto countMsg) {
        LOGGER.info("count message: {}", JSON.toJSONString(countMsg));
    }
}
