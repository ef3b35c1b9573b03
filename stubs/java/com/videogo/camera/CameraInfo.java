// Stand-in for the camera SDK's CameraInfo (not served by any registry): a camera of the account.
package com.videogo.camera;

public class CameraInfo {
}
