/* Stand-in for the customer-service SDK's UICustomization (see Unicorn). */
package com.qiyukf.unicorn.api;

public class UICustomization {
    public String rightAvatar;
}
