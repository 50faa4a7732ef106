package com.fintech.fps.api;

/** Stand-in for the FPS client's running upload (vendor SDK, not served); see LiteFps. */
public interface Service {
    void cancel();
}
