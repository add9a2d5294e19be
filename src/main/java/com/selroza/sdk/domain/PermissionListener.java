/*
 * Permission-request result: either onGranted, or onDenied with the list of denied names.
 */
package com.selroza.sdk.domain;

import java.util.List;

public interface PermissionListener {

    void onGranted();

    void onDenied(List<String> deniedPermission);
}
