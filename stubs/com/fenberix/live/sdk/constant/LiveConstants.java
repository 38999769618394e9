/*
 * Stand-in for the live-video SDK's constants (the SDK is not part of this project): the result
 * code of a request that succeeded.
 */
package com.fenberix.live.sdk.constant;

public class LiveConstants {
    public static final Integer RESULT_REQ_OK = 0;
}
