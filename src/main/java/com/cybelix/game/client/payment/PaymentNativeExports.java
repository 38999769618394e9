/*
 * Hands results from provider SDKs back to the native game engine. Each public method except
 * onProviderSelectedSafe first waits 100 ms on the UI thread. It then queues a runnable onto the
 * Cocos2dx GL thread through Cocos2dxGLSurfaceView.queueEvent, and only that runnable calls the
 * private native method, so every native callback here runs on the GL thread. onPayFinishedSafe
 * also runs PayOrderManager's payment verification on the UI thread before queuing.
 */
package com.cybelix.game.client.payment;

import android.os.Bundle;
import android.util.Log;

import com.cybelix.game.android.utils.UIThread;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class PaymentNativeExports {
    
    /**
     * For callers with no extra data; Bundle.EMPTY is passed, so this path always gives the native
     * side a non-null bundle.
     */
    public static void onPayFinishedSafe(int provider,int result) {
        onPayFinishedSafe(provider, result, Bundle.EMPTY);
    }

    public static void onPayFinishedSafe(final int provider, final int result, final Bundle extraBundle) {
        UIThread.runDelayed(new Runnable(){
                
            @Override
            public void run() {
                // Runs on the UI thread before the GL-thread hop, so the result is checked against
                // the pending entry from payByProvider before the engine hears of the outcome.
                PayOrderManager.paymentSecurityVerify(provider, result);
                
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        onPayFinished(provider, result, extraBundle);
                    }
                });
            }
        }, 100);
    }

    private static native void onPayFinished(int provider, int result, Bundle extraBundle);


    public static void onCommunityFinishedSafe(final int result, final int providerId, final int option, final String data) {
        UIThread.runDelayed(new Runnable(){
            
            @Override
            public void run() {
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        onPaymentCommunityFinished(result, providerId, option, data);
                    }
                });
            }
        }, 100);
    }

    private static native void onPaymentCommunityFinished(int result,int providerId, int option,String data);

   /**
    * Called from the provider dialog's click handler, already on the UI thread, so it queues
    * straight to the GL thread with no delay.
    */
   public static void onProviderSelectedSafe(final int providerID) {
       Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
           @Override
           public void run() {
               onPaymentProviderSelected(providerID);
           }
       });
   }
   
   private static native void onPaymentProviderSelected(int providerID);

    /**
     * 登录完成后通知C++
     */
    public static void onPaymentLoginFinishedSafe(final int provider, final boolean success, final String uid, final String accessToken) {
        UIThread.runDelayed(new Runnable(){

            @Override
            public void run() {
                Log.d("payment login", "login call with uid: " + uid);
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        onPaymentLoginFinished(success, provider, uid, accessToken);
                    }
                });
            }
        }, 100);
    }

    private static native void onPaymentLoginFinished(boolean success, int provider, String uid, String accessToken);

    public static void onRequestInvitableFacebookFriendsListFinishedSafe(final boolean success, final Object[] inviteFriends) {
        UIThread.runDelayed(new Runnable() {

            @Override
            public void run() {
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        onRequestInvitableFacebookFriendsListFinished(success, inviteFriends);
                    }
                });
            }
        }, 100);
    }

    public static void onInviteFriendsFinishedSafe(final boolean success) {
        UIThread.runDelayed(new Runnable() {

            @Override
            public void run() {
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        onInviteFriendsFinished(success);
                    }
                });
            }
        }, 100);
    }

    private static native void onRequestInvitableFacebookFriendsListFinished(boolean success, Object[] inviteFriends);
    private static native void onInviteFriendsFinished(boolean success);
}
