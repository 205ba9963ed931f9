/*
 * Bridges the MdidSdkHelper identifier SDK to an AppIdsUpdater. getDeviceIds initialises the SDK
 * with this object as its listener and reports the init return code and the elapsed milliseconds
 * through OnCall. OnSupport later packs the supplied identifiers into a JSON string for OnGetIds.
 */
package com.norvofen.union.extend.util;

import android.content.Context;
import android.os.Build;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import org.json.JSONException;
import org.json.JSONObject;

public class Oaid implements IIdentifierListener {

    public AppIdsUpdater updater;

    public interface AppIdsUpdater {
        void OnCall(int code, long time);

        void OnGetIds(String ids);
    }


    public Oaid(AppIdsUpdater _updater) {
        this.updater = _updater;
    }

    public final int initSdk(Context ctx) {
        // Passing this registers OnSupport as the SDK's result callback.
        return MdidSdkHelper.InitSdk(ctx, true, this);
    }


    public void getDeviceIds(Context mContext) {
        //判断sdk最低版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (updater != null) {
                // Below API 21 it reports code 1008612 with time 0 and never initialises the SDK.
                updater.OnCall(1008612, 0);
            }
            return;
        }

        // Throwable is caught, so errors such as missing SDK classes are printed and OnCall is not
        // invoked at all.
        try {
            long _timeStart = System.currentTimeMillis();
            int errorCode = initSdk(mContext);
            long _timeUsed = System.currentTimeMillis() - _timeStart;
            if (updater != null) {
                updater.OnCall(errorCode, _timeUsed);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // With a null supplier, OnGetIds is never called and the holder keeps its previous value.
        if (_supplier == null) {
            return;
        }
        String oaid = _supplier.getOAID();
        String vaid = _supplier.getVAID();
        String aaid = _supplier.getAAID();
        // The result looks like {"support":true,"OAID":"…",…}. org.json's put with a null value
        // removes the key, so any id the supplier returns as null is simply absent.
        JSONObject o = new JSONObject();
        try {
            o.put("support", isSupport);
            o.put("OAID", oaid);
            o.put("VAID", vaid);
            o.put("AAID", aaid);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (updater != null) {
            updater.OnGetIds(o.toString());// AppIdsUpdater的实现时获取oaid等值
        }


    }


}
