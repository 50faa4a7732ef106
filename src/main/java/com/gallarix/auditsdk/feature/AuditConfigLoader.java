package com.gallarix.auditsdk.feature;

import com.gallarix.auditsdk.AuditSdk;
import com.gallarix.auditsdk.core.AppDataHelper;
import com.gallarix.auditsdk.data.model.auditconfig.AuditConfig;
import com.gallarix.auditsdk.data.net.DataSource;
import com.gallarix.auditsdk.util.Logger;

/**
 * Gets the app token for the caller's api key, then the audit config (video server, storage,
 * page) for that token. The token becomes the current app id only once its config is held, so
 * the getters never read an app id without a config; the current app's config is not fetched again.
 */
public class AuditConfigLoader {
    private static final String TAG = "AuditConfigLoader";

    public interface LoadCallback {
        void onReady();

        void onTokenError(String code, String errorMessage);

        void onConfigError(String code, String errorMessage);
    }

    public static void load(final LoadCallback callback) {
        // The data helper is taken once, when load starts, and used by both replies.
        final AppDataHelper dataHelper = AuditSdk.get().getDataHelper();
        DataSource.getInstance().fetchToken(dataHelper.getApiKey(), new DataSource.Callback<String>() {
            @Override
            public void onSuccess(final String token) {
                // When this token's config is already held, the config request is skipped.
                if (dataHelper.hasConfig(token)) {
                    callback.onReady();
                    return;
                }
                DataSource.getInstance().fetchAuditConfig(token, new DataSource.Callback<AuditConfig>() {
                    @Override
                    public void onSuccess(AuditConfig config) {
                        Logger.info(TAG, "config = " + config);
                        // Stores the config before setting the app id. Reversed, a getter could
                        // see an app id that has no config yet.
                        dataHelper.putConfig(token, config);
                        dataHelper.setCurrentAppId(token);
                        callback.onReady();
                    }

                    @Override
                    public void onError(String code, String msg) {
                        // A token failure goes to onTokenError, a config failure to onConfigError;
                        // only success reaches onReady.
                        callback.onConfigError(code, msg);
                    }
                });
            }

            @Override
            public void onError(String code, String msg) {
                callback.onTokenError(code, msg);
            }
        });
    }
}
