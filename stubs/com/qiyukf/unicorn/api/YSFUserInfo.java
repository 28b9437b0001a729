/* Stand-in for the customer-service SDK's YSFUserInfo (see Unicorn). */
package com.qiyukf.unicorn.api;

public class YSFUserInfo {
    public String userId;
    public String data;
}
