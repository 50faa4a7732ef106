package com.fenrenix.push.service.pb;

/**
 * A received push in plain fields (see Pb.Msg).
 */
public class Msg {
    /**
     * tp equal to Pb.MsgType.MESSAGE_VALUE goes out as MESSAGE; any other value is sent as SHOW.
     */
    public String id;
    public long ct;
    public int tp;
    public String d;
}
