/*
 * Stand-in for an analytics SDK plugin (plugin type 7, IAppEvents): it records each event it is
 * given, in order, as "name:value" lines.
 */
package com.ck.stub.analytics;

import com.ck.sdk.PayParams;
import com.ck.sdk.bean.UserExtraData;
import com.ck.sdk.interfaces.IAppEvents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordingAppEvents implements IAppEvents {

    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private static String role(UserExtraData data) {
        return data == null ? "null" : data.getRoleID();
    }

    private static String pay(PayParams data) {
        return data == null ? "null" : data.getProductId() + "/" + data.getPrice() + data.getCurrency();
    }

    public void init() { events.add("init"); }

    public void login(String accountId) { events.add("login:" + accountId); }

    public void register(String accountId) { events.add("register:" + accountId); }

    public void payStart(PayParams data) { events.add("payStart:" + pay(data)); }

    public void payFail(PayParams data) { events.add("payFail:" + pay(data)); }

    public void paySucess(PayParams data) { events.add("paySucess:" + pay(data)); }

    public void setEvent(String eventName) { events.add("event:" + eventName); }

    public void setEvent(UserExtraData userExtraData) { events.add("event:" + role(userExtraData)); }

    public void createRole(UserExtraData extraData) { events.add("createRole:" + role(extraData)); }

    public void tutorialCompleted(UserExtraData extraData) { events.add("tutorialCompleted:" + role(extraData)); }

    public void toOLStore() { events.add("toOLStore"); }
}
