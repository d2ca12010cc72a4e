/*
 * Holds client details for a request body; appChannel and appVersion fall back to defaults when
 * empty.
 */
package com.jalnotor.street3d.network;

import com.jalnotor.street3d.AppConfig;
import com.jalnotor.street3d.util.StringUtils;

public class RequestParams {

    private String address;
    private String appChannel;
    private String appVersion;
    private String tenantId;
    private String terminalInfos;

    public String getAddress() {
        return address;
    }

    public String getAppChannel() {
        // The channel code is stored on first read, so later reads return that stored value. An
        // empty value set afterwards is replaced again on the next read. Code reading the field
        // directly sees null until this getter has run.
        if (StringUtils.isEmpty(appChannel)) {
            appChannel = AppConfig.channel.getCode();
        }
        return appChannel;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getTerminalInfos() {
        return terminalInfos;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public void setAppVersion(String appVersion) {
        // Any value StringUtils.isEmpty flags is stored as "5" instead.
        if (StringUtils.isEmpty(appVersion)) {
            appVersion = "5";
        }
        this.appVersion = appVersion;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setTerminalInfos(String terminalInfos) {
        this.terminalInfos = terminalInfos;
    }
}
