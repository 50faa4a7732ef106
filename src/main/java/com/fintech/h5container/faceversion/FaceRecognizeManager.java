/*
 * Keeps one lazily created, process-wide instance that forwards each face-recognition call to the
 * strategy held in mInterface. It also stores a host-supplied ContainerActivity callback for other
 * code to read back through the getter.
 */
package com.fintech.h5container.faceversion;

import android.content.Intent;
import android.graphics.Bitmap;

import com.fintech.h5container.LoanSdkHelper;
import com.fintech.h5container.activity.BaseActivity;
import com.fintech.h5container.activity.ContainerActivity;
import com.fintech.h5container.utils.NoProguard;

import org.json.JSONObject;

/**
 * Delegates face recognition to the configured strategy.
 **/
public class FaceRecognizeManager implements LoanSdkHelper.Builder.FaceRecognizeInterface, NoProguard {
    /**
     * Package-private so classes in this package can install the strategy; every forwarding method
     * dereferences it, so it has to be set before any of them is called.
     */
    LoanSdkHelper.Builder.FaceRecognizeInterface mInterface;
    private ContainerActivity.FaceRecognizeCallback obtainDataFromHost;

    private FaceRecognizeManager() {

    }

    /**
     * SingletonHolder is initialised on the first call only, so the instance is created lazily,
     * and the JVM's class-initialisation lock makes that thread-safe without explicit
     * synchronisation.
     */
    public static FaceRecognizeManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public ContainerActivity.FaceRecognizeCallback getObtainDataFromHost() {
        return obtainDataFromHost;
    }

    public void setObtainDataFromHost(ContainerActivity.FaceRecognizeCallback obtainDataFromHost) {
        this.obtainDataFromHost = obtainDataFromHost;
    }

    @Override
    public void startEauthActivityWithinAJD(BaseActivity mActivity) {
        mInterface.startEauthActivityWithinAJD(mActivity);
    }

    @Override
    public void resolveFeedBackFail(Intent data) {
        mInterface.resolveFeedBackFail(data);
    }

    @Override
    public JSONObject resolveFeedBackInfoJson(Intent data) {
        return mInterface.resolveFeedBackInfoJson(data);
    }

    @Override
    public Bitmap resolveFeedBackSuccess(Intent data) {
        return mInterface.resolveFeedBackSuccess(data);
    }

    private static class SingletonHolder {
        public static final FaceRecognizeManager INSTANCE = new FaceRecognizeManager();
    }
}
