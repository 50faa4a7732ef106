/*
 * Captures the generic type Queue<UploadPayload> so GsonHelper.fromJsonType can rebuild upload
 * queues from JSON lines.
 */
package com.ixreza.config;

import com.ixreza.agent.android.comm.upload.UploadPayload;
import com.ixreza.gson.reflect.TypeToken;

import java.util.Queue;

final class UploadQueueTypeToken extends TypeToken<Queue<UploadPayload>> {
    UploadQueueTypeToken(ConfigHandler configHandler) {
    }
}
