/*
 * Declares what an analytics plugin must handle: start-up, login and registration, each payment
 * stage, named or role-based events, role creation, tutorial completion and store visits.
 */
package com.ck.sdk.interfaces;

import com.ck.sdk.PayParams;
import com.ck.sdk.bean.UserExtraData;

/**
 * Analytics plugin (plugin type 7) that CKAppEvents forwards to.
 */
public interface IAppEvents {

    void init();

    void login(String accountId);

    void register(String accountId);

    void payStart(PayParams data);

    void payFail(PayParams data);

    void paySucess(PayParams data);

    void setEvent(String eventName);

    void setEvent(UserExtraData userExtraData);

    void createRole(UserExtraData extraData);

    void tutorialCompleted(UserExtraData extraData);

    void toOLStore();
}
