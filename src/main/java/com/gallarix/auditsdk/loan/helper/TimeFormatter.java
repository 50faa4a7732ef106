package com.gallarix.auditsdk.loan.helper;

public class TimeFormatter {


    /**
     * 简单格式化时长 <br>
     * @param duration   以秒为单位 <br>
     *                   0-inf -> mm:ss
     */
    public static String formatDuration(int duration) {
        //以秒为单位
        String timeStr = new String();
        // Minutes wrap at 60 and hours are dropped: 3725 s gives 62 % 60 = 2 min and 5 s, so
        // "02:05".
        final int MINUTE = 60;//一分钟 60秒
        int min = 0;
        int sec = 0;
        //以秒为单位
        min = duration / MINUTE % MINUTE;
        sec = duration % MINUTE;

        //确定分钟
        timeStr += min >= 10  ? min + "" : "0" + min;
        //确定秒 00:00
        timeStr += ":" + (sec >=10  ? sec + "" : "0" + sec);

        return timeStr;
    }
}
