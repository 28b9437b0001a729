/* Stand-in for the customer-service SDK's YSFOptions (see Unicorn). */
package com.qiyukf.unicorn.api;

public class YSFOptions {
    public UICustomization uiCustomization;
}
