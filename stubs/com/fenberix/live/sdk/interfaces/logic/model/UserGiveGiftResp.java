/*
 * Stand-in for the live-video SDK's gift answer (the SDK is not part of this project).
 */
package com.fenberix.live.sdk.interfaces.logic.model;

public class UserGiveGiftResp {
}
