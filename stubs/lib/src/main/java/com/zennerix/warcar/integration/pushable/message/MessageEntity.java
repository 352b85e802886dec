package com.zennerix.warcar.integration.pushable.message;

import java.io.Serializable;

/**
 * Stand-in for the maker's pushable layer: a cache-push message, sent as JSON
 * {"serviceName": "...", "data": "base64 of the JSON payload"}.
 */
public class MessageEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String serviceName;

    private byte[] data;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
