package com.fenrenix.push.service;

import android.content.Intent;

interface CommandListener {
    void handleIntent(Intent intent);
}
