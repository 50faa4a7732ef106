/*
 * Holds one scan record: the scanned content, its format, a timestamp and a name. All four values
 * are set through the constructor and can be read or replaced through getter and setter pairs. The
 * class implements NoProguard and Serializable.
 */
package com.gallarix.auditsdk.loan.bean;

import com.fintech.h5container.utils.NoProguard;

import java.io.Serializable;

public class BarCode implements NoProguard, Serializable {
    private String scan_result; //扫描内容
    private String result_format; //扫描格式
    private long scan_time; //扫描时间戳
    private String name; //二维码名称

    public BarCode(String scan_result, String result_format, long scan_time, String name) {
        this.scan_result = scan_result;
        this.result_format = result_format;
        this.scan_time = scan_time;
        this.name = name;
    }

    public long getScan_time() {
        return scan_time;
    }

    public void setScan_time(long scan_time) {
        this.scan_time = scan_time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScan_result() {
        return scan_result;
    }

    public void setScan_result(String scan_result) {
        this.scan_result = scan_result;
    }

    public String getResult_format() {
        return result_format;
    }

    public void setResult_format(String result_format) {
        this.result_format = result_format;
    }

    @Override
    public String toString() {
        // Only scan_result and result_format are printed, so scan_time and name never appear in
        // this text. Two records that differ only in time or name print identically.
        return "BarCode{" +
                "scan_result='" + scan_result + '\'' +
                ", result_format='" + result_format + '\'' +
                '}';
    }
}
