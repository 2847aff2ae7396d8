/*
 * Creates one ad network object per requested place and routes that network's events to the game.
 * initConfigData has to run first. For each place it finds the config entry matching the place and
 * this type, loads the named class through PluginFactory, attaches a PlaceListener by reflection,
 * stores the network in acdMap and starts it loading. PlaceListener keeps readyPlaces and CKACD's
 * loadSussesMap current and forwards each event with this wrapper's type and place. showVideo and
 * isReady therefore only answer for places set up this way.
 */
package com.ck.sdk.acd;

import android.app.Activity;

import com.ck.sdk.PluginFactory;
import com.ck.sdk.interfaces.ACdCKSDKListener;
import com.ck.sdk.interfaces.IACd;
import com.ck.sdk.plugin.CKACD;
import com.ck.sdk.utils.LogUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the reward and common video wrappers share: one ad network per requested place, created
 * from the class the ad config names for that place and type
 * ([{"placeId":"...","type":2,"className":"..."}]).
 */
abstract class CKACDVideoAllSDK {
    private static final String TAG = CKACDVideoAllSDK.class.getSimpleName();

    protected Activity activity;
    /**
     * Set by initConfigData. It is used both to match config entries and as the type reported to
     * the game.
     */
    protected int type;
    /**
     * Maps a place id to its network. A place whose config or class could not be used has no
     * entry, so showVideo only logs and returns for it.
     */
    private HashMap<String, IACd> acdMap = new HashMap<>();
    /**
     * Places whose network has an ad loaded and not yet shown.
     */
    private Set<String> readyPlaces = new HashSet<>();

    CKACDVideoAllSDK(Activity activity) {
        this.activity = activity;
    }

    public void initConfigData(JSONArray jsonData, int type, List<String> placeIds) {
        this.type = type;
        for (String placeId : placeIds) {
            JSONObject config = findConfig(jsonData, placeId);
            Object acd = config == null ? null : PluginFactory.getInstance().loadObject(config.optString("className"), activity);
            // A missing config, or a null or non-IACd object, fails before setListener is tried.
            // Either failure gives the game onAcdFailed with "no acd network" at once and skips
            // the place.
            if (!(acd instanceof IACd) || !setListener(acd, new PlaceListener(placeId))) {
                LogUtil.iT(TAG, "no acd network for type:" + type + ",placeId:" + placeId + ",config:" + config);
                CKACD.getInstance().getaCdSDKListener().onAcdFailed(type, placeId, "no acd network");
                continue;
            }
            LogUtil.iT(TAG, "load acd type:" + type + ",placeId:" + placeId + ",config:" + config);
            // If placeIds repeats a place id, the later network replaces the earlier one in the
            // map.
            acdMap.put(placeId, (IACd) acd);
            ((IACd) acd).loadAcdDirectly();
        }
    }

    public void showVideo(String placeId) {
        IACd acd = acdMap.get(placeId);
        if (acd == null) {
            LogUtil.iT(TAG, "no acd for placeId:" + placeId);
            return;
        }
        acd.showVideo(placeId);
    }

    public boolean isReady(String placeId) {
        // True only between the network's onAcdLoaded and its next onAcdShow or onAcdFailed.
        return readyPlaces.contains(placeId);
    }

    /**
     * Passes the reward on to the game.
     */
    protected void onReward(String placeId) {
        CKACD.getInstance().getaCdSDKListener().onAcdReward(type, placeId);
    }

    private JSONObject findConfig(JSONArray jsonData, String placeId) {
        for (int i = 0; i < jsonData.length(); i++) {
            JSONObject config = jsonData.optJSONObject(i);
            // The first entry whose placeId and type both match is used. Array items that are not
            // JSON objects are skipped.
            if (config != null && placeId.equals(config.optString("placeId")) && config.optInt("type") == type) {
                return config;
            }
        }
        return null;
    }

    /**
     * IACd cannot take a listener, so each network offers setaCdCKSDKListener(ACdCKSDKListener).
     */
    private boolean setListener(Object acd, ACdCKSDKListener listener) {
        try {
            // Looked up as a public method on the runtime class. Any reflection failure, including
            // a missing method, returns false.
            acd.getClass().getMethod("setaCdCKSDKListener", ACdCKSDKListener.class).invoke(acd, listener);
            return true;
        } catch (Exception e) {
            LogUtil.iT(TAG, "acd network takes no listener: " + e);
            return false;
        }
    }

    /**
     * The listener one place's network reports to: keeps the place's readiness and CKACD's
     * loadSussesMap, and tells the game with this wrapper's type and the place.
     */
    private class PlaceListener implements ACdCKSDKListener {
        /**
         * The place this listener was made for. Every callback reports it with the wrapper's type,
         * and the type and place the network passes in are ignored.
         */
        private final String placeId;

        PlaceListener(String placeId) {
            this.placeId = placeId;
        }

        @Override
        public void onAcdLoaded(int t, String p) {
            readyPlaces.add(placeId);
            HashMap<String, Set<String>> loadSussesMap = CKACD.getInstance().loadSussesMap;
            // loadSussesMap is keyed by the type as a string, so type 2 goes under "2". The set
            // for a type is created on the first load of that type.
            if (!loadSussesMap.containsKey(type + "")) {
                loadSussesMap.put(type + "", new HashSet<String>());
            }
            loadSussesMap.get(type + "").add(placeId);
            CKACD.getInstance().getaCdSDKListener().onAcdLoaded(type, placeId);
        }

        @Override
        public void onAcdFailed(int t, String p, String msg) {
            readyPlaces.remove(placeId);
            CKACD.getInstance().getaCdSDKListener().onAcdFailed(type, placeId, msg);
        }

        @Override
        public void onAcdShow(int t, String p) {
            readyPlaces.remove(placeId);
            CKACD.getInstance().getaCdSDKListener().onAcdShow(type, placeId);
        }

        @Override
        public void onAcdReward(int t, String p) {
            // Goes through onReward, so a subclass can change what a reward does.
            onReward(placeId);
        }

        @Override
        public void onAcdClose(int t, String p) {
            CKACD.getInstance().getaCdSDKListener().onAcdClose(type, placeId);
        }
    }
}
