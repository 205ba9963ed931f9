/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (the engine that loads the plug-in).
 * Unity can't run here: UnitySendMessage prints what the game object would receive.
 */
package com.unity3d.player;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Prints at once on the calling thread, whereas Unity delivers the message to the game
        // object later, on its main thread.
        System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
    }
}
