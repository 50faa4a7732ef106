/* Stand-in for the Baidu location SDK's Address (not served): the full address line of a fix, null when unknown. */
package com.baidu.location;

public class Address {
    public final String address;

    Address(String address) {
        this.address = address;
    }
}
