// Stand-in for Unity's player callback interface com.unity3d.player.IPermissionRequestCallbacks
// (Unity's player is not rebuilt here): the interface as the SDK calls it.
package com.unity3d.player;

public interface IPermissionRequestCallbacks {

    void onPermissionGranted(String permission);

    void onPermissionDenied(String permission);

    void onPermissionDeniedAndDontAskAgain(String permission);
}
