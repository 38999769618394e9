/*
 * Holds only named int event codes, for code that takes an event as a plain int.
 */
package com.cybelix.game.client.payment;

public class TrackEventDef {
    public final static int ACTIVE = 0;
    public final static int FIRST_LOGIN = 1;

}
